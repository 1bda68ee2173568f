package co.telravik.sessions.addsession

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import mobi.upod.timedurationpicker.TimeDurationPickerDialog as f_2
import org.threeten.bp.Duration as c_2

class DurationPickerFragment : DialogFragment() {

    /**
     * Must be set before the user picks a duration, or invoking it throws.
     */
    lateinit var callback: (c_2) -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A picker that Android restores after a rotation or a restart has no callback, so it closes.
        if (!::callback.isInitialized) { showsDialog = false; dismiss() }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): f_2 {

        return f_2(activity, { _, duration ->

            val pickedDuration = c_2.ofMillis(duration)
            callback.invoke(pickedDuration)

        }, 0, 1)
    }
}
