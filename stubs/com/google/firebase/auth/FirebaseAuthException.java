// Stand-in for Firebase Authentication's FirebaseAuthException: why a sign-in, sign-up or reset
// failed, as an error code and a message meant for the user.
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
