package co.telravik.sessions.addsession;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

public abstract class HiltAddSessionFragment extends Fragment implements c9.b_2 {
  private ContextWrapper contextWrapper;

  // When set, K() hands out the wrapped context even without a host context.
  private boolean disableGetContextFix;

  // Used when needing to instantiate a new instance of componentManager
  protected dagger.hilt.android.internal.managers.f_2 createComponentManager() {
    return new dagger.hilt.android.internal.managers.f_2(this);
  }

  /**
   * Volatile so threads that skip the lock still see a fully built manager.
   */
  private volatile dagger.hilt.android.internal.managers.f_2 componentManager;

  public final dagger.hilt.android.internal.managers.f_2 componentManager() {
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
    // Only the first call builds the wrapper and reads the flag; both stay fixed after that, even
    // if the host context changes.
    if (contextWrapper == null) {
      contextWrapper = dagger.hilt.android.internal.managers.f_2.b(super.K(), this);
      disableGetContextFix = w8.a_2.a(super.K());
    }
  }

  // Set once inject() has run.
  private boolean injected = false;
  /** Performs field injection for this fragment. */
  protected void inject() {
    if (!injected) {
      // Set before injecting, so injection runs once whichever attach override calls it; a throw
      // is not retried.
      injected = true;
      ((AddSessionFragmentInjector) l()).inject(c9.d_2.a(this));
    }
  }

  HiltAddSessionFragment() {}

  @Override
  public void C0(Activity activity) {
    super.C0(activity);

    ContextWrapper wrappedContext = contextWrapper;
    // Holds on first attach, or when f_2.d of the existing wrapper is this same activity.
    c9.c_2.c(
        wrappedContext == null || dagger.hilt.android.internal.managers.f_2.d(wrappedContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be"
            + " retained.");
    ensureContextWrapper();
    inject();
  }

  @Override
  public void D0(Context context) {
    super.D0(context);
    ensureContextWrapper();
    inject();
  }

  @Override
  public Context K() {
    // The flag is set only alongside contextWrapper, so getting past this with no host context
    // returns the wrapper already built.
    if (super.K() == null && !disableGetContextFix) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public LayoutInflater P0(Bundle savedInstanceState) {
    LayoutInflater inflater = super.P0(savedInstanceState);
    // The inflater from super is cloned, not changed.
    return inflater.cloneInContext(dagger.hilt.android.internal.managers.f_2.c(inflater, this));
  }

  @Override
  public final Object l() {
    return componentManager().l();
  }
}
