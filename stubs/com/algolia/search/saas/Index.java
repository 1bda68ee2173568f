// Stand-in for an Algolia index. A search matches the documents of the Firestore stand-in's
// collection of the index's name by the query's words, and answers on the main looper.
package com.algolia.search.saas;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;

public class Index {
    private static final String[] SEARCHED = {"displayName", "instrument", "location"};
    private static final String[] RETURNED = {"displayName", "location", "instrument", "profilePicUrl"};

    private final String name;

    Index(String name) {
        this.name = name;
    }

    /**
     * Answers {"hits":[{objectID, displayName, location, instrument, profilePicUrl}]} with at most
     * hitsPerPage documents in id order: those where every word of the query is a case-insensitive
     * substring of displayName, instrument or location. On an error the content is null.
     */
    public void searchAsync(Query query, CompletionHandler completionHandler) {
        JSONObject content = null;
        AlgoliaException error = null;
        try {
            content = search(query);
        } catch (JSONException | RuntimeException e) {
            error = new AlgoliaException(e.toString());
        }
        JSONObject finalContent = content;
        AlgoliaException finalError = error;
        new Handler(Looper.getMainLooper()).post(
                () -> completionHandler.requestCompleted(finalContent, finalError));
    }

    private JSONObject search(Query query) throws JSONException {
        String text = query.query == null ? "" : query.query.trim().toLowerCase(Locale.ROOT);
        String[] words = text.isEmpty() ? new String[0] : text.split("\\s+");
        JSONArray hits = new JSONArray();
        for (QueryDocumentSnapshot document
                : FirebaseFirestore.getInstance().collection(name).get().getResult()) {
            if (hits.length() >= query.hitsPerPage) {
                break;
            }
            Map<String, Object> data = document.getData();
            if (!matches(data, words)) {
                continue;
            }
            JSONObject hit = new JSONObject();
            hit.put("objectID", document.getId());
            for (String field : RETURNED) {
                if (data.get(field) != null) {
                    hit.put(field, data.get(field));
                }
            }
            hits.put(hit);
        }
        return new JSONObject().put("hits", hits);
    }

    private static boolean matches(Map<String, Object> data, String[] words) {
        for (String word : words) {
            boolean found = false;
            for (String field : SEARCHED) {
                Object value = data.get(field);
                if (value instanceof String && ((String) value).toLowerCase(Locale.ROOT).contains(word)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }
}
