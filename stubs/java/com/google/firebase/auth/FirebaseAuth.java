// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth is not served here). A plain
// in-memory sign-in service: it keeps the e-mail accounts it creates and checks their passwords,
// signs in with Google/Facebook credentials and with an OAuth provider flow, and fails with
// Firebase's English messages, which FirebaseMessageFormatter maps. Ids are stable per account
// (derived from the e-mail or the provider's subject). A Facebook credential's account is the
// access token's user on Facebook's Graph server (its id, name and e-mail), as Firebase asks it.
// Tasks complete on the main thread.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseAuth {
    static final String NO_USER = "There is no user record corresponding to this identifier. The user may have been deleted.";
    static final String WRONG_PASSWORD = "The password is invalid or the user does not have a password.";
    static final String BAD_EMAIL = "The email address is badly formatted.";
    static final String EMAIL_IN_USE = "The email address is already in use by another account.";
    static final String WEAK_PASSWORD = "The given password is invalid.";
    static final String NO_EMAIL = "An email address must be provided.";
    static final String NO_PASSWORD = "A password must be provided.";
    static final String BAD_CREDENTIAL = "The supplied auth credential is malformed or has expired.";
    static final String OTHER_PROVIDER = "An account already exists with the same email address but different sign-in credentials. Sign in using a provider associated with this email address.";

    private static final String PASSWORD_PROVIDER = "password";
    private static final String FACEBOOK_PROVIDER = "facebook.com";
    private static final String GRAPH_ME = "https://graph.facebook.com/me?fields=id,name,email&access_token=";
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private static final FirebaseAuth instance = new FirebaseAuth();
    private static final Map<String, FirebaseUser> users = new HashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();
    private static FirebaseUser currentUser;
    private static Task<AuthResult> pendingAuthResult;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** Forgets every account and the signed-in user, so each test can start clean. */
    public static synchronized void reset() {
        users.clear();
        passwords.clear();
        currentUser = null;
        pendingAuthResult = null;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String error = checkEmailAndPassword(email, password);
        if (error == null && findByEmail(email) != null) {
            error = EMAIL_IN_USE;
        } else if (error == null && password.length() < MIN_PASSWORD_LENGTH) {
            error = WEAK_PASSWORD;
        }
        if (error != null) {
            return complete(null, new FirebaseAuthException(error));
        }
        FirebaseUser user = new FirebaseUser(idFor(PASSWORD_PROVIDER, email.toLowerCase()), email, null, PASSWORD_PROVIDER);
        users.put(user.uid, user);
        passwords.put(user.uid, password);
        return signIn(user, new HashMap<>());
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String error = checkEmailAndPassword(email, password);
        FirebaseUser user = error == null ? findByEmail(email) : null;
        if (error == null && user == null) {
            error = NO_USER;
        } else if (error == null && !password.equals(passwords.get(user.uid))) {
            error = WRONG_PASSWORD;
        }
        return error != null ? complete(null, new FirebaseAuthException(error)) : signIn(user, new HashMap<>());
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        String error = checkEmail(email);
        if (error == null && findByEmail(email) == null) {
            error = NO_USER;
        }
        return complete(null, error != null ? new FirebaseAuthException(error) : null);
    }

    /**
     * A credential whose token is a JWT (a Google ID token) gives the account its subject, e-mail
     * and name; a Facebook access token gives those of its user on Facebook's Graph server; any
     * other token is itself the subject.
     */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null || credential.token == null || credential.token.isEmpty()) {
            return complete(null, new FirebaseAuthException(BAD_CREDENTIAL));
        }
        if (FACEBOOK_PROVIDER.equals(credential.providerId)) {
            return signInWithFacebook(credential.token);
        }
        Map<String, Object> profile = readClaims(credential.token);
        String subject = text(profile.get("sub"));
        try {
            return complete(signInWithProvider(credential.providerId, subject != null ? subject : credential.token, profile), null);
        } catch (FirebaseAuthException e) {
            return complete(null, e);
        }
    }

    /**
     * The provider's web page cannot be shown here, so the flow signs in the device's account of
     * that provider (user@<provider id>) once the main thread runs again; until then its task is the
     * pending result.
     */
    public synchronized Task<AuthResult> startActivityForSignInWithProvider(Activity activity, FederatedAuthProvider provider) {
        String providerId = provider.getProviderId();
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        pendingAuthResult = source.getTask();
        new Handler(Looper.getMainLooper()).post(() -> {
            Map<String, Object> profile = new HashMap<>();
            profile.put("email", "user@" + providerId);
            profile.put("name", providerId + " user");
            synchronized (FirebaseAuth.this) {
                pendingAuthResult = null;
                try {
                    source.setResult(signInWithProvider(providerId, "user", profile));
                } catch (FirebaseAuthException e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    /**
     * Asks Graph's "me" for the access token's user off the main thread, as Firebase's server does;
     * a token that Graph does not know is a bad credential.
     */
    private Task<AuthResult> signInWithFacebook(String accessToken) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Thread(() -> {
            Map<String, Object> profile = facebookProfile(accessToken);
            new Handler(Looper.getMainLooper()).post(() -> {
                synchronized (FirebaseAuth.this) {
                    try {
                        if (profile == null) {
                            throw new FirebaseAuthException(BAD_CREDENTIAL);
                        }
                        source.setResult(signInWithProvider(FACEBOOK_PROVIDER, text(profile.get("id")), profile));
                    } catch (FirebaseAuthException e) {
                        source.setException(e);
                    }
                }
            });
        }).start();
        return source.getTask();
    }

    /** The token's user from Graph's "me" (id, name and e-mail if it has one), or null. */
    private static Map<String, Object> facebookProfile(String accessToken) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(GRAPH_ME + URLEncoder.encode(accessToken, "UTF-8")).openConnection();
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            Map<String, Object> profile = toMap(new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)));
            return profile.get("id") != null ? profile : null;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    public synchronized Task<AuthResult> getPendingAuthResult() {
        return pendingAuthResult;
    }

    private AuthResult signInWithProvider(String providerId, String subject, Map<String, Object> profile) throws FirebaseAuthException {
        String email = text(profile.get("email"));
        FirebaseUser user = users.get(idFor(providerId, subject));
        FirebaseUser sameEmail = email != null ? findByEmail(email) : null;
        // Google is trusted for its addresses and joins the account that has one; others may not.
        if (user == null && sameEmail != null) {
            if (!"google.com".equals(providerId)) {
                throw new FirebaseAuthException(OTHER_PROVIDER);
            }
            user = sameEmail;
        }
        if (user == null) {
            user = new FirebaseUser(idFor(providerId, subject), email, text(profile.get("name")), providerId);
            users.put(user.uid, user);
        }
        currentUser = user;
        return new AuthResult(user, new AdditionalUserInfo(profile));
    }

    private Task<AuthResult> signIn(FirebaseUser user, Map<String, Object> profile) {
        currentUser = user;
        return complete(new AuthResult(user, new AdditionalUserInfo(profile)), null);
    }

    private static String text(Object value) {
        return value instanceof String ? (String) value : null;
    }

    private static String checkEmailAndPassword(String email, String password) {
        String error = checkEmail(email);
        return error == null && (password == null || password.isEmpty()) ? NO_PASSWORD : error;
    }

    private static String checkEmail(String email) {
        if (email == null || email.isEmpty()) {
            return NO_EMAIL;
        }
        return EMAIL.matcher(email).matches() ? null : BAD_EMAIL;
    }

    private static FirebaseUser findByEmail(String email) {
        for (FirebaseUser user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private static Map<String, Object> readClaims(String token) {
        String[] parts = token.split("\\.");
        if (parts.length < 2) {
            return new HashMap<>();
        }
        try {
            return toMap(new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.get(key));
        }
        return map;
    }

    /** A 28-character id, stable for the same provider and subject. */
    private static String idFor(String providerId, String subject) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((providerId + ":" + subject).getBytes(StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 14; i++) {
                id.append(String.format("%02x", hash[i]));
            }
            return id.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A task that completes on the main thread with the result, or with the error if one is given. */
    static <T> Task<T> complete(T result, Exception error) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                source.setException(error);
            } else {
                source.setResult(result);
            }
        });
        return source.getTask();
    }
}
