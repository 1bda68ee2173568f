package app.comments

import org.threeten.bp.Instant
import org.threeten.bp.ZoneId

/**
 * Equality covers only the constructor fields, so the derived time, fixed in the system zone when
 * the comment is created, never affects equals.
 */
data class Comment(

    val id: String,

    /*
    * The unique identifier that identifies the user who is the author of this comment.
    * */
    val uid: String,

    /**
     * The id of the session that holds all the comments of this session.
     */
    val sessionId: String,

    /**
     * The name of the user who wrote this comment.
     */
    val userName: String,

    /**
     * The timestamp (in milli seconds since Epoch) of the time this comment was made.
     */
    val epochMilli: Long,

    /**
     * The message written by the user in this comment.
     */
    val message: String,

    /**
     * The URL of the profile picture of the user who wrote this comment
     */
    val profilePicUrl: String?

) {

    /**
     * A DateTime representation of [epochMilli].
     */
    val time = Instant.ofEpochMilli(epochMilli).atZone(ZoneId.systemDefault())

    companion object {

        // Each cast throws if its key is missing or holds another type. epochMilli must be a Long,
        // so an Int value fails the cast.
        fun fromMap(map: Map<String, Any?>): Comment {

            val id = map["id"] as String
            val uid = map["uid"] as String
            val sessionId = map["sessionId"] as String
            val name = map["userName"] as String
            val epochMilli = map["epochMilli"] as Long
            val message = map["message"] as String
            // A missing or non-string picture URL becomes null instead of throwing.
            val profilePicUrl = map["profilePicUrl"] as? String

            return Comment(id, uid, sessionId, name, epochMilli, message, profilePicUrl)
        }

    }

    /**
     * Uses the same keys fromMap reads, so a map from here rebuilds an equal comment.
     */
    fun toMap(): Map<String, Any?> = mapOf(
        "id" to id,
        "uid" to uid,
        "sessionId" to sessionId,
        "userName" to userName,
        "epochMilli" to epochMilli,
        "message" to message,
        "profilePicUrl" to profilePicUrl
    )

}
