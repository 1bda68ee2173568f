// Stand-in for Firestore's SnapshotMetadata. The in-memory store applies writes at once, so a
// snapshot never has pending writes.
package com.google.firebase.firestore;

public class SnapshotMetadata {
    SnapshotMetadata() {
    }

    public boolean hasPendingWrites() {
        return false;
    }
}
