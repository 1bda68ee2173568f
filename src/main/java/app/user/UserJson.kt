package app.user

import co.telravik.sessions.model.User
import co.telravik.sessions.users.typeadapters.StatsAdapter
import com.squareup.moshi.JsonAdapter as h_2
import com.squareup.moshi.Moshi as s_2

/**
 * Built once when this file loads; getUserAdapter returns the same instance every time.
 */
private val userAdapter: h_2<User> =
    s_2.Builder()
        .add(StatsAdapter())
        .build()
        .adapter(User::class.java)

fun getUserAdapter(): h_2<User> = userAdapter
