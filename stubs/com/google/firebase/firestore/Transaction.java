// Stand-in for Firestore's Transaction: reads see the in-memory store, writes wait until the
// function returns and are then applied all together (FirebaseFirestore.runTransaction).
package com.google.firebase.firestore;

import java.util.Map;

public class Transaction {
    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private final FirebaseFirestore firestore;
    final WriteBatch writes;

    Transaction(FirebaseFirestore firestore) {
        this.firestore = firestore;
        this.writes = new WriteBatch(firestore);
    }

    /** Like Firestore, every read must come before the first write. */
    public DocumentSnapshot get(DocumentReference reference) throws FirebaseFirestoreException {
        if (!writes.writes.isEmpty()) {
            throw new FirebaseFirestoreException(
                    "Firestore transactions require all reads to be executed before all writes.",
                    FirebaseFirestoreException.Code.INVALID_ARGUMENT);
        }
        return firestore.read(reference);
    }

    public Transaction set(DocumentReference reference, Object data, SetOptions options) {
        writes.set(reference, data, options);
        return this;
    }

    /** Fails the whole transaction when the document does not exist. */
    public Transaction update(DocumentReference reference, Map<String, Object> data) {
        writes.update(reference, data);
        return this;
    }

    public Transaction delete(DocumentReference reference) {
        writes.delete(reference);
        return this;
    }
}
