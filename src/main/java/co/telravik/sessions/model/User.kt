/*
 * Holds a user's profile, follow counts, push tokens and notification settings, and converts it to
 * and from a string-keyed map whose keys match the property names. Nested stats go through
 * UsageStats.toMap and UsageStats.fromMap. toMap and fromMap form a round trip in which the
 * notification set travels as a list. toSummary reduces the user to the five profile fields
 * MiniUser carries.
 */
package co.telravik.sessions.model

import com.squareup.moshi.JsonClass
import session.model.MiniUser

@JsonClass(generateAdapter = true)
data class User(
    val uid: String,
    val displayName: String,
    val location: String? = null,
    val instrument: String? = null,
    val bio: String? = null,
    val stats: UsageStats = UsageStats.empty(),
    val followingCount: Long = 0,
    val followersCount: Long = 0,
    val fcmTokens: List<String> = emptyList(),
    val enabledNotifications: Set<String> = emptySet(),
    val lastSessionTime: Long = 0,

    val profilePicUrl: String? = null,
) {
    /**
     * Optional values stay in the map as null entries rather than being dropped, and the set
     * becomes a list, which fromMap reads back.
     */
    fun toMap(): Map<String, Any?> = mapOf(
        "uid" to uid,
        "displayName" to displayName,
        "location" to location,
        "instrument" to instrument,
        "bio" to bio,
        "stats" to stats.toMap(),
        "followingCount" to followingCount,
        "followersCount" to followersCount,
        "fcmTokens" to fcmTokens,
        "enabledNotifications" to enabledNotifications.toList(),
        "lastSessionTime" to lastSessionTime,
        "profilePicUrl" to profilePicUrl,
    )

    fun toSummary(): MiniUser {
        return MiniUser(
            uid = uid,
            displayName = displayName,
            location = location,
            instrument = instrument,
            profilePicUrl = profilePicUrl
        )
    }

    companion object Factory {
        /**
         * Hard casts on uid, displayName, stats and both follow counts throw if a key is missing
         * or holds another type. The other keys fall back through safe casts, so an absent
         * lastSessionTime gives 0 and notifications ["a","a"] become {"a"}.
         */
        fun fromMap(map: Map<String, Any?>): User {
            return User(
                uid = map["uid"] as String,
                displayName = map["displayName"] as String,
                location = map["location"] as String?,
                instrument = map["instrument"] as String?,
                bio = map["bio"] as String?,
                stats = UsageStats.fromMap(map["stats"] as Map<String, Map<String, Long>>),
                followingCount = map["followingCount"] as Long,
                followersCount = map["followersCount"] as Long,
                fcmTokens = map["fcmTokens"] as? List<String> ?: listOf(),
                enabledNotifications = (map["enabledNotifications"] as? List<String>)
                    ?.toSet()
                    ?: setOf(),
                lastSessionTime = map["lastSessionTime"] as? Long ?: 0,
                profilePicUrl = map["profilePicUrl"] as? String
            )
        }
    }
}
