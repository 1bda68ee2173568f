package app.signin.ui

import co.telravik.sessions.BaseFragment

/** PasswordSignInFragment's base; BaseFragment injects it. */
abstract class BaseSignInFragment : BaseFragment()
