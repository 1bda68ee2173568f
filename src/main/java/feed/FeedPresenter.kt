package feed

import app.like.LikeTransformer
import app.like.LikeUpdate
import app.like.SessionLoadTransformer
import app.sessions.SessionViewModel
import i8.c_2
import o9.b_2
import s9.a_2

/**
 * Turns FeedView requests into FeedEvent and LikeUpdate streams for the fragment to render.
 */
class FeedPresenter(private val feedTransformer: SessionLoader,
                    private val deleteSessionTransformer: SessionTransformer,
                    private val likeTransformer: LikeTransformer,
                    private val unlikeTransformer: SessionLoadTransformer) {

    private val disposables: a_2 = a_2()
    /**
     * These subjects live as long as the presenter, so a recreated view can subscribe again.
     */
    private val feedEventsSubject: c_2<FeedEvent> = c_2.L()
    private val likeUpdatesSubject: c_2<LikeUpdate> = c_2.L()

    val feedEvents: b_2<FeedEvent> get() = feedEventsSubject
    val likeUpdates: b_2<LikeUpdate> get() = likeUpdatesSubject

    fun bind(target: FeedView) {
        // Refresh and delete results share feedEventsSubject, so the fragment sees list changes in
        // a single stream.
        disposables.d(target.refreshRequests()
                .e(feedTransformer)
                .x { feedEventsSubject.accept(it) },
                target.deleteSessions()
                        .e(deleteSessionTransformer)
                        .x { feedEventsSubject.accept(it) },


                target.openSessions()
                        .e(likeTransformer)
                        .x { likeUpdatesSubject.accept(it) },
                target.likeSessions()
                        .e(unlikeTransformer)
                        .x { likeUpdatesSubject.accept(it) })
    }

    fun unbind() = disposables.f()

    interface FeedView {
        fun refreshRequests(): b_2<FeedRefresh>
        fun openSessions(): b_2<SessionViewModel>
        fun deleteSessions(): b_2<String>
        fun likeSessions(): b_2<SessionViewModel>
    }
}
