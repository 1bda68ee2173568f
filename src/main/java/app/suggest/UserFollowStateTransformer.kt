package app.suggest

import app.auth.AuthSession
import app.following.FollowingRepository
import app.likes.unfollow.FollowAction
import app.likes.unfollow.FollowState
import app.likes.unfollow.FollowUser
import o9.b_2
import o9.c_2
import o9.d_2

class UserFollowStateTransformer(
    private val suggestedUsersRepository: SuggestedUsersRepository,
    private val isFollowingRepository: FollowingRepository,
    private val authClient: AuthSession
) : d_2<Int, FollowAction> {

    override fun a(upstream: b_2<Int>): c_2<FollowAction> {
        // The upstream Int value is never read. Each emission only starts another suggestion
        // lookup.
        return upstream.j {
            suggestedUsersRepository.getSuggestedUsers().m()
        }.j { users ->
            b_2.p(users)
                .j { user ->
                    isFollowingRepository.isFollowing(user.uid).m()
                        .r { isFollowing ->
                            FollowUser(
                                userId = user.uid,
                                name = user.displayName,
                                location = user.location,
                                instrument = user.instrument,
                                url = user.profilePicUrl,
                                followState = if (user.uid == authClient.uid) FollowState.ME else {
                                    // The current user's uid is checked first, so their own entry
                                    // becomes ME even if a following check says true. The filter
                                    // below keeps only CAN_FOLLOW, so the user and users already
                                    // followed never reach ShowUsers.
                                    if (isFollowing) FollowState.FOLLOWING else FollowState.CAN_FOLLOW
                                }
                            )
                        }
                }.i { followUser ->
                    followUser.followState == FollowState.CAN_FOLLOW
                }
                .F()
                .f { FollowAction.ShowUsers(it) }
                .m()
        }
    }
}
