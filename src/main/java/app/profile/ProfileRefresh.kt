package app.profile

/** Data to start a refresh of the profile:
 * [uid] the UID of the user whose profile is viewed.
 * [startAfter] the timestamp after which sessions should be loaded.
 * [limit] the max. amount of sessions to load at once.
 */
data class ProfileRefresh(
        val uid: String,
        val startAfter: Long? = null,
        val limit: Long = 20
)
