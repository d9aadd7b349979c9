package com.dalratro.mysizeid.signin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.dalratro.mysizeid.AppRunner;
import com.dalratro.mysizeid.MySizeIDSharedPreferences;
import com.dalratro.mysizeid.view.activities.SplashActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

/**
 * The starts of the sign-in tests: the sign-in screen as the launcher opens it, and a user on the
 * replacement back end as an earlier session of the app would have left it.
 */
final class Support {

    private Support() {}

    /** Launches the app as a returning user with no stored token and opens the sign-in screen it shows. */
    static Activity openSignIn(AppRunner runner) throws Exception {
        runner.startProviders();
        Application app = RuntimeEnvironment.getApplication();
        MySizeIDSharedPreferences.setFirstLaunched(app, false);
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return runner.openStartedActivity(splash);
    }

    /** An unsigned JWT whose "sub" is the given subject, as the Firebase stand-in issues them. */
    static String token(String subject) {
        return jwt("{\"sub\":\"" + subject + "\"}");
    }

    /** An unsigned JWT carrying the given claims. */
    static String jwt(String claims) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".";
    }

    /** Creates an e-mail account on the Firebase stand-in, as an earlier sign-up did; returns its ID token. */
    static String firebaseAccount(String email, String password) {
        Task<AuthResult> created = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        shadowOf(Looper.getMainLooper()).idle();
        Task<GetTokenResult> token = created.getResult().getUser().getIdToken(false);
        shadowOf(Looper.getMainLooper()).idle();
        FirebaseAuth.getInstance().signOut();
        return token.getResult().getToken();
    }
}
