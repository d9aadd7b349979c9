/*
 * Measures how fast the accelerometer and gyroscope deliver events by counting each sensor's
 * events within 3 s, that is 3,000,000,000 ns of SensorEvent timestamps, of that sensor's first
 * event. The accelerometer branch finishes the work, but only after a gyroscope event past its own
 * window has set windowComplete, and only while the collected flag is not yet stored. It then
 * saves both rates per second, resizes RestManager's buffers, stores the flag and runs
 * accCallback. Stored rates read as 100 when unset, and one lazily created instance keeps the
 * counters.
 */
package com.dalratro.basesdk.managers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.dalratro.basesdk.interfaces.Callback;
import com.dalratro.basesdk.models.Prefs;

import java.util.ArrayList;
import java.util.List;

public class SensorSampleTracker {
    private static SensorSampleTracker instance;
    private long accStartTimestamp = 0;
    private long rotStartTimestamp = 0;
    private int accCount = 0;
    private int rotCount = 0;
    private boolean windowComplete = false;
    int accBufferSize, rotBufferSize;


    private static final String accSampleRateKey = "accSampleRate";
    private static final String rotSampleRateKey = "rotSampleRate";
    private static final String samplesCollectedKey = "samples_collected";

    public static void setAccSampleRate(Context context, int rate) {
        Prefs.putInt(context, accSampleRateKey, rate);
    }

    public static void setRotSampleRate(Context context, int rate) {
        Prefs.putInt(context, rotSampleRateKey, rate);
    }

    public static int getAccSampleRate(Context context) {
        return Prefs.getInt(context, accSampleRateKey, 100);
    }

    public static int getRotSampleRate(Context context) {
        return Prefs.getInt(context, rotSampleRateKey, 100);
    }

    /**
     * Once this returns true, onSensorEvent stops writing rates, whatever later counts show.
     */
    public static boolean hasSamplesCollected(Context context) {
        return Prefs.getBoolean(context, samplesCollectedKey, false);
    }

    public static void markSamplesCollected(Context context) {
        Prefs.putBoolean(context, samplesCollectedKey, true);
    }

    private SensorSampleTracker() {
    }

    public void init() {
    }

    /**
     * Buffer sizes come from the rates stored at the first call, so before any measurement they
     * use the default of 100.
     */
    public static SensorSampleTracker getInstance(Context context) {
        if (instance == null) {
            instance = new SensorSampleTracker();
            instance.init();
            instance.initBuffers(SensorSampleTracker.getAccSampleRate(context), SensorSampleTracker.getRotSampleRate(context));
        }
        return instance;
    }

    public void initBuffers(int accsamplerate, int rotsamplerate) {
        //accBufferSize
        double baseHardwareBufferSize = 250;
        double baseForce = 500;
        // Scales 250 slots per 500 Hz: 100 Hz gives ceil(50.0)+1 = 51, and 208 Hz gives
        // ceil(104.0)+1 = 105.
        accBufferSize = (int) Math.ceil((accsamplerate / baseForce) * baseHardwareBufferSize) + 1;
        rotBufferSize = (int) Math.ceil((rotsamplerate / baseForce) * baseHardwareBufferSize) + 1;

        List<Double> accX = new ArrayList<>();
        List<Double> accY = new ArrayList<>();
        List<Double> accZ = new ArrayList<>();

        for (int i = 0; i < accBufferSize; i++) {

            accX.add(0.0);
            accY.add(0.0);
            accZ.add(0.0);
        }

        List<Double> rotX = new ArrayList<>();
        List<Double> rotY = new ArrayList<>();
        List<Double> rotZ = new ArrayList<>();

        for (int i = 0; i < rotBufferSize; i++) {
            rotX.add(0.0);
            rotY.add(0.0);
            rotZ.add(0.0);
        }
    }

    /**
     * Processes the first three seconds of both the accelerometer and rotation sensors to
     * gather the sample rates of each sensor over this period of time.
     *
     * @param event The event that was returned from the sensor.
     */
    public void onSensorEvent(Context context, SensorEvent event, Callback accCallback, Callback rotCallback) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            // A zero start means the sensor has not been seen yet, so the first event's timestamp
            // opens its window.
            if (accStartTimestamp == 0) {
                accStartTimestamp = event.timestamp;
            }
            // Events up to and including exactly 3 s after the first one are counted.
            if (event.timestamp - accStartTimestamp <= 3000000000L) {
                accCount++;
            } else if (windowComplete && !SensorSampleTracker.hasSamplesCollected(context)) {
                // Runs once: later accelerometer events find the rates stored and do nothing.
                setAccSampleRate(context, accCount / 3);
                // Integer division truncates, so 313 events in the window give 104 per second.
                setRotSampleRate(context, rotCount / 3);
                // RestManager is created here if absent, and its buffers are then resized to the
                // new rates.
                RestManager.getInstance().setAccAndRotArrSizesWithAccSamplesRate(SensorSampleTracker.getAccSampleRate(context), SensorSampleTracker.getRotSampleRate(context));
                SensorSampleTracker.markSamplesCollected(context);
                accCallback.execute();
            }
        } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            if (rotStartTimestamp == 0) {
                rotStartTimestamp = event.timestamp;
            }
            if (event.timestamp - rotStartTimestamp <= 3000000000L) {
                rotCount++;
            } else {
                // This sets the flag the accelerometer branch waits for. rotCallback then runs on
                // every later gyroscope event.
                windowComplete = true;
                rotCallback.execute();

            }
        }
    }
}
