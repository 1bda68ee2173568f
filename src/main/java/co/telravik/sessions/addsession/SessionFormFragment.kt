/*
 * Runs the form for logging a new practice session or editing an existing one, collecting date,
 * time, duration, instrument and notes. onCreateView fills the fields from saved state, from a
 * "sessionToEdit" argument, or from defaults, then binds the presenter and subscribes to its event
 * stream. One shared stream of save-button clicks feeds both addSessionInputs and
 * editSessionInputs, and editMode filters it so each click reaches only one of them. The date,
 * time and duration pickers write their result back into the fields and refresh the displayed
 * text. onSaveInstanceState writes the same five keys that the restore branch in onCreateView
 * reads.
 */
package co.telravik.sessions.addsession

import android.app.Activity
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.util.functional.OneArgCallback
import co.telravik.sessions.R
import co.telravik.sessions.R.color as AddSessionColors
import co.telravik.sessions.R.layout as AddSessionLayout
import co.telravik.sessions.R.string as AddSessionStrings
import co.telravik.sessions.R.style as AddSessionStyles
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.FirebaseAnalytics
import view.clicks.clicks
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import org.threeten.bp.Duration
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import session.model.EditSessionModel
import app.user.UserCache
import app.util.finishWithResult
import app.util.formatDuration
import app.util.formatRelativeDate
import app.util.formatTime
import app.util.getTextString
import app.util.requireAppCompatActivity
import app.util.resolveColor
import app.util.showFragmentSnackbar
import app.util.truncate

class SessionFormFragment : HiltAddSessionFragment(), AddSessionPresenter.AddSessionView {

    /**
     * Null for a new session. editSessionInputs dereferences it with !!, so it must be set
     * whenever editMode is true; the argument branch and the restore branch both do this.
     */
    private var sessionId: String? = null
    private var editMode: Boolean = false

    private lateinit var toolbar: Toolbar
    private lateinit var dateTimeTextView: TextView
    private lateinit var durationTextView: TextView
    private lateinit var instrumentEditText: EditText
    private lateinit var notesEditText: EditText
    private lateinit var notesLayout: TextInputLayout
    private lateinit var saveButton: View

    @Inject lateinit var presenter: AddSessionPresenter
    @Inject lateinit var userCache: UserCache

    private lateinit var disposable: Disposable
    private lateinit var saveButtonClicks: Observable<Unit>
    /**
     * With these defaults the session ends at about the moment the form opens. For example, at
     * 14:10 the form shows 13:40 for 30 minutes.
     */
    private var duration: Duration = Duration.ofMinutes(30)
    private var localDate: LocalDate = LocalDateTime.now().minus(duration).toLocalDate()
    private var localTime: LocalTime = LocalDateTime.now().minus(duration).toLocalTime()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(AddSessionLayout.add_session_fragment, container, false)
        toolbar = view.findViewById(R.id.add_session_toolbar)
        dateTimeTextView = view.findViewById(R.id.add_session_session_date_time)
        durationTextView = view.findViewById(R.id.add_session_session_duration)
        instrumentEditText = view.findViewById(R.id.add_session_instrument)
        notesEditText = view.findViewById(R.id.add_session_notes)
        notesLayout = view.findViewById(R.id.add_session_notes_layout)
        saveButton = view.findViewById(R.id.add_session_save_button)

        // Prefills the instrument from the cached user. The edit branch below overwrites it with
        // the session's own instrument.
        val cachedUser = userCache.getCachedUser()
        if (cachedUser != null) {
            instrumentEditText.setText(cachedUser.instrument, TextView.BufferType.EDITABLE)
        }

        // Saved state is checked before the arguments, so after a configuration change the user's
        // picker choices are kept and the original session is not reloaded.
        if (savedInstanceState != null) {
            sessionId = savedInstanceState.getString("sessionId")
            localDate = savedInstanceState.getSerializable("localDate") as LocalDate
            localTime = savedInstanceState.getSerializable("localTime") as LocalTime
            duration = savedInstanceState.getSerializable("duration") as Duration
            editMode = savedInstanceState.getBoolean("editMode")
        } else if (arguments != null && requireArguments().containsKey("sessionToEdit")) {
            // The cast throws if the argument is not an EditSessionModel.
            val sessionToEdit: EditSessionModel = requireArguments().get("sessionToEdit") as EditSessionModel
            editMode = true
            sessionId = sessionToEdit.sessionId
            localDate = sessionToEdit.localDate
            localTime = sessionToEdit.localTime
            duration = sessionToEdit.duration
            instrumentEditText.setText(sessionToEdit.instrument, TextView.BufferType.EDITABLE)
            notesEditText.setText(sessionToEdit.notes, TextView.BufferType.EDITABLE)
        }

        // The title is chosen after both branches, so a restored edit screen keeps its edit title.
        if (editMode) {
            toolbar.title = getString(AddSessionStrings.title_edit_session)
        } else {
            toolbar.title = getString(AddSessionStrings.title_add_session)
        }

        setHasOptionsMenu(true)
        requireAppCompatActivity(this).setSupportActionBar(toolbar)
        requireAppCompatActivity(this).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        requireAppCompatActivity().supportActionBar?.setHomeAsUpIndicator(R.mipmap.ic_close_black_24dp)

        updateDateTimeText()
        updateDurationText()
        // When the instrument is already filled, focus goes to the notes field, which is the
        // likelier next input.
        if (instrumentEditText.getTextString().isNotEmpty()) notesEditText.requestFocus()
        // share() lets the add and edit streams use one subscription to the button, so neither
        // replaces the other's click listener. Both input methods read this field, so it must be
        // assigned before they are called.
        saveButtonClicks = saveButton.clicks().share()

        presenter.bind(this)
        // Empty disables save, Loading closes the screen with RESULT_OK, and Error shows a
        // snackbar and enables save again so the user can retry.
        disposable = presenter.eventStream.subscribe { state ->
            when (state) {
                is ViewState.Empty -> saveButton.isEnabled = false
                is ViewState.Loading -> requireAppCompatActivity(this).finishWithResult(Activity.RESULT_OK)
                is ViewState.Error -> {
                    showFragmentSnackbar(this, container)
                    saveButton.isEnabled = true
                }
            }
        }

        return view
    }

    /**
     * Releases the subscription and the presenter created in onCreateView; a new view will bind
     * and subscribe again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposable.dispose()
        presenter.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The close icon in the toolbar finishes the activity without setting a result.
            android.R.id.home -> {
                requireAppCompatActivity(this).finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * These keys must match the ones read in onCreateView; a missing Serializable would make the
     * casts there fail.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("sessionId", sessionId)
        outState.putSerializable("localDate", localDate)
        outState.putSerializable("localTime", localTime)
        outState.putSerializable("duration", duration)
        outState.putBoolean("editMode", editMode)
        super.onSaveInstanceState(outState)
    }

    /**
     * Emits only when not in edit mode and logs a "session_logged" analytics event for each save.
     * A blank instrument or blank notes become null; otherwise they are cut by truncate to 100 and
     * 5000 respectively.
     */
    override fun addSessionInputs(): Observable<AddSessionInput> {
        return saveButtonClicks
                .filter { !editMode }
                .doOnNext { FirebaseAnalytics.getInstance(requireAppCompatActivity(this)).logEvent("session_logged", null) }
                .map {
                    val instrument = if (!instrumentEditText.getTextString().isBlank())
                        instrumentEditText.getTextString().truncate(100) else null
                    val notes = if (!notesEditText.getTextString().isBlank())
                        notesEditText.getTextString().truncate(5000) else null
                    return@map AddSessionInput(duration, localDate, localTime, instrument, notes)
                }
    }

    /**
     * Emits only in edit mode and builds the model with the same blank-to-null and truncate rules
     * as the add path. sessionId!! throws if edit mode was entered without an id.
     */
    override fun editSessionInputs(): Observable<EditSessionModel> {
        return saveButtonClicks
                .filter { editMode }
                .map {
                    val instrument = if (!instrumentEditText.getTextString().isBlank())
                        instrumentEditText.getTextString().truncate(100) else null
                    val notes = if (!notesEditText.getTextString().isBlank())
                        notesEditText.getTextString().truncate(5000) else null
                    return@map EditSessionModel(sessionId!!, duration, localDate, localTime, instrument, notes)
                }
    }

    /**
     * The picker opens on the current date, and its callback stores the chosen date and rebuilds
     * the date-time text.
     */
    private fun showDatePicker() {
        val date = DatePickerFragment()
        date.defaultSelection = localDate
        date.callback = OneArgCallback {
            localDate = it
            updateDateTimeText()
        }
        date.show(requireAppCompatActivity(this).supportFragmentManager, "DatePickerFragment")
    }

    /**
     * No default selection is set here, unlike the date and time pickers; the callback stores the
     * duration and refreshes its label.
     */
    private fun showDurationPicker() {
        val dur = DurationPickerFragment()
        dur.callback = {
            duration = it
            updateDurationText()
        }
        dur.show(requireAppCompatActivity(this).supportFragmentManager, "DurationPickerFragment")
    }

    /**
     * The picker opens on the current time, and its callback stores the chosen time and rebuilds
     * the date-time text.
     */
    private fun showTimePicker() {
        val time = TimePickerFragment()
        time.defaultSelection = localTime
        time.callback = OneArgCallback {
            localTime = it
            updateDateTimeText()
        }
        time.show(requireAppCompatActivity(this).supportFragmentManager, "TimePickerFragment")
    }

    /**
     * Builds the "practiced" sentence with the relative date and time as clickable colored links,
     * so tapping either part opens its picker.
     */
    private fun updateDateTimeText() {
        val relativeDate = localDate.formatRelativeDate(requireAppCompatActivity())
        val time = localTime.formatTime()
        val dateTimeText = getString(AddSessionStrings.info_practiced, relativeDate, time)
        val dateSpan = ColoredClickableSpan(resolveColor(AddSessionColors.primaryBase), ::showDatePicker)
        val timeSpan = ColoredClickableSpan(resolveColor(AddSessionColors.primaryBase), ::showTimePicker)
        val appearanceSpan = TextAppearanceSpan(
                requireAppCompatActivity(this), AddSessionStyles.TextAppearance_AppCompat_Caption)
        val spannableString = SpannableString(dateTimeText)
        // The date span assumes the formatted string begins with the relative date. The time is
        // found by its first occurrence in the text.
        val indexOfTime = dateTimeText.indexOf(time)
        // Date and time parts are clickable; the text between them is styled as a caption
        spannableString.setSpan(dateSpan, 0, relativeDate.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Covers the words between date and time, skipping one separator character on each side.
        // For example, with a five-character date and the time at index 9, this span covers 6 to
        // 8.
        spannableString.setSpan(appearanceSpan, relativeDate.length + 1, indexOfTime - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(timeSpan, indexOfTime, indexOfTime + time.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        dateTimeTextView.text = spannableString
        // Without LinkMovementMethod the clickable spans would not receive taps.
        dateTimeTextView.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * The listener is set again on each refresh; each new listener replaces the previous one and
     * opens the duration picker.
     */
    private fun updateDurationText() {
        durationTextView.text = duration.formatDuration(requireAppCompatActivity())
        durationTextView.setOnClickListener { showDurationPicker() }
    }
}
