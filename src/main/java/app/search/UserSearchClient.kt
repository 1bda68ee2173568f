/*
 * Declares a user search whose Single yields either Success with matched users or NoResults.
 */
package app.search

import session.model.MiniUser
import io.reactivex.Single

interface UserSearchClient {

    sealed class SearchResult {
        data class Success(val users: List<MiniUser>) : SearchResult()
        object NoResults: SearchResult()
    }

    fun search(query: String): Single<SearchResult>
}
