/*
 * Lets HomeActivity receive its fields from the activity component before its own onCreate logic
 * runs. The constructor registers a context-available listener. When that listener fires, inject()
 * asks the lazily created ActivityComponentManager for the component, casts it to
 * HomeActivityInjector and passes this activity in.
 */
package co.telravik.sessions;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class BaseHomeActivity extends AppCompatActivity implements
    GeneratedComponentManager<Object> {

  /**
   * Volatile so that the double-checked lazy set-up in getComponentManager publishes a fully built
   * manager to any other thread.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object lock = new Object();

  private boolean injected = false;

  BaseHomeActivity() {
    registerInjectionCallback();
  }

  // Injects the activity's fields once a context is available.
  private void registerInjectionCallback() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        BaseHomeActivity.this.inject();
      }
    });
  }

  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  protected void inject() {
    // The flag is set before the call, so a repeated callback skips injection. The unchecked cast
    // below assumes this object really is a HomeActivity.
    if (!injected) {
      injected = true;
      ((HomeActivityInjector) generatedComponent()).inject(UnsafeCasts.<HomeActivity>unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  public final ActivityComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (lock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }
}
