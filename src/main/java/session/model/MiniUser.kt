/*
 * Compact user record that converts to and from a string-keyed map, and fromMap reads back exactly
 * the keys that toMap writes.
 */
package session.model

data class MiniUser(
    val uid: String,
    val displayName: String,
    val location: String?,
    val instrument: String?,
    val profilePicUrl: String?
) {
    fun toMap(): Map<String, String?> {
        return mapOf(
        "uid" to this.uid,
        "displayName" to this.displayName,
        "location" to this.location,
        "instrument" to this.instrument,
        "profilePicUrl" to this.profilePicUrl
        )
    }

    companion object {
        /**
         * uid and displayName use hard casts, so a missing or non-string value throws. location
         * and instrument accept null but throw on a non-string. profilePicUrl uses as?, so a wrong
         * type becomes null.
         */
        fun fromMap(map: Map<String, Any?>): MiniUser {
            return MiniUser(
                uid = map["uid"] as String,
                displayName = map["displayName"] as String,
                location = map["location"] as String?,
                instrument = map["instrument"] as String?,
                profilePicUrl = map["profilePicUrl"] as? String
            )
        }
    }
}
