/*
 * Drives the e-mail sign-in screen as a returning user reaches it, from the splash through the
 * sign-in screen, against FirebaseAuth's in-memory accounts and the users records that
 * AppRunner.call writes. The helpers each take one user step: openSignInWithEmail reaches the
 * screen, signIn and askForReset type and tap, and dialogText waits for a tagged dialog, reads it
 * and dismisses it. FirebaseAuth's answers complete on the main thread later, so every tap is
 * followed by dialogText or a runUntil wait before the next one.
 */
package com.dalratro.mysizeid.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.widget.EditText;

import com.dalratro.mysizeid.AppRunner;
import com.dalratro.mysizeid.AppTestCase;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.view.activities.HomeActivity;
import com.dalratro.mysizeid.view.activities.SignInWithEmailActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Issue 7, jobs 4 and 5: sign in with e-mail, and the forgotten password, from the sign-in screen. */
public class SignInWithEmailTest extends AppTestCase {

    private final AppRunner runner = new AppRunner();

    @Test
    public void wrongPasswordAndUnloadableUserShowTheirDialogsAndTheRightPasswordOpensHome() throws Exception {
        // Clears the static accounts and signed-in user that earlier tests left, so only the
        // accounts made below exist.
        FirebaseAuth.reset();
        String email = "known" + System.nanoTime() + "@example.com";
        // The account's ID token then creates a users record named Kim, so this address can both
        // authenticate and load a profile.
        AppRunner.call("POST", "users", Support.firebaseAccount(email, "secret1"), "{\"name\":\"Kim\"}");
        String lost = "lost" + System.nanoTime() + "@example.com";
        // Only a Firebase account with no users record: authentication succeeds but loading the
        // profile fails.
        Support.firebaseAccount(lost, "secret1");
        Activity screen = openSignInWithEmail();

        // FirebaseAuth finds the account, but the password differs, so it fails with its
        // wrong-password message, which the screen shows as the invalid-password text.
        signIn(screen, email, "wrong-password");
        assertTrue(dialogText(screen, "FirebaseResponseDialog").contains(screen.getString(R.string.mysizeid_firebase_password_is_invalid_message)));

        signIn(screen, lost, "secret1");
        assertTrue(dialogText(screen, "userAuthenticationDialog").contains(screen.getString(R.string.mysizeid_dialog_user_authentication_error_message_text)));

        signIn(screen, email, "secret1");
        // Asserting runUntil's result fails the test here if no activity is ever started; peek
        // leaves the intent in place for the next line to take.
        assertTrue(runner.runUntil(() -> shadowOf(screen).peekNextStartedActivity() != null));
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Kim", UserManager.getInstance().getCurrentUser().getFullName());
        assertEquals(email, UserManager.getInstance().getEmail(screen));
    }

    @Test
    public void forgotPasswordTellsAKnownAddressToCheckItsMailAndAnUnknownOneTheError() throws Exception {
        FirebaseAuth.reset();
        String email = "forgetful" + System.nanoTime() + "@example.com";
        // sendPasswordResetEmail only looks for a Firebase account with this address, so no users
        // record is posted.
        Support.firebaseAccount(email, "secret1");
        Activity screen = openSignInWithEmail();

        askForReset(screen, email);
        assertTrue(dialogText(screen, "generalDialog").contains(screen.getString(R.string.mysizeid_dialog_forgot_password_check_email_message_text)));

        // No account has this address, so FirebaseAuth fails with its no-user message, shown in
        // the Firebase response dialog.
        askForReset(screen, "nobody" + System.nanoTime() + "@example.com");
        assertTrue(dialogText(screen, "FirebaseResponseDialog").contains(screen.getString(R.string.mysizeid_dialog_user_authentication_error_message_text)));
    }

    @Test
    public void aGoodAddressCanStillBeSentWhenTheScreenComesBack() throws Exception {
        ActivityController<SignInWithEmailActivity> controller = Robolectric.buildActivity(SignInWithEmailActivity.class).setup();
        Activity screen = controller.get();
        screen.findViewById(R.id.signInWithEmailActivityButtonForgotPasswordButton).performClick();
        // Lets the main thread show the dialog before it is looked up by its tag.
        runner.run(50);
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("ForgotPasswordDialog");
        ((EditText) dialog.getDialog().findViewById(R.id.dialogEditWithHeadlineLayoutTextField)).setText("back@example.com");
        // The user leaves the app and comes back to the dialog.
        controller.pause().resume();
        assertTrue(dialog.getDialog().findViewById(R.id.dialogEditWithHeadlineLayoutRightButton).isClickable());
    }

    private Activity openSignInWithEmail() throws Exception {
        Activity signIn = Support.openSignIn(runner);
        signIn.findViewById(R.id.signInActivityEmailButton).performClick();
        Activity screen = runner.openStartedActivity(signIn);
        assertTrue(screen instanceof SignInWithEmailActivity);
        return screen;
    }

    private void signIn(Activity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.signInWithEmailActivityEmailEditText)).setText(email);
        ((EditText) screen.findViewById(R.id.signInWithEmailActivityPasswordEditText)).setText(password);
        screen.findViewById(R.id.signInWithEmailActivitySignInButton).performClick();
    }

    /**
     * Each call opens a new forgot-password dialog, so the previous one must already be dismissed,
     * which dialogText does, for the tag lookup to find this one.
     */
    private void askForReset(Activity screen, String email) {
        screen.findViewById(R.id.signInWithEmailActivityButtonForgotPasswordButton).performClick();
        runner.run(50);
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("ForgotPasswordDialog");
        ((EditText) dialog.getDialog().findViewById(R.id.dialogEditWithHeadlineLayoutTextField)).setText(email);
        dialog.getDialog().findViewById(R.id.dialogEditWithHeadlineLayoutRightButton).performClick();
    }

    /** Waits for the dialog with the tag, returns what it shows and closes it. */
    private String dialogText(Activity screen, String tag) {
        assertTrue(runner.runUntil(() -> screen.getFragmentManager().findFragmentByTag(tag) != null));
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(dialog.getDialog());
        String text = AppRunner.texts(dialog.getDialog().getWindow().getDecorView());
        // Dismissing and then running the main thread again leaves the screen free for the next
        // sign-in or reset.
        dialog.dismiss();
        runner.run(50);
        return text;
    }
}
