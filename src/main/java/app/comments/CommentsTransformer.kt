package app.comments

import o9.b_2
import o9.c_2
import o9.d_2

/**
 * Loads the full comment list for a session on each refresh.
 */
class CommentsTransformer(private val commentsClient: CommentsRepository) :
    d_2<CommentsRefresh, CommentsEvent> {

    override fun a(upstream: b_2<CommentsRefresh>): c_2<CommentsEvent> {
        val loading = upstream.r { CommentsEvent.Idle }

        val refresh: b_2<CommentsRepository.CommentsResult> = upstream
            .j { data -> commentsClient.fetchComments(data.uid, data.sessionId).m() }

        // A failed fetch maps to Ignored; no error event is produced for it.
        val updates = refresh.r { result ->
            when (result) {
                is CommentsRepository.CommentsResult.CommentsSuccess
                -> CommentsEvent.ShowComments(result.comments)
                is CommentsRepository.CommentsResult.CommentsFailure
                -> CommentsEvent.Ignored
            }
        }

        return b_2.s(loading, updates)
    }
}
