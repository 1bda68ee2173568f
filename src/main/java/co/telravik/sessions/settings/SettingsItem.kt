/*
 * The fixed settings rows. The title is the row label, and LinkItem adds the page url that the web
 * fragment loads.
 */
package co.telravik.sessions.settings

sealed class SettingsItem(val title: String) {
  object EditProfileItem: SettingsItem("Edit Profile")
  
  /**
   * Grouping the links lets the fragment handle all three in one branch.
   */
  sealed class LinkItem(title: String, val url: String): SettingsItem(title) {
    object PrivacyPolicyItem: LinkItem("Privacy Policy",
      "https://www.company.example/app/privacy")
    
    object TermsItem: LinkItem("Terms and Conditions",
      "https://www.company.example/app/terms")
    
    object LegalNoticesItem: LinkItem("Legal Notices",
      "https://www.company.example/app/android-licenses")
  }
  
  object SignOutItem: SettingsItem("Sign Out")
  object DeleteAccountItem: SettingsItem("Delete Account")
}
