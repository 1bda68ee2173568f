package feed

import co.telravik.sessions.BaseFragment

/** FeedFragment's base; BaseFragment injects it. */
abstract class ScreenFragment : BaseFragment()
