/*
 * The three states a row can show; ME hides both follow controls.
 */
package app.likes.unfollow

enum class FollowState {
    ME, CAN_FOLLOW, FOLLOWING
}
