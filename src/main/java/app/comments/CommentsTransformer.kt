package app.comments

import io.reactivex.Observable as b_2
import io.reactivex.ObservableSource as c_2
import io.reactivex.ObservableTransformer as d_2
import app.comments.CommentAction as CommentsEvent

/**
 * Loads the full comment list for a session on each refresh.
 */
class CommentsTransformer(private val commentsClient: CommentsRepository) :
    d_2<CommentsRefresh, CommentsEvent> {

    override fun apply(upstream: b_2<CommentsRefresh>): c_2<CommentsEvent> {
        val loading = upstream.map { CommentsEvent.Idle }

        val refresh: b_2<CommentsRepository.CommentsResult> = upstream
            .flatMap { data -> commentsClient.fetchComments(data.uid, data.sessionId).toObservable() }

        // A failed fetch maps to Ignored; no error event is produced for it.
        val updates = refresh.map { result ->
            when (result) {
                is CommentsRepository.CommentsResult.Success
                -> CommentsEvent.ShowComments(result.comments)
                is CommentsRepository.CommentsResult.Failure
                -> CommentsEvent.Ignored
            }
        }

        return b_2.merge(loading, updates)
    }
}
