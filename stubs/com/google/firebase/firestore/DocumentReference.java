// Stand-in for Firestore's DocumentReference: a document path in the in-memory store. Its writes
// complete at once, and update fails when the document does not exist.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = FirebaseFirestore.checkPath(path, false);
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(firestore.read(this));
    }

    /** Replaces the whole document with the map. */
    public Task<Void> set(Object data) {
        return firestore.batch().set(this, data).commit();
    }

    /** With SetOptions.merge(), keeps fields absent from the map and merges nested maps. */
    public Task<Void> set(Object data, SetOptions options) {
        return firestore.batch().set(this, data, options).commit();
    }

    /** Sets one field (a dotted path reaches into nested maps); fails if the document is missing. */
    public Task<Void> update(String field, Object value) {
        Map<String, Object> fields = new HashMap<>();
        fields.put(field, value);
        return firestore.batch().update(this, fields).commit();
    }

    /** Succeeds whether or not the document exists. */
    public Task<Void> delete() {
        return firestore.batch().delete(this).commit();
    }
}
