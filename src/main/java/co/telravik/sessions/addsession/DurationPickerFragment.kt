package co.telravik.sessions.addsession

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import mobi.upod.timedurationpicker.TimeDurationPickerDialog
import org.threeten.bp.Duration

class DurationPickerFragment : DialogFragment() {

    /**
     * Must be set before the user picks a duration, or invoking it throws.
     */
    lateinit var callback: (Duration) -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A picker that Android restores after a rotation or a restart has no callback, so it closes.
        if (!::callback.isInitialized) { showsDialog = false; dismiss() }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): TimeDurationPickerDialog {

        return TimeDurationPickerDialog(activity, { _, durationMillis ->

            val pickedDuration = Duration.ofMillis(durationMillis)
            callback.invoke(pickedDuration)

        }, 0, 1)
    }
}
