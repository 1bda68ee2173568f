// Stand-in for Firestore's DocumentChange: one document ADDED to, MODIFIED in or REMOVED from a
// listened query's results.
package com.google.firebase.firestore;

public class DocumentChange {
    public enum Type {
        ADDED,
        MODIFIED,
        REMOVED
    }

    private final Type type;
    private final QueryDocumentSnapshot document;

    DocumentChange(Type type, QueryDocumentSnapshot document) {
        this.type = type;
        this.document = document;
    }

    public Type getType() {
        return type;
    }

    /** The document after the change; for REMOVED, as it was last reported. */
    public QueryDocumentSnapshot getDocument() {
        return document;
    }
}
