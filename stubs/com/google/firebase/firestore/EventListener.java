// Stand-in for Firestore's EventListener: receives each snapshot of a listened query on the main
// looper.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
