package app.following

import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import java.util.concurrent.ConcurrentHashMap

/**
 * The one app-wide record of whom the signed-in user follows, so that every screen shows the same
 * follow state. Follows and unfollows are announced through changes().
 */
class IsFollowingCache {
    data class Change(val uid: String, val isFollowing: Boolean)

    private val following = ConcurrentHashMap<String, Boolean>()
    private val changes = PublishRelay.create<Change>()

    fun changes(): Observable<Change> = changes

    /**
     * Null while the answer for this uid is not known.
     */
    fun isFollowing(uid: String): Boolean? = following[uid]

    /**
     * Stores a looked-up answer without announcing it as a change.
     */
    fun put(uid: String, isFollowing: Boolean) {
        following[uid] = isFollowing
    }

    fun markFollowed(uid: String) = mark(uid, true)

    fun markUnfollowed(uid: String) = mark(uid, false)

    private fun mark(uid: String, isFollowing: Boolean) {
        following[uid] = isFollowing
        changes.accept(Change(uid, isFollowing))
    }

    /**
     * Forgets every answer, so that the next signed-in user starts with fresh lookups.
     */
    fun clear() {
        following.clear()
    }
}
