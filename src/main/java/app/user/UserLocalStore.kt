/*
 * Keeps the current user as JSON under the key "user" in private shared preferences and reports
 * changes through relays. saveUser writes the JSON and then tells observeUser subscribers.
 * clearCachedUser removes the JSON and tells observeClearedUser subscribers. The relays replay
 * nothing, so a late subscriber must read getCachedUser.
 */
package app.user

import android.content.Context
import co.telravik.sessions.model.User
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.moshi.JsonDataException
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable

class UserLocalStore(context: Context) : UserCache {
  private val userSubject = PublishRelay.create<User>()
  private val clearedUserSubject = PublishRelay.create<User>()
  private val prefs = context.getSharedPreferences("userPrefs", Context.MODE_PRIVATE)

  override fun observeUser(): Observable<User> {
    return userSubject
  }

  override fun getCachedUser(): User? {
    // A missing key means no user has been cached.
    val json = prefs.getString("user", null) ?: return null
    return try {
      getUserAdapter().fromJson(json)
    } catch (e: JsonDataException) {
      val exception = RuntimeException("Failed to deserialize cached user JSON: $json", e)
      FirebaseCrashlytics.getInstance().recordException(exception)
      null
    }
  }

  override fun observeClearedUser(): Observable<User> {
    return clearedUserSubject
  }

  override fun saveUser(user: User) {
    FirebaseCrashlytics.getInstance().apply {
      // Later crash reports carry the saved user's uid.
      setUserId(user.uid)
    }
    // apply() writes in the background, so subscribers hear of the user before the disk write may
    // finish.
    prefs.edit().putString("user", getUserAdapter().toJson(user)).apply()
    userSubject.accept(user)
  }

  override fun clearCachedUser() {
    val json: String? = prefs.getString("user", null)

    if (json == null) {
      return
    } else {
      prefs.edit().remove("user").apply()
      // The removed user goes to observeClearedUser; a null parse emits nothing.
      val user = getUserAdapter().fromJson(json)
      user?.let { clearedUserSubject.accept(it) }
    }
  }
}
