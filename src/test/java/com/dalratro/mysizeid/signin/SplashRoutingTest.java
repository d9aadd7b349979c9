package com.dalratro.mysizeid.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dalratro.mysizeid.AppRunner;
import com.dalratro.mysizeid.AppTestCase;
import com.dalratro.mysizeid.MySizeIDSharedPreferences;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.MySizeIDNotificationManager;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.view.activities.HomeActivity;
import com.dalratro.mysizeid.view.activities.OnBoardingActivity;
import com.dalratro.mysizeid.view.activities.SignInActivity;
import com.dalratro.mysizeid.view.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/** Issue 7, job 1 (and issue 2's first-launch check): where SplashActivity sends the user. */
public class SplashRoutingTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppRunner runner = new AppRunner();

    @Test
    public void splashRoutesFirstLaunchStoredTokenNoTokenAndTokenMismatch() throws Exception {
        // First launch: onboarding after 2 s; the algorithm version comes from the calculation server.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = launch(launcher);
        assertTrue(runner.runUntil(() -> "1.4".equals(UserManager.getInstance().getBodyAlgSDKVersion())));
        assertEquals(OnBoardingActivity.class.getName(), nextStarted(splash, 2));

        // No stored token: sign-in after 3 s.
        MySizeIDSharedPreferences.setFirstLaunched(app, false);
        assertEquals(SignInActivity.class.getName(), nextStarted(launch(launcher), 3));

        // A stored token of an unknown user: the load fails and sign-in opens at once.
        UserManager.getInstance().setMainUserToken(app, Support.token("unknown-" + System.nanoTime()));
        assertEquals(SignInActivity.class.getName(), nextStarted(launch(launcher), 0));

        // A stored token of a user created 3 days and 5 minutes ago: users/me, then home, with the
        // notification extras handed on; the creation time (with milliseconds) marks the user old.
        String token = Support.token("routing-" + System.nanoTime());
        String createdAt = ZonedDateTime.now(ZoneOffset.UTC).minusDays(3).minusMinutes(5)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:00.999xx"));
        AppRunner.call("POST", "users", token, "{\"name\":\"Router\",\"created_at\":\"" + createdAt + "\"}");
        UserManager.getInstance().setMainUserToken(app, token);
        assertEquals(HomeActivity.class.getName(), nextStarted(launch(new Intent(launcher).putExtra("action", "retailers")), 0));
        assertEquals("Router", UserManager.getInstance().getCurrentUser().getFullName());
        assertTrue(MySizeIDNotificationManager.shouldOpenRetailersFromNotification());
        assertTrue(MySizeIDSharedPreferences.shouldShowNewShoeSizePopup(app));
        MySizeIDNotificationManager.resetNotificationData();

        // A link carrying another user's token: the warning, then the stored user is loaded.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getPackageName() + "://open?t=" + Support.token("someone-else")));
        assertEquals(SplashActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        SplashActivity linked = launch(link.setClass(app, SplashActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment warning = (DialogFragment) linked.getFragmentManager().findFragmentByTag("differentUserTokenDialog");
        assertNotNull(warning);
        assertEquals(null, shadowOf(linked).peekNextStartedActivity());
        warning.getDialog().findViewById(R.id.differentUserTokenDialogOkButton).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(linked, 0));

        // A link whose token is not a well-formed token: the stored user is loaded.
        Intent malformed = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getPackageName() + "://open?t=not-a-token"));
        assertEquals(HomeActivity.class.getName(), nextStarted(launch(malformed.setClass(app, SplashActivity.class)), 0));
    }

    private SplashActivity launch(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** The activity the splash starts after the given delay, once the server's answer arrived. */
    private String nextStarted(SplashActivity splash, int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        assertTrue(runner.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }
}
