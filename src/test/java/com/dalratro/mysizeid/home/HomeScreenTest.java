/*
 * Drives the home activity under Robolectric after a real sign-in through the splash screen. The
 * tests cover the drawer's version text, the exit dialog on back, the restart at the splash after
 * a font-scale change, an open drawer surviving recreation, and the analytics user properties set
 * from the user's measurements. Every test first calls launchSignedIn, which signs in a user built
 * from MEASURED, runs the splash until it starts home and hands back that intent, so each home
 * here begins from the state the splash left. The shared AppRunner drives background work and is
 * stopped after each test.
 */
package com.dalratro.mysizeid.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dalratro.mysizeid.AppRunner;
import com.dalratro.mysizeid.AppTestCase;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.view.activities.HomeActivity;
import com.dalratro.mysizeid.view.activities.SplashActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** The home screen's small jobs (issue 14): drawer versions, exit, font-scale restart, analytics values. */
public class HomeScreenTest extends AppTestCase {

    /**
     * Profile the server returns for the signed-in user: metric, with six measurements. The
     * analytics test expects each value back as a one-decimal string, so 180 here must come out as
     * "180.0".
     */
    static final String MEASURED = "{\"name\":\"Noa\",\"age\":30,\"gender\":\"male\",\"measurement_system\":\"metric\",\"measurements\":["
            + "{\"measurement_type_name\":\"height\",\"value\":180},{\"measurement_type_name\":\"weight\",\"value\":75},"
            + "{\"measurement_type_name\":\"chestd\",\"value\":24},{\"measurement_type_name\":\"chestb\",\"value\":33},"
            + "{\"measurement_type_name\":\"arm\",\"value\":61},{\"measurement_type_name\":\"hip\",\"value\":36}]}";

    /**
     * JUnit builds a new test instance for every test method, so each test gets its own runner;
     * stop() releases it afterwards.
     */
    private final AppRunner runner = new AppRunner();

    @After
    public void stop() {
        runner.stop();
    }

    @Test
    public void drawerShowsAppAndAlgorithmVersions() throws Exception {
        // Each call signs in a new user, so the splash loads that user's data before it starts
        // home.
        Intent toHome = launchSignedIn(runner, "home-version");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        // This first home reads the algorithm version the splash already fetched, so the text is
        // there right after setup.
        assertEquals("2.22.2.1.4", version(home));

        // Not known yet (the splash's request failed): the drawer asks the calculation server.
        UserManager.getInstance().setAlgVersion(null);
        // The second home is built from the same intent but must fetch the version itself, and the
        // reply arrives later. runUntil polls the label, because a plain assertEquals right after
        // setup would read it before the answer lands.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        assertTrue(runner.runUntil(() -> "2.22.2.1.4".equals(version(again))));
    }

    @Test
    public void backAsksToExitAndClosesOnYes() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launchSignedIn(runner, "home-exit")).setup().get();
        home.onBackPressed();
        // The exit dialog is shown through a fragment transaction, so the runner has to run
        // briefly before the tag lookup can find it.
        runner.run(100);
        DialogFragment exit = (DialogFragment) home.getFragmentManager().findFragmentByTag("ExitDialog");
        // Non-empty text shows the dialog's layout was inflated and filled, not just attached.
        assertTrue(AppRunner.texts(exit.getView()).length() > 0);
        // The right button confirms the exit, and isFinishing proves home closed on it.
        exit.getView().findViewById(R.id.dialogLayoutRightButton).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void fontScaleChangeRestartsAtSplash() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, launchSignedIn(runner, "home-font")).setup();
        // Home must be paused and stopped before the font scale changes, so that restart() goes
        // through the same path as returning to the app after the setting changed.
        home.pause().stop();
        RuntimeEnvironment.setFontScale(1.3f);
        home.restart().start().resume();
        // Home notices the new font scale on restart and starts the splash. The intent is read
        // from home's shadow, not from a live splash.
        assertEquals(SplashActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recreatedHomeKeepsItsOpenDrawer() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, launchSignedIn(runner, "home-recreate")).setup();
        // The top bar's left button opens the drawer. recreate() then destroys home and builds a
        // new instance from its saved state, which home.get() now returns.
        home.get().findViewById(R.id.homeActivityTopBar).findViewById(R.id.mySizeIDTopBarLeftButton).performClick();
        home.recreate();
        assertTrue(((DrawerLayout) home.get().findViewById(R.id.homeActivityMenuDrawerLayout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void userPropertiesCarryTheMeasuredValues() throws Exception {
        // The properties map is read from the analytics instance and cleared first, so values left
        // by an earlier test cannot satisfy the checks below.
        Map<String, String> properties = FirebaseAnalytics.getInstance(null).userProperties;
        properties.clear();
        Robolectric.buildActivity(HomeActivity.class, launchSignedIn(runner, "home-analytics")).setup();
        // Each measurement type lands under its own property key. For example, the profile's
        // chestd value 24 is expected under cd_measurement as "24.0", and chestb's 33 under
        // cb_measurement.
        assertEquals("180.0", properties.get("height"));
        assertEquals("75.0", properties.get("weight"));
        assertEquals("24.0", properties.get("cd_measurement"));
        assertEquals("33.0", properties.get("cb_measurement"));
        assertEquals("61.0", properties.get("fa_measurement"));
        assertEquals("36.0", properties.get("hb_measurement"));
    }

    /** Signs in a measured user, launches the app and returns the intent the splash opens home with. */
    static Intent launchSignedIn(AppRunner runner, String name) throws Exception {
        // The nanoTime suffix makes the sign-in key unique, so repeated or parallel calls never
        // reuse a user on the server.
        AppRunner.signIn(name + "-" + System.nanoTime(), MEASURED);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts home only after its background requests finish, so this waits. peek
        // leaves the intent in place, and the getNextStartedActivity call on the next line takes
        // it.
        assertTrue(runner.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null));
        return shadowOf(splash).getNextStartedActivity();
    }

    private static String version(HomeActivity home) {
        // Reads the version label in the drawer's menu layout.
        return ((TextView) home.findViewById(R.id.menuLayoutVersionText)).getText().toString();
    }
}
