package app.comments

import com.jakewharton.rxrelay2.PublishRelay as c_2
import io.reactivex.Observable as b_2
import io.reactivex.disposables.CompositeDisposable as a_2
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
    val events = c_2.create<CommentsEvent>()
    private val disposables = a_2()

    /**
     * Refreshes, additions and deletions each go through their own transformer before reaching
     * events.
     */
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
        disposables.clear()
    }

    interface CommentsSource {

        fun refreshes(): b_2<CommentsRefresh>

        fun additions(): b_2<AddCommentInput>

        fun deletions(): b_2<DeleteCommentInput>
    }
}
