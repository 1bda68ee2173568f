/*
 * Models four notification kinds and builds them from raw document maps. The top-level parse reads
 * the "type" key and passes the whole map to the matching nested parser. Each nested parser casts
 * the fields by key into its data class, and each class derives a local time from epochMilli.
 * Unknown types yield null, while a missing or mistyped required field throws at the cast.
 */
package notifications

import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

/**
 * All notifications that can be sent.
 */
sealed class Notification {

    data class FollowNotification(val id: String,
                                  val epochMilli: Long,
                                  val followerUid: String,
                                  val followerName: String,
                                  val profilePicUrl: String?) : Notification() {
        /**
         * Computed once at construction in the device's default zone at that moment. Because time
         * is not a constructor parameter, the data class's equals and hashCode ignore it.
         */
        val time: ZonedDateTime = Instant.ofEpochMilli(epochMilli)
                .atZone(ZoneId.systemDefault())

        companion object FollowNotificationParser {
            // Required keys are cast with as, so a missing key or a wrong type throws instead of
            // returning a partial object. Only profilePicUrl uses as?, which gives null when the
            // key is absent or not a String. epochMilli must arrive as a Long; any other numeric
            // type throws.
            fun parse(map: Map<String, Any?>): FollowNotification {
                return FollowNotification(
                        id = map["id"] as String,
                        epochMilli = map["epochMilli"] as Long,
                        followerUid = map["followerUid"] as String,
                        followerName = map["followerName"] as String,
                        profilePicUrl = map["profilePicUrl"] as? String)
            }
        }
    }

    data class LikeNotification(val id: String,
                                val epochMilli: Long,
                                val likerUid: String,
                                val likerName: String,
                                val sessionId: String,
                                val profilePicUrl: String?) : Notification() {
        val time: ZonedDateTime = Instant.ofEpochMilli(epochMilli)
                .atZone(ZoneId.systemDefault())

        companion object LikeNotificationParser {
            // Uses the same cast rules as FollowNotification.parse, with sessionId as an
            // additional required key.
            fun parse(map: Map<String, Any?>): LikeNotification {
                return LikeNotification(
                        id = map["id"] as String,
                        epochMilli = map["epochMilli"] as Long,
                        likerUid = map["likerUid"] as String,
                        likerName = map["likerName"] as String,
                        sessionId = map["sessionId"] as String,
                        profilePicUrl = map["profilePicUrl"] as? String)
            }
        }

    }

    data class CommentNotification(val id: String,
                                   val epochMilli: Long,
                                   val commenterUid: String,
                                   val commenterName: String,
                                   val sessionId: String,
                                   val profilePicUrl: String?) : Notification() {
        val time: ZonedDateTime = Instant.ofEpochMilli(epochMilli)
                .atZone(ZoneId.systemDefault())

        companion object CommentNotificationParser {
            // Uses the same cast rules as LikeNotification.parse, reading the commenter fields in
            // place of the liker fields.
            fun parse(map: Map<String, Any?>): CommentNotification {
                return CommentNotification(
                        id = map["id"] as String,
                        epochMilli = map["epochMilli"] as Long,
                        commenterUid = map["commenterUid"] as String,
                        commenterName = map["commenterName"] as String,
                        sessionId = map["sessionId"] as String,
                        profilePicUrl = map["profilePicUrl"] as? String)
            }
        }

    }

    data class AlsoCommentNotification(val id: String,
                                       val epochMilli: Long,
                                       val commenterUid: String,
                                       val commenterName: String,
                                       val sessionId: String,
                                       val sessionUid: String,
                                       val sessionUserName: String,
                                       val profilePicUrl: String?) : Notification() {
        val time: ZonedDateTime = Instant.ofEpochMilli(epochMilli)
                .atZone(ZoneId.systemDefault())

        companion object AlsoCommentNotificationParser {
            fun parse(map: Map<String, Any?>): AlsoCommentNotification {
                // Requires two more keys than CommentNotification, sessionUid and sessionUserName,
                // and both must be Strings.
                return AlsoCommentNotification(
                        id = map["id"] as String,
                        epochMilli = map["epochMilli"] as Long,
                        commenterUid = map["commenterUid"] as String,
                        commenterName = map["commenterName"] as String,
                        sessionId = map["sessionId"] as String,
                        sessionUid = map["sessionUid"] as String,
                        sessionUserName = map["sessionUserName"] as String,
                        profilePicUrl = map["profilePicUrl"] as? String)
            }
        }
    }

    companion object NotificationCompanion {

        /**
         * Converts [map] into a [Notification], or null for an unknown type
         */
        fun parse(map: Map<String, Any?>) : Notification? {
            // The type key is itself cast with as, so a map without a String "type" throws rather
            // than returning null. Only a present but unrecognised value, such as "mention", falls
            // through to else and yields null.
            return when (map["type"] as String) {
                "follow" -> FollowNotification.parse(map)
                "like" -> LikeNotification.parse(map)
                "comment" -> CommentNotification.parse(map)
                "alsoComment" -> AlsoCommentNotification.parse(map)
                else -> null
            }
        }
    }
}
