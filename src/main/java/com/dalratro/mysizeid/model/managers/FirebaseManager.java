/*
 * Runs user authentication through Firebase for email and password, Google, Facebook and Apple,
 * behind one shared instance. Most public methods store the calling activity in the inherited
 * activity field, start an asynchronous Firebase or provider task and report the outcome through
 * callbacks, most of which are skipped when null. The Google and Facebook flows span two calls:
 * the caller first gets the Google sign-in intent or starts the Facebook login, then hands the
 * returned activity result to firebaseAuthWithGoogle or setCallbackManagerOnActivityResult. Google
 * options, client and scope list and the Facebook callback manager are built on first use and then
 * reused.
 */
package com.dalratro.mysizeid.model.managers;

import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.OAuthProvider;
import com.dalratro.basesdk.interfaces.Callback;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.networking.abs.ApiConnector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FirebaseManager extends ApiConnector {

    /**
     * Member Variables
     */
    private final String TAG = "FirebaseAuthManager";
    /**
     * Taken once in the constructor; every sign-in, sign-out and token lookup goes through this
     * same auth instance, so they all share one signed-in user.
     */
    private FirebaseAuth firebaseAuth;
    /**
     * Must be the same object that the Facebook login callback is registered on and that
     * setCallbackManagerOnActivityResult forwards results to, so it is created only once.
     */
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    /**
     * Built lazily from googleSignInOptions by getSignInWithGoogleIntent or signOut, and the same
     * client then serves both sign-in and sign-out.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private List<String> googleScope;
    private GoogleSignInOptions googleSignInOptions;
    /**
     * Overwritten by every forgotPasswordAnswer completion and shared across calls; it only
     * carries the text handed to that call's callback.
     */
    private String responseMessage;

    /**
     * Holder-class singleton: the JVM creates the instance once, thread-safely, when this class is
     * first initialized, which normally happens on the first getInstance call.
     */
    public static class SingletonHolder {
        public static final FirebaseManager instance = new FirebaseManager();
    }

    public static FirebaseManager getInstance() {
        return FirebaseManager.SingletonHolder.instance;
    }

    /**
     * Constructor
     */
    private FirebaseManager() {
        //Initiate FirebaseAuth Object
        firebaseAuth = FirebaseAuth.getInstance();
    }

    /**
     * Init
     */
    private void initGoogleSignInOptions(AppCompatActivity context) {
        this.activity = context;
        if (googleSignInOptions == null) {
            // Scopes are split into a first element and the rest because requestScopes takes one
            // Scope plus varargs; with the two-entry list from getGoogleScope the first is the
            // profile scope and the rest array holds only the email scope. At least one scope is
            // required, since scope[0] is read unconditionally.
            String[] scope = getGoogleScope().toArray(new String[0]);
            Scope googleSignListFirst = new Scope(scope[0]);
            Scope[] googleSignListRest = new Scope[scope.length - 1];
            for (int i = 1; i < scope.length; i++) {
                googleSignListRest[i - 1] = new Scope(scope[i]);
            }
            // The ID token requested with the web client id is what firebaseAuthWithGoogle later
            // turns into a Firebase credential; the options are built only once, so a later
            // context does not change them.
            googleSignInOptions = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(context.getString(R.string.default_web_client_id))
                    .requestScopes(googleSignListFirst, googleSignListRest)
                    .requestId()
                    .requestEmail()
                    .build();
        }
    }

    /**
     * Asks Firebase to send a password reset email and always answers onResponse, which must not
     * be null, with one string. On success it is the localized check-your-email text; on failure
     * it is the part of the exception's toString between the first and second colon, so
     * "SomeException: Bad email" yields " Bad email" with its leading space, and any text after a
     * further colon is dropped.
     */
    public void forgotPasswordAnswer(final AppCompatActivity context, String emailText, final TCallback<String> onResponse){
        this.activity = context;
        FirebaseAuth.getInstance().sendPasswordResetEmail(emailText)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()){
                        responseMessage = context.getString(R.string.mysizeid_dialog_forgot_password_check_email_message_text);
                    } else {
                            responseMessage = task.getException().toString().split(":")[1];
                    }
                    onResponse.execute(responseMessage);
                });
    }

    /**
     * The callback manager is kept across calls, while the LoginManager singleton is fetched again
     * each time.
     */
    private void initFacebookLoginManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        loginManager = LoginManager.getInstance();
    }

    /**
     * Email and Password Login Authentication
     */
    public void loginWithEmailAndPassword(AppCompatActivity context, String email, String password, TCallback<String> onSuccess, TCallback<String> onFail, Callback retry){
        this.activity = context;
        firebaseAuth.signInWithEmailAndPassword(email,password)
                .addOnCompleteListener(context, task -> {
                    if (task.isSuccessful()) {
                        // Sign in success
                        Log.d(TAG, "signInWithEmail:success");
                        getUserToken(onSuccess,onFail);
                    } else {
                        // If sign in fails, report the error.
                        Log.w(TAG,"signInWithEmail:failure",task.getException());
                        checkInternetConnectionError(task.getException().getMessage(),onFail,retry);
                    }
                });
    }

    /**
     * Email and Password Sign Up Authentication
     */
    public void signUpWithEmailAndPassword(final AppCompatActivity context, String email, String password, TCallback<FirebaseUser> onSuccess, TCallback<String> onFail, Callback retry){
        this.activity = context;
        firebaseAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(context, task -> {
                    if (task.isSuccessful()) {
                        // Sign up success
                        Log.d(TAG, "createUserWithEmail:success");
                        if (onSuccess != null){
                            onSuccess.execute(firebaseAuth.getCurrentUser());
                        }
                    } else {
                        // If sign up fails, report the error.
                        Log.w(TAG,"createUserWithEmail:failure",task.getException());
                        checkInternetConnectionError(task.getException().getMessage(),onFail,retry);
                    }
                });
    }

    /**
     * Requires a signed-in user, since the result of getCurrentUser is dereferenced directly.
     * getIdToken(false) returns the cached ID token unless it has expired, so a fresh token needs
     * no network call; the token string goes to onSuccess and the error message to onFail.
     */
    public void getUserToken(TCallback<String> onSuccess, TCallback<String> onFail){
        getCurrentUser().getIdToken(false).addOnCompleteListener(task -> {
            if (task.isSuccessful()){
                if (onSuccess != null){
                    onSuccess.execute(task.getResult().getToken());
                }
            } else if (onFail != null){
                onFail.execute(task.getException().getMessage());
            }
        });
    }

    private FirebaseUser getCurrentUser() {
        return firebaseAuth.getCurrentUser();
    }

    /**
     * Apple OAuth Sign In
     */
    public void firebaseAuthWithApple(AppCompatActivity context, TCallback<AuthResult> onSuccess, TCallback<String> onFailure){
        this.activity = context;
        Task<AuthResult> firebaseAuthResult = firebaseAuth.getPendingAuthResult();
        if (firebaseAuthResult != null)
            firebaseAuthResult.addOnSuccessListener(authResult -> {
                        if (onSuccess != null)
                            onSuccess.execute(authResult);
                    }
        ).addOnFailureListener(e -> {
            if (onFailure != null)
                onFailure.execute(e.getMessage());
        });
        else {
            OAuthProvider.Builder providerBuilder = OAuthProvider.newBuilder("apple.com");
            // "locale" parameter for the Apple sign in page
            providerBuilder.addCustomParameter("locale", getLocaleForAppleConnection(context));
            //Apple Scope
            class AppleScopeList extends ArrayList<String> {
                AppleScopeList() {
                    super();
                    add("email");
                    add("name");
                }
            }
            providerBuilder.setScopes(new AppleScopeList());
            // Start Apple Sign In workflow
            firebaseAuth.startActivityForSignInWithProvider(context, providerBuilder.build())
                    .addOnSuccessListener(authResult -> {
                        if (onSuccess != null)
                            onSuccess.execute(authResult);
                    })
                    .addOnFailureListener(e -> {
                        // Handle failure;
                        if (onFailure != null) {
                            onFailure.execute(e.getMessage());
                        }
                    });
        }
    }

    /**
     * locale manager; Check if the current locale is supported
     * @return current locale if supported, otherwise the English locale
     */
    private String getLocaleForAppleConnection(AppCompatActivity context){
        this.activity = context;
        String currentLocale = LocaleManager.getCurrentLocale(context);
        if (!LocaleManager.isCurrentLocaleSupported(context))
            return LocaleManager.getEnglishLocale();
        else
            return currentLocale;
    }

    /**
     * Facebook Authentication
     */
    public void firebaseAuthWithFacebook(AppCompatActivity context, TCallback<AuthWithProviderResult> onSuccess, TCallback<String> onFail, TCallback<String> onCancel, Callback retry) {
        this.activity = context;
        initFacebookLoginManager();
        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handleFacebookAccessToken(loginResult.getAccessToken(),context,onSuccess, onFail);
                    }

                    @Override
                    public void onCancel() {
                        if (onCancel != null)
                            onCancel.execute("");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (error instanceof FacebookAuthorizationException) {
                            LoginManager.getInstance().logOut();
                        } else {
                            checkInternetConnectionError(error.getMessage(),onFail);
                        }
                    }
                });
        loginManager.logInWithReadPermissions(context, Arrays.asList("email", "public_profile"));
    }

    /**
     * Exchanges the Facebook access token for a Firebase credential and signs in with it. Only
     * after Firebase accepts it is the token stored in UserManager, and onSuccess gets the
     * Firebase user paired with the raw Facebook token string.
     */
    private void handleFacebookAccessToken(AccessToken accessToken, AppCompatActivity context, TCallback<AuthWithProviderResult> onSuccess, TCallback<String> onFail) {
        this.activity = context;
        Log.d(TAG, "handleFacebookAccessToken:" + accessToken);

        AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
        firebaseAuth
                .signInWithCredential(credential)
                .addOnCompleteListener(context, task -> {
                    if (task.isSuccessful()) {
                        UserManager.getInstance().setAccessToken(accessToken);
                        Log.d(TAG, "signInWithCredential:success");
                        AuthWithProviderResult authWithProviderResult = new AuthWithProviderResult();
                        authWithProviderResult.setFirebaseUser(firebaseAuth.getCurrentUser());
                        authWithProviderResult.setProviderToken(accessToken.getToken());
                        if (onSuccess != null)
                            onSuccess.execute(authWithProviderResult);
                    } else {
                        if (onFail != null)
                            onFail.execute(task.getException().getMessage());
                    }
                });
    }

    /**
     * Precondition: firebaseAuthWithFacebook must have run first in this process, because
     * callbackManager stays null until then.
     */
    public void setCallbackManagerOnActivityResult(int requestCode, int resultCode, Intent data){
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    //GOOGLE
    public Intent getSignInWithGoogleIntent(AppCompatActivity context){
        this.activity = context;
        initGoogleSignInOptions(context);
        if (mGoogleSignInClient == null){
            mGoogleSignInClient = GoogleSignIn.getClient(context,googleSignInOptions);
        }
        return mGoogleSignInClient.getSignInIntent();
    }

    /**
     * getResult throws ApiException when the Google step failed or was cancelled, and that message
     * goes straight to onFail without the internet check; otherwise the account continues to the
     * private overload.
     */
    public void firebaseAuthWithGoogle(AppCompatActivity context, Intent data, TCallback<AuthWithProviderResult> onSuccess, TCallback<String> onFail, Callback retry){
        this.activity = context;
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // Google Sign In was successful, authenticate with Firebase
            GoogleSignInAccount account = task.getResult(ApiException.class);
            firebaseAuthWithGoogle(context, account,onSuccess, onFail, retry);
        } catch (ApiException e) {
            // Google Sign In failed, report the error
            Log.w(TAG, "Google sign in failed", e);
            if (onFail != null)
                onFail.execute(e.getMessage());
        }
    }

    /**
     * Builds a Firebase credential from the Google ID token alone, with no access token. On
     * success onSuccess gets the Firebase user paired with that ID token as the provider token;
     * failures go through checkInternetConnectionError with retry.
     */
    private void firebaseAuthWithGoogle(AppCompatActivity context, GoogleSignInAccount account, TCallback<AuthWithProviderResult> onSuccess, TCallback<String> onFail, Callback retry) {
        this.activity = context;
        Log.d(TAG, "firebaseAuthWithGoogle:" + account.getId());
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(context, task -> {
                    if (task.isSuccessful()) {
                        // Sign in success
                        Log.d(TAG, "signInWithCredential:success");
                        if (onSuccess != null){
                            AuthWithProviderResult authWithProviderResult = new AuthWithProviderResult();
                            authWithProviderResult.setFirebaseUser(firebaseAuth.getCurrentUser());
                            authWithProviderResult.setProviderToken(account.getIdToken());
                            onSuccess.execute(authWithProviderResult);
                        }
                        // A successful task carries no exception, so a success is never reported to onFail.
                        else if (onFail != null && task.getException() != null)
                            onFail.execute(task.getException().getMessage());
                    } else {
                        // If sign in fails, report the error.
                        Log.w(TAG, "signInWithCredential:failure", task.getException());
                        checkInternetConnectionError(task.getException().getMessage(), onFail, retry);
                    }
                });
    }

    /**
     * Built once as a fixed-size two-entry list; initGoogleSignInOptions relies on it holding at
     * least one scope.
     */
    private List<String> getGoogleScope(){
        if (googleScope == null){
            googleScope = Arrays.asList(
                    "https://www.googleapis.com/auth/userinfo.profile",
                    "https://www.googleapis.com/auth/userinfo.email"
            );
        }
        return googleScope;
    }

    /**
     * Signs out of Firebase first, then picks the provider by whether a Facebook access token
     * exists, not by how the user signed in. With a Facebook token, onSignOut runs only after the
     * permission revoke request returns; otherwise the Google client, built here if needed, is
     * signed out without waiting for that task and onSignOut runs at once.
     */
    public void signOut(AppCompatActivity context, Callback onSignOut){
        firebaseAuth.signOut();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            disconnectFromFacebook(onSignOut);
        } else {
            //GOOGLE
            if (mGoogleSignInClient == null) {
                initGoogleSignInOptions(context);
               mGoogleSignInClient = GoogleSignIn.getClient(context,googleSignInOptions);
            }
            mGoogleSignInClient.signOut();
            if (onSignOut != null) {
                onSignOut.execute();
            }
        }

    }

    /**
     * Deletes the app's Facebook permissions through a Graph API DELETE on me/permissions, then
     * logs out of Facebook and signs out of Firebase again. The response is not inspected, so
     * onSignOut runs whether the revoke succeeded or not.
     */
    private void disconnectFromFacebook(Callback onSignOut) {
        new GraphRequest(AccessToken.getCurrentAccessToken(),"me/permissions", null, HttpMethod.DELETE, response -> {
            LoginManager.getInstance().logOut();
            firebaseAuth.signOut();
            if (onSignOut != null) {
                onSignOut.execute();
            }
        }).executeAsync();
    }

    /**
     * Pairs the signed-in Firebase user with the provider's token: the Facebook access token
     * string or the Google ID token.
     */
    public static class AuthWithProviderResult {
        private FirebaseUser firebaseUser;
        private String providerToken;

        public FirebaseUser getFirebaseUser() {
            return firebaseUser;
        }

        public void setFirebaseUser(FirebaseUser firebaseUser) {
            this.firebaseUser = firebaseUser;
        }

        public String getProviderToken() {
            return providerToken;
        }

        public void setProviderToken(String providerToken) {
            this.providerToken = providerToken;
        }
    }

}
