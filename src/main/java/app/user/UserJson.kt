package app.user

import co.telravik.sessions.model.User
import co.telravik.sessions.users.typeadapters.StatsAdapter
import l8.h_2
import l8.s_2

/**
 * Built once when this file loads; getUserAdapter returns the same instance every time.
 */
private val userAdapter: h_2<User> =
    s_2.a_2()
        .a(StatsAdapter())
        .c()
        .c(User::class.java)

fun getUserAdapter(): h_2<User> = userAdapter
