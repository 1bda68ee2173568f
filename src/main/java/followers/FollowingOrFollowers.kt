/*
 * Picks which list the screen loads and titles: followed users or followers.
 */
package followers

enum class FollowingOrFollowers {
    FOLLOWING,
    FOLLOWERS
}
