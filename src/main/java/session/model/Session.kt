/*
 * Session record that stores its instant as epoch milliseconds plus a zone. The zoned date-time
 * and local date are derived from these at construction. toMap and fromMap convert the record to
 * and from a map of plain values.
 */
package session.model

import org.threeten.bp.Duration
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

data class Session(
    val id: String,
    val userName: String,
    val uid: String,
    val duration: Duration,
    val timeZone: ZoneId,
    val epochMilli: Long,
    val instrument: String?,
    val notes: String?,
    val likes: Map<String, Boolean> = emptyMap(),
    val commentCount: Long = 0,
    val profilePicUrl: String?
) {
    /**
     * Computed once at construction. For example, epochMilli 0 in zone UTC gives
     * 1970-01-01T00:00Z, so localDate is 1970-01-01.
     */
    val zonedDateTime: ZonedDateTime = Instant.ofEpochMilli(epochMilli).atZone(this.timeZone)


    /**
     * This must stay after zonedDateTime, because property initializers run in declaration order.
     */
    val localDate: LocalDate = this.zonedDateTime.toLocalDate()


    /**
     * duration goes out through toMillis() and timeZone as its string. fromMap reverses these with
     * ofMillis and of.
     */
    fun toMap(): Map<String, Any?> {
        return mapOf(
            "id" to this.id,
            "userName" to this.userName,
            "uid" to this.uid,
            "duration" to this.duration.toMillis(),
            "timeZone" to this.timeZone.toString(),
            "epochMilli" to this.epochMilli,
            "instrument" to this.instrument,
            "notes" to this.notes,
            "likes" to this.likes,
            "commentCount" to this.commentCount,
            "profilePicUrl" to this.profilePicUrl
            )
    }

    companion object {
        /**
         * A missing id, userName, uid, duration, timeZone or epochMilli throws. duration and
         * epochMilli must arrive as Long, not Int. ZoneId.of throws on an unknown zone string. A
         * missing or mistyped likes or commentCount falls back to an empty map or 0.
         */
        fun fromMap(map: Map<String, Any?>): Session {
            return Session(
                    id = map["id"] as String,
                    userName = map["userName"] as String,
                    uid = map["uid"] as String,
                    duration = Duration.ofMillis(map["duration"] as Long),
                    timeZone = ZoneId.of(map["timeZone"] as String),
                    epochMilli = map["epochMilli"] as Long,
                    instrument = map["instrument"] as String?,
                    notes = map["notes"] as String?,
                    likes = map["likes"] as? Map<String, Boolean> ?: emptyMap(),
                    commentCount = map["commentCount"] as? Long ?: 0L,
                    profilePicUrl = map["profilePicUrl"] as? String
                    )
        }
    }
}
