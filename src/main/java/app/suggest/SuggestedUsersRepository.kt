/*
 * Supplies suggested users as one Single that emits the whole list.
 */
package app.suggest

import io.reactivex.Single
import session.model.MiniUser

interface SuggestedUsersRepository {
    fun getSuggestedUsers(): Single<List<MiniUser>>
}
