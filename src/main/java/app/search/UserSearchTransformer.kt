/*
 * Turns a stream of query strings into FollowAction events for a user search. Empty queries are
 * dropped, and switchMap cancels a pending search when a newer query arrives. Each Success is
 * expanded user by user through followingLookup, which asks the repository whether that user is
 * followed and tags them ME, FOLLOWING or CAN_FOLLOW. The tagged users are collected into one
 * ShowUsers action, and NoResults becomes Idle.
 */
package app.search

import app.auth.AuthSession
import app.following.IsFollowingRepository
import app.likes.unfollow.FollowAction
import app.likes.unfollow.FollowState
import app.likes.unfollow.FollowUserViewModel as FollowUser
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import session.model.MiniUser

class UserSearchTransformer(
        private val authClient: AuthSession,
        private val searchClient: UserSearchClient,
        private val isFollowingRepository: IsFollowingRepository
) : ObservableTransformer<String, FollowAction> {

    override fun apply(upstream: Observable<String>): ObservableSource<FollowAction> =
            upstream
                    .filter { it.isNotEmpty() }
                    .switchMap {
                        searchClient.search(it).toObservable()
                    }
                    .flatMap {
                        when (it) {
                            is UserSearchClient.SearchResult.Success -> {
                                // The inner flatMap merges lookups as they finish, so the list can
                                // differ from search order, and toList emits only once every
                                // lookup has completed.
                                Observable.fromIterable(it.users)
                                        .flatMap { followingLookup(it) }
                                        .toList()
                                        .map { FollowAction.ShowUsers(it) }
                                        .toObservable()
                            }
                            UserSearchClient.SearchResult.NoResults -> {
                                Observable.just(FollowAction.Idle)
                            }
                        }
                    }

    private fun followingLookup(user: MiniUser): Observable<FollowUser> {
        return isFollowingRepository
                .isFollowing(user.uid)
                .toObservable()
                .map {
                    FollowUser(
                            user.uid,
                            user.displayName,
                            user.location,
                            user.instrument,
                            user.profilePicUrl,
                            when {
                                // The uid check runs first, so the signed-in user shows as ME even
                                // when the repository reports true.
                                user.uid == authClient.uid -> FollowState.ME
                                it -> FollowState.FOLLOWING
                                else -> FollowState.CAN_FOLLOW
                            })
                }
    }
}
