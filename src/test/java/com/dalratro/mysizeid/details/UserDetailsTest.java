/*
 * Tests the user details flow that home starts for incomplete users: a new user goes through
 * gender, age, height and weight pages, and a returning user with no age is led through welcome
 * back to the age page alone. Each test signs in a fresh user, follows the activities home starts
 * with the shared helper's next and returnResult, scrolls the rulers, and reads the stored result
 * from the server. The last test checks the metric/imperial conversion on the rulers, how the last
 * tick is drawn and the Back behaviour.
 */
package com.dalratro.mysizeid.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.dalratro.mysizeid.AppRunner;
import com.dalratro.mysizeid.AppTestCase;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.view.activities.CongratulationsActivity;
import com.dalratro.mysizeid.view.activities.HomeActivity;
import com.dalratro.mysizeid.view.activities.UserDetailsActivity;
import com.dalratro.mysizeid.view.activities.WelcomeBackActivity;
import com.dalratro.mysizeid.view.custom_views.UserDetailsViewFlipper;
import com.dalratro.mysizeid.view.custom_views.rulers.RulerValuePicker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCanvas;

/** Issue 8: entering the user details (J7) and welcome back (J8), from the home screen. */
public class UserDetailsTest extends AppTestCase {

    /**
     * Each test instance has its own runner, stopped after every test.
     */
    private final AppRunner runner = new AppRunner();

    @After
    public void stop() {
        runner.stop();
    }

    @Test
    public void newUserEntersDetailsAndAChildSeesCongratulations() throws Exception {
        String token = "details-new-" + System.nanoTime();
        // A user with a name alone makes home start the details screen.
        HomeActivity home = Home.open(runner, token, "{\"name\":\"Noa\"}").get();
        UserDetailsActivity details = Home.next(runner, home, UserDetailsActivity.class).get();
        UserDetailsViewFlipper flipper = details.findViewById(R.id.userDetailsActivityViewFlipper);
        View next = details.findViewById(R.id.userDetailsActivityNextButton);
        // Lets the pages lay out before any ruler is scrolled.
        runner.run(100);

        flipper.getGenderView().findViewById(R.id.userDetailsGenderViewMaleOption).performClick();
        next.performClick();
        // Each Next moves the flipper one page forward, from gender to age here.
        assertTrue(flipper.isAgeView());
        Home.scroll(runner, flipper.getAgeView().findViewById(R.id.userDetailsAgeViewRuler), 10);
        next.performClick();
        assertTrue(flipper.isHeightView());
        // The back arrow steps back to the age.
        details.findViewById(R.id.userDetailsActivityBackButton).performClick();
        assertTrue(flipper.isAgeView());
        next.performClick();
        // The value reached by scrolling is the value sent: 10 years, 135 cm and 33 kg show up on
        // the server below.
        Home.scroll(runner, flipper.getHeightView().findViewById(R.id.userDetailsHeightViewRuler), 135);
        next.performClick();
        Home.scroll(runner, flipper.getWeightView().findViewById(R.id.userDetailsWeightViewRuler), 33);
        next.performClick();

        // The last Next saves the details and closes the screen.
        assertTrue(runner.runUntil(details::isFinishing));
        JSONObject user = Home.serverUser(token);
        assertEquals(10, user.getInt("age"));
        assertEquals("male", user.getString("gender"));
        // The units were never switched, so the user stays metric.
        assertEquals("metric", user.getString("measurement_system"));
        assertEquals(135, Home.measurement(user, "height"), 0.01);
        assertEquals(33, Home.measurement(user, "weight"), 0.01);
        // The local user manager holds the same age as the server.
        assertEquals(10, (int) UserManager.getInstance().getAge());

        // Under 14: the child variant of congratulations.
        Home.returnResult(home, details);
        // Age 10 is under 14, so home starts congratulations with the V image instead of the
        // trophy that the adult in ProfileTest sees.
        CongratulationsActivity congrats = Home.next(runner, home, CongratulationsActivity.class).get();
        String texts = AppRunner.texts(congrats.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Noa"));
        assertEquals(View.VISIBLE, congrats.findViewById(R.id.congratulationsActivityVImage).getVisibility());
        assertEquals(View.GONE, congrats.findViewById(R.id.congratulationsActivityTrophyFrame).getVisibility());
    }

    @Test
    public void welcomeBackAsksForTheAgeAlone() throws Exception {
        String token = "details-back-" + System.nanoTime();
        // This user has a gender, height, weight and chestd but no age, so home starts welcome
        // back instead of the full details flow.
        HomeActivity home = Home.open(runner, token, "{\"name\":\"Eli\",\"gender\":\"male\",\"measurements\":["
                + "{\"measurement_type_name\":\"height\",\"value\":180},{\"measurement_type_name\":\"weight\",\"value\":80},"
                + "{\"measurement_type_name\":\"chestd\",\"value\":25}]}").get();
        WelcomeBackActivity welcome = Home.next(runner, home, WelcomeBackActivity.class).get();
        welcome.findViewById(R.id.welcomeBackActivityAddAgeButton).performClick();
        Home.returnResult(home, welcome);

        Intent intent = shadowOf(home).peekNextStartedActivity();
        // Home marks the details intent with oldVersionUser, and the flipper then opens on the age
        // page, not the gender page.
        assertTrue(intent.getBooleanExtra("oldVersionUser", false));
        UserDetailsActivity details = Home.next(runner, home, UserDetailsActivity.class).get();
        UserDetailsViewFlipper flipper = details.findViewById(R.id.userDetailsActivityViewFlipper);
        assertTrue(flipper.isAgeView());
        runner.run(100);
        Home.scroll(runner, flipper.getAgeView().findViewById(R.id.userDetailsAgeViewRuler), 42);
        // For this user one Next after the age saves and closes the screen.
        details.findViewById(R.id.userDetailsActivityNextButton).performClick();

        assertTrue(runner.runUntil(details::isFinishing));
        JSONObject user = Home.serverUser(token);
        assertEquals(42, user.getInt("age"));
        // The height the user already had is kept as it was.
        assertEquals(180, Home.measurement(user, "height"), 0.01);
        // An adult: no congratulations follow.
        Home.returnResult(home, details);
        // At 42 no congratulations screen is started, unlike the child case.
        assertNull(shadowOf(home).peekNextStartedActivity());
    }

    /** The rulers' and unit selectors' metric/imperial conversion, and the Back rule of "disableBackButton". */
    @Test
    public void rulersConvertUnitsAndBackFollowsDisableBackButton() throws Exception {
        String token = "details-units-" + System.nanoTime();
        HomeActivity home = Home.open(runner, token, "{\"name\":\"Ori\"}").get();

        // Without the extra, Back closes the screen; with it (as home opens it), Back is swallowed.
        UserDetailsActivity free = Robolectric.buildActivity(UserDetailsActivity.class, new Intent(home, UserDetailsActivity.class)).setup().get();
        free.onBackPressed();
        assertTrue(free.isFinishing());
        UserDetailsActivity details = Home.next(runner, home, UserDetailsActivity.class).get();
        details.onBackPressed();
        assertFalse(details.isFinishing());

        UserDetailsViewFlipper flipper = details.findViewById(R.id.userDetailsActivityViewFlipper);
        View next = details.findViewById(R.id.userDetailsActivityNextButton);
        runner.run(100);
        // Moves forward twice without choosing a gender or an age, then reads both rulers' default
        // values.
        next.performClick();
        next.performClick();
        RulerValuePicker height = flipper.getHeightView().findViewById(R.id.userDetailsHeightViewRuler);
        RulerValuePicker weight = flipper.getWeightView().findViewById(R.id.userDetailsWeightViewRuler);
        View heightToImperial = flipper.getHeightView().findViewById(R.id.unitChooserViewRightButton);
        View heightToMetric = flipper.getHeightView().findViewById(R.id.unitChooserViewLeftButton);
        assertEquals(150, height.getCurrentValue());
        assertEquals(50, weight.getCurrentValue());

        // The ruler's last tick is drawn inside it, not on its right edge, where half of it is cut off.
        runner.run(100);
        // The ruler's first child's first child is the view that draws the ticks; it is drawn into
        // a bitmap-backed canvas so ShadowCanvas records each line.
        View ticks = ((ViewGroup) height.getChildAt(0)).getChildAt(0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(ticks.getWidth(), ticks.getHeight(), Bitmap.Config.ARGB_8888));
        ticks.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        assertTrue(drawn.getLinePaintHistoryCount() > 0);
        for (int i = 0; i < drawn.getLinePaintHistoryCount(); i++) {
            // No line may start within 0.5 px of the view's right edge.
            assertNotEquals(ticks.getWidth(), drawn.getDrawnLine(i).startX, 0.5);
        }

        // 150 cm = 59 in, and the weight follows: 50 kg = 110 lb; then back: 59 in = 150 cm.
        heightToImperial.performClick();
        // Switching the height unit changes the global unit system, so the weight ruler converts
        // too: 150 / 2.54 = 59.06 rounds to 59, 50 × 2.2046 = 110.2 rounds to 110, and 59 × 2.54 =
        // 149.86 rounds back to 150.
        assertFalse(UserManager.getInstance().isMetric());
        assertEquals(59, height.getCurrentValue());
        assertEquals(110, weight.getCurrentValue());
        heightToMetric.performClick();
        assertEquals(150, height.getCurrentValue());
        assertEquals(50, weight.getCurrentValue());

        heightToImperial.performClick();
        // With imperial chosen, the rulers are scrolled in inches and pounds.
        Home.scroll(runner, height, 70);
        next.performClick();
        Home.scroll(runner, weight, 150);
        next.performClick();

        // Stored in metric: 70 in = 177.8 cm, 150 lb = 68.04 kg.
        assertTrue(runner.runUntil(details::isFinishing));
        JSONObject user = Home.serverUser(token);
        // The server keeps the chosen system as imperial while the values are in metric: 70 × 2.54
        // = 177.8 and 150 × 0.4536 = 68.04.
        assertEquals("imperial", user.getString("measurement_system"));
        assertEquals(177.8, Home.measurement(user, "height"), 0.01);
        assertEquals(68.04, Home.measurement(user, "weight"), 0.01);
    }
}
