// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth is not served here): an account
// of the in-memory FirebaseAuth stand-in. Its ID token is an unsigned JWT ({"alg":"none"}) whose
// "sub" is the account's id.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class FirebaseUser {
    private static final long TOKEN_LIFETIME_SECONDS = 3600;

    final String uid;
    final String email;
    final String displayName;
    final String providerId;

    FirebaseUser(String uid, String email, String displayName, String providerId) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.providerId = providerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * forceRefresh is ignored and each call builds a fresh token locally, unlike Firebase, which
     * returns its cached token until it nears expiry unless a refresh is forced.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        try {
            long now = System.currentTimeMillis() / 1000;
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject payload = new JSONObject()
                    .put("sub", uid)
                    .put("user_id", uid)
                    .put("iat", now)
                    .put("exp", now + TOKEN_LIFETIME_SECONDS)
                    .put("firebase", new JSONObject().put("sign_in_provider", providerId));
            if (email != null) {
                payload.put("email", email);
            }
            if (displayName != null) {
                payload.put("name", displayName);
            }
            return FirebaseAuth.complete(new GetTokenResult(encode(header) + "." + encode(payload) + "."), null);
        } catch (JSONException e) {
            return FirebaseAuth.complete(null, new FirebaseAuthException(e.getMessage()));
        }
    }

    private static String encode(JSONObject json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
