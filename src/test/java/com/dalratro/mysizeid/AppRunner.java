package com.dalratro.mysizeid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.view.activities.HomeActivity;
import com.dalratro.mysizeid.view.activities.SplashActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part as a phone would: lets the main looper run in real time (so that answers
 * of the replacement back end arrive), runs each service the app starts (one instance while it
 * runs), and opens each activity the app starts.
 */
public final class AppRunner {

    /** The runners of the running test, whose services AppTestCase ends after each test. */
    static final List<AppRunner> RUNNERS = new ArrayList<>();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private int startId;

    public AppRunner() {
        RUNNERS.add(this);
    }

    /** Runs the main looper and the started services for the given time. */
    public void run(long millis) {
        long last = System.currentTimeMillis();
        long end = last + millis;
        do {
            sleep(10);
            // The main looper's clock moves as far as real time did, so delays posted on it and
            // times the app reads from the real clock stay in step on a loaded machine too.
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            runStartedServices();
        } while (last < end);
    }

    /** Runs until the condition holds, for ten seconds at most; says whether it held. */
    public boolean runUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            run(20);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    public void runStartedServices() {
        // A service that stopped itself, or that the app stopped, is destroyed, as on a phone.
        Intent stopped;
        while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
            String name = stopped.getComponent() == null ? "" : stopped.getComponent().getClassName();
            services.removeIf(s -> s.get().getClass().getName().equals(name) && s.destroy() != null);
        }
        services.removeIf(s -> shadowOf(s.get()).isStoppedBySelf() && s.destroy() != null);
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue; // another app's service (the libraries ask Play services by action), not the app's
            }
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // As on a phone, a start for a running service goes to that instance's onStartCommand.
                ServiceController<? extends Service> running = services.stream()
                        .filter(s -> s.get().getClass() == type).findFirst().orElse(null);
                if (running != null) {
                    running.withIntent(intent).startCommand(0, ++startId);
                } else {
                    services.add(Robolectric.buildService(type, intent).create().startCommand(0, ++startId));
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Opens the activity the app started last, as the system would, or returns null. */
    @SuppressWarnings("unchecked")
    public Activity openStartedActivity(Activity from) {
        Intent intent = from == null ? shadowOf(app).getNextStartedActivity() : shadowOf(from).getNextStartedActivity();
        if (intent == null && from != null) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Launches the app from its launcher intent for the user signIn left and opens the home screen
     * that the splash starts once it has loaded the user.
     */
    public HomeActivity openHome() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        if (!runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null)) {
            throw new AssertionError("the splash opened no screen");
        }
        return (HomeActivity) openStartedActivity(splash);
    }

    /** Ends the services the app started. */
    public void stop() {
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        services.clear();
    }

    /** Creates the content providers of the manifest, as the phone does when the app's process starts. */
    @SuppressWarnings("unchecked")
    public void startProviders() throws Exception {
        for (android.content.pm.ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider((Class<? extends android.content.ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }

    /**
     * Leaves a user signed in as the sign-in screens do: creates it on the replacement back end with
     * POST users (X-Auth-Token = token, body = its fields) and stores its token and id where
     * SplashActivity and UserManager read them; onboarding counts as seen.
     */
    public static void signIn(String token, String userJson) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long id = new JSONObject(call("POST", "users", token, userJson)).getLong("id");
        UserManager.getInstance().setMainUserToken(app, token);
        UserManager.getInstance().setMainUserID(app, id);
        MySizeIDSharedPreferences.setFirstLaunched(app, false);
    }

    /** Calls the replacement API server (path under /api/v1/) and returns the answer's body. */
    public static String call(String method, String path, String token, String body) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(
                System.getProperty("mysizeid.server") + "/api/v1/" + path).openConnection();
        http.setRequestMethod(method);
        http.setRequestProperty("X-Auth-Token", token);
        if (body != null) {
            http.setDoOutput(true);
            http.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The value the replacement back end holds for the user's measurement of that type (0 when none). */
    public static double serverValue(String token, String type) {
        try {
            JSONArray measurements = new JSONObject(call("GET", "users/me", token, null)).getJSONArray("measurements");
            for (int i = 0; i < measurements.length(); i++) {
                if (type.equals(measurements.getJSONObject(i).getJSONObject("measurement_type").getString("name"))) {
                    return measurements.getJSONObject(i).getDouble("value");
                }
            }
            return 0;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the visible views of a screen, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
