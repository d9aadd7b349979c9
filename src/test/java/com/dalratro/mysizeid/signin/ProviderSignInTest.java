package com.dalratro.mysizeid.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalratro.mysizeid.AppRunner;
import com.dalratro.mysizeid.AppTestCase;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.view.activities.HomeActivity;
import com.dalratro.mysizeid.view.activities.SignInActivity;
import com.dalratro.mysizeid.view.fragments.RetailersFragment;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Issue 7, job 6: sign in with Google, Facebook and Apple from the sign-in screen. */
public class ProviderSignInTest extends AppTestCase {

    private final AppRunner runner = new AppRunner();

    @Test
    public void googleCreatesTheUserOnFirstUseAndOpensAMeasuredUserOnTheRetailersTab() throws Exception {
        FirebaseAuth.reset();
        String subject = "g" + System.nanoTime();
        String idToken = Support.jwt("{\"sub\":\"" + subject + "\",\"email\":\"" + subject + "@gmail.example\",\"name\":\"Gil\"}");

        Activity signIn = Support.openSignIn(runner);
        Intent home = signInWithGoogle(signIn, idToken);
        assertFalse(home.getBooleanExtra("openRetailers", false));
        assertEquals("Gil", UserManager.getInstance().getCurrentUser().getFullName());
        assertEquals(idToken, UserManager.getInstance().getProviderToken(signIn));

        // The user has measured since; signing in again loads the user and opens the retailers tab.
        AppRunner.call("POST", "users/me", UserManager.getInstance().getMainUserToken(signIn),
                "{\"measurements\":[{\"measurement_type_name\":\"height\",\"value\":170},{\"measurement_type_name\":\"age\",\"value\":30}]}");
        home = signInWithGoogle(Robolectric.buildActivity(SignInActivity.class).setup().get(), idToken);
        assertTrue(home.getBooleanExtra("openRetailers", false));
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        runner.run(200);
        assertTrue(homeActivity.getSupportFragmentManager().findFragmentById(R.id.homeActivityRetailersFragmentContainer) instanceof RetailersFragment);
        assertEquals(View.VISIBLE, homeActivity.findViewById(R.id.homeActivityRetailersFragmentContainer).getVisibility());
    }

    @Test
    public void facebookCancelledOffersARetryAndThenCreatesTheUserWithTheFacebookToken() throws Exception {
        FirebaseAuth.reset();
        Activity signIn = Support.openSignIn(runner);
        signIn.findViewById(R.id.signInActivityFacebookButton).performClick();
        // The user backs out of Facebook's login screen.
        shadowOf(signIn).receiveResult(facebookLogin(signIn), Activity.RESULT_CANCELED, null);
        runner.run(50);
        DialogFragment cancel = (DialogFragment) signIn.getFragmentManager().findFragmentByTag("cancelDialog");
        cancel.getDialog().findViewById(R.id.dialogLayoutRightButton).performClick();

        // The retry starts Facebook's login again; this time Facebook's screen answers with a token.
        Intent facebook = facebookLogin(signIn);
        LoginClient.Request request = facebook.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        String facebookToken = "fb" + System.nanoTime();
        AccessToken token = new AccessToken(facebookToken, request.getApplicationId(), "10" + System.nanoTime(), request.getPermissions(),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        Bundle result = new Bundle();
        result.putParcelable(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
        shadowOf(signIn).receiveResult(facebook, Activity.RESULT_OK, new Intent().putExtras(result));
        assertTrue(runner.runUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null));
        assertEquals(HomeActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        assertEquals(facebookToken, UserManager.getInstance().getProviderToken(signIn));
        // POST users created the user on the server: the stored token now loads it.
        assertEquals(UserManager.getInstance().getCurrentUser().getId().longValue(),
                new JSONObject(AppRunner.call("GET", "users/me", UserManager.getInstance().getMainUserToken(signIn), null)).getLong("id"));
    }

    @Test
    public void appleSignsInThroughTheFirebaseProviderFlowAndOpensHome() throws Exception {
        FirebaseAuth.reset();
        Activity signIn = Support.openSignIn(runner);
        signIn.findViewById(R.id.signInActivityAppleButton).performClick();
        assertTrue(runner.runUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null));
        assertEquals(HomeActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        assertEquals("user@apple.com", UserManager.getInstance().getCurrentUser().getEmail());
        assertEquals(UserManager.getInstance().getCurrentUser().getId().longValue(),
                new JSONObject(AppRunner.call("GET", "users/me", UserManager.getInstance().getMainUserToken(signIn), null)).getLong("id"));
    }

    /** The Facebook login screen the app started, for its result. */
    private static Intent facebookLogin(Activity signIn) {
        Intent facebook = shadowOf(signIn).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        return facebook;
    }

    /** Taps Google, answers as Google's sign-in activity does, and returns the screen the app opens. */
    private Intent signInWithGoogle(Activity signIn, String idToken) throws Exception {
        signIn.findViewById(R.id.signInActivityGoogleButton).performClick();
        Intent google = shadowOf(signIn).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", google.getComponent().getClassName());
        // The account as Google's own storage restores it (GoogleSignInAccount's JSON form).
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"" + idToken.hashCode() + "\",\"tokenId\":\"" + idToken
                + "\",\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600) + "\",\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[]}");
        shadowOf(signIn).receiveResult(google, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        assertTrue(runner.runUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null));
        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }
}
