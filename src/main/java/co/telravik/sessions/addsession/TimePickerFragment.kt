/*
 * Shows a time picker dialog preset to defaultSelection and passes the chosen hour and minute to
 * callback as a LocalTime.
 */
package co.telravik.sessions.addsession

import android.app.TimePickerDialog
import android.os.Bundle
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import app.util.functional.OneArgCallback
import org.threeten.bp.LocalTime

class TimePickerFragment : DialogFragment() {
    lateinit var defaultSelection: LocalTime
    lateinit var callback: OneArgCallback<LocalTime, Unit>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A picker that Android restores after a rotation or a restart has no callback, so it closes.
        if (!::callback.isInitialized) { showsDialog = false; dismiss() }
    }

    private fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        // Seconds and nanos are zero, and hourOfDay is 0 to 23 whatever the display format.
        val localTime = LocalTime.of(hourOfDay, minute)
        callback(localTime)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): TimePickerDialog {
        // The final false shows the picker in 12-hour format.
        return TimePickerDialog(requireActivity(), this::onTimeSet, defaultSelection.hour, defaultSelection.minute, false)
    }
}
