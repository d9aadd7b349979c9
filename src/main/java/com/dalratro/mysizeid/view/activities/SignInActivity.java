/*
 * Signs the user in with Facebook, Google or Apple, or hands off to the email sign-in and sign-up
 * screens. The authenticationType field is set when a provider button is pressed. It is read later
 * to forward Facebook activity results, to choose where loadUser gets the email and which event it
 * reports, and to retry the same provider after a cancellation. Provider callbacks fill in the
 * current user's name and store tokens in UserManager, then start the token-and-user chain, whose
 * last step opens HomeActivity. The progress bar is started per attempt and stopped on the failure
 * and completion paths.
 */
package com.dalratro.mysizeid.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.facebook.GraphRequest;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.mysizeid.MySizeIDSharedPreferences;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.DialogManager;
import com.dalratro.mysizeid.model.managers.FirebaseManager;
import com.dalratro.mysizeid.model.managers.ReportManager;
import com.dalratro.mysizeid.model.managers.RequestManager;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.utils.DateUtils;
import com.dalratro.mysizeid.view.activities.abs.BaseActivity;
import com.dalratro.mysizeid.view.custom_views.MySizeIDProgressBar;
import com.dalratro.mysizeid.view.custom_views.SignUpButton;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Sign-in entry screen. The Facebook, Google and Apple flows share the chain getUserToken,
 * loadUser, proceedToApp, and go to signUpUser when loading the user fails.
 */
public class SignInActivity extends BaseActivity {

    private enum AuthenticationType {
        FACEBOOK,
        GOOGLE,
        APPLE
    }

    /**
     * Provider chosen for the current attempt. It stays null until a provider button is pressed.
     */
    private AuthenticationType authenticationType;

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity starts. The returned data is passed to loginWithGoogle whatever the result code.
     */
    private final ActivityResultLauncher<Intent> googleSignIn = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    loginWithGoogle(result.getData());
                }
            });

    private TextView signInWithEmailButton;

    private SignUpButton signUpButton;

    private MySizeIDProgressBar progressBar;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_sign_in;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Drops the stored last-viewed retailer id and logo URL before a new sign-in.
        MySizeIDSharedPreferences.cleanData(this, Arrays.asList("last_view_retailer_id", "last_view_retailer_logo_url"));
        MySizeIDSharedPreferences.setFirstLaunched(this, false);
        initUi();
    }

    private void initUi() {
        signInWithEmailButton = findViewById(R.id.signInActivityEmailButton);
        signInWithEmailButton.setOnClickListener(v -> {
            ReportManager.getInstance().reportEvent(this, "signin_connect_email");
            openSignInWithEmailActivity();
        });
        findViewById(R.id.signInActivityFacebookButton).setOnClickListener(v -> openSignInWithFacebook());
        findViewById(R.id.signInActivityGoogleButton).setOnClickListener(v -> openSignInWithGoogle());
        findViewById(R.id.signInActivityAppleButton).setOnClickListener(v -> openSignInWithApple());
        signUpButton = findViewById(R.id.signInActivitySignUpButton);
        signUpButton.setOnClickListener(v -> {
            ReportManager.getInstance().reportEvent(this, "signin_signup_click");
            openSignUpActivity();
        });
        progressBar = findViewById(R.id.sign_in_progress_view);
        ImageView appleIcon = findViewById(R.id.signInActivityAppleButtonImage);
        // Tints the Apple logo black.
        appleIcon.setColorFilter(getResources().getColor(android.R.color.black));
    }

    private void openSignUpActivity() {
        Intent intent = new Intent(this, SignUpActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so going back from sign-up does not
        // return here.
        finish();
    }

    private void openSignInWithEmailActivity() {
        Intent intent = new Intent(this, SignInWithEmailActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Reached when the signed-in user already has measurements, and sets the openRetailers extra
     * for HomeActivity.
     */
    private void openRetailersFragment() {
        Intent intent = new Intent(SignInActivity.this, HomeActivity.class);
        intent.putExtra("openRetailers", true);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Facebook flow uses this result path, through FirebaseManager's callback
        // manager. Google results arrive through googleSignIn instead.
        if (authenticationType == AuthenticationType.FACEBOOK) {
            FirebaseManager.getInstance().setCallbackManagerOnActivityResult(requestCode, resultCode, data);
        }
    }

    private void openSignInWithGoogle() {
        authenticationType = AuthenticationType.GOOGLE;
        progressBar.start();
        // getGoogleClients returns the sign-in intent, and when it returns null nothing is
        // launched. The callback passed here only stops the progress bar.
        Intent signInIntent = RequestManager.getInstance().getGoogleClients(this, true, () -> {
            progressBar.stop();
        });
        if (signInIntent != null) {
            googleSignIn.launch(signInIntent);
        }
    }

    private void openSignInWithApple() {
        authenticationType = AuthenticationType.APPLE;
        progressBar.start();

        RequestManager.getInstance().connectWithApple(this, authResult -> {
            // Name and email are put on the current user before the token chain, and signUpUser
            // later reads the name from there.
            UserManager.getInstance().getCurrentUser().setFullName(authResult.getUser().getDisplayName());
            UserManager.getInstance().getCurrentUser().setEmail((String) authResult.getAdditionalUserInfo().getProfile().get("email"));
            getUserToken();
        }, errorMessage -> {
            progressBar.stop();
            // Cancellation is recognised only by this message text and offers a retry. Any other
            // error shows the Firebase error dialog.
            if(errorMessage.contains("The web operation was canceled by the user.")) {
                showCancellationPopup();
            } else {
                progressBar.stop();
                showFirebaseErrorPopup(errorMessage);
            }
        }, () -> {});
    }

    private void loginWithGoogle(Intent data) {
        RequestManager.getInstance().connectToGoogle(this, data, authResult -> {
            UserManager.getInstance().getCurrentUser().setFullName(authResult.getFirebaseUser().getDisplayName());
            // The provider token is saved because signUpUser sends it when no account exists yet.
            UserManager.getInstance().setUserProviderToken(this, authResult.getProviderToken());
            getUserToken();
        }, errorMessage -> {
            progressBar.stop();
            // Every Google connection error is treated as a cancellation and offered for retry.
            showCancellationPopup();
        }, () -> {
            progressBar.stop();
        });
    }

    private void openSignInWithFacebook() {
        authenticationType = AuthenticationType.FACEBOOK;
        progressBar.start();

        // The two error callbacks differ: the first shows the Firebase error text, and the second
        // is treated as a cancellation that offers a retry.
        RequestManager.getInstance().connectToFacebook(this, authResult -> {
            UserManager.getInstance().getCurrentUser().setFullName(authResult.getFirebaseUser().getDisplayName());
            UserManager.getInstance().setUserProviderToken(this, authResult.getProviderToken());
            getUserToken();
        }, error -> {
            progressBar.stop();
            showFirebaseErrorPopup(error);
        }, error -> {
            progressBar.stop();
            showCancellationPopup();
        }, () -> {
            progressBar.stop();
        });
    }

    /**
     * The token is stored first, because loadUser reads it back from UserManager.
     */
    private void getUserToken() {
        RequestManager.getInstance().getFirebaseUserToken(this, true, userToken -> {
            UserManager.getInstance().setMainUserToken(this, userToken);
            loadUser();
        }, errorMessage -> {
            // A token failure ends the attempt with the authentication error dialog, with no
            // fallback to sign-up.
            progressBar.stop();
            DialogManager.showFirebaseAuthenticationErrorDialog(this, getString(R.string.mysizeid_dialog_firebase_authentication_error_headline_text));
        }, () -> {
            progressBar.stop();
        });
    }

    private void loadUser() {

        // Reads back the token saved by getUserToken. Any error from this request sends the flow
        // to signUpUser, which creates the account.
        RequestManager.getInstance().getUser(this, UserManager.getInstance().getMainUserToken(this), user -> {
            UserManager.getInstance().setMainUserID(this, user.getId());
            UserManager.getInstance().setCurrentUser(user);

            // Runs only while the checked flag is unset and sets it straight away, so later
            // sign-ins skip it. The stored value comes from DateUtils applied to the account's
            // creation date.
            if (MySizeIDSharedPreferences.hasNotCheckedForNewUser(this)) {
                MySizeIDSharedPreferences.setCheckedForNewUser(this, true);
                MySizeIDSharedPreferences.setUserOld(this, DateUtils.shouldShowNewShoeSizeDialog(user.getCreatedAt()));
            }

            Map<String, Object> additionalProperties = new HashMap<>();
            switch (authenticationType) {
                case FACEBOOK:
                    // Facebook's email is fetched with a separate Graph request, so proceedToApp
                    // runs from that asynchronous callback rather than right away.
                    requestEmailFromFacebook(email -> {
                        UserManager.getInstance().setEmail(this, email);
                        UserManager.getInstance().getCurrentUser().setEmail(email);
                        additionalProperties.put("email", email);
                        ReportManager.getInstance().reportEvent(SignInActivity.this, "signin_connect_fb", additionalProperties);
                        runOnUiThread(() -> {
                            progressBar.stop();
                        });
                        proceedToApp();
                    });
                    break;
                case GOOGLE:
                    // Google copies the loaded user's email into UserManager's stored email before
                    // reporting it.
                    UserManager.getInstance().setEmail(this, UserManager.getInstance().getCurrentUser().getEmail());
                    additionalProperties.put("email", UserManager.getInstance().getEmail(this));
                    ReportManager.getInstance().reportEvent(SignInActivity.this, "signin_connect_google", additionalProperties);
                    runOnUiThread(() -> {
                        progressBar.stop();
                    });
                    proceedToApp();
                    break;
                // Apple reports the email of the user just set as current, without storing it
                // separately.
                default:
                    additionalProperties.put("email", UserManager.getInstance().getCurrentUser().getEmail());
                    ReportManager.getInstance().reportEvent(SignInActivity.this, "signin_connect_apple", additionalProperties);
                    runOnUiThread(() -> {
                        progressBar.stop();
                    });
                    proceedToApp();
                    break;
            }
        }, errorMessage -> {
            signUpUser();
        }, null, null);
    }

    /**
     * Asks the Graph API for the signed-in profile, limited to the email field, using the access
     * token from UserManager.
     */
    private void requestEmailFromFacebook(TCallback<String> onSuccess) {
        /* make the API call */

        GraphRequest request = GraphRequest.newMeRequest(UserManager.getInstance().getAccessToken(),
                (object, response) -> {
                    try {
                        onSuccess.execute(object.getString("email"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void signUpUser() {
        String userToken = UserManager.getInstance().getMainUserToken(this);
        String providerToken = UserManager.getInstance().getProviderToken(this);
        String fullName = UserManager.getInstance().getCurrentUser().getFullName();
        // Uses the user token, provider token and full name stored earlier in the chain. On
        // success the new user is made current and navigation proceeds as for an existing account.
        RequestManager.getInstance().createUser(this, userToken, providerToken, fullName, 1, 1, user -> {
            UserManager.getInstance().setCurrentUser(user);
            proceedToApp();
        }, error -> {
            progressBar.stop();
            DialogManager.showGeneralErrorPopup(this, error);
        }, () -> {
            progressBar.stop();
        });
    }

    private void proceedToApp() {
        // Stopping is posted to the UI thread because this method is reached from request and
        // Graph callbacks.
        runOnUiThread(() -> {
            progressBar.stop();
        });
        // A user with at least one measurement value (for example a count of 1) goes to the
        // retailers view. A null user or a count of 0 goes to the plain home screen.
        if (UserManager.getInstance().getCurrentUser() != null && UserManager.getInstance().getMeasurementsWithValueCount() > 0) {
            openRetailersFragment();
        } else {
            goToHomeActivity();
        }
    }

    private void goToHomeActivity() {
        runOnUiThread(() -> {
            progressBar.stop();
        });
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    private void showCancellationPopup() {
        DialogManager.showCancellationDialog(this, () -> {
            // Retries whichever provider was last chosen, with the default case covering Apple.
            switch (authenticationType) {
                case FACEBOOK:
                    openSignInWithFacebook();
                    break;
                case GOOGLE:
                    openSignInWithGoogle();
                    break;
                default:
                    openSignInWithApple();
                    break;
            }
        });
    }

    private void showFirebaseErrorPopup(String message) {
        DialogManager.showFirebaseResponseDialog(this, getString(R.string.mysizeid_dialog_firebase_response_error_title), message);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation and finishes only when the exit dialog's callback runs.
        DialogManager.showExitDialog(this, this::finish);
    }
}
