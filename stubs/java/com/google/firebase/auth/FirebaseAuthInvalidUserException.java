// Stand-in for Firebase Authentication's invalid-user error (com.google.firebase.auth.FirebaseAuthInvalidUserException).
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {

    public FirebaseAuthInvalidUserException(String errorCode, String message) {
        super(errorCode, message);
    }
}
