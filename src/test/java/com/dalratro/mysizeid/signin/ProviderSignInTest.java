/*
 * Signs in with Google, Facebook and Apple from the sign-in screen by handing each provider's
 * activity result back to the app through Robolectric shadows. Checks then look at the user
 * manager and at users/me on the back end. Each test first calls FirebaseAuth.reset(). Tokens and
 * e-mails carry nanoTime so every run creates new accounts. Helpers build the results the provider
 * screens would return: a Google account with an ID token, and a Facebook access token for a test
 * user made through the Graph endpoint.
 */
package com.dalratro.mysizeid.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalratro.mysizeid.AppRunner;
import com.dalratro.mysizeid.AppTestCase;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.RequestManager;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.view.activities.HomeActivity;
import com.dalratro.mysizeid.view.activities.SignInActivity;
import com.dalratro.mysizeid.view.fragments.RetailersFragment;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Issue 7, job 6: sign in with Google, Facebook (issue 18: through the Graph stand-in) and Apple from the sign-in screen. */
public class ProviderSignInTest extends AppTestCase {

    private final AppRunner runner = new AppRunner();

    @Test
    public void googleCreatesTheUserOnFirstUseAndOpensAMeasuredUserOnTheRetailersTab() throws Exception {
        FirebaseAuth.reset();
        String subject = "g" + System.nanoTime();
        // An ID token whose sub, email and name claims are unique to this run.
        String idToken = Support.jwt("{\"sub\":\"" + subject + "\",\"email\":\"" + subject + "@gmail.example\",\"name\":\"Gil\"}");

        Activity signIn = Support.openSignIn(runner);
        Intent home = signInWithGoogle(signIn, idToken);
        assertFalse(home.getBooleanExtra("openRetailers", false));
        assertEquals("Gil", UserManager.getInstance().getCurrentUser().getFullName());
        // The stored provider token is the Google ID token itself.
        assertEquals(idToken, UserManager.getInstance().getProviderToken(signIn));

        // The user has measured since; signing in again loads the user and opens the retailers tab.
        AppRunner.call("POST", "users/me", UserManager.getInstance().getMainUserToken(signIn),
                "{\"measurements\":[{\"measurement_type_name\":\"height\",\"value\":170},{\"measurement_type_name\":\"age\",\"value\":30}]}");
        home = signInWithGoogle(Robolectric.buildActivity(SignInActivity.class).setup().get(), idToken);
        assertTrue(home.getBooleanExtra("openRetailers", false));
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Lets home's fragment transactions run before the container is checked.
        runner.run(200);
        assertTrue(homeActivity.getSupportFragmentManager().findFragmentById(R.id.homeActivityRetailersFragmentContainer) instanceof RetailersFragment);
        assertEquals(View.VISIBLE, homeActivity.findViewById(R.id.homeActivityRetailersFragmentContainer).getVisibility());
    }

    @Test
    public void googleSignInForACallerWithNoSuccessCallbackIsNoFailure() throws Exception {
        FirebaseAuth.reset();
        String subject = "g" + System.nanoTime();
        Activity signIn = Support.openSignIn(runner);
        String[] failure = {null};
        RequestManager.getInstance().connectToGoogle((AppCompatActivity) signIn, googleResult(Support.jwt("{\"sub\":\"" + subject
                + "\",\"email\":\"" + subject + "@gmail.example\",\"name\":\"Gus\"}")), null, error -> failure[0] = error, null);
        assertTrue(runner.runUntil(() -> FirebaseAuth.getInstance().getCurrentUser() != null));
        runner.run(200);
        assertNull(failure[0]);
    }

    @Test
    public void facebookCancelledOffersARetryThenCreatesTheUserAndKnowsItWhenItReturns() throws Exception {
        FirebaseAuth.reset();
        Activity signIn = Support.openSignIn(runner);
        signIn.findViewById(R.id.signInActivityFacebookButton).performClick();
        // The user backs out of Facebook's login screen.
        shadowOf(signIn).receiveResult(facebookLogin(signIn), Activity.RESULT_CANCELED, null);
        runner.run(50);
        DialogFragment cancel = (DialogFragment) signIn.getFragmentManager().findFragmentByTag("cancelDialog");
        // Each button shows its own label: the right one retries.
        assertEquals(signIn.getString(R.string.mysizeid_dialog_cancel_right_button_text),
                ((TextView) cancel.getDialog().findViewById(R.id.dialogLayoutRightButton)).getText().toString());
        // The retry starts the Facebook screen again, which answerFacebook reads as the next
        // started activity.
        cancel.getDialog().findViewById(R.id.dialogLayoutRightButton).performClick();

        // The retry starts Facebook's login again; this time Facebook's screen answers with a token.
        String email = "fay" + System.nanoTime() + "@facebook.example";
        // The name is URL-encoded in the query, so the server stores it as "Fay Book".
        JSONObject fay = facebookUser("name=Fay%20Book&email=" + email);
        answerFacebook(signIn, fay);
        assertEquals(HomeActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        assertEquals(fay.getString("access_token"), UserManager.getInstance().getProviderToken(signIn));
        // POST users created the user on the server with its Facebook name: the stored token loads it.
        JSONObject created = new JSONObject(AppRunner.call("GET", "users/me", UserManager.getInstance().getMainUserToken(signIn), null));
        assertEquals(UserManager.getInstance().getCurrentUser().getId().longValue(), created.getLong("id"));
        assertEquals("Fay Book", created.getString("full_name"));

        // The same Facebook user comes back with a fresh token: the same account, with its e-mail from Graph.
        Activity again = Robolectric.buildActivity(SignInActivity.class).setup().get();
        again.findViewById(R.id.signInActivityFacebookButton).performClick();
        // Asking with uid gives a new access token for the existing test user.
        answerFacebook(again, facebookUser("uid=" + fay.getString("id")));
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(created.getLong("id"), UserManager.getInstance().getCurrentUser().getId().longValue());
        assertEquals(email, UserManager.getInstance().getEmail(again));

        // A returning Facebook user without an e-mail: Graph's answer lacks the field, and the app does not crash.
        JSONObject noEmail = facebookUser("name=No%20Mail");
        Activity first = Robolectric.buildActivity(SignInActivity.class).setup().get();
        first.findViewById(R.id.signInActivityFacebookButton).performClick();
        answerFacebook(first, noEmail);
        Activity back = Robolectric.buildActivity(SignInActivity.class).setup().get();
        back.findViewById(R.id.signInActivityFacebookButton).performClick();
        Intent facebook = facebookLogin(back);
        // The result is delivered without waiting for a next screen; letting the runner go for a
        // second is enough for a crash to surface.
        shadowOf(back).receiveResult(facebook, Activity.RESULT_OK, facebookResult(facebook, facebookUser("uid=" + noEmail.getString("id"))));
        runner.run(1000);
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
        // Consumes the started intent, so a later call sees the next one.
        Intent facebook = shadowOf(signIn).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        return facebook;
    }

    /** A user of the stand-in for Facebook's Graph server with an access token, as Facebook's login hands one over. */
    private static JSONObject facebookUser(String fields) throws Exception {
        // POSTing to the app's test-users endpoint returns JSON holding the user's id and
        // access_token. The query fields choose the name, the e-mail or an existing uid.
        HttpURLConnection graph = (HttpURLConnection) new URL("https://graph.facebook.com/v16.0/"
                + FacebookSdk.getApplicationId() + "/accounts/test-users?" + fields).openConnection();
        graph.setRequestMethod("POST");
        return new JSONObject(new String(graph.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Facebook's login screen answering with the user's token; the screen the app opens then waits. */
    private void answerFacebook(Activity signIn, JSONObject user) throws Exception {
        Intent facebook = facebookLogin(signIn);
        shadowOf(signIn).receiveResult(facebook, Activity.RESULT_OK, facebookResult(facebook, user));
        // Waits until the app has started its next activity, which the caller then checks.
        assertTrue(runner.runUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null));
    }

    private static Intent facebookResult(Intent facebook, JSONObject user) throws Exception {
        // The login request the Facebook activity was started with, which supplies the application
        // id and permissions for the token.
        LoginClient.Request request = facebook.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        // Builds a token for the Graph user with the requested permissions; the remaining
        // arguments are null.
        AccessToken token = new AccessToken(user.getString("access_token"), request.getApplicationId(), user.getString("id"),
                request.getPermissions(), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        Bundle result = new Bundle();
        // Packed under the result key the login fragment reads back from the activity result.
        result.putParcelable(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
        return new Intent().putExtras(result);
    }

    /** Taps Google, answers as Google's sign-in activity does, and returns the screen the app opens. */
    private Intent signInWithGoogle(Activity signIn, String idToken) throws Exception {
        signIn.findViewById(R.id.signInActivityGoogleButton).performClick();
        // Google's sign-in hub must be the started activity before the test answers for it.
        Intent google = shadowOf(signIn).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", google.getComponent().getClassName());
        shadowOf(signIn).receiveResult(google, Activity.RESULT_OK, googleResult(idToken));
        assertTrue(runner.runUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null));
        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Google's sign-in activity's answer: the account as Google's own storage restores it (GoogleSignInAccount's JSON form). */
    private static Intent googleResult(String idToken) throws Exception {
        // The account id comes from the token's hash, so the same token always gives the same
        // account. Expiry is one hour ahead, in seconds, and no scopes are granted.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"" + idToken.hashCode() + "\",\"tokenId\":\"" + idToken
                + "\",\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600) + "\",\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[]}");
        // The account goes under the extra the app reads as Google's sign-in result.
        return new Intent().putExtra("googleSignInAccount", account);
    }
}
