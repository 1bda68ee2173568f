/*
 * Gives an activity lazy access to its component and field injection that runs once. The
 * constructor registers a listener, so inject runs when the activity's context first becomes
 * available. inject reaches the component through generatedComponent, which builds the
 * ActivityComponentManager on demand, then casts that component to AddSessionInjector and hands it
 * this instance.
 */
package co.telravik.sessions.addsession;

import android.content.Context;

public abstract class HiltAddSessionActivity extends androidx.appcompat.app.AppCompatActivity implements dagger.hilt.internal.GeneratedComponentManager<Object> {
  /**
   * Volatile so the double-checked creation in componentManager publishes a fully built manager to
   * any thread that reads it.
   */
  private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
  private final Object componentLock = new Object();

  // Used when needing to instantiate a new instance of componentManager
  protected dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
    return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
  }

  public final dagger.hilt.android.internal.managers.ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  private boolean injected = false;
  /** Registers a listener that runs {@link #inject} once a context is available. */
  private void addOnContextAvailableListener() {
    addOnContextAvailableListener(new androidx.activity.contextaware.OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        HiltAddSessionActivity.this.inject();
      }
    });
  }

  /** Performs field injection for this activity. */
  protected void inject() {
    // The flag is set before injecting, so repeated listener calls do nothing after the first.
    if (!injected) {
      injected = true;
      ((AddSessionInjector) generatedComponent()).inject(dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  /**
   * Package-private, so only subclasses in this package can extend it.
   */
  HiltAddSessionActivity() {
    addOnContextAvailableListener();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }
}
