// Stand-in for Firebase Authentication's FirebaseAuthException (see FirebaseAuth): an error code and message.
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return errorCode + ": " + getMessage();
    }
}
