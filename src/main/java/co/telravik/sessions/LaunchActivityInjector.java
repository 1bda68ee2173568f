/*
 * Contract that the activity component fulfils to fill in a LaunchActivity's fields.
 */
package co.telravik.sessions;

public interface LaunchActivityInjector {
  void inject(LaunchActivity activity);
}
