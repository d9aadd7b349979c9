/*
 * Signs a user in with email and password, then opens the home screen, or goes back to the general
 * sign-in screen on Back. Text listeners on both fields rerun one validity check, which enables or
 * dims the sign-in button; the email listener also colors the email text. Sign-in is a two-step
 * chain: the Firebase login stores the returned token in UserManager, then loadUser reads that
 * token back to fetch the profile, store it and report the event before HomeActivity opens. A
 * forgot-password dialog sends a reset request and picks one of three dialogs from the reply.
 */
package com.dalratro.mysizeid.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;

import com.dalratro.mysizeid.MySizeIDSharedPreferences;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.interfaces.TextChangeListener;
import com.dalratro.mysizeid.model.managers.DialogManager;
import com.dalratro.mysizeid.model.managers.ReportManager;
import com.dalratro.mysizeid.model.managers.RequestManager;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.utils.DateUtils;
import com.dalratro.mysizeid.view.activities.abs.BaseActivity;
import com.dalratro.mysizeid.view.custom_views.MySizeIDProgressBar;
import com.dalratro.mysizeid.view.custom_views.MySizeIDTopBar;

import java.util.HashMap;

public class SignInWithEmailActivity extends BaseActivity {

    private EditText emailEt;

    private EditText passwordEt;

    private TextView forgotPasswordButton;

    private TextView signInButton;

    private MySizeIDProgressBar progressBar;

    private MySizeIDTopBar topBar;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_sign_in_with_email;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUi();
    }

    private void initUi() {
        emailEt = findViewById(R.id.signInWithEmailActivityEmailEditText);
        passwordEt = findViewById(R.id.signInWithEmailActivityPasswordEditText);
        forgotPasswordButton = findViewById(R.id.signInWithEmailActivityButtonForgotPasswordButton);
        signInButton = findViewById(R.id.signInWithEmailActivitySignInButton);
        progressBar = findViewById(R.id.signInWithEmailActivityProgressView);
        passwordEt.setTransformationMethod(new PasswordTransformationMethod());
        signInButton.setOnClickListener(v -> {
            signIn();
        });

        forgotPasswordButton.setOnClickListener(v -> {
            ReportManager.getInstance().reportEvent(this, "signin_email_forgotpassword");
            DialogManager.showForgotPasswordDialog(this, email -> {
                RequestManager.getInstance().sendResetPasswordRequest(SignInWithEmailActivity.this, email,
                        errorMessage -> {
                            // The reply is an error message string or null. Null shows the generic
                            // error popup. The check-email text is shown as a plain general
                            // dialog. Any other string is shown as a Firebase error dialog with
                            // the error title.
                            if (errorMessage == null ||
                                    errorMessage.equals(getString(R.string.mysizeid_dialog_forgot_password_check_email_message_text))) {
                                if (errorMessage != null) {
                                    DialogManager.showGeneralDialog(SignInWithEmailActivity.this, errorMessage, true);
                                } else {
                                    DialogManager.showGeneralErrorPopup(SignInWithEmailActivity.this);
                                }
                            } else {
                                DialogManager.showFirebaseResponseDialog(SignInWithEmailActivity.this, getString(R.string.mysizeid_dialog_firebase_response_error_title), errorMessage);
                            }
                        });
            });
        });

        // This wires the password field to update the button state. The
        // immediate call starts the button disabled while both fields are empty.
        initPasswordTextListener(passwordEt);

        emailEt.addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recolors on every keystroke: opaque black while the text matches Android's email
                // pattern, opaque red otherwise, so an empty field is red too.
                if (isEmailValid(s.toString())) {
                    emailEt.setTextColor(0xFF000000);
                } else {
                    emailEt.setTextColor(0xFFFF0000);
                }

                updateSignInButtonState();
            }
        });

        initTopBar();
    }

    private void initTopBar() {
        topBar = findViewById(R.id.signInWithEmailActivityTopBar);
        topBar.setLeftButtonImage(R.drawable.back_button);
        topBar.setLeftButtonClickListener(v -> openSignInActivity());
    }

    /**
     * Refreshes the button after every edit of the given field; here it is only given the password
     * field.
     */
    private void initPasswordTextListener(EditText editText) {
        editText.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSignInButtonState();
            }
        });
        updateSignInButtonState();
    }

    private void signIn() {
        // Runs only when both fields pass the same check that drives the button. The progress bar
        // started here stays up through loadUser; the failure callback and the third callback stop
        // it on this step.
        if (isAllFiledValid()) {
            String email = emailEt.getText().toString();
            String password = passwordEt.getText().toString();
            progressBar.start();
            RequestManager.getInstance().emailPasswordLoginWithFirebase(this, email, password,
                    token -> {
                        // The token must be stored before loadUser, which reads it back from
                        // UserManager instead of taking it as an argument.
                        UserManager.getInstance().setMainUserToken(this, token);
                        loadUser();
                    },
                    errorMessage -> {
                        progressBar.stop();
                        DialogManager.showFirebaseResponseDialog(this, getString(R.string.mysizeid_dialog_firebase_response_error_occurred_title), errorMessage);
                    }, () -> progressBar.stop());
        }
    }

    private void loadUser() {
        String userToken = UserManager.getInstance().getMainUserToken(this);
        RequestManager.getInstance().getUser(this, userToken,
                user -> {
                    // Stops the progress bar through runOnUiThread, as the failure and third
                    // callbacks do, so the stop runs on the UI thread whatever thread the reply
                    // arrives on.
                    runOnUiThread(() -> progressBar.stop());
                    UserManager.getInstance().setMainUserID(this, user.getId());
                    UserManager.getInstance().setCurrentUser(user);
                    UserManager.getInstance().setEmail(this, user.getEmail());

                    // Runs only while the stored flag says the check has not run yet. It sets the
                    // flag first, then lets DateUtils decide from the user's creation date whether
                    // the user is stored as old.
                    if (MySizeIDSharedPreferences.hasNotCheckedForNewUser(this)) {
                        MySizeIDSharedPreferences.setCheckedForNewUser(this, true);
                        MySizeIDSharedPreferences.setUserOld(this, DateUtils.shouldShowNewShoeSizeDialog(user.getCreatedAt()));
                    }
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("email", user.getEmail());
                    // Reports the sign-in with the user's email as an event property before
                    // leaving the screen.
                    ReportManager.getInstance().reportEvent(this, "signin_email_signin", properties);

                    openHomeActivity();
                },
                errorMessage -> runOnUiThread(() -> {
                    progressBar.stop();
                    DialogManager.showUserAuthenticationDialog(this);
                }),
                () -> runOnUiThread(() -> progressBar.stop()), null);
    }

    private void openHomeActivity() {
        // Both navigation helpers finish this activity, so Back on the next screen does not return
        // to this form.
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    private void openSignInActivity() {
        startActivity(new Intent(this, SignInActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        openSignInActivity();
    }

    private boolean isAllFiledValid() {
        return isEmailValid(emailEt.getText().toString()) &&
                isPasswordValid(passwordEt.getText().toString());
    }

    private boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches() && email.length() > 0;
    }

    private boolean isPasswordValid(String password) {
        // Any non-empty password passes, even a single space.
        return !password.isEmpty();
    }

    private void updateSignInButtonState() {
        // Called by both text listeners and once at setup: enabled means full opacity, disabled
        // means half opacity.
        if (isAllFiledValid()) {
            signInButton.setEnabled(true);
            signInButton.setAlpha(1.0f);
        } else {
            signInButton.setEnabled(false);
            signInButton.setAlpha(0.5f);
        }
    }
}
