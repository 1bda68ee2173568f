/*
 * Shows a date picker dialog preset to defaultSelection and passes the chosen day to callback as a
 * LocalDate.
 */
package co.telravik.sessions.addsession

import android.app.DatePickerDialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import app.util.functional.OneArgCallback
import app.util.requireAppCompatActivity
import org.threeten.bp.LocalDate

class DatePickerFragment : DialogFragment() {
    /**
     * Both fields must be set before the fragment is shown, because onCreateDialog reads
     * defaultSelection.
     */
    lateinit var defaultSelection: LocalDate
    lateinit var callback: OneArgCallback<LocalDate, Unit>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A picker that Android restores after a rotation or a restart has no callback, so it closes.
        if (!::callback.isInitialized) { showsDialog = false; dismiss() }
    }

    private fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        // DatePicker months run from 0 to 11, so month 0 with day 15 becomes January 15.
        val localDate = LocalDate.of(year, month + 1, dayOfMonth)
        callback(localDate)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): DatePickerDialog {
        // Month.ordinal is 0-based, which matches the picker's month numbering.
        return DatePickerDialog(requireAppCompatActivity(), this::onDateSet, defaultSelection.year, defaultSelection.month.ordinal, defaultSelection.dayOfMonth)
    }
}
