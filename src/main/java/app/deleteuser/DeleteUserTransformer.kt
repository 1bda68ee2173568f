package app.deleteuser

import app.auth.AuthSession
import app.following.IsFollowingCache
import app.suggest.UsersCache
import app.user.UserCache
import app.user.UserClient
import co.telravik.sessions.settings.SettingsEvent
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

/**
 * Deletes the signed-in user's document, then clears what sign-out clears and signs out. A failed
 * delete keeps the user signed in and asks for a restart.
 */
class DeleteUserTransformer(
    private val userClient: UserClient,
    private val authClient: AuthSession,
    private val userCache: UserCache,
    private val isFollowingCache: IsFollowingCache,
    private val suggestedUsersCache: UsersCache
) : ObservableTransformer<Unit, SettingsEvent> {
    override fun apply(upstream: Observable<Unit>): ObservableSource<SettingsEvent> {
        // deleteCurrentUser is the client's delete call: it removes users/{uid} and the cached user.
        return upstream.flatMapSingle { userClient.deleteCurrentUser() }
            .map { result ->
                when (result) {
                    is UserClient.Result.Success -> {
                        userCache.clearCachedUser()
                        isFollowingCache.clear()
                        suggestedUsersCache.clear()
                        authClient.signOut()
                        SettingsEvent.SignOutEvent
                    }
                    UserClient.Result.Failure -> SettingsEvent.RestartEvent
                }
            }
    }
}
