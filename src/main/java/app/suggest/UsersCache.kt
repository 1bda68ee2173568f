/*
 * Holds one suggested-user list and a loaded flag; clear resets both so
 * SuggestedUsersRepositoryImpl searches again.
 */
package app.suggest

import session.model.MiniUser

class UsersCache {

    private var users = emptyList<MiniUser>()
    private var loaded = false

    fun clear() {
        users = emptyList()
        loaded = false
    }

    fun isLoaded() = loaded

    fun updateUsers(users: List<MiniUser>) {
        this.users = users
        loaded = true
    }

    fun getUsers() = users
}
