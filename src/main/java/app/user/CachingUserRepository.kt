package app.user

import app.auth.AuthSession
import io.reactivex.Single as g_2

class CachingUserRepository(
    private val userClient: UserClient,
    private val authClient: AuthSession,
    private val userCache: UserCache,
) : UserRepository {
    /**
     * The signed-in user's own uid forces a fresh read that refreshes the cache; other uids never
     * touch it.
     */
    override fun getUser(uid: String): g_2<UserRepository.UserResult> =
        if (uid == authClient.uid) {
            getCurrentUser(true)
        } else {
            userClient.getUser(uid).map(UserResultMapper)
        }

    override fun getCurrentUser(forceRefresh: Boolean): g_2<UserRepository.UserResult> {
        val cachedUser = userCache.getCachedUser()
        // Checked first, so a signed-out session gets Failure even when a user is cached.
        if (!authClient.isSignedIn) {
            return g_2.just(UserRepository.UserResult.Failure)
        }

        return if (cachedUser != null && !forceRefresh) {
            g_2.just(UserRepository.UserResult.Success(cachedUser))
        } else {
            userClient.getCurrentUser()
                .map(CurrentUserResultMapper)
        }
    }
}
