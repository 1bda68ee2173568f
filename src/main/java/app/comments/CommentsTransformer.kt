/*
 * Turns each refresh request into an Idle event followed by the fetched comment list, or Ignored
 * if the fetch fails.
 */
package app.comments

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import app.comments.CommentAction as CommentsEvent

class CommentsTransformer(private val commentsClient: CommentsRepository) :
    ObservableTransformer<CommentsRefresh, CommentsEvent> {

    override fun apply(upstream: Observable<CommentsRefresh>): ObservableSource<CommentsEvent> {
        val loading = upstream.map { CommentsEvent.Idle }

        // Each refresh starts its own fetch, and flatMap keeps earlier fetches alive, so an older
        // list may arrive after a newer one.
        val refresh: Observable<CommentsRepository.CommentsResult> = upstream
            .flatMap { data -> commentsClient.fetchComments(data.uid, data.sessionId).toObservable() }

        val updates = refresh.map { result ->
            when (result) {
                is CommentsRepository.CommentsResult.Success
                -> CommentsEvent.ShowComments(result.comments)
                is CommentsRepository.CommentsResult.Failure
                -> CommentsEvent.Ignored
            }
        }

        // Merging subscribes to upstream twice, once for loading and once for the fetch.
        return Observable.merge(loading, updates)
    }
}
