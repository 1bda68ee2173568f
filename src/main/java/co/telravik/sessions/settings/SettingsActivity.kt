package co.telravik.sessions.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import co.telravik.sessions.R
import editprofile.EditProfileFragment

class SettingsActivity: HiltSettingsActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(SettingsLayoutIds.settingsActivity)
    // Only on first creation. After recreation the fragment manager restores the fragment
    // itself, so adding it again would stack a duplicate. The editProfile extra opens edit profile.
    if (savedInstanceState == null) {
      val fragment = if (intent.getBooleanExtra("editProfile", false)) EditProfileFragment.newInstance() else SettingsFragment()
      supportFragmentManager.beginTransaction().add(R.id.container, fragment).commit()
    }
  }

  companion object {
    fun createIntent(activity: Activity): Intent = Intent(activity, SettingsActivity::class.java)
  }
}
