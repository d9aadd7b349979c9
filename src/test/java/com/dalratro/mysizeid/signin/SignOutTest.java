/*
 * Checks that signing out from the home menu ends the session everywhere and routes later launches
 * to sign-in. A Firebase session and a stored back-end session are set up first. Then the sign-out
 * option and its confirmation are tapped, and the test checks the opened screen, the cleared auth
 * state and the cleared preferences. A fresh SplashActivity is launched last to prove that nothing
 * left behind routes the user home.
 */
package com.dalratro.mysizeid.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dalratro.mysizeid.AppRunner;
import com.dalratro.mysizeid.AppTestCase;
import com.dalratro.mysizeid.MySizeIDSharedPreferences;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.view.activities.SignInActivity;
import com.dalratro.mysizeid.view.activities.SplashActivity;
import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Issue 7, job 7: sign out from the home screen's menu. */
public class SignOutTest extends AppTestCase {

    @Test
    public void signOutClearsTheSessionOpensSignInAndTheNextLaunchRoutesThere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRunner runner = new AppRunner();
        // The providers must be running before AppRunner.signIn and openHome can reach the back
        // end.
        runner.startProviders();
        FirebaseAuth.reset();
        String email = "leaving" + System.nanoTime() + "@example.com";
        String token = Support.firebaseAccount(email, "secret1");
        // firebaseAccount signed out before returning, so this signs in again; the current user is
        // set at once, and only the task completes later on the main thread.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1");
        AppRunner.signIn(token, "{\"name\":\"Lee\",\"measurements\":[{\"measurement_type_name\":\"height\",\"value\":170},"
                + "{\"measurement_type_name\":\"age\",\"value\":30}]}");
        Activity home = runner.openHome();
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        SharedPreferences prefs = app.getSharedPreferences(MySizeIDSharedPreferences.getSharedPreferencesFileName(app), 0);
        // Proves the barcode was stored, so its absence after sign-out is caused by the sign-out.
        assertTrue(prefs.contains("profileBarcode"));

        home.findViewById(R.id.menuBodyLayoutSignOutOption).performClick();
        runner.run(50);
        DialogFragment dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag("signOutDialog");
        // The right button confirms; the dialog's other button would leave the session in place.
        dialog.getDialog().findViewById(R.id.dialogLayoutRightButton).performClick();
        assertTrue(runner.runUntil(() -> shadowOf(home).peekNextStartedActivity() != null));
        assertEquals(SignInActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(UserManager.getInstance().getMainUserToken(app));
        assertFalse(prefs.contains("profileBarcode"));
        // The recent-search list is reset to an empty JSON array, not removed.
        assertEquals("[]", prefs.getString("LastSearchRetail", null)); // no recent retailer searches

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity nextLaunch = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // With no stored token the splash waits 3 s before routing, as SplashRoutingTest also
        // expects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(SignInActivity.class.getName(), shadowOf(nextLaunch).getNextStartedActivity().getComponent().getClassName());
    }
}
