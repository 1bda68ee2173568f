/*
 * Connects a FeedView's request streams to the transformers it is given and republishes their
 * output on two streams that the view subscribes to. Reloads and deletions come out on feedEvents,
 * likes and unlikes on likeUpdates. bind must be called before the view pushes requests. unbind
 * clears the subscriptions and leaves the presenter usable for another bind.
 */
package feed

import app.like.LikeTransformer
import app.like.LikeEvent as LikeUpdate
import app.like.SessionLoadTransformer
import app.sessions.SessionViewModel
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import feed.SessionAction as FeedEvent

class FeedPresenter(private val feedTransformer: SessionLoader,
                    private val deleteSessionTransformer: SessionTransformer,
                    private val likeTransformer: LikeTransformer,
                    private val unlikeTransformer: SessionLoadTransformer) {

    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Exposed only as an Observable through feedEvents, so subscribers cannot push into it; as a
     * PublishRelay it sends each event only to current subscribers and never terminates.
     */
    private val feedEventsSubject: PublishRelay<FeedEvent> = PublishRelay.create()
    private val likeUpdatesSubject: PublishRelay<LikeUpdate> = PublishRelay.create()

    val feedEvents: Observable<FeedEvent> get() = feedEventsSubject
    val likeUpdates: Observable<LikeUpdate> get() = likeUpdatesSubject

    /**
     * Each call adds four subscriptions, so calling it twice without unbind in between would
     * handle every request twice.
     */
    fun bind(target: FeedView) {
        disposables.addAll(target.refreshRequests()
                .compose(feedTransformer)
                .subscribe { feedEventsSubject.accept(it) },
                target.deleteSessions()
                        .compose(deleteSessionTransformer)
                        .subscribe { feedEventsSubject.accept(it) },


                target.likeRequests()
                        .compose(likeTransformer)
                        .subscribe { likeUpdatesSubject.accept(it) },
                target.unlikeRequests()
                        .compose(unlikeTransformer)
                        .subscribe { likeUpdatesSubject.accept(it) })
    }

    /**
     * Uses clear rather than dispose, so a later bind can add to the same CompositeDisposable.
     */
    fun unbind() = disposables.clear()

    interface FeedView {
        fun refreshRequests(): Observable<FeedRefresh>
        fun likeRequests(): Observable<SessionViewModel>
        fun deleteSessions(): Observable<String>
        fun unlikeRequests(): Observable<SessionViewModel>
    }
}
