/*
 * Drives the SDK engine's public calls end to end in Robolectric, against the test back end that
 * AppRunner signs users into. Sensors are simulated: the setup registers a shadow accelerometer
 * and gyroscope, and pair() feeds them timed events after advancing the main looper clock. Server
 * calls report through the shared result and error references, and await() polls them until one is
 * filled. The per-process sample-rate tracker is reset by reflection before and after each test,
 * so rates measured by one test never leak into the next. Measurement tests first let the early
 * sampler finish, then start a session and feed still readings and pushes.
 */
package com.dalratro.mysizeid.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import com.dalratro.basesdk.BaseSDKHelper;
import com.dalratro.basesdk.managers.SensorSampleTracker;
import com.dalratro.basesdk.models.Prefs;
import com.dalratro.basesdk.network.CalculationServerConnector;
import com.dalratro.basesdk.services.EarlySampleService;
import com.dalratro.cyrilia.models.BodyStateHolder;
import com.dalratro.cyrilia.models.MeasurementSystem2;
import com.dalratro.cyrilia.models.MeasurementValue;
import com.dalratro.cyrilia.models.SDKMeasurementType;
import com.dalratro.enginesdk.MySizeIDSDKEngine;
import com.dalratro.mysizeid.AppRunner;
import com.dalratro.mysizeid.AppTestCase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

/** The SDK's public calls for a caller (issue 15), through MySizeIDSDKEngine against the replacement server. */
public class SdkEngineTest extends AppTestCase {

    /**
     * Standard gravity in m/s²; accelerometer readings of {0, 0, G} stand for a phone lying still,
     * and the SDK's stored values come back divided by it.
     */
    private static final float G = SensorManager.GRAVITY_EARTH;
    /**
     * Profile every external user is created with: height 182, weight 77 and a chestb of 32, which
     * later tests check against (32 cm is 12.6 in imperial, and the measurement test waits for 32
     * to be replaced).
     */
    private static final String USER = "{\"name\":\"Ext\",\"age\":41,\"gender\":\"male\",\"measurement_system\":\"metric\","
            + "\"measurements\":[{\"measurement_type_name\":\"height\",\"value\":182},{\"measurement_type_name\":\"weight\",\"value\":77},"
            + "{\"measurement_type_name\":\"chestb\",\"value\":32}]}";

    /**
     * Runs the looper until a condition holds or time runs out; its stop() is called after each
     * test.
     */
    private final AppRunner runner = new AppRunner();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Process-wide engine instance, so its state carries across calls within a test.
     */
    private final MySizeIDSDKEngine engine = MySizeIDSDKEngine.getInstance();
    /**
     * Success callbacks write here and await() waits for a non-null value, so a test clears it to
     * null before reusing it for a second call.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();
    /**
     * Error callbacks write here; await() puts its content in the failure message, and some tests
     * await it directly.
     */
    private final AtomicReference<String> error = new AtomicReference<>();
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private Sensor gyroscope;

    /**
     * Resets the tracker first, then gives the shadow sensor manager one accelerometer and one
     * gyroscope for the SDK to find.
     */
    @Before
    public void phone() throws Exception {
        freshProcess();
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(manager);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        sensors.addSensor(accelerometer);
        sensors.addSensor(gyroscope);
    }

    /**
     * Stops the runner, then resets the tracker again so the next test starts without it.
     */
    @After
    public void stop() throws Exception {
        runner.stop();
        freshProcess();
    }

    /**
     * The sample-rate tracker lives once per process; one an earlier test left holds the start times
     * of its sensor clock, which this test's (reset) clock never passes, so its window would not close.
     */
    private static void freshProcess() throws Exception {
        // Clearing the private static "instance" makes the next getInstance build a new tracker.
        java.lang.reflect.Field instance = SensorSampleTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * After initialize, waits for the early sampler to register both sensors, then sends eight
     * still pairs 500 ms apart (four simulated seconds) to close its window. Afterwards both rates
     * are positive and no listener remains, showing the sampler unregistered itself.
     */
    @Test
    public void initializeStoresTheKeysAndMeasuresTheSampleRates() {
        engine.initialize(app, "caller-key", "caller-secret");
        assertEquals("caller-key", Prefs.getString(app, "AUTH_KEY", null));
        assertEquals("caller-secret", BaseSDKHelper.getInstance().getSDKSecret());

        assertTrue(runner.runUntil(this::sampling));
        for (int i = 0; i < 8; i++) {
            pair(new float[3], new float[]{0, 0, G}, 500);
        }
        assertTrue(SensorSampleTracker.hasSamplesCollected(app));
        assertTrue(SensorSampleTracker.getAccSampleRate(app) > 0 && SensorSampleTracker.getRotSampleRate(app) > 0);
        assertTrue(sensors.getListeners().isEmpty());
    }

    /**
     * Calls the tracker directly with twenty events, timestamped 0.5 s to 5 s, and counts the
     * callbacks. The store callback must fire exactly once even though events keep arriving after
     * the window has closed.
     */
    @Test
    public void earlySamplerStoresTheRatesOnceAndStopsBeforeListening() {
        List<String> calls = new ArrayList<>();
        SensorSampleTracker tracker = SensorSampleTracker.getInstance(app);
        for (long i = 1; i <= 10; i++) { // a pair each 500 ms: the three-second window closes at the eighth
            for (Sensor sensor : new Sensor[]{gyroscope, accelerometer}) {
                tracker.onSensorEvent(app, SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[3]).setTimestamp(i * 500_000_000L).build(),
                        () -> calls.add("rates stored"), () -> calls.add("gyroscope stopped"));
            }
        }
        assertEquals(1, java.util.Collections.frequency(calls, "rates stored"));
        // Expected integer accelerometer rate for the events above.
        assertEquals(2, SensorSampleTracker.getAccSampleRate(app)); // seven samples in three seconds

        // stopped before its worker thread has registered the sensors
        Robolectric.buildIntentService(EarlySampleService.class).create().destroy();
    }

    /**
     * The token doubles as the caller's external id; the server picks size "M" from the chart
     * "NW-TEE" for the 182 cm, 77 kg profile.
     */
    @Test
    public void getSizeAnswersTheSizeOfTheChart() throws Exception {
        String token = externalUser("sdk-size");
        engine.getSize(token, "NW-TEE", result::set, error::set);
        assertEquals("M", await(result));
    }

    @Test
    public void getUserDetailsReadsTheProfile() throws Exception {
        String token = externalUser("sdk-details");
        engine.getUserDetails(token, result::set, error::set);
        assertEquals("Gender = MALE\nAge = 41\nMeasurement System = METRIC\nHeight = 182.0\nWeight = 77.0", await(result).toString());
    }

    /**
     * Metric gives the three profile values unchanged, each with tolerance -1.0. Imperial converts
     * lengths: chestb 32 cm / 2.54 ≈ 12.598, shown as 12.6.
     */
    @Test
    public void getMeasurementsInBothSystems() throws Exception {
        String token = externalUser("sdk-measurements");
        engine.getMeasurements(token, MeasurementSystem2.METRIC, result::set, error::set);
        assertEquals("[[height, value=182.0, tolerance=-1.0], [weight, value=77.0, tolerance=-1.0], [chestb, value=32.0, tolerance=-1.0]]",
                await(result).toString());

        result.set(null);
        engine.getMeasurements(token, MeasurementSystem2.IMPERIAL, result::set, error::set);
        List<?> imperial = (List<?>) await(result);
        assertEquals("[chestb, value=12.6, tolerance=-1.0]", imperial.get(2).toString());
    }

    /**
     * Each reset is checked by reading users/me from the server. Measurement reset zeroes the
     * values but keeps the gender, while profile reset sets gender to female, age to 0 and the
     * height value to 0.
     */
    @Test
    public void resetsMeasurementsThenTheProfile() throws Exception {
        String token = externalUser("sdk-reset");
        engine.resetMeasurements(token, () -> result.set("done"), error::set);
        await(result);
        JSONObject user = new JSONObject(AppRunner.call("GET", "users/me", token, null));
        assertTrue(user.toString(), user.getJSONArray("measurements").toString().contains("{\"measurement_type\":{\"name\":\"chestb\"},\"value\":0"));
        assertEquals("male", user.getString("gender"));

        result.set(null);
        engine.resetProfile(token, () -> result.set("done"), error::set);
        await(result);
        user = new JSONObject(AppRunner.call("GET", "users/me", token, null));
        assertEquals("female", user.getString("gender"));
        assertEquals(0, user.getInt("age"));
        assertTrue(user.getJSONArray("measurements").toString().contains("{\"measurement_type\":{\"name\":\"height\"},\"value\":0"));
    }

    /**
     * Server error messages reach the error callback as plain text. Two unknown tokens (fresh,
     * never signed in) both give "No user found", and the success callback is never called.
     */
    @Test
    public void serverErrorsReachServerErrorResponse() throws Exception {
        String token = externalUser("sdk-errors");
        engine.getSize(token, "NO-SUCH-CHART", result::set, error::set);
        assertEquals("Unknown integration_code", await(error));

        error.set(null);
        engine.getSize("sdk-nobody-" + System.nanoTime(), "NW-TEE", result::set, error::set);
        assertEquals("No user found", await(error));

        error.set(null);
        engine.getMeasurements("sdk-nobody-" + System.nanoTime(), MeasurementSystem2.METRIC, result::set, error::set);
        assertEquals("No user found", await(error));
        assertEquals(null, result.get());
    }

    /**
     * The local check follows only the gyroscope system feature. The server check answers by model
     * name: this build's model is supported, "generic" is not.
     */
    @Test
    public void deviceSupportLocallyAndOnTheServer() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
        assertTrue(engine.isDeviceSupported());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, false);
        assertFalse(engine.isDeviceSupported());

        new CalculationServerConnector().requestIsDeviceSupport(Build.MODEL, result::set, error::set);
        assertTrue(((String) await(result)).contains("\"is_supported\":true"));
        result.set(null);
        new CalculationServerConnector().requestIsDeviceSupport("generic", result::set, error::set);
        assertTrue(((String) await(result)).contains("\"is_supported\":false"));
    }

    /**
     * The version call is repeated after switching to the staging calculation URL, which must not
     * be the async server.
     */
    @Test
    public void algVersionFromTheCalculationServerAndItsStaging() {
        engine.getAlgVersion(result::set, error::set);
        assertEquals("{\"alg_version\":\"1.4\"}", await(result));
        try {
            BaseSDKHelper.getInstance().useStagingCalculationServerUrl();
            assertTrue(BaseSDKHelper.getInstance().getCalculationServerBaseUrl().endsWith("/calc-staging/api/v1"));
            assertFalse(BaseSDKHelper.getInstance().isConnectedToAsyncCalculationServer());
            result.set(null);
            engine.getAlgVersion(result::set, error::set);
            assertEquals("{\"alg_version\":\"1.4\"}", await(result));
        } finally {
            // Restores the normal calculation URL from the server system property, so a failed
            // assertion cannot leave later tests on staging.
            BaseSDKHelper.getInstance().setCalculationServerBaseUrl(System.getProperty("mysizeid.server") + "/calc");
        }
    }

    /**
     * Every shadow media player is given a one-minute duration so it can prepare, and is collected
     * as it is created. The last six sources are checked: three from starting the session, then
     * one per setter in call order. The tick setter's "measure_beep" therefore shows up as beep.
     */
    @Test
    public void customSoundsArePlayed() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        engine.initialize(app, "sound-key", "sound-secret");
        assertTrue(runner.runUntil(this::sampling)); // the early sampler listens before the session starts
        engine.startSession(app);
        engine.setStepSound("shake");
        engine.setCompletionSound("shake");
        engine.setTickSound("measure_beep");
        try {
            int beep = com.dalratro.basesdk.R.raw.measure_beep, tick = com.dalratro.basesdk.R.raw.measure_tick;
            int shake = app.getResources().getIdentifier("shake", "raw", app.getPackageName());
            List<Integer> sources = new ArrayList<>();
            players.forEach(p -> sources.add(p.getSourceResId()));
            // Expected order: beep, beep and tick from startSession, then shake, shake and beep
            // from the step, completion and tick setters.
            assertEquals(List.of(beep, beep, tick, shake, shake, beep), sources.subList(sources.size() - 6, sources.size()));

            // Starting a measurement creates one more player, the tick. The test waits until it
            // reaches STARTED.
            engine.startMeasure("", false, SDKMeasurementType.ChestBreadth, 170, 60);
            ShadowMediaPlayer newTick = players.get(players.size() - 1);
            assertTrue(runner.runUntil(() -> newTick.getState() == ShadowMediaPlayer.State.STARTED));
        } finally {
            // Runs even when an assertion fails, so no session or sensor listener outlives the
            // test.
            engine.stopMeasure();
            engine.stopSession();
        }
    }

    /**
     * Performs a full chest measurement with simulated movement, then checks the raw data and the
     * CSV dump. Height 165 and weight 58 come from startMeasure's arguments, not from the
     * profile's 182 and 77, and raw data holds them as "165.0" and "58.0".
     */
    @Test
    public void rawDataAndCsvOfAMeasurement() throws Exception {
        engine.initialize(app, "raw-key", "raw-secret");
        assertTrue(runner.runUntil(this::sampling));
        for (int i = 0; i < 8; i++) {
            pair(new float[3], new float[]{0, 0, G}, 500);
        }
        engine.startSession(app);
        // One listener left means the early sampler has let go and only the session listens.
        assertTrue(runner.runUntil(() -> sensors.getListeners().size() == 1));
        List<BodyStateHolder.MeasureState> beeps = new ArrayList<>();
        // Records each body-measure state, which the still() loops wait on.
        engine.setBodyMeasureStateListener(beeps::add);
        String user = externalUser("sdk-measure");
        engine.startMeasure(user, true, SDKMeasurementType.ChestBreadth, 165, 58);
        // still until the first beep, a push, still until the second, the push again, still until
        // the recording is taken in; at the pace of the wall clock, which the SDK's beep gates read
        assertTrue(still(() -> beeps.contains(BodyStateHolder.MeasureState.AwaitingSecondBeep)));
        push();
        assertTrue(still(() -> beeps.contains(BodyStateHolder.MeasureState.AwaitingThirdBeep)));
        push();
        // More than two CSV lines means at least one sample row after the header and calibration
        // line.
        assertTrue(still(() -> engine.dumpCSVData().split("\n").length > 2));
        // the calculation's value is stored on the caller's user, in place of its earlier 32 cm
        assertTrue(runner.runUntil(() -> AppRunner.serverValue(user, "chestb") != 32));
        // Stopped before reading raw data, so the recording no longer changes while it is checked.
        engine.stopMeasure();
        engine.stopSession();
        engine.setBodyMeasureStateListener(null);

        JSONObject raw = engine.getRawData();
        assertEquals("1", raw.getString("gender"));
        assertEquals("165.0", raw.getString("height"));
        assertEquals("58.0", raw.getString("weight"));
        assertEquals("1", raw.getString("type"));
        // Calibration comes back as six doubles: three ones, then three zeros.
        assertEquals(List.of(1.0, 1.0, 1.0, 0.0, 0.0, 0.0), decode(raw.getString("calib")));
        List<Double> x = decode(raw.getString("arr_x"));
        String[] csv = engine.dumpCSVData().split("\n");
        assertTrue(csv[0].startsWith("xAcc,yAcc,zAcc,accTS,xRot,"));
        assertEquals(",,,,,,,,,,,,,,,,,,,,null,null,null,1.0,1.0,1.0,0.0,0.0,0.0", csv[1]);
        // One line per arr_x sample, plus the header and the calibration line.
        assertEquals(x.size() + 2, csv.length);
        // Finds the row of a push sample: 6 m/s² on x is stored as 6 / G. The float quotient is
        // widened to double, so it equals the stored value exactly. The z reading of G is stored
        // as G / G = 1.0.
        String[] row = csv[2 + x.indexOf((double) (6 / G))].split(",");
        assertEquals(20, row.length);
        assertEquals(6 / G, Double.parseDouble(row[0]), 1e-6);
        assertEquals(G / G, Double.parseDouble(row[2]), 1e-6);
    }

    /** Whether the early sampler listens to both sensors (it registers them on its own thread). */
    private boolean sampling() {
        // True only when a single listener is registered for both sensors; separate listeners do
        // not count.
        return sensors.getListeners().stream().anyMatch(l -> sensors.hasListener(l, accelerometer) && sensors.hasListener(l, gyroscope));
    }

    /** A user of the replacement back end, whose token the SDK API takes as external_id. */
    private static String externalUser(String name) throws Exception {
        // The nanoTime suffix gives each call a fresh user, so reruns and other tests never share
        // server state.
        String token = name + "-" + System.nanoTime();
        AppRunner.signIn(token, USER);
        return token;
    }

    /**
     * Fails with the current error text if the runner's wait ends before the value arrives.
     */
    private Object await(AtomicReference<?> value) {
        assertTrue("no answer; error: " + error.get(), runner.runUntil(() -> value.get() != null));
        return value.get();
    }

    /** The SDK's arrays: Base64 of gzipped big-endian doubles (DoubleListEncoder). */
    private static List<Double> decode(String base64) throws Exception {
        // The MIME decoder accepts line breaks in the Base64, and the bytes are then gunzipped.
        byte[] bytes = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64))).readAllBytes();
        // ByteBuffer reads big-endian by default; any trailing bytes short of eight are not read.
        DoubleBuffer doubles = ByteBuffer.wrap(bytes).asDoubleBuffer();
        List<Double> out = new ArrayList<>();
        while (doubles.hasRemaining()) {
            out.add(doubles.get());
        }
        return out;
    }

    /** Still readings, 50 ms apart, until the condition holds, for ten seconds at most; says whether it held. */
    private boolean still(java.util.function.BooleanSupplier until) throws InterruptedException {
        // A wall-clock deadline, since the SDK's beep gates read real time. Each pass sleeps 50 ms
        // and advances the simulated clock 50 ms through two 25 ms pairs.
        long end = System.currentTimeMillis() + 10_000;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            pair(new float[3], new float[]{0, 0, G}, 25);
            pair(new float[3], new float[]{0, 0, G}, 25);
        }
        // Checked once more after the loop, so a condition met on the last pass still counts.
        return until.getAsBoolean();
    }

    /** A sideways push: readings well off 1 g for 200 ms. */
    private void push() throws InterruptedException {
        // Four passes alternating +6 and -9 m/s² on x, with z held at G, alternating direction
        // across the pairs.
        for (int i = 0; i < 4; i++) {
            Thread.sleep(50);
            pair(new float[3], new float[]{6, 0, G}, 25);
            pair(new float[3], new float[]{-9, 0, G}, 25);
        }
    }

    /** A gyroscope then an accelerometer sample, after the given time has passed. */
    void pair(float[] turn, float[] acc, long millis) {
        // Advancing the paused main looper also moves SystemClock, so the timestamp below grows by
        // the given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        long now = SystemClock.elapsedRealtimeNanos();
        // Both events share one timestamp; each gets its own copy of the values array.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope).setValues(turn.clone()).setTimestamp(now).build(), gyroscope);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(acc.clone()).setTimestamp(now).build(), accelerometer);
    }
}
