/*
 * Holds a user's editable profile fields and turns them into a map keyed by field name, with null
 * values kept.
 */
package app.user

data class UserInput(
  val displayName: String,
  val location: String? = null,
  val instrument: String?,
  val bio: String? = null
) {
  fun toMap() = mapOf(
      "displayName" to displayName,
      "location" to location,
      "instrument" to instrument,
      "bio" to bio
  )
}
