// Stand-in for Firebase Authentication's AuthResult: the result of a successful sign-in or
// sign-up, carrying the signed-in user.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
