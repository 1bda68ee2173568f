/*
 * A Fragment base that gives its subclasses a dependency-injection component and a context wrapped
 * around it. The component manager is created lazily under a lock, and either onAttach overload
 * builds the context wrapper and then calls inject(), which casts the generated component and
 * calls the inject overload for the runtime type. getContext and onGetLayoutInflater both hand out
 * contexts made by FragmentComponentManager, so lookups and inflated views reach the same
 * component. The injected flag limits field injection to one run per instance.
 */
package co.telravik.sessions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

import app.comments.CommentsFragment;
import app.follow.FollowSearchFragment;
import app.likes.LikesFragment;
import app.profile.ProfileFragment;
import app.signin.ui.PasswordSignInFragment;
import app.signup.InstrumentFragment;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import editprofile.EditProfileFragment;
import feed.FeedFragment;
import followers.FollowersFragment;
import notifications.NotificationsFragment;

/**
 * The Hilt base of the screens that have no base of their own, built like HiltSettingsFragment.
 * One base serves them all: inject() picks the fragment component's method by the runtime type.
 */
public abstract class BaseFragment extends Fragment implements GeneratedComponentManager<Object> {
  /**
   * Built on the first attach or the first getContext call and never reset, so onAttach(Activity)
   * can detect an attach to a different activity.
   */
  private ContextWrapper contextWrapper;

  /**
   * Read together with contextWrapper; until then it is false. When true, getContext keeps
   * returning the existing wrapper after the host context is gone instead of null.
   */
  private boolean disableGetContextFix;

  /**
   * Volatile so the double-checked creation below publishes a fully built manager to other
   * threads.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentLock = new Object();

  private boolean injected = false;

  /**
   * The first null check avoids taking the lock once the manager exists; the second stops two
   * threads that both saw null from each creating one.
   */
  public final FragmentComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = new FragmentComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  /**
   * Sets both fields in one step, only while the wrapper is still null.
   */
  private void ensureContextWrapper() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  /** Injects this fragment's fields once, whichever onAttach runs first. */
  protected void inject() {
    if (!injected) {
      // Set before the component call, so a second attach never injects again, even if this one
      // throws.
      injected = true;
      // The cast needs the generated component to implement FragmentInjectorBase; a subclass
      // matched by none of the branches below gets no fields set and raises no error.
      FragmentInjectorBase component = (FragmentInjectorBase) generatedComponent();
      // The first matching type wins, so a FeedFragment reached through ScreenFragment takes this
      // branch.
      if (this instanceof FeedFragment fragment) component.inject(fragment);
      else if (this instanceof ProfileFragment fragment) component.inject(fragment);
      else if (this instanceof FollowSearchFragment fragment) component.inject(fragment);
      else if (this instanceof NotificationsFragment fragment) component.inject(fragment);
      else if (this instanceof CommentsFragment fragment) component.inject(fragment);
      else if (this instanceof LikesFragment fragment) component.inject(fragment);
      else if (this instanceof FollowersFragment fragment) component.inject(fragment);
      else if (this instanceof EditProfileFragment fragment) component.inject(fragment);
      else if (this instanceof InstrumentFragment fragment) component.inject(fragment);
      else if (this instanceof PasswordSignInFragment fragment) component.inject(fragment);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Fails if the wrapper was already built for another activity, because the wrapper stays tied
    // to the first one.
    Preconditions.checkState(
        contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be"
            + " retained.");
    ensureContextWrapper();
    inject();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // This overload runs no same-activity check before building the wrapper and injecting.
    ensureContextWrapper();
    inject();
  }

  @Override
  public Context getContext() {
    // While detached this returns null, as an unwrapped fragment would, unless the fix flag is
    // disabled.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // The inflater is cloned so views inflated from it see a context that wraps this fragment's
    // component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public final Object generatedComponent() {
    // Final, so subclasses cannot replace the component that inject() casts.
    return componentManager().generatedComponent();
  }
}
