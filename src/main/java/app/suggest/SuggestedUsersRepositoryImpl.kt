package app.suggest

import app.search.UserSearchClient
import app.search.UserSearchClient.SearchResult
import app.user.UserRepository
import app.user.UserRepository.UserResult
import db.V
import db.q
import o9.g_2
import session.model.MiniUser

class SuggestedUsersRepositoryImpl(
    private val cache: UsersCache,
    private val userRepository: UserRepository,
    private val searchClient: UserSearchClient
) : SuggestedUsersRepository {

    override fun getSuggestedUsers(): g_2<List<MiniUser>> {
        // Once the cache is loaded, its list is returned without asking the user repository or the
        // search client again.
        return if (cache.isLoaded()) {
            g_2.e(cache.getUsers())
        } else {
            userRepository.getCurrentUser().d { userResult ->
                when (userResult) {
                    is UserResult.Success -> {
                        val userSearchText = userResult.user.searchText
                        // A null or empty search text skips the search and gives an empty list,
                        // leaving the cache unloaded.
                        if (!userSearchText.isNullOrEmpty()) {
                            val searchTerm = userSearchText.V(" ")
                            searchClient.search(searchTerm).f { result ->
                                when (result) {
                                    is SearchResult.Found -> {
                                        val users = mutableListOf<MiniUser>()
                                        result.users
                                            .filter { user ->
                                                val displayName = user.displayName
                                                // Users whose displayName passes q against the
                                                // search term are dropped.
                                                !displayName.q(searchTerm)
                                            }
                                            .forEach {
                                                users.add(it)
                                            }
                                        // Only a Found result fills the cache, even when the
                                        // filtered list is empty. Other results and failures stay
                                        // uncached, so the next call retries.
                                        cache.updateUsers(users)
                                        users
                                    }
                                    else -> emptyList<MiniUser>()
                                }
                            }
                        } else {
                            g_2.e(emptyList<MiniUser>())
                        }
                    }
                    is UserResult.Failure -> g_2.e(emptyList<MiniUser>())
                }
            }
        }
    }
}
