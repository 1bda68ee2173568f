/*
 * Fills a profile form from the cached user, lets the user pick a square photo, and turns save
 * clicks into checked form input for the presenter. onCreateView binds the presenter, which
 * subscribes to saveClicks, and then listens to presenter.events: Loading disables save, Saved
 * finishes the activity with RESULT_OK, and Failed shows a snackbar and enables save again. A
 * photo picked through onActivityResult is kept in selectedPhotoUri and read again at each save
 * click. onDestroyView unbinds the presenter and disposes the event subscription, so presenter and
 * userCache must be assigned before the view is created.
 */
package editprofile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import co.telravik.sessions.R
import co.telravik.sessions.BaseFragment
import app.user.UserCache
import app.user.UserInput
import app.user.UserInputAndProfilePicUri
import app.util.bindAvatar
import app.util.bindAvatarUri
import app.util.finishWithResult
import app.util.getTextString
import app.util.requireAppCompatActivity
import app.util.showFragmentSnackbar
import app.util.truncate
import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.android.material.textfield.TextInputLayout
import view.clicks.clicks
import editprofile.EditProfilePresenter.EditProfileView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class EditProfileFragment : BaseFragment(), EditProfileView {

    companion object {
        fun newInstance(): EditProfileFragment {
            return EditProfileFragment()
        }
    }

    private lateinit var nameLayout: View
    private lateinit var nameEditText: EditText
    private lateinit var locationEditText: EditText
    private lateinit var instrumentEditText: EditText
    private lateinit var bioLayout: TextInputLayout
    private lateinit var bioEditText: EditText
    private lateinit var toolbar: Toolbar
    private lateinit var saveButton: View
    private lateinit var profilePic: ImageView
    private lateinit var defaultProfilePicLetter: TextView
    private lateinit var changePhotoText: TextView
    /**
     * Stays null until a photo is picked, so a save with no new photo sends a null profilePicUri.
     */
    private var selectedPhotoUri: Uri? = null

    /**
     * Both are lateinit and read in onCreateView, so they must be assigned before it runs or
     * Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: EditProfilePresenter
    lateinit var userCache: UserCache

    private lateinit var disposable: Disposable

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.edit_profile, container, false)

        nameLayout = view.findViewById(R.id.edit_profile_name_layout)
        nameEditText = view.findViewById(R.id.edit_profile_name)
        locationEditText = view.findViewById(R.id.edit_profile_location)
        instrumentEditText = view.findViewById(R.id.edit_profile_instrument)
        bioLayout = view.findViewById(R.id.edit_profile_bio_layout)
        bioEditText = view.findViewById(R.id.edit_profile_bio)
        toolbar = view.findViewById(R.id.edit_profile_toolbar)
        saveButton = view.findViewById(R.id.edit_profile_save_button)
        profilePic = view.findViewById(R.id.edit_profile_profile_pic)
        defaultProfilePicLetter = view.findViewById(R.id.edit_profile_profile_pic_letter)
        changePhotoText = view.findViewById(R.id.edit_profile_change_photo_text)

        // With no cached user the fields stay empty and no avatar is bound.
        val user = userCache.getCachedUser()
        if (user != null) {
            bindAvatar(profilePic, user.profilePicUrl, user.displayName, defaultProfilePicLetter)
            nameEditText.setText(user.displayName, TextView.BufferType.EDITABLE)
            locationEditText.setText(user.location, TextView.BufferType.EDITABLE)
            instrumentEditText.setText(user.instrument, TextView.BufferType.EDITABLE)
            bioEditText.setText(user.bio, TextView.BufferType.EDITABLE)
        }

        // The counter only shows the length; saveClicks also passes the bio through truncate(500).
        bioLayout.isCounterEnabled = true
        bioLayout.counterMaxLength = 500

        toolbar.title = getString(R.string.edit_profile_title)
        setHasOptionsMenu(true)

        requireAppCompatActivity().setSupportActionBar(toolbar)
        // The up arrow is shown only when there is a back stack entry, because home pops the back
        // stack in onOptionsItemSelected.
        if (requireAppCompatActivity().supportFragmentManager.backStackEntryCount > 0) {
            requireAppCompatActivity().supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        // All three views start the same picker, and its result comes back through
        // onActivityResult.
        arrayListOf(profilePic, defaultProfilePicLetter, changePhotoText).forEach {
            it.setOnClickListener {
                ImagePicker.with(this).cropSquare().compress(1024)
                        .maxResultSize(256, 256).start()
            }
        }
        
        // events is a PublishRelay, so only events after this subscription are seen; none can
        // arise before a save click, which needs the view returned below.
        presenter.bind(this)
        disposable = presenter.events.subscribe { event ->
            when (event) {
                is EditProfileEvent.Loading -> {
                    // Save stays disabled until a Failed event, so further clicks emit nothing
                    // while a save is running.
                    saveButton.isEnabled = false
                }
                is EditProfileEvent.Saved -> {
                    requireAppCompatActivity().finishWithResult(Activity.RESULT_OK)
                }
                is EditProfileEvent.Failed -> {
                    showFragmentSnackbar(container)
                    saveButton.isEnabled = true
                }
            }
        }

        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK is handled, requestCode is not checked, and the URI is read with non-null
        // assertions.
        if (resultCode == Activity.RESULT_OK) {
            val fileUri = data!!.data!!
            profilePic.bindAvatarUri(fileUri, defaultProfilePicLetter)
            selectedPhotoUri = fileUri
        }
    }

    override fun onDestroyView() {
        // unbind stops the presenter from reading save clicks, and dispose stops events from
        // reaching views that are being destroyed.
        super.onDestroyView()
        presenter.unbind()
        disposable.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                requireAppCompatActivity().supportFragmentManager.popBackStack()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Each click that passes validateName becomes a snapshot of the fields. A blank optional field
     * becomes null, so a location of "  " is sent as null, while other text goes through truncate
     * with 100, or 500 for the bio. share lets several subscribers use one click stream.
     */
    override fun saveClicks() : Observable<UserInputAndProfilePicUri> {
        return saveButton.clicks()
                .filter { validateName() }
                .map {
                    UserInputAndProfilePicUri(
                            userInput = UserInput(
                                    displayName = getTextString(nameEditText).truncate(100),
                                    location = if (getTextString(locationEditText).isNotBlank()) getTextString(locationEditText).truncate(100) else null,
                                    instrument = if (getTextString(instrumentEditText).isNotBlank()) getTextString(instrumentEditText).truncate(100) else null,
                                    bio = if (getTextString(bioEditText).isNotBlank()) getTextString(bioEditText).truncate(500) else null
                            ),
                            profilePicUri = selectedPhotoUri
                    )
                }
                .share()
    }

    private fun validateName() : Boolean {
        // Uses isEmpty rather than isBlank, so a name of only spaces passes. An empty name shows
        // the dialog and returns false, and the filter in saveClicks drops that click.
        if (getTextString(nameEditText).isEmpty()) {
            AlertDialog.Builder(requireAppCompatActivity())
                    .setMessage(getString(R.string.name_required))
                    .setPositiveButton(android.R.string.ok, { _, _ ->
                    })
                    .show()
            return false
        }
        return true
    }
}
