/*
 * Runs a user search against the "users" index of an Algolia client and turns the response into a
 * SearchResult. search wraps the callback-based searchAsync in a Single subscribed on the io
 * scheduler, runSearch asks for up to 50 hits, and onSearchResponse completes the emitter. The map
 * step parses hits into MiniUser values, any error in the chain becomes NoResults, and results are
 * delivered on the Android main thread.
 */
package app.search

import com.algolia.search.saas.AlgoliaException
import com.algolia.search.saas.Client
import com.algolia.search.saas.Index
import com.algolia.search.saas.Query
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import session.model.MiniUser

class AlgoliaUserSearch : UserSearchClient {

    /**
     * Wraps the response so a missing object can still flow through the Single, since RxJava 2
     * rejects null emissions.
     */
    private data class JsonResult(val jsonObject: JSONObject?)

    private val algoliaClient = Client("YOUR_ALGOLIA_APP_ID", "YOUR_ALGOLIA_API_KEY")
    private val usersIndex: Index = algoliaClient.getIndex("users")

    override fun search(query: String): Single<UserSearchClient.SearchResult> {
        return Single
                .create<JsonResult> { emitter -> runSearch(query, emitter) }
                .subscribeOn(Schedulers.io())
                .map {
                    // A null object, which onSearchResponse yields for a failed request, maps to
                    // NoResults, while an empty hits array still yields Success with an empty
                    // list.
                    if (it.jsonObject != null) UserSearchClient.SearchResult.Success(parseUsers(it.jsonObject))
                    else UserSearchClient.SearchResult.NoResults
                }
                .onErrorReturn(this::onSearchError)
                .observeOn(AndroidSchedulers.mainThread())
    }

    private fun runSearch(query: String, emitter: SingleEmitter<JsonResult>) {
        // The Single stays pending until Algolia invokes this callback.
        usersIndex.searchAsync(Query(query).setHitsPerPage(50),
                { jsonObject, e -> onSearchResponse(emitter, jsonObject, e) })
    }

    // A failed request is reported as an empty result rather than as an error
    private fun onSearchResponse(emitter: SingleEmitter<JsonResult>, jsonObject: JSONObject?, e: AlgoliaException?) {
        if (e != null) emitter.onSuccess(JsonResult(null))
        else emitter.onSuccess(JsonResult(jsonObject))
    }

    /**
     * Catches errors raised after the emitter, such as a JSONException from parseUsers, so
     * subscribers never see onError from this chain.
     */
    private fun onSearchError(e: Throwable): UserSearchClient.SearchResult {
        return UserSearchClient.SearchResult.NoResults
    }

    private fun parseUsers(json: JSONObject): List<MiniUser> {
        // getJSONArray and getString throw when "hits", "objectID" or "displayName" is missing,
        // and onSearchError turns that into NoResults.
        val jsonArray = json.getJSONArray("hits")
        return (0 until jsonArray.length()).map {
            val jsonObject = jsonArray.getJSONObject(it)
            val uid = jsonObject.getString("objectID")
            val displayName = jsonObject.getString("displayName")
            // Optional fields become null when the key is absent or holds JSON null.
            val location = if (!jsonObject.isNull("location")) jsonObject.getString("location") else null
            val instrument = if (!jsonObject.isNull("instrument")) jsonObject.getString("instrument") else null
            val profilePicUrl = if (!jsonObject.isNull("profilePicUrl")) jsonObject.getString("profilePicUrl") else null
            MiniUser(uid, displayName, location, instrument, profilePicUrl)
        }
    }
}
