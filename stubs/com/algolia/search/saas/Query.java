// Stand-in for an Algolia search query: the query text and how many hits one page holds.
package com.algolia.search.saas;

public class Query {
    final String query;
    int hitsPerPage = 20;

    public Query(String query) {
        this.query = query;
    }

    public Query setHitsPerPage(int hitsPerPage) {
        this.hitsPerPage = hitsPerPage;
        return this;
    }
}
