/*
 * Base activity that injects itself as soon as a context becomes available. The constructor
 * registers a context listener whose callback calls inject. inject asks generatedComponent for the
 * component, casts it to ContactsActivityInjector and passes this activity in. The component
 * manager behind it is created once, on first request, under a lock.
 */
package co.telravik.contacts;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManager;

import util.Casts;

public abstract class ContactsHiltActivity extends androidx.appcompat.app.AppCompatActivity
        implements GeneratedComponentManager<Object> {
    private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;

    private final Object componentLock = new Object();

    /**
     * Guards inject so that a repeated context callback, or a call from a subclass, injects only
     * the first time.
     */
    private boolean injected = false;
    ContactsHiltActivity() {
        setupInjection();
    }

    // Injection runs once the activity has a context available.
    private void setupInjection() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });

    }

    protected dagger.hilt.android.internal.managers.ActivityComponentManager createActivityComponentManager() {
        return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
    }

    protected void inject() {
        if (!injected) {
            injected = true;
            ((ContactsActivityInjector) generatedComponent()).injectActivity(Casts.unsafeCast(this));
        }
    }
    @Override
    public final Object generatedComponent() {
        return getActivityComponentManager().generatedComponent();
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getActivityComponentManager() {
        // Double-checked locking: the volatile field lets later callers skip the lock, and the
        // recheck inside it stops two threads from each creating a manager.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createActivityComponentManager();
                }
            }
        }
        return componentManager;
    }

}
