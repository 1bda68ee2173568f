package session.model

import org.threeten.bp.Duration as c_2
import org.threeten.bp.Instant as d_2
import org.threeten.bp.LocalDate as e_2
import org.threeten.bp.ZoneId as p_2
import org.threeten.bp.ZonedDateTime as s_2

data class Session(
    val id: String,
    val userName: String,
    val uid: String,
    val duration: c_2,
    val timeZone: p_2,
    val epochMilli: Long,
    val instrument: String?,
    val notes: String?,
    val likes: Map<String, Boolean> = emptyMap(),
    val commentCount: Long = 0,
    val profilePicUrl: String?
) {
    /**
     * Body properties are computed once from epochMilli and timeZone. They are not part of equals,
     * hashCode or copy arguments, but copy() recomputes them.
     */
    public final val zonedDateTime: s_2 = d_2.ofEpochMilli(epochMilli).atZone(this.timeZone)


    public final val localDate: e_2 = this.zonedDateTime.toLocalDate()


    /**
     * duration goes out through toMillis() and timeZone as its string. fromMap reverses these with
     * ofMillis and of.
     */
    public final fun toMap(): Map<String, Any?> {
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

    public companion object {
        /**
         * id, userName, uid, timeZone and a Long duration and epochMilli must be present or a cast
         * throws. An Int there also throws. A missing or non-Long commentCount becomes 0, and
         * missing likes become empty.
         */
        public final fun fromMap(map: Map<String, Any?>): Session {
            return Session(
                    id = map["id"] as String,
                    userName = map["userName"] as String,
                    uid = map["uid"] as String,
                    duration = c_2.ofMillis(map["duration"] as Long),
                    timeZone = p_2.of(map["timeZone"] as String),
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
