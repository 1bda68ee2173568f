/*
 * Gathers the activity-level injector contracts into one abstract type. SessionsComponent's
 * ActivityCImpl extends it, so one object can inject several activity classes and also hand out
 * fragment component builders.
 */
package co.telravik.sessions;

import co.telravik.contacts.ContactsActivityInjector;
import co.telravik.sessions.addsession.AddSessionInjector;
import co.telravik.sessions.settings.SettingsInjector;
import co.telravik.sessions.signin.SignInInjector;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ActivityInjectorBase implements ContactsActivityInjector,
    HomeActivityInjector, LaunchActivityInjector, AddSessionInjector, SettingsInjector, SignInInjector, ActivityComponent,
    FragmentComponentManager.FragmentComponentBuilderEntryPoint, GeneratedComponent {
}
