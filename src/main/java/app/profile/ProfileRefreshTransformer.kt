/*
 * For each refresh request, loads the viewed user's profile with a follow state and one page of
 * that user's sessions, and emits a user event followed by a feed event. The user lookup and the
 * session load each subscribe to the upstream separately. Their results are zipped by position and
 * flattened, so each pair is emitted user event first. Failures in either branch become Empty
 * events instead of errors, which keeps both branches producing an item for the zip.
 */
package app.profile

import app.auth.AuthSession
import app.likes.unfollow.FollowState
import app.sessions.SessionFeedSource
import app.sessions.SessionViewModel
import app.user.UserRepository
import app.following.IsFollowingRepository
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import app.profile.SessionAction as ProfileEvent

/** Transformer to react to requests of the profile screen to load new sessions for the screen.
 * @param  authClient The AuthClient to get the UID of the current user.
 * @param  userRepository The UserRepository to generate the profile for the user.
 * @param  sessionsClient The SessionFeedSource to get sessions for the user.
 * @param  isFollowingRepository To check whether the current user follows the viewed user.
 */
class ProfileRefreshTransformer(
        private val authClient: AuthSession,
        private val userRepository: UserRepository,
        private val sessionsClient: SessionFeedSource,
        private val isFollowingRepository: IsFollowingRepository
) : ObservableTransformer<ProfileRefresh, ProfileEvent> {

    override fun apply(upstream: Observable<ProfileRefresh>): ObservableSource<ProfileEvent> {

        val showUserEvents = upstream
                .flatMap { data -> userRepository.getUser(data.uid).toObservable() }
                .flatMap { userResult ->
                    when (userResult) {
                        is UserRepository.UserResult.Success -> {
                            val user = userResult.user
                            // The follow check runs only after the user loaded; its result is
                            // combined with the viewer's own UID to pick the state.
                            isFollowingRepository
                                    .isFollowing(user.uid)
                                    .toObservable()
                                    .map { isFollowing ->
                                        val followState = when {
                                            // Checked first, so the viewer's own profile is always
                                            // ME, whatever isFollowing returns.
                                            authClient.uid == user.uid -> FollowState.ME
                                            isFollowing -> FollowState.FOLLOWING
                                            else -> FollowState.CAN_FOLLOW
                                        }
                                        ProfileEvent.ShowUser(
                                                ProfileListItem.UserItem(
                                                        user,
                                                        followState
                                                )
                                        )
                                    }
                        }
                        // Empty stands in for the user event so the zip still gets an item from
                        // this branch.
                        UserRepository.UserResult.Failure -> Observable.just(ProfileEvent.Empty)
                    }
                }

        // flatMap may finish concurrent loads out of order, so the zip pairs events by arrival,
        // not by request.
        val feedEvents = upstream.flatMap { data ->
            sessionsClient.getSessionsForUser(data.uid, data.startAfter, data.limit)
                    .toObservable()
                    .map { sessionsResult ->
                        when (sessionsResult) {
                            SessionFeedSource.FeedResult.Failure -> ProfileEvent.Empty
                            is SessionFeedSource.FeedResult.Success -> {
                                // Each session gets two flags for the viewer: whether the viewer's
                                // UID is a key in its likes map, and whether the viewer wrote it.
                                val sessionItems = sessionsResult
                                        .sessions
                                        .map { session ->
                                            ProfileListItem.SessionItem(
                                                    SessionViewModel.fromSession(
                                                            session,
                                                            session.likes.containsKey(authClient.uid),
                                                            authClient.uid == session.uid
                                                    )
                                            )
                                        }
                                // A non-null appendAfter marks a follow-up page: the items are
                                // appended with that marker. A null marker yields ShowSessions,
                                // which shows the list as a fresh first page.
                                val appendAfter = sessionsResult.appendAfter?.let {
                                    ProfileEvent.AppendSessions(sessionItems, it)
                                }
                                appendAfter ?: ProfileEvent.ShowSessions(sessionItems)
                            }
                        }
                    }
        }

        // zip emits only once both branches have an item at the same position, e.g. the second
        // user event with the second feed event.
        return Observable.zip(showUserEvents, feedEvents, { userEvent: ProfileEvent, feedEvent: ProfileEvent -> listOf(userEvent, feedEvent) })
                .flatMapIterable { items -> items }
    }
}
