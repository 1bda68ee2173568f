/*
 * Contract that the activity component fulfils to fill in a HomeActivity's fields.
 */
package co.telravik.sessions;

public interface HomeActivityInjector {
  void inject(HomeActivity activity);
}
