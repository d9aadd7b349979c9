/*
 * Walks the body-measurement flow end to end. A signed-in user goes from home through the
 * tutorials and the measurement screen with its tutorial video. The test then feeds made-up
 * accelerometer and gyroscope events to the listeners registered with the shadow sensor manager
 * until the SDK's rest detection passes its gates and the result reaches the server. phone() makes
 * sure both sensors exist. openTutorials signs in and ends the SDK's sample-rate sampling with
 * still readings plus skipped time. openMeasurement adds the volume and the screen, and
 * measureWith, hold and reading pace sensor windows against the real clock. Other tests check
 * RestManager directly, the volume screen, the sample sound's release, the video's play icon, and
 * the foot flow and chest brief.
 */
package com.dalratro.mysizeid.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dalratro.basesdk.managers.RestManager;
import com.dalratro.basesdk.managers.SensorSampleTracker;
import com.dalratro.basesdk.models.DataModel;
import com.dalratro.mysizeid.AppRunner;
import com.dalratro.mysizeid.AppTestCase;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.models.MeasurementType;
import com.dalratro.mysizeid.view.activities.HomeActivity;
import com.dalratro.mysizeid.view.activities.MeasurementActivity;
import com.dalratro.mysizeid.view.activities.VideoActivity;
import com.dalratro.mysizeid.view.activities.VolumeConfigActivity;
import com.dalratro.mysizeid.view.dialogs.MeasurementResponseDialog;
import com.dalratro.mysizeid.view.dialogs.MeasurementSuccessDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Measuring the body with the phone (issue 9): home → tutorials → measurement screen → sensors → server. */
public class MeasureTest extends AppTestCase {

    /**
     * Sensor values are in m/s². Each motion below is {first accelerometer sample, second
     * accelerometer sample, gyroscope sample}; reading alternates the first two and sends the
     * third to the gyroscope.
     */
    private static final float G = SensorManager.GRAVITY_EARTH;
    /**
     * Lying flat: gravity only along z, about 9.81 m/s².
     */
    private static final float[] FLAT = {0, 0, G};
    private static final float[] NO_TURN = {0, 0, 0};
    /**
     * Both accelerometer samples flat and no rotation.
     */
    private static final float[][] STILL = {FLAT, FLAT, NO_TURN};
    /** A sideways push: two accelerometer samples of different size, well off 1 g. */
    private static final float[][] PUSH = {{6, 0, G}, {-9, 0, G}, NO_TURN};
    /** A turn on the spot: the gyroscope moves, the accelerometer stays at 1 g. */
    private static final float[][] TURN = {FLAT, FLAT, {2, 0, 0}};

    private final AppRunner runner = new AppRunner();
    /**
     * Shadow of the application's sensor manager; it adds sensors, lists registered listeners and
     * delivers events.
     */
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private Sensor gyroscope;
    /**
     * Sign-in key of the current user, used to read stored values back from the server.
     */
    private String token;
    /**
     * Kept so a test can pause, stop and restart the measurement screen around the volume screen.
     */
    private ActivityController<MeasurementActivity> screen;

    @Before
    public void phone() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(manager);
        // A sensor is added only when none of that type exists, so an existing default is never
        // replaced or duplicated.
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE}) {
            if (manager.getDefaultSensor(type) == null) {
                sensors.addSensor(ShadowSensor.newInstance(type));
            }
        }
        accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gyroscope = manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // The phone's media engine plays the app's sounds and videos.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void stop() {
        runner.stop();
    }

    @Test
    public void measuresChestWidthFromHome() throws Exception {
        // A volume of 15 lets Measure start at once, without the volume screen.
        MeasurementActivity measurement = openMeasurement(MeasurementType.CHEST_WIDTH, 15);

        // The Measure button switches the screen to its measuring spinner before any sensor data
        // arrives.
        measurement.findViewById(R.id.measureFragmentMeasureButton).performClick();
        assertEquals("Measuring…", AppRunner.texts(measurement.findViewById(R.id.measureFragmentMeasureSpinner)).trim());
        measureWith(measurement, PUSH);
        assertTrue(AppRunner.texts(measurement.getWindow().getDecorView()).contains("Calculating…"));

        // The success and error dialogs share the "noInternetConnectionDialog" tag, so the test
        // waits for the tag and then tells them apart by class.
        assertTrue(runner.runUntil(() -> measurement.getFragmentManager().findFragmentByTag("noInternetConnectionDialog") != null));
        DialogFragment success = (DialogFragment) measurement.getFragmentManager().findFragmentByTag("noInternetConnectionDialog");
        assertTrue(success instanceof MeasurementSuccessDialog);
        assertTrue(AppRunner.texts(success.getView()).contains("Measurement saved!"));
        // Entry 1 of the completed-measurements array turns true once this measurement is saved.
        assertTrue(UserManager.getInstance().getCompletedMeasurements()[1]);

        // The chest width measured here is stored on the server under "chestb".
        double value = AppRunner.serverValue(token, "chestb");
        assertTrue("chest width on the server: " + value, value > 0);
        // Uploading the raw recording runs in the background, so the test polls until the
        // datastore counts exactly one type-1 recording under this user's name.
        assertTrue(runner.runUntil(() -> recordings("type=1&user_name=" + UserManager.getInstance().getUserName()) == 1));

        success.getView().findViewById(R.id.dialogWithImageLayoutRightButton).performClick();
        runner.run(100);
        // The success dialog's right button closes the measurement screen.
        assertTrue(measurement.isFinishing());
    }

    @Test
    public void showsTheServersErrorText() throws Exception {
        MeasurementActivity measurement = openMeasurement(MeasurementType.CHEST_WIDTH, 15);

        measurement.findViewById(R.id.measureFragmentMeasureButton).performClick();
        // A turn on the spot makes the server reject the measurement with an error text.
        measureWith(measurement, TURN);

        assertTrue(runner.runUntil(() -> measurement.getFragmentManager().findFragmentByTag("noInternetConnectionDialog") != null));
        DialogFragment error = (DialogFragment) measurement.getFragmentManager().findFragmentByTag("noInternetConnectionDialog");
        assertTrue(error instanceof MeasurementResponseDialog);
        assertTrue(AppRunner.texts(error.getView()).contains("Please redo the measurement."));
        // Nothing is stored: the server value stays exactly 0, with a tolerance of 0.
        assertEquals(0, AppRunner.serverValue(token, "chestb"), 0);
        assertFalse(UserManager.getInstance().getCompletedMeasurements()[1]);

        // Dismissing the error puts the Measure button back, so the user can measure again.
        error.getView().findViewById(R.id.dialogLayoutRightButton).performClick();
        runner.run(100);
        assertEquals(View.VISIBLE, measurement.findViewById(R.id.measureFragmentMeasureButton).getVisibility());
    }

    @Test
    public void restDetectionTellsStillFromMoving() {
        // RestManager is a singleton shared with the app, so this test sets it up itself and
        // undoes its changes at the end.
        RestManager rest = RestManager.getInstance();
        List<Double> states = new ArrayList<>();
        rest.setAccAndRotArrSizesWithAccSamplesRate(10, 10);
        rest.setFinishedInit(true);
        rest.resetParameters();
        // Each rest-state change is recorded in order; every window below yields exactly one
        // state, six in all.
        rest.setRestChangeAction(states::add);

        reading(rest, FLAT, FLAT, NO_TURN);              // still
        reading(rest, FLAT, new float[]{6, 0, G}, NO_TURN); // a jolt: |a| spreads by 1.7 m/s²
        reading(rest, new float[]{0, 0, 1.25f * G}, new float[]{0, 0, 1.25f * G}, NO_TURN); // a steady push
        reading(rest, FLAT, FLAT, new float[]{0, 1.5f, 0});  // a turn
        // From here on, the same kinds of windows report the stop states instead of the start
        // states: still gives CAN_STOP, a turn gives CANT_STOP.
        rest.setMeasureStarted();
        reading(rest, FLAT, FLAT, NO_TURN);
        reading(rest, FLAT, FLAT, new float[]{0, 0, 1.5f});

        double canStart = RestManager.CAN_START, cantStart = RestManager.CANT_START;
        double canStop = RestManager.CAN_STOP, cantStop = RestManager.CANT_STOP;
        assertEquals(List.of(canStart, cantStart, cantStart, cantStart, canStop, cantStop), states);
        // The action is cleared and the state reset, so later tests using the singleton start
        // clean.
        rest.setRestChangeAction(null);
        rest.resetParameters();
    }

    @Test
    public void startsTheMeasurementOnceTheVolumeIsSet() throws Exception {
        // A volume of 3 is too low, so Measure opens the volume screen first.
        MeasurementActivity measurement = openMeasurement(MeasurementType.CHEST_WIDTH, 3);

        measurement.findViewById(R.id.measureFragmentMeasureButton).performClick();
        Intent volumeIntent = shadowOf(measurement).getNextStartedActivityForResult().intent;
        assertEquals(VolumeConfigActivity.class.getName(), volumeIntent.getComponent().getClassName());
        // The measurement screen is paused and stopped while the volume screen is in front, as the
        // platform would do.
        screen.pause().stop();

        Activity volume = Robolectric.buildActivity(VolumeConfigActivity.class, volumeIntent).setup().get();
        ((SeekBar) volume.findViewById(R.id.volume_seek_bar)).setProgress(12);
        volume.findViewById(R.id.ok_Sound_Btn).performClick();
        assertTrue(volume.isFinishing());
        // OK sets the music stream to the seek bar's 12 and finishes the volume screen.
        assertEquals(12, ((AudioManager) volume.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        // Handing back the volume screen's result and resuming makes the measurement start without
        // a second press: the button is hidden and the spinner shows.
        shadowOf(measurement).receiveResult(volumeIntent, shadowOf(volume).getResultCode(), shadowOf(volume).getResultIntent());
        screen.restart().resume();
        runner.run(50);
        assertEquals(View.INVISIBLE, measurement.findViewById(R.id.measureFragmentMeasureButton).getVisibility());
        assertEquals("Measuring…", AppRunner.texts(measurement.findViewById(R.id.measureFragmentMeasureSpinner)).trim());
    }

    @Test
    public void volumeKeysStopAtTheStreamsEnds() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Starting from volume 0 tests the lower end.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        Activity volume = Robolectric.buildActivity(VolumeConfigActivity.class).setup().get();
        SeekBar bar = volume.findViewById(R.id.volume_seek_bar);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        for (int key : new int[]{KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP}) {
            volume.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        // Volume down at 0 stays at 0, and the following volume up raises it to 1.
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        bar.setProgress(max);
        for (int key : new int[]{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
            volume.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        // At the maximum, volume up changes nothing and volume down lowers it to max - 1. The seek
        // bar follows the stream volume.
        assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(max - 1, bar.getProgress());
    }

    @Test
    public void theSampleSoundIsReleasedOnceItEnds() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // At a volume of 3 the volume screen does not play its sample sound on opening; only
        // moving the bar to 12 does.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records the shadow of every MediaPlayer the app creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Activity volume = Robolectric.buildActivity(VolumeConfigActivity.class).setup().get();
        ((SeekBar) volume.findViewById(R.id.volume_seek_bar)).setProgress(12);
        // One second of main-looper time exceeds the 500 ms duration the media info provider gives
        // every clip, so the sample has ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, players.size());
        // Exactly one player was created, and it reached END, meaning it was released after
        // playing.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void aTapResumesTheTutorialAndFadesThePlayIconOut() {
        // The arm tutorial is opened with the male tutorial name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("tutorialName", MeasurementType.ARM.getMaleTutorialName()).putExtra("measurementTypeName", MeasurementType.ARM);
        Activity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        View frame = video.findViewById(R.id.videoFragmentFrame);
        View play = video.findViewById(R.id.videoFragmentPlayFrame);
        frame.performClick(); // pauses
        frame.performClick(); // resumes
        // Resuming starts a fade on the play icon. Taking its transformation at time 0 starts it
        // with the icon still visible, and at 500 ms of animation time the icon must be gone.
        Animation fade = play.getAnimation();
        Transformation frameOfFade = new Transformation();
        fade.getTransformation(0, frameOfFade);
        assertEquals(View.VISIBLE, play.getVisibility());
        fade.getTransformation(500, frameOfFade);
        assertEquals(View.GONE, play.getVisibility());
    }

    @Test
    public void startsTheFootFlowFromTheTutorials() throws Exception {
        // With only height and weight measured, home shows the skip-to-shoes button.
        HomeActivity home = openTutorials("");
        View skipToShoes = home.findViewById(R.id.homeActivitySkipToShoesButtonSection);
        assertEquals(View.VISIBLE, skipToShoes.getVisibility());

        home.findViewById(R.id.homeActivitySkipToShoesButton).performClick();
        // The skip starts the measurement screen for a result, with foot length and the foot-flow
        // flag as extras.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MeasurementActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(MeasurementType.FOOT_LENGTH, intent.getSerializableExtra("measurementTypeName"));
        assertTrue(intent.getBooleanExtra("startedFootFlow", false));

        MeasurementActivity foot = Robolectric.buildActivity(MeasurementActivity.class, intent).setup().get();
        assertTrue(AppRunner.texts(foot.getWindow().getDecorView()).contains("Foot"));
        // The foot screen immediately starts its tutorial video with the male foot tutorial.
        assertEquals("tutorial_ft_male", shadowOf(foot).getNextStartedActivity().getStringExtra("tutorialName"));
    }

    @Test
    public void showsAMansChestDepthBriefFromItsFirstPicture() throws Exception {
        HomeActivity home = openTutorials("");
        // With chest depth not yet measured, the tutorials' play button targets chest depth.
        home.findViewById(R.id.tutorialsFragmentPlayTutorialButton).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MeasurementType.CHEST_DEPTH, intent.getSerializableExtra("measurementTypeName"));

        // Each pair of pictures the brief shows holds its first or third one, both the first pose.
        MeasurementActivity measurement = Robolectric.buildActivity(MeasurementActivity.class, intent).setup().get();
        // Collects the resource each of the brief's two images was created from; on failure, the
        // list is printed in the message.
        List<Integer> shown = new ArrayList<>();
        for (int image : new int[]{R.id.tutorialBriefPlayerViewImage1, R.id.tutorialBriefPlayerViewImage2}) {
            shown.add(shadowOf(((ImageView) measurement.findViewById(image)).getDrawable()).getCreatedFromResId());
        }
        assertTrue(shown.toString(), shown.contains(R.drawable.chest_depth_brief_pic_1_male));
    }

    /**
     * A signed-in man (height, weight and the given measurements, JSON items each after a comma)
     * opens the tutorials from home's measure button, the phone lying still while the SDK measures
     * its sample rates.
     */
    private HomeActivity openTutorials(String measured) throws Exception {
        UserManager.getInstance().cleanDataOnSignOut(RuntimeEnvironment.getApplication()); // a fresh process
        // A unique sign-in key per call, so each run uses a new user on the server.
        token = "measure-" + System.nanoTime();
        String name = "Noam" + System.nanoTime();
        // The measured argument is spliced after the weight item, so it must be empty or start
        // with a comma.
        AppRunner.signIn(token, "{\"name\":\"" + name + "\",\"age\":30,\"gender\":\"male\",\"measurement_system\":\"metric\","
                + "\"measurements\":[{\"measurement_type_name\":\"height\",\"value\":180},"
                + "{\"measurement_type_name\":\"weight\",\"value\":80}" + measured + "]}");
        HomeActivity home = runner.openHome();

        // After sign-in the SDK registers one listener for both sensors to measure their sample
        // rates; the test waits for it.
        assertTrue(runner.runUntil(this::listening));
        // Each round moves sensor time forward by one second and sends a still gyroscope and
        // accelerometer sample. The loop stops as soon as every listener has unregistered, at most
        // five rounds, so sampling ends without real waiting.
        for (int i = 0; i < 5 && !sensors.getListeners().isEmpty(); i++) {
            skipped += 1_000_000_000L;
            send(gyroscope, NO_TURN);
            send(accelerometer, FLAT);
        }
        // No listener may remain, meaning the sampling finished.
        assertTrue(sensors.getListeners().isEmpty());

        // The measure button shows the tutorials fragment. The test waits until its play button
        // exists and has a click listener.
        home.findViewById(R.id.homeActivityMeasureButton).performClick();
        assertTrue(runner.runUntil(() -> home.findViewById(R.id.tutorialsFragmentPlayTutorialButton) != null
                && home.findViewById(R.id.tutorialsFragmentPlayTutorialButton).hasOnClickListeners()));
        return home;
    }

    /**
     * A man whose chest depth is measured opens the measurement screen of the type from the
     * tutorials' play button, with the media volume given, and leaves the tutorial video it shows.
     */
    private MeasurementActivity openMeasurement(MeasurementType type, int volume) throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Set before the screen opens, so the measurement screen reads the given volume.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        // With chest depth already measured, the tutorials move on to the requested type, whose
        // name they must show.
        HomeActivity home = openTutorials(",{\"measurement_type_name\":\"chestd\",\"value\":24}");
        assertTrue(AppRunner.texts(home.findViewById(R.id.homeActivityTutorialsFragmentContainer)).contains(type.getDisplayName(home)));

        home.findViewById(R.id.tutorialsFragmentPlayTutorialButton).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(type, intent.getSerializableExtra("measurementTypeName"));
        screen = Robolectric.buildActivity(MeasurementActivity.class, intent).setup();
        MeasurementActivity measurement = screen.get();

        // The measurement screen opens its tutorial video at once. Its exit button finishes it,
        // leaving the measurement screen in front.
        Intent video = shadowOf(measurement).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(type.getMaleTutorialName(), video.getStringExtra("tutorialName"));
        Activity tutorial = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
        tutorial.findViewById(R.id.videoFragmentExitButton).performClick();
        assertTrue(tutorial.isFinishing());

        // Measuring starts only once a listener covers both sensors again.
        assertTrue(runner.runUntil(this::listening));
        return measurement;
    }

    /** Whether a service of the app listens to both sensors. */
    private boolean listening() {
        for (SensorEventListener listener : sensors.getListeners()) {
            // A single listener must hold both sensors; separate listeners for each do not count.
            if (sensors.hasListener(listener, accelerometer) && sensors.hasListener(listener, gyroscope)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The user's part after pressing Measure, at the pace of the real clock that CyriLiaBase's gates
     * read (the SDK takes in each reading at the next one's run): still until the first beep (1.5 s
     * after Measure, 1 s at rest), the motion, still for 1 s (the second beep), the motion again,
     * still until the screen is calculating; all within the SDK's 10 s.
     */
    private void measureWith(MeasurementActivity measurement, float[][] motion) {
        // Still windows until RestManager's begin-move trigger becomes 1, the signal to start the
        // motion.
        assertTrue(hold(() -> RestManager.getInstance().getBeginMoveTrigger() == 1));
        // Two motion parts. Each sends four motion windows and then two still windows.
        for (int part = 0; part < 2; part++) {
            for (int i = 0; i < 6; i++) {
                reading(i < 4 ? motion : STILL); // the motion, then still until the SDK takes in a still reading
            }
            // After the first part the phone stays still for one second of real time. After the
            // second it stays still until the screen shows "Calculating…".
            long rested = System.currentTimeMillis() + 1_000;
            assertTrue(hold(part == 0 ? () -> System.currentTimeMillis() >= rested
                    : () -> AppRunner.texts(measurement.getWindow().getDecorView()).contains("Calculating…")));
        }
    }

    /** Still readings until the condition holds after one, for 10 s at most; says whether it held. */
    private boolean hold(BooleanSupplier until) {
        // Deadline of 10 s of real time. The do-while sends at least one still window before
        // checking, and the final check reports whether the condition held.
        long end = System.currentTimeMillis() + 10_000;
        do {
            reading(STILL);
        } while (!until.getAsBoolean() && System.currentTimeMillis() < end);
        return until.getAsBoolean();
    }

    /**
     * One window of the rest detection, about 100 ms: as many gyroscope then accelerometer samples
     * as RestManager's buffers hold for the sample rates the SDK measured.
     */
    private void reading(float[][] motion) {
        Context app = RuntimeEnvironment.getApplication();
        // Samples per window are the measured rate times 0.1 s, rounded up, plus one. A measured
        // rate of 50 Hz gives ceil(5.0) + 1 = 6 samples.
        int rot = (int) Math.ceil(SensorSampleTracker.getRotSampleRate(app) * 0.1) + 1;
        int acc = (int) Math.ceil(SensorSampleTracker.getAccSampleRate(app) * 0.1) + 1;
        // Lets the app run for 90 ms first, so consecutive windows are spaced about a window's
        // length apart.
        runner.run(90);
        for (int i = 0; i < rot; i++) {
            send(gyroscope, motion[2]);
        }
        for (int i = 0; i < acc; i++) {
            // Even indexes send the first accelerometer sample and odd ones the second. PUSH
            // therefore alternates 6 and -9 along x.
            send(accelerometer, motion[i % 2]);
        }
    }

    /** Sensor time: the real clock, plus the time skipped while the phone lay still (early sampling). */
    private static long skipped;

    private void send(Sensor sensor, float[] values) {
        // The values are cloned so the event does not share the constant arrays. The timestamp is
        // nanoTime plus the skipped offset, so time jumps forward in whole seconds during early
        // sampling.
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values.clone())
                .setTimestamp(System.nanoTime() + skipped).build();
        // Delivered only to the listeners registered for this sensor.
        sensors.sendSensorEventToListeners(event, sensor);
    }

    /** One window handed to RestManager directly: the gyroscope twice, then the two accelerometer samples (m/s²). */
    private static void reading(RestManager rest, float[] acc1, float[] acc2, float[] turn) {
        for (float[] acc : new float[][]{acc1, acc2}) {
            // Each accelerometer sample follows its own gyroscope sample, both with timestamp 0.
            // Accelerometer values are divided by G into units of g, so FLAT becomes (0, 0, 1) and
            // 1.25 G becomes 1.25.
            rest.addRotationSegmentToDataHolderArray(new DataModel(DataModel.TYPE_ROT, (double) turn[0], (double) turn[1], (double) turn[2], 0L));
            rest.addAccelerometerSegmentToDataHolderArray(new DataModel(DataModel.TYPE_ACCEL, (double) (acc[0] / G), (double) (acc[1] / G), (double) (acc[2] / G), 0L));
        }
    }

    private static int recordings(String filter) {
        try {
            // The server's base URL comes from the "mysizeid.server" system property. The count
            // endpoint answers JSON whose "count" field is returned.
            java.net.URL url = new java.net.URL(System.getProperty("mysizeid.server") + "/datastore/recordings/count?" + filter);
            return new JSONObject(new String(url.openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getInt("count");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
