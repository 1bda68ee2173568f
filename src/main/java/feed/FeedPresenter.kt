package feed

import app.like.LikeTransformer
import app.like.LikeEvent as LikeUpdate
import app.like.SessionLoadTransformer
import app.sessions.SessionViewModel
import com.jakewharton.rxrelay2.PublishRelay as c_2
import io.reactivex.Observable as b_2
import io.reactivex.disposables.CompositeDisposable as a_2
import feed.SessionAction as FeedEvent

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
    private val feedEventsSubject: c_2<FeedEvent> = c_2.create()
    private val likeUpdatesSubject: c_2<LikeUpdate> = c_2.create()

    val feedEvents: b_2<FeedEvent> get() = feedEventsSubject
    val likeUpdates: b_2<LikeUpdate> get() = likeUpdatesSubject

    fun bind(target: FeedView) {
        // Refresh and delete results share feedEventsSubject, so the fragment sees list changes in
        // a single stream.
        disposables.addAll(target.refreshRequests()
                .compose(feedTransformer)
                .subscribe { feedEventsSubject.accept(it) },
                target.deleteSessions()
                        .compose(deleteSessionTransformer)
                        .subscribe { feedEventsSubject.accept(it) },


                target.openSessions()
                        .compose(likeTransformer)
                        .subscribe { likeUpdatesSubject.accept(it) },
                target.likeSessions()
                        .compose(unlikeTransformer)
                        .subscribe { likeUpdatesSubject.accept(it) })
    }

    fun unbind() = disposables.clear()

    interface FeedView {
        fun refreshRequests(): b_2<FeedRefresh>
        fun openSessions(): b_2<SessionViewModel>
        fun deleteSessions(): b_2<String>
        fun likeSessions(): b_2<SessionViewModel>
    }
}
