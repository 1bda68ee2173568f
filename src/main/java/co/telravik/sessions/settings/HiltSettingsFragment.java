/*
 * Gives a fragment a wrapped context, a matching layout inflater and field injection that runs
 * once per instance. Either onAttach overload first builds the wrapper around the host context in
 * ensureContextWrapper, then calls inject. inject casts the lazily created component to
 * SettingsFragmentInjector and passes this fragment. getContext and onGetLayoutInflater hand out
 * wrapped contexts, so callers see the wrapper rather than the raw host.
 */
package co.telravik.sessions.settings;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

public abstract class HiltSettingsFragment extends Fragment implements dagger.hilt.internal.GeneratedComponentManager<Object> {
  private ContextWrapper contextWrapper;

  // When set, getContext() hands out the wrapped context even without a host context.
  private boolean disableGetContextFix;

  // Used when needing to instantiate a new instance of componentManager
  protected dagger.hilt.android.internal.managers.FragmentComponentManager createComponentManager() {
    return new dagger.hilt.android.internal.managers.FragmentComponentManager(this);
  }

  private volatile dagger.hilt.android.internal.managers.FragmentComponentManager componentManager;

  public final dagger.hilt.android.internal.managers.FragmentComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  private final Object componentLock = new Object();

  /** Creates the wrapped context on first use. */
  private void ensureContextWrapper() {
    if (contextWrapper == null) {
      contextWrapper = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
      // The flag is read from the host context when the wrapper is built, and it stays false until
      // then.
      disableGetContextFix = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  // Set once inject() has run.
  private boolean injected = false;
  /** Performs field injection for this fragment. */
  protected void inject() {
    if (!injected) {
      injected = true;
      ((SettingsFragmentInjector) generatedComponent()).inject(dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  HiltSettingsFragment() {}

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // On a second attach the wrapper already exists and must belong to the same activity, or the
    // check fails.
    ContextWrapper wrappedContext = contextWrapper;
    // Holds on first attach, or when findActivity of the existing wrapper is this same activity.
    dagger.hilt.internal.Preconditions.checkState(
        wrappedContext == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrappedContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be"
            + " retained.");
    ensureContextWrapper();
    inject();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // If both overloads run for one attach, the null check and the injected flag keep the second
    // pass from redoing work.
    ensureContextWrapper();
    inject();
  }

  @Override
  public Context getContext() {
    // Example: before the first attach the host context is null and the flag is false, so this
    // returns null. Once the flag is true, a detached fragment still gets the stored wrapper.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Clones the inflater around a wrapper, so views inflated through it get the wrapped context.
    return inflater.cloneInContext(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }
}
