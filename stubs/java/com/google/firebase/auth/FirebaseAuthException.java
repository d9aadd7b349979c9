// Stand-in for com.google.firebase.auth.FirebaseAuthException (Firebase Auth is not served here).
// It carries Firebase's English message text, which FirebaseMessageFormatter maps to the app's own.
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    public FirebaseAuthException(String message) {
        super(message);
    }
}
