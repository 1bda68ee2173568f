/*
 * Builds a single Moshi adapter for User, with StatsAdapter registered, when the file loads, and
 * returns that instance on every call.
 */
package app.user

import co.telravik.sessions.model.User
import co.telravik.sessions.users.typeadapters.StatsAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

private val userAdapter: JsonAdapter<User> =
    Moshi.Builder()
        .add(StatsAdapter())
        .build()
        .adapter(User::class.java)

fun getUserAdapter(): JsonAdapter<User> = userAdapter
