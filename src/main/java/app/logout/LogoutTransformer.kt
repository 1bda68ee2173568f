/*
 * Maps each logout trigger to a sign-out. It clears the cached user, the following state and the
 * suggested users, then signs out of the auth session and emits SignOutEvent. All of this runs
 * inside map, on whichever thread upstream emits on.
 */
package app.logout

import app.auth.AuthSession
import app.following.IsFollowingCache
import app.suggest.UsersCache
import app.user.UserCache
import co.telravik.sessions.settings.SettingsEvent
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

class LogoutTransformer(
    private val authClient: AuthSession,
    private val userCache: UserCache,
    private val isFollowingCache: IsFollowingCache,
    private val suggestedUsersCache: UsersCache
) : ObservableTransformer<Unit, SettingsEvent> {
    override fun apply(upstream: Observable<Unit>): ObservableSource<SettingsEvent> {
        return upstream.map<SettingsEvent> {
            userCache.clearCachedUser()
            isFollowingCache.clear()
            suggestedUsersCache.clear()
            authClient.signOut()
            SettingsEvent.SignOutEvent
        }
    }
}
