// Stand-in for com.google.firebase.auth.AuthCredential (Firebase Auth is not served here): the
// provider id and the token a provider handed to the app.
package com.google.firebase.auth;

public class AuthCredential {
    final String providerId;
    final String token;

    AuthCredential(String providerId, String token) {
        this.providerId = providerId;
        this.token = token;
    }
}
