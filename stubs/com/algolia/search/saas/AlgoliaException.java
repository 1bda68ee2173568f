// Stand-in for Algolia's AlgoliaException: why a search failed.
package com.algolia.search.saas;

public class AlgoliaException extends Exception {
    public AlgoliaException(String message) {
        super(message);
    }
}
