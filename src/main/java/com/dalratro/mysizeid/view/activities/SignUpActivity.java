/*
 * Registers a new account from name, email and password, then runs three requests in a row before
 * opening the home screen. Text listeners color the email and password fields and rerun one
 * validity check that enables or dims the sign-up button. On click, the Firebase sign-up stores
 * the email and name on UserManager's current user. A Firebase token request follows, and its
 * token is stored. Then createUser sends that token, the provider token and the stored name, and
 * the returned user replaces the current user. Each failure stops the progress bar and shows a
 * dialog. The two password layouts share the lock and markSelf fields to mirror their visibility
 * toggles.
 */
package com.dalratro.mysizeid.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;

import com.dalratro.mysizeid.MySizeIDConstants;
import com.dalratro.mysizeid.MySizeIDSharedPreferences;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.interfaces.TextChangeListener;
import com.dalratro.mysizeid.model.managers.DialogManager;
import com.dalratro.mysizeid.model.managers.LocaleManager;
import com.dalratro.mysizeid.model.managers.ReportManager;
import com.dalratro.mysizeid.model.managers.RequestManager;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.view.activities.abs.BaseActivity;
import com.dalratro.mysizeid.view.custom_views.MySizeIDProgressBar;
import com.dalratro.mysizeid.view.custom_views.MySizeIDTopBar;
import com.dalratro.mysizeid.view.custom_views.PasswordTextInputLayout;

import java.util.HashMap;

public class SignUpActivity extends BaseActivity {

    private EditText nameEt;

    private EditText emailEt;

    private EditText passwordEt;

    private EditText confirmPasswordEt;

    private PasswordTextInputLayout passwordInputLayout;

    private PasswordTextInputLayout confirmPasswordInputLayout;

    private TextView signUpButton;

    private MySizeIDProgressBar progressBar;

    /**
     * Counts toggles forwarded between the two password layouts and is shared by both mirror
     * handlers; it only increments while below 2, so it never exceeds 2. markSelf is raised only
     * while a layout toggles itself and is cleared at the end of every handler call.
     */
    private int lock = 0;
    private boolean markSelf = false;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_sign_up;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUi();
    }

    private void initUi() {
        nameEt = findViewById(R.id.signUpActivityNameEditText);
        emailEt = findViewById(R.id.signUpActivityEmailEditText);
        passwordEt = findViewById(R.id.signUpActivityPasswordEditText);
        confirmPasswordEt = findViewById(R.id.signUpActivityConfirmPasswordEditText);
        passwordInputLayout = findViewById(R.id.signUpActivityPasswordInputLayout);
        confirmPasswordInputLayout = findViewById(R.id.signUpActivityConfirmPasswordInputLayout);
        signUpButton = findViewById(R.id.signUpActivitySignUpButton);
        progressBar = findViewById(R.id.signUpActivityProgressView);
        // Starts disabled and dimmed because checkStateValid only runs once a field changes.
        signUpButton.setEnabled(false);
        signUpButton.setAlpha(0.5f);
        signUpButton.setOnClickListener((v) -> {
            signUp();
        });

        initEditTextListeners();
        initTopBar();
    }

    private void initTopBar() {
        MySizeIDTopBar topBar = findViewById(R.id.signUpActivityTopBar);
        topBar.setLeftButtonImage(R.drawable.back_button);
        topBar.setLeftButtonClickListener(v -> {
            moveToSignInActivity();
        });
    }

    private void signUp() {
        // The click is ignored unless every field is valid. The progress bar started here stays up
        // through getUserToken and signUpUser; each failure or third callback stops it, and on
        // success the activity finishes instead.
        if (isAllFiledValid()) {
            String name = nameEt.getText().toString();
            String password = passwordEt.getText().toString();
            String email = emailEt.getText().toString();
            progressBar.start();
            RequestManager.getInstance().emailPasswordSignUpWithFirebase(this, email, password,
                    firebaseUser -> {
                        UserManager.getInstance().setEmail(this, email);
                        // Needs UserManager to already hold a current user object. The email comes
                        // from the Firebase user and the name from the form; signUpUser later
                        // reads the name back.
                        UserManager.getInstance().getCurrentUser().setEmail(firebaseUser.getEmail());
                        UserManager.getInstance().getCurrentUser().setFullName(name);
                        getUserToken();
                    },
                    errorMessage -> {
                        progressBar.stop();
                        DialogManager.showFirebaseResponseDialog(this, getString(R.string.mysizeid_dialog_firebase_response_error_occurred_title), errorMessage);
                    }, () -> progressBar.stop()
            );
        }
    }

    private void getUserToken() {
        // Passes true to the token request. The token is stored before signUpUser, which reads it
        // back from UserManager.
        RequestManager.getInstance().getFirebaseUserToken(this, true,
                token -> {
                    UserManager.getInstance().setMainUserToken(this, token);
                    signUpUser();
                },
                errorMessage -> {
                    progressBar.stop();
                    DialogManager.showFirebaseAuthenticationErrorDialog(this, getString(R.string.mysizeid_dialog_firebase_authentication_error_headline_text));
                }, () -> progressBar.stop());
    }

    private void signUpUser() {
        String userToken = UserManager.getInstance().getMainUserToken(this);
        String providerToken = UserManager.getInstance().getProviderToken(this);
        String fullName = UserManager.getInstance().getCurrentUser().getFullName();
        // Any locale that LocaleManager does not report as Turkish counts as Latin and is sent as
        // 1; Turkish is sent as 0.
        boolean isLatinLocale = !LocaleManager.isTurkishLocale(this);
        RequestManager.getInstance().createUser(this, userToken, providerToken, fullName, 1, isLatinLocale ? 1 : 0,
                user -> {
                    // The returned user gets the same token that was sent and then replaces the
                    // object that signUp filled in as the current user.
                    user.setToken(userToken);
                    UserManager.getInstance().setMainUserID(this, user.getId());
                    UserManager.getInstance().setCurrentUser(user);
                    // A newly created account is stored as not old, whereas sign-in decides this
                    // from the creation date.
                    MySizeIDSharedPreferences.setUserOld(this, false);
                    HashMap<String, Object> properties = new HashMap<>();
                    // Reads the email from the user returned by createUser, because setCurrentUser
                    // has already run.
                    properties.put("email", UserManager.getInstance().getCurrentUser().getEmail());
                    ReportManager.getInstance().reportEvent(this, "signup_signup_click", properties);
                    moveToHomeActivity();
                },
                errorMessage -> {
                    progressBar.stop();
                    DialogManager.showGeneralErrorPopup(this, errorMessage);
                }, () -> progressBar.stop());
    }

    private void moveToHomeActivity() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    private void moveToSignInActivity() {
        startActivity(new Intent(this, SignInActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        moveToSignInActivity();
    }

    private boolean isNameValid(String name) {
        // The trimmed name must be 1 to USER_NAME_MAX_LENGTH characters; a name of only spaces
        // trims to 0 and fails.
        return name.trim().length() > 0 && name.trim().length() <= MySizeIDConstants.USER_NAME_MAX_LENGTH;
    }

    private boolean isPasswordValid(String password, String confirmPassword) {
        // Needs a non-empty confirmation equal to the password and at least 6 characters: "abcde"
        // typed twice fails, "abcdef" typed twice passes.
        return !confirmPassword.isEmpty() && password.equals(confirmPassword) && password.length() > 5;
    }

    private boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches() && email.length() > 0;
    }

    private boolean isConfirmPasswordValid(String password, String confirmPassword) {
        // Applies the same rule from the confirmation side; because the two strings must be equal,
        // it agrees with isPasswordValid.
        return !confirmPassword.isEmpty() && confirmPassword.equals(password) && confirmPassword.length() > 5;
    }

    private boolean isAllFiledValid() {
        // Reads every field fresh on each call, so the result matches the text at the moment a
        // listener fires.
        return isNameValid(nameEt.getText().toString()) &&
                isEmailValid(emailEt.getText().toString()) &&
                isPasswordValid(passwordEt.getText().toString(), confirmPasswordEt.getText().toString()) &&
                isConfirmPasswordValid(passwordEt.getText().toString(), confirmPasswordEt.getText().toString());
    }

    private void checkStateValid() {
        if (isAllFiledValid()) {
            signUpButton.setEnabled(true);
            signUpButton.setAlpha(1.0f);
        } else {
            signUpButton.setEnabled(false);
            signUpButton.setAlpha(0.5f);
        }
    }

    private void initEditTextListeners() {
        passwordEt.setTransformationMethod(new PasswordTransformationMethod());
        confirmPasswordEt.setTransformationMethod(new PasswordTransformationMethod());

        emailEt.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                if (isEmailValid(s.toString())) {
                    emailEt.setTextColor(0xFF000000);
                } else {
                    emailEt.setTextColor(0xFFFF0000);
                }
                checkStateValid();
            }
        });

        nameEt.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                checkStateValid();
            }
        });

        passwordEt.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // The password is red at 5 characters or fewer and black from 6. When it is long
                // enough but differs from the confirmation, the confirmation turns red; the
                // confirmation turns black whenever it is non-empty and equal. Example: "abc"
                // typed in both fields leaves the password red and the confirmation black.
                if (s.toString().length() <= 5) {
                    passwordEt.setTextColor(0xFFFF0000);
                } else {
                    if (!s.toString().equals(confirmPasswordEt.getText().toString())) {
                        confirmPasswordEt.setTextColor(0xFFFF0000);
                    }
                    passwordEt.setTextColor(0xFF000000);
                }
                if (!confirmPasswordEt.getText().toString().isEmpty() && s.toString().equals(confirmPasswordEt.getText().toString())) {
                    confirmPasswordEt.setTextColor(0xFF000000);
                }
                checkStateValid();
            }
        });

        confirmPasswordEt.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() <= 5 || passwordEt.getText().toString().isEmpty()) {
                    confirmPasswordEt.setTextColor(0xFFFF0000);
                }
                // This if/else sets the final confirmation color: black only when the password is
                // non-empty and the two match, whatever their length, and red otherwise.
                if (!passwordEt.getText().toString().isEmpty() && s.toString().equals(passwordEt.getText().toString())) {
                    confirmPasswordEt.setTextColor(0xFF000000);
                } else {
                    confirmPasswordEt.setTextColor(0xFFFF0000);
                }
                checkStateValid();
            }
        });

        // Each eye click calls the mirror handler for its own layout, which forwards the
        // visibility state to the other layout.
        passwordInputLayout.setEyeClickListener(state -> {
            markPasswordToggleButton(state);
        });
        confirmPasswordInputLayout.setEyeClickListener(state -> {
            markConfirmPasswordToggleButton(state);
        });
    }

    // Mirrors the visibility toggle onto the other password field; lock and markSelf
    // stop the two layouts from toggling each other endlessly.
    private void markPasswordToggleButton(boolean state) {
        // Trace, with lock shared by both handlers: the first two forwarding calls raise lock from
        // 0 to 1 to 2. The third call finds 2, resets lock to 0 and toggles its own layout with
        // markSelf raised. A call arriving during that toggle matches neither branch.
        if (!markSelf && lock < 2) {
            lock++;
            confirmPasswordInputLayout.passwordVisibilityToggleRequested(state);
        } else if (!markSelf) {
            lock = 0;
            markSelf = true;
            passwordInputLayout.passwordVisibilityToggleRequested(state);
        }
        markSelf = false;
    }

    private void markConfirmPasswordToggleButton(boolean state) {
        // Uses the same counter logic as markPasswordToggleButton, with the two layouts' roles
        // swapped.
        if (!markSelf && lock < 2) {
            lock++;
            passwordInputLayout.passwordVisibilityToggleRequested(state);
        } else if (!markSelf) {
            lock = 0;
            markSelf = true;
            confirmPasswordInputLayout.passwordVisibilityToggleRequested(state);
        }
        markSelf = false;
    }
}
