// Stand-in for Algolia's CompletionHandler: receives a search's JSON content, or its error with
// null content.
package com.algolia.search.saas;

import org.json.JSONObject;

public interface CompletionHandler {
    void requestCompleted(JSONObject content, AlgoliaException error);
}
