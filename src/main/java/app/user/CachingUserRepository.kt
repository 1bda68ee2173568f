package app.user

import app.auth.AuthSession
import o9.g_2

class CachingUserRepository(
    private val userClient: UserClient,
    private val authClient: AuthSession,
    private val userCache: UserCache,
) : UserRepository {
    /**
     * The signed-in user's own uid forces a fresh read that refreshes the cache; other uids never
     * touch it.
     */
    override fun getUser(uid: String): g_2<UserRepository.Result> =
        if (uid == authClient.getUid()) {
            getCurrentUser(true)
        } else {
            userClient.getUser(uid).f(UserResultMapper)
        }

    override fun getCurrentUser(forceRefresh: Boolean): g_2<UserRepository.Result> {
        val cachedUser = userCache.getCachedUser()
        // Checked first, so a signed-out session gets Error even when a user is cached.
        if (!authClient.isSignedIn()) {
            return g_2.e(UserRepository.Result.Error)
        }

        return if (cachedUser != null && !forceRefresh) {
            g_2.e(UserRepository.Result.Success(cachedUser))
        } else {
            userClient.getCurrentUser()
                .f(CurrentUserResultMapper)
        }
    }
}
