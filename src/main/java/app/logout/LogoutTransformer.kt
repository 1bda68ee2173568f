package app.logout

import app.auth.AuthSession
import app.following.IsFollowingCache
import app.suggest.UsersCache
import app.user.UserCache
import co.telravik.sessions.settings.SettingsEvent
import io.reactivex.Observable as b_2
import io.reactivex.ObservableSource as c_2
import io.reactivex.ObservableTransformer as d_2

class LogoutTransformer(
    private val authClient: AuthSession,
    private val userCache: UserCache,
    private val isFollowingCache: IsFollowingCache,
    private val suggestedUsersCache: UsersCache
) : d_2<Unit, SettingsEvent> {
    override fun apply(upstream: b_2<Unit>): c_2<SettingsEvent> {
        return upstream.map<SettingsEvent> {
            // All three caches are cleared before signOut, and the lambda returns SignOutEvent
            // only after signOut returns.
            userCache.clearCachedUser()
            isFollowingCache.clear()
            suggestedUsersCache.clear()
            authClient.signOut()
            SettingsEvent.SignOutEvent
        }
    }
}
