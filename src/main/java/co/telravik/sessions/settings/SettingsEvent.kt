/*
 * Events the presenter relays to the settings screen, which handles each one.
 */
package co.telravik.sessions.settings

sealed class SettingsEvent {
  object SignOutEvent: SettingsEvent()
  object RestartEvent: SettingsEvent()
}
