/*
 * Contract that the app component fulfils to fill in the SessionsApp instance.
 */
package co.telravik.sessions;

public interface SessionsAppInjector {
  void inject(SessionsApp app);
}
