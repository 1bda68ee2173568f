/*
 * Looks up users, sending the signed-in user's uid through getCurrentUser with a forced refresh
 * and any other uid straight to userClient. getCurrentUser returns Failure when signed out,
 * answers from userCache when a user is cached and no refresh is asked, and otherwise fetches
 * through userClient, which in FirebaseUserClient also refreshes the cache.
 */
package app.user

import app.auth.AuthSession
import io.reactivex.Single

class CachingUserRepository(
    private val userClient: UserClient,
    private val authClient: AuthSession,
    private val userCache: UserCache,
) : UserRepository {
    override fun getUser(uid: String): Single<UserRepository.UserResult> =
        if (uid == authClient.uid) {
            getCurrentUser(true)
        } else {
            userClient.getUser(uid).map(UserResultMapper)
        }

    override fun getCurrentUser(forceRefresh: Boolean): Single<UserRepository.UserResult> {
        val cachedUser = userCache.getCachedUser()
        // Checked first, so a signed-out session gets Failure even when a user is cached.
        if (!authClient.isSignedIn) {
            return Single.just(UserRepository.UserResult.Failure)
        }

        return if (cachedUser != null && !forceRefresh) {
            Single.just(UserRepository.UserResult.Success(cachedUser))
        } else {
            userClient.getCurrentUser()
                .map(CurrentUserResultMapper)
        }
    }
}
