// Stand-in for the Algolia search client. It reaches no service: its indices search the
// Firestore stand-in's collection of the same name, which is what the back end indexes.
package com.algolia.search.saas;

public class Client {
    /** The application id and API key are accepted and not used. */
    public Client(String applicationID, String apiKey) {
    }

    public Index getIndex(String indexName) {
        return new Index(indexName);
    }
}
