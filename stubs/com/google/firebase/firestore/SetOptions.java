// Stand-in for Firestore's SetOptions: merge() makes a set keep the fields that the written map
// does not name, merging nested maps.
package com.google.firebase.firestore;

public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions(true);

    final boolean isMerge;

    private SetOptions(boolean isMerge) {
        this.isMerge = isMerge;
    }

    public static SetOptions merge() {
        return MERGE;
    }
}
