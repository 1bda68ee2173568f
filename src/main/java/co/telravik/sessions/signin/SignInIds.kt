package co.telravik.sessions.signin

import co.telravik.sessions.R

/** The sign-in screens' resources under the names those screens use. */
object LayoutIds {
    val welcome = R.layout.welcome
    val instrument = R.layout.instrument
}

object ViewIds {
    val fragmentContainer = R.id.fragment_container
    val signInText = R.id.welcome_sign_in_text
    val signUpButton = R.id.welcome_sign_up_button
    val instrumentInput = R.id.instrument_input
    val nextButton = R.id.instrument_next_button
    val loadingIndicator = R.id.instrument_loading_indicator
}

object StringIds {
    val alreadyHaveAccount = R.string.already_have_account
    val signIn = R.string.sign_in
    val loadErrorMessage = R.string.welcome_load_error
    val instrumentEmptyError = R.string.instrument_empty_error
}

/** The styles that SignInStyleIds holds. */
object StyleIds {
    val dialogTheme = SignInStyleIds.alertDialogTheme
    val textAppearance = SignInStyleIds.welcomeSignInTextAppearance
}

/** The slides that SignInAnimIds holds: slide_in_left, slide_in_right, slide_out_left, slide_out_right. */
object AnimIds {
    val enter = SignInAnimIds.slideInRight
    val exit = SignInAnimIds.slideOutLeft
    val popEnter = SignInAnimIds.slideInLeft
    val popExit = SignInAnimIds.slideOutRight
}
