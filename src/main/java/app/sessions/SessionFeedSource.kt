/*
 * Declares paged session loading, where each call yields either a page of sessions with the cursor
 * it was given or a bare Failure.
 */
package app.sessions

import io.reactivex.Single
import session.model.Session

interface SessionFeedSource {
    fun getSessionsForUser(
        uid: String, appendAfter: Long?,
        limit: Long
    ): Single<FeedResult>

    fun getFeed(appendAfter: Long?, limit: Long): Single<FeedResult>

    sealed class FeedResult {
        data class Success(val sessions: List<Session>, val appendAfter: Long?) :
            FeedResult()

        object Failure : FeedResult()
    }
}
