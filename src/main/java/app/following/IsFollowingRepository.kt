package app.following

import app.auth.AuthSession
import io.reactivex.Single

class IsFollowingRepository(
    private val authSession: AuthSession,
    private val isFollowingClient: IsFollowingClient,
    private val isFollowingCache: IsFollowingCache
) {
    /**
     * The cached answer when there is one, else the client's, which the client stores in the
     * cache. The signed-in user never follows themselves, so their own uid needs no read.
     */
    fun isFollowing(uid: String): Single<Boolean> {
        if (uid == authSession.uid) {
            return Single.just(false)
        }
        val cached = isFollowingCache.isFollowing(uid)
        return if (cached != null) Single.just(cached) else isFollowingClient.isFollowing(uid)
    }
}
