package app.suggest

import io.reactivex.Single as g_2
import session.model.MiniUser

/**
 * An empty list covers both "no suggestions" and a failed lookup.
 */
interface SuggestedUsersRepository {
    fun getSuggestedUsers(): g_2<List<MiniUser>>
}
