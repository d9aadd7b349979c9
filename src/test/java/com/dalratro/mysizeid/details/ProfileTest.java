/*
 * Drives the profile screen opened from the home drawer against a server-backed signed-in user,
 * and checks four flows: displayed details and QR code, editing the name, resetting personal
 * details, and congratulations after the last measurement. Each test makes a fresh user with a
 * unique token, opens home through the shared helper class, and moves between activities with its
 * next and returnResult calls. Activities advance on the per-test runner, which the @After method
 * stops. The home controller is kept in a field, so a test can reach home again after leaving the
 * profile.
 */
package com.dalratro.mysizeid.details;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalratro.mysizeid.AppRunner;
import com.dalratro.mysizeid.AppTestCase;
import com.dalratro.mysizeid.MySizeIDSharedPreferences;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.models.Measurement;
import com.dalratro.mysizeid.model.models.MeasurementType;
import com.dalratro.mysizeid.view.activities.CongratulationsActivity;
import com.dalratro.mysizeid.view.activities.HomeActivity;
import com.dalratro.mysizeid.view.activities.UserDetailsActivity;
import com.dalratro.mysizeid.view.activities.UserProfileActivity;
import com.dalratro.mysizeid.view.custom_views.UserDetailsViewFlipper;
import com.dalratro.mysizeid.view.custom_views.rulers.RulerValuePicker;
import com.dalratro.mysizeid.view.fragments.RetailersFragment;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** Issue 8: the profile (J22), edit name (J23), change personal details (J24) and congratulations (J12). */
public class ProfileTest extends AppTestCase {

    /**
     * A JSON fragment, not a whole object, that tests splice into a user's body after other
     * fields; it holds height, weight and three body measurements but no hips entry, which the
     * congratulations test adds locally.
     */
    private static final String MEASURED = "\"measurements\":[{\"measurement_type_name\":\"height\",\"value\":180},"
            + "{\"measurement_type_name\":\"weight\",\"value\":60},{\"measurement_type_name\":\"chestd\",\"value\":22},"
            + "{\"measurement_type_name\":\"chestb\",\"value\":30},{\"measurement_type_name\":\"arm\",\"value\":25}]";

    /**
     * Each test gets its own runner, because JUnit builds a new instance per test method; stop()
     * ends it after every test.
     */
    private final AppRunner runner = new AppRunner();
    /**
     * Set by openProfile or by a test directly, and read again after the profile closes, to
     * deliver its result and to check home.
     */
    private ActivityController<HomeActivity> home;

    @After
    public void stop() {
        runner.stop();
    }

    @Test
    public void profileShowsTheDetailsInTheUsersUnitsAndTheQrCode() throws Exception {
        // The nanoTime suffix gives every test run its own token, so no two tests share a server
        // user.
        String token = "profile-see-" + System.nanoTime();
        // The imperial unit system makes the screen convert the stored metric values, which the
        // height and weight checks then test.
        UserProfileActivity profile = openProfile(token, "{\"name\":\"Dana\",\"age\":35,\"gender\":\"female\",\"measurement_system\":\"imperial\"," + MEASURED + "}");

        assertEquals("Dana", text(profile, R.id.userProfileActivityUserName));
        assertEquals("35", text(profile, R.id.userProfileActivityAgeValue));
        // The server stores the gender in lower case; the screen shows it capitalised.
        assertEquals("Female", text(profile, R.id.userProfileActivityGenderValue));
        // 180 cm = 71 in = 5'11; 60 kg = 132 lb.
        assertEquals("5'11 ft", text(profile, R.id.userProfileActivityHeightValue));
        // 180 / 2.54 = 70.87 rounds to 71 inches, that is 5 × 12 + 11; 60 × 2.2046 = 132.3 rounds
        // to 132.
        assertEquals("132 lb", text(profile, R.id.userProfileActivityWeightValue));

        // The QR frame's drawable is expected to be a BitmapDrawable; its pixels are read back and
        // decoded instead of being compared with a stored image.
        Bitmap qr = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.userProfileActivityQrCodeFrame)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // The stride equals the width, so the array fills row by row in the ARGB layout that
        // RGBLuminanceSource takes.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // PURE_BARCODE tells ZXing the image is only an upright code, so it reads the modules
        // directly without searching for finder patterns.
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
        // The encoded text is the server's profile_barcode followed by one newline.
        assertEquals(Home.serverUser(token).getString("profile_barcode") + "\n", read);
    }

    @Test
    public void editNameRefusesAnEmptyNameAndSendsANewOne() throws Exception {
        String token = "profile-name-" + System.nanoTime();
        // Home is opened by hand rather than through openProfile, because the test needs the
        // profile's controller to pause and resume it.
        home = Home.open(runner, token, "{\"name\":\"Dana\",\"age\":35," + MEASURED + "}");
        home.get().findViewById(R.id.menuBodyLayoutProfileOption).performClick();
        ActivityController<UserProfileActivity> screen = Home.next(runner, home.get(), UserProfileActivity.class);
        UserProfileActivity profile = screen.get();
        profile.findViewById(R.id.userProfileActivityUserNameEditButton).performClick();
        // Running the loop lets the dialog be added before it is looked up by its tag.
        runner.run(100);
        DialogFragment dialog = (DialogFragment) profile.getFragmentManager().findFragmentByTag("editUserNameDialog");
        TextView field = dialog.getView().findViewById(R.id.dialogEditLayoutTextField);
        View save = dialog.getView().findViewById(R.id.dialogEditLayoutRightButton);
        // The field starts filled with the current name.
        assertEquals("Dana", field.getText().toString());

        // A name of spaces alone counts as empty and leaves Save unclickable.
        field.setText("   ");
        assertFalse(save.isClickable());
        // The user leaves the app and comes back to the dialog: the blank name still cannot be sent.
        screen.pause().resume();
        assertFalse(save.isClickable());
        field.setText("Yael");
        assertTrue(save.isClickable());
        save.performClick();

        // runUntil returns whether the condition held while the runner advanced; the check reads
        // the server's full_name field.
        assertTrue(runner.runUntil(() -> serverName(token).equals("Yael")));
        assertEquals("Yael", text(profile, R.id.userProfileActivityUserName));
        // Back on home, the drawer shows the new name.
        profile.onBackPressed();
        Home.returnResult(home.get(), profile);
        // Pausing and resuming home makes it show the changed name in the drawer header.
        home.pause().resume();
        assertEquals("Yael", text(home.get(), R.id.menuHeaderLayoutUserName));
    }

    @Test
    public void changePersonalDetailsResetsTheUserAndReopensDetails() throws Exception {
        String token = "profile-reset-" + System.nanoTime();
        UserProfileActivity profile = openProfile(token, "{\"name\":\"Dana\",\"age\":35,\"gender\":\"male\"," + MEASURED + "}");

        // "No" only closes the dialog.
        profile.findViewById(R.id.userProfileActivityUserDetailsEditButton).performClick();
        runner.run(100);
        // The reset dialog is found by the tag "ResetUserDialog"; its left button is No and its
        // right button is Yes.
        DialogFragment dialog = (DialogFragment) profile.getFragmentManager().findFragmentByTag("ResetUserDialog");
        assertTrue(AppRunner.texts(dialog.getView()).contains("Reset your details"));
        dialog.getView().findViewById(R.id.dialogNoTitleLayoutLeftButton).performClick();
        runner.run(100);
        // After No the fragment is gone, the profile stays open and the server's chestd is still
        // 22, so nothing changed.
        assertNull(profile.getFragmentManager().findFragmentByTag("ResetUserDialog"));
        assertFalse(profile.isFinishing());
        assertEquals(22, Home.measurement(Home.serverUser(token), "chestd"), 0.01);

        // "Yes" resets the measurements on the server, keeps the previous values and returns 3256.
        profile.findViewById(R.id.userProfileActivityUserDetailsEditButton).performClick();
        runner.run(100);
        dialog = (DialogFragment) profile.getFragmentManager().findFragmentByTag("ResetUserDialog");
        dialog.getView().findViewById(R.id.dialogNoTitleLayoutRightButton).performClick();
        assertTrue(runner.runUntil(profile::isFinishing));
        // Home reacts to this result code by starting the details screen again, as the steps below
        // check.
        assertEquals(3256, shadowOf(profile).getResultCode());
        JSONObject user = Home.serverUser(token);
        // Both body measurements are back to 0 on the server after the reset.
        assertEquals(0, Home.measurement(user, "chestd"), 0.01);
        assertEquals(0, Home.measurement(user, "arm"), 0.01);
        // Age 35 and height 180 are kept in shared preferences as previous values; the details
        // rulers start from them below.
        assertEquals(35, MySizeIDSharedPreferences.getPreviousAge(profile));
        assertEquals(180, MySizeIDSharedPreferences.getPreviousHeight(profile));

        // Home opens the details again, starting from the previous values.
        Home.returnResult(home.get(), profile);
        // The details rulers open on the kept values, 35 and 180, instead of their defaults.
        UserDetailsActivity details = Home.next(runner, home.get(), UserDetailsActivity.class).get();
        UserDetailsViewFlipper flipper = details.findViewById(R.id.userDetailsActivityViewFlipper);
        assertEquals(35, ((RulerValuePicker) flipper.getAgeView().findViewById(R.id.userDetailsAgeViewRuler)).getCurrentValue());
        assertEquals(180, ((RulerValuePicker) flipper.getHeightView().findViewById(R.id.userDetailsHeightViewRuler)).getCurrentValue());
    }

    @Test
    public void congratulationsWhenAllMeasurementsAreDoneLeadToTheRetailers() throws Exception {
        String token = "profile-congrats-" + System.nanoTime();
        home = Home.open(runner, token, "{\"name\":\"Dana\",\"age\":35," + MEASURED + "}");
        // Opening home for a user who still lacks measurements starts no activity, so
        // congratulations is not shown yet.
        assertNull(shadowOf(home.get()).peekNextStartedActivity());
        home.get().findViewById(R.id.homeActivityMeasureButton).performClick();
        // The measure button leaves home; the extra time lets that start before the hips
        // measurement is added.
        runner.run(200);
        // The last body measurement is done, as the measurement screen records it; home shows again.
        UserManager.getInstance().addMeasurement(new Measurement(MeasurementType.HIPS, 1.0));
        // The resume makes home check the measurements again; with hips present it starts
        // congratulations.
        home.pause().resume();

        CongratulationsActivity congrats = Home.next(runner, home.get(), CongratulationsActivity.class).get();
        // At 35 the user is an adult, so the trophy shows and the V image is hidden;
        // UserDetailsTest checks the child case.
        assertEquals(View.VISIBLE, congrats.findViewById(R.id.congratulationsActivityTrophyFrame).getVisibility());
        assertEquals(View.GONE, congrats.findViewById(R.id.congratulationsActivityVImage).getVisibility());
        // the trophy grows from its centre to its own size
        Animation grow = congrats.findViewById(R.id.congratulationsActivityTrophy).getAnimation();
        // The animation is given a 100 × 100 view and parent so relative pivots resolve, started
        // at time 0 and sampled at 1500 ms, by which time it is expected to have ended.
        grow.initialize(100, 100, 100, 100);
        Transformation end = new Transformation();
        grow.getTransformation(0, end);
        grow.getTransformation(1500, end);
        // The centre (50, 50) and the corner (100, 100) map to themselves, so the final matrix is
        // the identity: full size with no offset.
        float[] points = {50, 50, 100, 100};
        end.getMatrix().mapPoints(points);
        assertArrayEquals(new float[]{50, 50, 100, 100}, points, 0.01f);
        congrats.findViewById(R.id.congratulationsActivityGoShoppingButton).performClick();
        Home.returnResult(home.get(), congrats);
        // Home shows the retailers fragment in its container once it gets the congratulations
        // result.
        assertTrue(runner.runUntil(() -> home.get().getSupportFragmentManager()
                .findFragmentById(R.id.homeActivityRetailersFragmentContainer) instanceof RetailersFragment));
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.homeActivityRetailersFragmentContainer).getVisibility());
    }

    /** Opens home for a new signed-in user with these fields, and the profile from the drawer. */
    private UserProfileActivity openProfile(String token, String userJson) throws Exception {
        home = Home.open(runner, token, userJson);
        home.get().findViewById(R.id.menuBodyLayoutProfileOption).performClick();
        return Home.next(runner, home.get(), UserProfileActivity.class).get();
    }

    /**
     * Casts the view to TextView, so a wrong id fails the test with an exception, not a false
     * comparison.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Turns any failure to read the server user into an unchecked exception, so the method can be
     * used in the runUntil condition.
     */
    private static String serverName(String token) {
        try {
            return Home.serverUser(token).optString("full_name");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
