package com.dalratro.mysizeid.retailers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalratro.mysizeid.AppRunner;
import com.dalratro.mysizeid.MySizeIDSharedPreferences;
import com.dalratro.mysizeid.view.activities.HomeActivity;
import com.dalratro.mysizeid.view.activities.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Test set-up shared by the retailer tests: a measured user on the replacement back end whose
 * session the app keeps (as after a sign-in), opened from the launcher into the home screen.
 */
public final class Shopper {

    /** Creates the user on the server and stores its session token; returns the token. */
    public static String signIn() throws Exception {
        String token = "shopper-" + UUID.randomUUID();
        String body = "{\"name\":\"Dana\",\"age\":30,\"gender\":1,\"measurement_system\":0,\"measurements\":["
                + "{\"measurement_type_name\":\"height\",\"value\":170},{\"measurement_type_name\":\"weight\",\"value\":60},"
                + "{\"measurement_type_name\":\"chestb\",\"value\":31},{\"measurement_type_name\":\"chestd\",\"value\":24},"
                + "{\"measurement_type_name\":\"hip\",\"value\":36},{\"measurement_type_name\":\"arm\",\"value\":25},"
                + "{\"measurement_type_name\":\"foot\",\"value\":25}]}";
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("mysizeid.server") + "/api/v1/users").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-Auth-Token", token);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() / 100 != 2) {
            throw new IllegalStateException("user not created: " + c.getResponseCode());
        }
        MySizeIDSharedPreferences.setFirstLaunched(RuntimeEnvironment.getApplication(), false);
        MySizeIDSharedPreferences.setFirebaseUserToken(RuntimeEnvironment.getApplication(), token);
        return token;
    }

    /** Signs in, launches the app and returns the home screen it opens. */
    public static HomeActivity home(AppRunner runner) throws Exception {
        signIn();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        if (!runner.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null)) {
            throw new IllegalStateException("splash opened nothing");
        }
        return (HomeActivity) runner.openStartedActivity(splash);
    }
}
