/*
 * Hosts ContactsFragment in the contacts layout; newIntent builds the intent that launches it.
 */
package co.telravik.contacts

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import co.telravik.sessions.R

class ContactsActivity : ContactsHiltActivity() {
    companion object {
        fun newIntent(activity: Activity): Intent =
            Intent(activity, ContactsActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.contacts_activity)
        // Only on first creation: after recreation the fragment manager restores the existing
        // fragment, and adding it again would duplicate it.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fragment_container, ContactsFragment())
                .commit()
        }
    }

}
