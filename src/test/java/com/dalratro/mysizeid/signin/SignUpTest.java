/*
 * Walks the e-mail sign-up form through invalid and valid entries. The helper fill types all four
 * fields, checks that the button's enabled state matches its own rule for a valid form, and taps
 * it anyway. The first test shows that bad forms create no Firebase user and open no screen, and
 * that a good one leads home. The second checks the password eye's listener.
 */
package com.dalratro.mysizeid.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.dalratro.mysizeid.AppRunner;
import com.dalratro.mysizeid.AppTestCase;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.view.activities.HomeActivity;
import com.dalratro.mysizeid.view.activities.SignInActivity;
import com.dalratro.mysizeid.view.activities.SignUpActivity;
import com.dalratro.mysizeid.view.custom_views.PasswordTextInputLayout;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Issue 7, job 3: sign up with e-mail from the sign-in screen. */
public class SignUpTest extends AppTestCase {

    /**
     * Opaque red in ARGB, the text colour the form gives a field it rejects.
     */
    private static final int RED = 0xFFFF0000;

    @Test
    public void badFieldsSendNothingAndAGoodFormCreatesTheAccountAndOpensHome() throws Exception {
        FirebaseAuth.reset();
        AppRunner runner = new AppRunner();
        Activity signIn = Support.openSignIn(runner);
        assertTrue(signIn instanceof SignInActivity);
        signIn.findViewById(R.id.signUpButtonViewSignUpButton).performClick();
        Activity signUp = runner.openStartedActivity(signIn);
        assertTrue(signUp instanceof SignUpActivity);
        String email = "new" + System.nanoTime() + "@example.com";

        // Empty name, bad address, short password, unequal confirmation: each shows, nothing goes out.
        fill(signUp, "", "not-an-address", "abc", "abcd");
        assertEquals(RED, field(signUp, R.id.signUpActivityEmailEditText).getCurrentTextColor());
        assertEquals(RED, field(signUp, R.id.signUpActivityPasswordEditText).getCurrentTextColor());
        assertEquals(RED, field(signUp, R.id.signUpActivityConfirmPasswordEditText).getCurrentTextColor());
        // Only the name is empty here, so the button stays off with every other field valid.
        fill(signUp, "", email, "secret1", "secret1");
        fill(signUp, "Ann", email, "secret1", "secret2");
        assertEquals(RED, field(signUp, R.id.signUpActivityConfirmPasswordEditText).getCurrentTextColor());
        // Gives any request from the bad taps time to finish before checking that none signed in
        // or opened a screen.
        runner.run(300);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(signUp).peekNextStartedActivity());

        // "Ann", an address with "@", the 7-character "secret1" and an equal confirmation meet
        // every rule, so this tap goes out.
        fill(signUp, "Ann", email, "secret1", "secret1");
        assertTrue(signUp.findViewById(R.id.signUpActivitySignUpButton).isEnabled());
        assertTrue(runner.runUntil(() -> shadowOf(signUp).peekNextStartedActivity() != null));
        assertEquals(HomeActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals("Ann", UserManager.getInstance().getCurrentUser().getFullName());
        // A positive id shows the back end answered with the new user's record.
        assertTrue(UserManager.getInstance().getMainUserID(signUp) > 0);
    }

    @Test
    public void theEyeTellsItsListenerWhetherThePasswordIsNowShown() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        PasswordTextInputLayout password = signUp.findViewById(R.id.signUpActivityPasswordInputLayout);
        List<Boolean> told = new ArrayList<>();
        password.setEyeClickListener(told::add);
        // Two requests with the same argument still toggle: the listener hears true (shown), then
        // false (hidden).
        password.passwordVisibilityToggleRequested(true);
        password.passwordVisibilityToggleRequested(true);
        assertEquals(List.of(true, false), told);
    }

    /** Types the four fields and taps "sign up"; the button stays off while a field is bad. */
    private static void fill(Activity signUp, String name, String email, String password, String confirmation) {
        field(signUp, R.id.signUpActivityNameEditText).setText(name);
        field(signUp, R.id.signUpActivityEmailEditText).setText(email);
        field(signUp, R.id.signUpActivityPasswordEditText).setText(password);
        field(signUp, R.id.signUpActivityConfirmPasswordEditText).setText(confirmation);
        // For example, "abc" fails the length rule (3 is not over 5), while "secret1" (7) passes;
        // all four conditions must hold.
        boolean valid = !name.isEmpty() && email.contains("@") && password.length() > 5 && password.equals(confirmation);
        assertEquals(valid, signUp.findViewById(R.id.signUpActivitySignUpButton).isEnabled());
        // Tapping even when disabled lets the caller check that a bad form sends nothing.
        signUp.findViewById(R.id.signUpActivitySignUpButton).performClick();
    }

    private static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }
}
