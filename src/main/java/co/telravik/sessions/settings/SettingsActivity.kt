package co.telravik.sessions.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class SettingsActivity: HiltSettingsActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(SettingsResIdsB.firstId)
    // Only on first creation. After recreation the fragment manager restores SettingsFragment
    // itself, so adding it again would stack a duplicate.
    if (savedInstanceState == null) {
      supportFragmentManager.beginTransaction().add(Ids.container, SettingsFragment()).commit()
    }
  }

  companion object {
    fun createIntent(activity: Activity): Intent = Intent(activity, SettingsActivity::class.java)
  }
}
