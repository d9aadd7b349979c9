// Stand-in for com.google.firebase.auth.FederatedAuthProvider (Firebase Auth is not served here).
package com.google.firebase.auth;

public abstract class FederatedAuthProvider {
    abstract String getProviderId();
}
