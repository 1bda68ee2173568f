/*
 * Save states relayed from the presenter to the profile editing screen.
 */
package editprofile

sealed class EditProfileEvent {
    object Loading : EditProfileEvent()
    object Saved : EditProfileEvent()
    object Failed : EditProfileEvent()
}
