/*
 * Calibration is driven by sensor events sent through Robolectric's shadow sensor manager. Before
 * each test both sensors are added. feedBatch sends one batch of 30 paired events and advances the
 * time field, so timestamps keep rising within a test. The tests reach CalibrationActivity from
 * the home drawer, from the SDK engine and directly. They check the face check boxes, the stored
 * gains and offsets, the listener call and the CSV shared on volume up.
 */
package com.dalratro.mysizeid.calibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.dalratro.basesdk.activities.CalibrationActivity;
import com.dalratro.basesdk.managers.CalibrationDataHolder;
import com.dalratro.enginesdk.MySizeIDSDKEngine;
import com.dalratro.mysizeid.AppRunner;
import com.dalratro.mysizeid.AppTestCase;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.view.activities.HomeActivity;
import com.dalratro.mysizeid.view.activities.PreCalibrationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Sensor calibration (issue 10): six faces, five still batches each, through the native loopcalib. */
public class CalibrationTest extends AppTestCase {

    /** Accelerometer readings (m/s²) of the six faces: x up, x down, y up, y down, z up, z down. */
    static final float[][] FACES = {{9.9f, 0, 0}, {-9.7f, 0, 0}, {0, 9.8f, 0}, {0, -9.8f, 0}, {0, 0, 10.0f}, {0, 0, -9.6f}};

    /**
     * The constructor adds this runner to AppRunner.RUNNERS, so AppTestCase also stops its
     * services after each test.
     */
    private final AppRunner runner = new AppRunner();
    private final Application app = RuntimeEnvironment.getApplication();
    private Sensor accelerometer;
    private Sensor gyroscope;
    /**
     * Sensor timestamp in nanoseconds, starting at one second and rising 10 ms per event pair, so
     * batches never overlap in time.
     */
    private long time = 1_000_000_000L;

    @Before
    public void addSensors() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        // Once registered, the sensors can be found by the activity, and
        // sendSensorEventToListeners reaches whatever listens to them.
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(gyroscope);
    }

    @After
    public void stop() {
        runner.stop();
    }

    @Test
    public void calibratesTheSixFacesFromTheDrawer() throws Exception {
        // The nanosecond suffix makes each run's user new on the shared back end.
        AppRunner.signIn("calibration-" + System.nanoTime(), "{\"name\":\"Cal\",\"age\":30,\"gender\":\"male\"}");
        HomeActivity home = runner.openHome();

        home.findViewById(R.id.menuBodyLayoutCalibrationOption).performClick();
        Activity pre = runner.openStartedActivity(home);
        assertTrue(pre instanceof PreCalibrationActivity);
        pre.findViewById(R.id.preCalibrationActivityStartCalibrationButton).performClick();
        CalibrationActivity calibration = (CalibrationActivity) runner.openStartedActivity(pre);
        assertTrue(pre.isFinishing());

        // A batch with the phone turning (1 rad/s) counts for no face: four still ones do not finish x up.
        for (int batch = 0; batch < 4; batch++) {
            feedBatch(FACES[0], batch == 2 ? 1f : 0.01f);
        }
        CheckBox xUp = calibration.findViewById(com.dalratro.basesdk.R.id.x_up);
        assertFalse(xUp.isChecked());
        // Three of the four batches above were still; these two bring x up to five.
        feedBatch(FACES[0], 0.01f);
        feedBatch(FACES[0], 0.01f);
        assertTrue(xUp.isChecked());
        View finished = calibration.findViewById(com.dalratro.basesdk.R.id.on_calibration_finished);
        assertNotEquals(View.VISIBLE, finished.getVisibility());

        // Faces 1 to 5 are x down, y up, y down, z up and z down.
        for (int face = 1; face < 6; face++) {
            holdOnFace(FACES[face]);
        }

        assertEquals(View.VISIBLE, finished.getVisibility());
        assertTrue(AppRunner.texts(finished).contains(app.getString(com.dalratro.basesdk.R.string.calibration_done_screen_text)));
        CalibrationDataHolder stored = new CalibrationDataHolder(app);
        stored.loadFromPrefs(app);
        // gain = half the spread of a face and its opposite (g), offset = their sum over twice the gain
        assertEquals(9.8 / SensorManager.GRAVITY_EARTH, stored.getXGain(), 1e-4);
        assertEquals(9.8 / SensorManager.GRAVITY_EARTH, stored.getYGain(), 1e-4);
        assertEquals(9.8 / SensorManager.GRAVITY_EARTH, stored.getZGain(), 1e-4);
        assertEquals(0.2 / 19.6, stored.getXOff(), 1e-4);
        assertEquals(0.0, stored.getYOff(), 1e-4);
        // z: (10.0 - (-9.6)) / 2 = 9.8 again, and 10.0 + (-9.6) = 0.4 gives the offset; y's ±9.8
        // sum to zero.
        assertEquals(0.4 / 19.6, stored.getZOff(), 1e-4);
        // Closing comes after the done screen, so the looper must run until the activity finishes.
        assertTrue(runner.runUntil(calibration::isFinishing));
    }

    @Test
    public void startCalibrationFromTheApplicationReportsToItsListener() {
        List<Context> finished = new ArrayList<>();
        MySizeIDSDKEngine.getInstance().initialize(app, "calib-key", "calib-secret");
        MySizeIDSDKEngine.getInstance().startCalibration(finished::add);

        Intent started = shadowOf(app).peekNextStartedActivity();
        assertNotNull(started);
        // The start comes from the Application, not an activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for that.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // With null, the started intent is taken from the application's shadow, where this start
        // was recorded.
        CalibrationActivity calibration = (CalibrationActivity) runner.openStartedActivity(null);
        for (float[] face : FACES) {
            holdOnFace(face);
        }
        // One call, after the sixth face, with the activity as the Context.
        assertEquals(1, finished.size());
        assertEquals(calibration, finished.get(0));
    }

    @Test
    public void volumeUpSharesTheRecordedBatchesAsCsv() throws Exception {
        CalibrationActivity calibration = Robolectric.buildActivity(CalibrationActivity.class).setup().get();
        // feedBatch adds 10 ms before each send, so the first event gets this time.
        long first = time + 10_000_000L;
        feedBatch(FACES[4], 0.01f);
        feedBatch(FACES[4], 0.01f);

        // The started intent carries the ACTION_SEND in EXTRA_INTENT, as a chooser does.
        calibration.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        Intent send = shadowOf(calibration).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        List<String> records = Files.readAllLines(file.toPath());
        assertEquals(2, records.size());
        // per batch: accelerometer x, y, z, timestamps, gyroscope x, y, z, timestamps (30 each), then the state
        String[] batch = records.get(0).split(",");
        // 8 * 30 = 240 sensor fields, then 21 state fields.
        assertEquals(8 * 30 + 6 + 7 + 4 + 3 + 1, batch.length);
        // Index 60 is the first z value: 10.0 plus the +0.05 jitter of event 0 = 10.05 m/s²,
        // recorded divided by g.
        assertEquals(10.05 / SensorManager.GRAVITY_EARTH, Double.parseDouble(batch[60]), 1e-6);
        // Index 90 starts the accelerometer timestamps and 210 the gyroscope ones, 1 ms later.
        assertEquals(first, Double.parseDouble(batch[90]), 0);
        assertEquals(first + 1_000_000L, Double.parseDouble(batch[210]), 0);
        // The second batch starts 30 * 10 ms = 300 ms after the first.
        assertEquals(first + 300_000_000L, Double.parseDouble(records.get(1).split(",")[90]), 0);
    }

    /** Five still batches on one face. */
    void holdOnFace(float[] face) {
        for (int batch = 0; batch < 5; batch++) {
            feedBatch(face, 0.01f);
        }
    }

    /** 30 accelerometer and 30 gyroscope events (1 ms later) at 100 Hz, with a little jitter. */
    void feedBatch(float[] face, float turn) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int i = 0; i < 30; i++) {
            // Fifteen +0.05 and fifteen -0.05 sum to zero, so each batch's mean stays on the face
            // values.
            float jitter = i % 2 == 0 ? 0.05f : -0.05f;
            time += 10_000_000L;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setTimestamp(time)
                    .setValues(new float[]{face[0] + jitter, face[1] + jitter, face[2] + jitter}).build(), accelerometer);
            // The x sign alternates with i, and turn sets the rate: 0.01 counts as still, while 1
            // rad/s keeps the batch from counting.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope).setTimestamp(time + 1_000_000L)
                    .setValues(new float[]{turn * (i % 2 == 0 ? 1 : -1), turn, -turn}).build(), gyroscope);
        }
    }
}
