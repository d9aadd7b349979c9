package com.dalratro.mysizeid.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dalratro.mysizeid.AppRunner;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.view.activities.HomeActivity;
import com.dalratro.mysizeid.view.activities.SplashActivity;
import com.dalratro.mysizeid.view.custom_views.rulers.RulerValuePicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test set-up of the details tests: a user signed in on the replacement server, and the home screen the launcher opens. */
final class Home {

    private Home() {}

    /** Signs in a new user with these fields under a fresh token, launches the app and returns home's controller. */
    static ActivityController<HomeActivity> open(AppRunner runner, String token, String userJson) throws Exception {
        AppRunner.signIn(token, userJson);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(runner.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null));
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, intent).setup();
    }

    /** The activity the screen starts next (waited for), checked to be of the type, opened as the system would. */
    static <T extends Activity> ActivityController<T> next(AppRunner runner, Activity from, Class<T> type) {
        runner.runUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands the finished activity's result back to the screen that started it for a result. */
    static void returnResult(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        Intent started = shadowOf(from).getNextStartedActivity();
        shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /**
     * Scrolls the ruler as a finger would until the value is under its indicator, and waits until it
     * has come to rest on it and the screen's Next button is enabled again.
     */
    static void scroll(AppRunner runner, RulerValuePicker ruler, int value) {
        runner.run(100);
        ViewGroup scrollView = (ViewGroup) ruler.getChildAt(0);
        int interval = (int) ruler.getResources().getDimension(R.dimen.ruler_indicator_distance);
        View next = ((Activity) ruler.getContext()).findViewById(R.id.userDetailsActivityNextButton);
        // A third of a tick past the value: the ruler snaps back onto it.
        scrollView.scrollTo(scrollView.getScrollX() + (value - ruler.getCurrentValue()) * interval + interval / 3, 0);
        runner.runUntil(() -> ruler.getCurrentValue() == value && scrollView.getScrollX() % interval == 0 && next.isEnabled());
        assertEquals(value, ruler.getCurrentValue());
    }

    /** The user of the token as the replacement server holds it. */
    static JSONObject serverUser(String token) throws Exception {
        return new JSONObject(AppRunner.call("GET", "users/me", token, null));
    }

    /** The stored value of the user's measurement of this type, or -1. */
    static double measurement(JSONObject user, String type) throws Exception {
        JSONArray all = user.getJSONArray("measurements");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getJSONObject("measurement_type").getString("name").equals(type)) {
                return all.getJSONObject(i).getDouble("value");
            }
        }
        return -1;
    }
}
