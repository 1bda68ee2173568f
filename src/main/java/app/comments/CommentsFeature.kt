/*
 * Wires a comments screen to three pipelines: refreshes, additions and deletions each pass through
 * their own transformer and land in the shared events relay. bind must be called before any events
 * flow, and dispose ends all three subscriptions.
 */
package app.comments

import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import app.comments.CommentAction as CommentsEvent

class CommentsFeature(
    private val addCommentTransformer: AddCommentTransformer,
    private val deleteCommentTransformer: DeleteCommentTransformer,
    private val commentsTransformer: CommentsTransformer

) {

    /**
     * All three pipelines from bind() push their events into this one stream, which the fragment
     * reads as events.
     */
    val events = PublishRelay.create<CommentsEvent>()
    /**
     * Holds every subscription made by bind, so one dispose call releases them all.
     */
    private val disposables = CompositeDisposable()

    fun bind(target: CommentsSource) {
        disposables.addAll(
            target
                .refreshes()
                .compose(commentsTransformer)
                .subscribe(events::accept),
            target
                .additions()
                .compose(addCommentTransformer)
                .subscribe(events::accept),
            target
                .deletions()
                .compose(deleteCommentTransformer)
                .subscribe(events::accept)
        )
    }

    fun dispose() {
        // clear, unlike dispose, leaves the container usable, so bind can be called again
        // afterwards.
        disposables.clear()
    }

    interface CommentsSource {

        fun refreshes(): Observable<CommentsRefresh>

        fun additions(): Observable<AddCommentInput>

        fun deletions(): Observable<DeleteCommentInput>
    }
}
