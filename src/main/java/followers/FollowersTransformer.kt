package followers

import app.auth.AuthSession
import app.following.IsFollowingRepository
import app.likes.unfollow.FollowEvent
import app.likes.unfollow.FollowState
import app.likes.unfollow.FollowUser
import app.social.followers.UserListSource
import app.social.followers.UserListSource.UserListResult

/**
 * The input is a profile uid and the output is list events for that profile's followers.
 */
class FollowersTransformer(private val authClient: AuthSession, private val followersClient: UserListSource, private val isFollowingRepository: IsFollowingRepository) : o9.d_2<String, FollowEvent> {
    override fun a(upstream: o9.b_2<String>): o9.c_2<FollowEvent> {
        return upstream.j { uid ->
            followersClient.fetchUsers(uid).m()
        }.j { result ->
            when (result) {
                is UserListResult.Success -> {
                    // Each user needs its own following lookup. The per-user results end in one
                    // ShowUsers event.
                    o9.b_2.p(result.users)
                        .j { user ->
                            isFollowingRepository.isFollowing(user.uid)
                                .m()
                                .r { isFollowing ->
                                    val followState = when {
                                        // This is checked before isFollowing, so the signed-in
                                        // user is shown as ME even if followed.
                                        user.uid == authClient.uid -> FollowState.ME
                                        isFollowing -> FollowState.FOLLOWING
                                        else -> FollowState.CAN_FOLLOW
                                    }
                                    FollowUser(
                                        user.uid,
                                        user.displayName,
                                        user.location,
                                        user.instrument,
                                        user.profilePicUrl,
                                        followState
                                    )
                                }
                        }
                        .F()
                        .f { FollowEvent.ShowUsers(it) }
                        .m()
                }
                UserListResult.Failure -> {
                    // A failed fetch emits Idle, which the fragment shows as a snackbar instead of
                    // a list.
                    o9.b_2.q(FollowEvent.Idle)
                }
            }
        }
    }
}
