/*
 * Returns suggested users from UsersCache once it is loaded; otherwise it reads the current user,
 * searches by the first word of their instrument, and drops results whose display name contains
 * that word. A failed user lookup, an empty or null instrument, or a non-success search each yield
 * an empty list without touching the cache.
 */
package app.suggest

import app.search.UserSearchClient
import app.search.UserSearchClient.SearchResult
import app.user.UserRepository
import app.user.UserRepository.UserResult
import io.reactivex.Single
import session.model.MiniUser

class SuggestedUsersRepositoryImpl(
    private val cache: UsersCache,
    private val userRepository: UserRepository,
    private val searchClient: UserSearchClient
) : SuggestedUsersRepository {

    override fun getSuggestedUsers(): Single<List<MiniUser>> {
        return if (cache.isLoaded()) {
            // A loaded cache is returned as is, even when its list is empty, so no search repeats
            // until the cache is cleared.
            Single.just(cache.getUsers())
        } else {
            // Errors signalled by getCurrentUser or search are not caught here and reach the
            // subscriber as errors.
            userRepository.getCurrentUser().flatMap { userResult ->
                when (userResult) {
                    is UserResult.Success -> {
                        val userSearchText = userResult.user.instrument
                        if (!userSearchText.isNullOrEmpty()) {
                            // substringBefore returns the whole text when there is no space, so
                            // "bass guitar" searches "bass" and "drums" searches "drums".
                            val searchTerm = userSearchText.substringBefore(" ")
                            searchClient.search(searchTerm).map { result ->
                                when (result) {
                                    is SearchResult.Success -> {
                                        val users = mutableListOf<MiniUser>()
                                        // The match is case-sensitive: with the term bass, a user
                                        // named Bassline stays while bassline is dropped.
                                        result.users
                                            .filter { user ->
                                                val displayName = user.displayName
                                                // Users whose displayName contains the
                                                // search term are dropped.
                                                !displayName.contains(searchTerm)
                                            }
                                            .forEach {
                                                users.add(it)
                                            }
                                        // Only a Success result fills the cache, even when the
                                        // filtered list is empty. Other results and failures stay
                                        // uncached, so the next call retries.
                                        cache.updateUsers(users)
                                        users
                                    }
                                    else -> emptyList<MiniUser>()
                                }
                            }
                        } else {
                            Single.just(emptyList<MiniUser>())
                        }
                    }
                    is UserResult.Failure -> Single.just(emptyList<MiniUser>())
                }
            }
        }
    }
}
