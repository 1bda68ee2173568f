// Stand-in for Cloud Storage for Firebase. Uploaded files are kept in a local folder
// (java.io.tmpdir/storage-stand-in) and their download URLs are file: URIs.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
