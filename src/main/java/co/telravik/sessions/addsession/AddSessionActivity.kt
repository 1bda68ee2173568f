/*
 * Hosts the session form. On first creation it puts a SessionFormFragment into the container and
 * copies any session to edit from the intent into the fragment's arguments. A null model from
 * createIntent leaves the arguments unset.
 */
package co.telravik.sessions.addsession

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import co.telravik.sessions.R
import session.model.EditSessionModel

class AddSessionActivity : HiltAddSessionActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AddSessionLayoutIds.addSessionActivity)
        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            val fragment = SessionFormFragment()
            val sessionToEdit = intent.getSerializableExtra("sessionToEdit")
            sessionToEdit?.let { fragment.arguments = Bundle().apply { putSerializable("sessionToEdit", sessionToEdit) } }
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fragmentContainer, fragment)
                .commit()
        }
    }

    companion object AddSessionIntents {
        fun createIntent(activity: Activity, editSessionModel: EditSessionModel? = null): Intent {
            return Intent(activity, AddSessionActivity::class.java).apply {
                putExtra("sessionToEdit", editSessionModel)
            }
        }
    }
}
