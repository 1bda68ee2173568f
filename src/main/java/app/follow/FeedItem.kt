package app.follow

import co.telravik.sessions.BaseFragment

/** FollowSearchFragment's base; BaseFragment injects it. */
abstract class FeedItem : BaseFragment()
