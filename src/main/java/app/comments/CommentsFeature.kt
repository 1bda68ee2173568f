package app.comments

import i8.c_2
import i8.d_2
import o9.b_2
import s9.a_2

class CommentsFeature(
    private val addCommentTransformer: AddCommentTransformer,
    private val deleteCommentTransformer: DeleteCommentTransformer,
    private val commentsTransformer: CommentsTransformer

) {

    /**
     * All three pipelines from bind() push their events into this one stream, which getEvents()
     * returns.
     */
    private val events = c_2.L<CommentsEvent>()
    private val disposables = a_2()

    /**
     * Refreshes, additions and deletions each go through their own transformer before reaching
     * events.
     */
    fun bind(target: CommentsSource) {
        disposables.d(
            target
                .refreshes()
                .e(commentsTransformer)
                .x(events::accept),
            target
                .additions()
                .e(addCommentTransformer)
                .x(events::accept),
            target
                .deletions()
                .e(deleteCommentTransformer)
                .x(events::accept)
        )
    }

    fun getEvents(): d_2<CommentsEvent> = events

    fun dispose() {
        disposables.f()
    }

    interface CommentsSource {

        fun refreshes(): b_2<CommentsRefresh>

        fun additions(): b_2<AddCommentInput>

        fun deletions(): b_2<DeleteCommentInput>
    }
}
