/*
 * Injects the application instance at startup from an app component that the component manager
 * obtains through a supplier. The supplier builds SessionsComponent with an
 * ApplicationContextModule over this application. onCreate triggers injection once, before the
 * superclass onCreate.
 */
package co.telravik.sessions;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

// Base Application that manages the app-level component for Dagger/Hilt.
//
public abstract class BaseSessionsApplication extends Application implements GeneratedComponentManager<Object> {

  private final ApplicationComponentManager componentManager =
      new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
          // Each get() builds a new AppComponentImpl, whose UserLocalStore takes its context from
          // the module created over this application.
          return SessionsComponent.newBuilder()
              .appModule(new ApplicationContextModule(BaseSessionsApplication.this))
              .build();
        }
      });

  public final ApplicationComponentManager getComponentManager() {
    return componentManager;
  }

  private boolean injected = false;

  protected void inject() {
    if (!injected) {
      injected = true;
      ((SessionsAppInjector) generatedComponent()).inject(UnsafeCasts.<SessionsApp>unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public void onCreate() {
    // Injection runs before super.onCreate(), so notificationTokenSync is already set when a
    // subclass continues past its own super.onCreate() call.
    inject();
    super.onCreate();
  }
}
