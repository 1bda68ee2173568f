// Stand-in for Firestore's WriteBatch: writes gathered here are applied to the in-memory store
// together on commit(), or not at all.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    private final FirebaseFirestore firestore;
    final List<Write> writes = new ArrayList<>();
    private boolean committed;

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference reference, Object data) {
        return add(new Write(reference.path, Write.Kind.SET, FirebaseFirestore.toDocumentData(data)));
    }

    public WriteBatch set(DocumentReference reference, Object data, SetOptions options) {
        Write.Kind kind = options.isMerge ? Write.Kind.MERGE : Write.Kind.SET;
        return add(new Write(reference.path, kind, FirebaseFirestore.toDocumentData(data)));
    }

    /**
     * Package-private in this stub, while Firestore's WriteBatch makes update and delete public,
     * so outside code here cannot add them to a batch.
     */
    WriteBatch update(DocumentReference reference, Map<String, Object> fields) {
        return add(new Write(reference.path, Write.Kind.UPDATE, FirebaseFirestore.toDocumentData(fields)));
    }

    WriteBatch delete(DocumentReference reference) {
        return add(new Write(reference.path, Write.Kind.DELETE, null));
    }

    /**
     * Applies the writes on the calling thread and returns a Task that has already finished; in
     * Firestore the Task stays pending until the server acknowledges the writes.
     */
    public Task<Void> commit() {
        checkNotCommitted();
        committed = true;
        try {
            firestore.apply(writes);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    private WriteBatch add(Write write) {
        checkNotCommitted();
        writes.add(write);
        return this;
    }

    private void checkNotCommitted() {
        if (committed) {
            throw new IllegalStateException("A write batch can no longer be used after commit() has been called.");
        }
    }

    /** One pending write to a document path. */
    static final class Write {
        enum Kind { SET, MERGE, UPDATE, DELETE }

        final String path;
        final Kind kind;
        final Map<String, Object> data;

        Write(String path, Kind kind, Map<String, Object> data) {
            this.path = path;
            this.kind = kind;
            this.data = data;
        }

        /** Returns the document after this write (null when deleted), leaving current untouched. */
        Map<String, Object> applyTo(Map<String, Object> current) throws FirebaseFirestoreException {
            switch (kind) {
                case SET:
                    return FirebaseFirestore.copyMap(data);
                case MERGE: {
                    Map<String, Object> result = current == null ? new HashMap<>() : FirebaseFirestore.copyMap(current);
                    merge(result, data);
                    return result;
                }
                case UPDATE: {
                    if (current == null) {
                        throw new FirebaseFirestoreException("No document to update: " + path,
                                FirebaseFirestoreException.Code.NOT_FOUND);
                    }
                    Map<String, Object> result = FirebaseFirestore.copyMap(current);
                    for (Map.Entry<String, Object> entry : data.entrySet()) {
                        setField(result, entry.getKey(), FirebaseFirestore.normalize(entry.getValue()));
                    }
                    return result;
                }
                default:
                    return null;
            }
        }

        /** Deep merge: nested maps are merged key by key, every other value replaces the old one. */
        @SuppressWarnings("unchecked")
        private static void merge(Map<String, Object> target, Map<String, Object> source) {
            for (Map.Entry<String, Object> entry : source.entrySet()) {
                Object old = target.get(entry.getKey());
                if (entry.getValue() instanceof Map && old instanceof Map) {
                    merge((Map<String, Object>) old, (Map<String, Object>) entry.getValue());
                } else {
                    target.put(entry.getKey(), FirebaseFirestore.normalize(entry.getValue()));
                }
            }
        }

        /** Sets a field by a dotted path, making the nested maps it passes through. */
        @SuppressWarnings("unchecked")
        private static void setField(Map<String, Object> document, String fieldPath, Object value) {
            String[] segments = fieldPath.split("\\.");
            Map<String, Object> map = document;
            for (int i = 0; i < segments.length - 1; i++) {
                Object next = map.get(segments[i]);
                if (!(next instanceof Map)) {
                    next = new HashMap<String, Object>();
                    map.put(segments[i], next);
                }
                map = (Map<String, Object>) next;
            }
            map.put(segments[segments.length - 1], value);
        }
    }
}
