/*
 * Runs an on-device accelerometer and gyroscope calibration screen. Sensor events fill two sample
 * windows held in a CalibrationState. Each time both windows are full, processSamples logs them as
 * a CSV row, passes them with the state arrays to the native loopcalib, and marks each axis tile
 * whose sample count equals 5. Once all six axis readings are nonzero, applyCalibration turns each
 * opposite-direction pair into a gain and an offset and stores them through CalibrationDataHolder,
 * and the screen closes 3 seconds later. A pause or the close button ends the run at once.
 */
package com.dalratro.basesdk.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalratro.basesdk.BaseSDK;
import com.dalratro.basesdk.BaseSDKHelper;
import com.dalratro.basesdk.R;
import com.dalratro.basesdk.interfaces.Reporter;
import com.dalratro.basesdk.managers.CalibrationDataHolder;
import com.dalratro.basesdk.models.StoredSensorEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CalibrationActivity extends Activity implements SensorEventListener {

    /**
     * Created in onCreate and shared by every sensor callback and processSamples, which read and
     * write this one instance.
     */
    CalibrationState calibState;

    /**
     * Holds one CSV row per processed window, appended in processSamples and written out when
     * volume up is pressed; nothing clears it while the activity lives.
     */
    List<String> recordedLines = new ArrayList<>();

    /**
     * Keeps calibration_process_complete to a single report, although processSamples can reach its
     * completion branch again for each window that arrives before the delayed finish.
     */
    private int doneReportCount = 0;

    SensorManager sensorManager;

    private Sensor accelerometer;
    private Sensor gyroscope;

    private View finishedView;
    private TextView doneText;

    private Reporter reporter;

    /**
     * All four tile arrays use the order x up, x down, y up, y down, z up, z down, matching the
     * indices of axisLimits and axisReadings used by markAxisDone.
     */
    private CheckBox[] axisCheckBoxes = new CheckBox[6];
    private ImageView[] axisMarkers = new ImageView[6];
    private View[] axisLayouts = new View[6];
    private TextView[] axisLabels = new TextView[6];

    /**
     * Per-axis results filled by applyCalibration, with indices 0 to 2 for x, y and z.
     */
    private float[] gains = {0, 0, 0};
    private float[] offsets = {0, 0, 0};

    CalibrationDataHolder calibrationHolder = new CalibrationDataHolder(this);

    /**
     * Reset in onResume; the completion report measures elapsed seconds from this value.
     */
    private long startTime = 0;


    /**
     * Implemented in the library loaded by System.loadLibrary("calib") in onCreate. processSamples
     * passes the state arrays by reference, and apart from their initial values no Java code here
     * writes axisLimits or sampleCounts, so the tile checks after the call depend on what the
     * native side leaves in them.
     */
    public native double loopcalib(double[] initialGuess, double[] accelX, double[] accelY, double[] accelZ, double[] accelTimestamps, double[] gyroX, double[] gyroY, double[] gyroZ, double[] gyroTimestamps, double[] axisLimits, double[] sampleCounts, double[] accumulators, double[] biasSums, double[] scaleSums, double[] thresholdValues, double[] pairValues, double[] bounds, double[] scratchValue, double firstLimit, double secondLimit);

    /**
     * Must run after setContentView and before any markAxisDone call, because markAxisDone indexes
     * the arrays bound here.
     */
    private void setupViews() {
        ImageView imageView = (ImageView) findViewById(R.id.close_btn);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reporter is null when none was set on BaseSDK; closing here is reported as
                // an incomplete calibration.
                if (reporter != null) {
                    reporter.report(CalibrationActivity.this, "calibration_didnt_complete", null);
                }
                finish();
            }
        });

        axisMarkers[0] = (ImageView) findViewById(R.id.x_up_x);
        axisMarkers[1] = (ImageView) findViewById(R.id.x_down_x);
        axisMarkers[2] = (ImageView) findViewById(R.id.y_up_x);
        axisMarkers[3] = (ImageView) findViewById(R.id.y_down_x);
        axisMarkers[4] = (ImageView) findViewById(R.id.z_up_x);
        axisMarkers[5] = (ImageView) findViewById(R.id.z_down_x);

        axisLayouts[0] = findViewById(R.id.x_up_x_layout);
        axisLayouts[1] = findViewById(R.id.x_down_x_layout);
        axisLayouts[2] = findViewById(R.id.y_up_x_layout);
        axisLayouts[3] = findViewById(R.id.y_down_x_layout);
        axisLayouts[4] = findViewById(R.id.z_up_x_layout);
        axisLayouts[5] = findViewById(R.id.z_down_x_layout);
        // Make every axis tile square once the first one has been measured.
        axisLayouts[0].post(new Runnable() {

            @Override
            public void run() {
                int width = axisLayouts[0].getWidth();
                axisLayouts[0].getLayoutParams().height = width;
                axisLayouts[1].getLayoutParams().height = width;
                axisLayouts[2].getLayoutParams().height = width;
                axisLayouts[3].getLayoutParams().height = width;
                axisLayouts[4].getLayoutParams().height = width;
                axisLayouts[5].getLayoutParams().height = width;
                axisLayouts[0].requestLayout();
                axisLayouts[1].requestLayout();
                axisLayouts[2].requestLayout();
                axisLayouts[3].requestLayout();
                axisLayouts[4].requestLayout();
                axisLayouts[5].requestLayout();
            }
        });

        // Labels start empty and get text only when markAxisDone marks their axis.
        axisLabels[0] = (TextView) findViewById(R.id.x_up_x_text);
        axisLabels[1] = (TextView) findViewById(R.id.x_down_x_text);
        axisLabels[2] = (TextView) findViewById(R.id.y_up_x_text);
        axisLabels[3] = (TextView) findViewById(R.id.y_down_x_text);
        axisLabels[4] = (TextView) findViewById(R.id.z_up_x_text);
        axisLabels[5] = (TextView) findViewById(R.id.z_down_x_text);

        axisLabels[0].setText("");
        axisLabels[1].setText("");
        axisLabels[2].setText("");
        axisLabels[3].setText("");
        axisLabels[4].setText("");
        axisLabels[5].setText("");
    }

    /**
     * Called once per pair of full sample windows. It appends a CSV row of the raw windows and
     * state arrays, calls loopcalib, marks finished axes, and then, if all six readings exist,
     * saves the calibration and schedules finish.
     */
    private void processSamples() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(toCsvLine(calibState.accelerometerBuffer.getXArray()));
        stringBuilder.append(toCsvLine(calibState.accelerometerBuffer.getYArray()));
        stringBuilder.append(toCsvLine(calibState.accelerometerBuffer.getZArray()));
        stringBuilder.append(toCsvLine(calibState.accelerometerBuffer.getTimestampsArray()));
        stringBuilder.append(toCsvLine(calibState.gyroscopeBuffer.getXArray()));
        stringBuilder.append(toCsvLine(calibState.gyroscopeBuffer.getYArray()));
        stringBuilder.append(toCsvLine(calibState.gyroscopeBuffer.getZArray()));
        stringBuilder.append(toCsvLine(calibState.gyroscopeBuffer.getTimestampsArray()));
        stringBuilder.append(toCsvLine(calibState.axisLimits));
        stringBuilder.append(toCsvLine(calibState.sampleCounts));
        stringBuilder.append(toCsvLine(calibState.accumulators));
        stringBuilder.append(toCsvLine(calibState.scaleSums));
        stringBuilder.append(toCsvLine(calibState.thresholdValues));
        // Each toCsvLine output ends in a comma, so the final comma of the row is removed before
        // the newline is added.
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        recordedLines.add(stringBuilder.append("\n").toString());

        // These values and the two scalar limits at the end of the call are passed unchanged to
        // the native routine.
        double[] bounds = new double[3];
        bounds[0] = 0.7D;
        bounds[1] = 1.3D;
        bounds[2] = 0.2D;

        double[] pairValues = new double[2];
        pairValues[0] = 0;
        pairValues[1] = 0;

        double[] x = this.calibState.initialGuess,
                a_x = this.calibState.accelerometerBuffer.getXArray(),
                a_y = this.calibState.accelerometerBuffer.getYArray(),
                a_z = this.calibState.accelerometerBuffer.getZArray(),
                a_t = this.calibState.accelerometerBuffer.getTimestampsArray(),
                g_x = this.calibState.gyroscopeBuffer.getXArray(),
                g_y = this.calibState.gyroscopeBuffer.getYArray(),
                g_z = this.calibState.gyroscopeBuffer.getZArray(),
                g_t = this.calibState.gyroscopeBuffer.getTimestampsArray();


        loopcalib(x,
                a_x,
                a_y,
                a_z,
                a_t,
                g_x, g_y, g_z, g_t,
                calibState.axisLimits, calibState.sampleCounts,
                calibState.accumulators, calibState.biasSums, calibState.scaleSums,
                calibState.thresholdValues,
                pairValues, bounds,
                this.calibState.scratchValue, 20.0D, 6.0D);


        // An axis whose count stays at 5 is marked again on every later window; markAxisDone plays
        // its tone only the first time.
        for (int i = 0; i < 6; i++) {
            if (this.calibState.sampleCounts[i] == 5) {
                markAxisDone(this.calibState.axisLimits, i);
            }
        }

        // A reading of 0 means its axis has not been marked yet. All six are needed because
        // applyCalibration derives each gain and offset from a pair of opposite directions.
        if (this.calibState.axisReadings[0] == 0 || this.calibState.axisReadings[1] == 0 || this.calibState.axisReadings[2] == 0 || this.calibState.axisReadings[3] == 0 || this.calibState.axisReadings[4] == 0 || this.calibState.axisReadings[5] == 0) {

        } else {
            applyCalibration();

            doneText.setText(BaseSDKHelper.getInstance().getCalibrationDoneText(this));
            finishedView.setVisibility(View.VISIBLE);

            if (reporter != null) {
                if (doneReportCount == 0) {
                    doneReportCount++;
                    // Elapsed seconds since onResume, formatted with two decimals; for example,
                    // 12340 ms gives "12.34".
                    HashMap<String, Object> metaData = new HashMap<String, Object>();
                    metaData.put("how much time?",
                            String.format("%.2f", ((System.currentTimeMillis() - startTime) / 1000.0)));
                    reporter.report(this, "calibration_process_complete", metaData);
                }
            }

            // The 3 s delay keeps the finished view visible. The sensors stay registered
            // meanwhile, so further windows are still processed until finish runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 3000);

        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back only shows the toast and the screen stays open; the close
        // button or a pause ends the activity.
        Toast.makeText(this, getString(R.string.calibration_before_discarding_calibration_values), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on and locks portrait orientation for the whole run.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_calibration);

        reporter = BaseSDK.getInstance().getReporter();

        // Any failure while hiding the action bar is ignored, and the screen works without it.
        try {
            if (getActionBar() != null) {
                getActionBar().hide();
            }
        } catch (Exception e) {

        }

        // The library must be loaded before the first full pair of windows reaches processSamples,
        // which calls the native loopcalib.
        System.loadLibrary("calib");

        finishedView = findViewById(R.id.on_calibration_finished);
        doneText = (TextView) findViewById(R.id.calibrationActivityDoneText);

        bindCheckBoxes();
        setupViews();

        // Registering before calibState exists works because, when no Handler is given, events for
        // this listener are delivered on the main thread. That thread is still inside onCreate, so
        // the first onSensorChanged runs after calibState is assigned.
        registerSensors();
        calibState = new CalibrationState();

        // The optional sdk_fontFileNamePath extra names an asset font that is applied to the
        // titles, the instruction, the done text and all six labels. Without it, the layout fonts
        // stay.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String fontFileNamePath = extras.getString("sdk_fontFileNamePath");
            if (fontFileNamePath != null) {
                TextView calibrationActivityTitle = (TextView) findViewById(R.id.calibrationActivityTitle);
                TextView calibrationActivityInstruction = (TextView) findViewById(R.id.calibrationActivityInstruction);
                TextView calibrationActivityDoneTitle = (TextView) findViewById(R.id.calibrationActivityDoneTitle);

                calibrationActivityTitle.setTypeface(Typeface.createFromAsset(getAssets(), fontFileNamePath));
                calibrationActivityInstruction.setTypeface(Typeface.createFromAsset(getAssets(), fontFileNamePath));
                calibrationActivityDoneTitle.setTypeface(Typeface.createFromAsset(getAssets(), fontFileNamePath));
                doneText.setTypeface(Typeface.createFromAsset(getAssets(), fontFileNamePath));

                axisLabels[0].setTypeface(Typeface.createFromAsset(getAssets(), fontFileNamePath));
                axisLabels[1].setTypeface(Typeface.createFromAsset(getAssets(), fontFileNamePath));
                axisLabels[2].setTypeface(Typeface.createFromAsset(getAssets(), fontFileNamePath));
                axisLabels[3].setTypeface(Typeface.createFromAsset(getAssets(), fontFileNamePath));
                axisLabels[4].setTypeface(Typeface.createFromAsset(getAssets(), fontFileNamePath));
                axisLabels[5].setTypeface(Typeface.createFromAsset(getAssets(), fontFileNamePath));
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops sensor delivery so that no window is processed after the activity is destroyed.
        sensorManager.unregisterListener(this, accelerometer);
        sensorManager.unregisterListener(this, gyroscope);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume up shares the recorded sensor data as a CSV file.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);

            intent.setType("text/plain");
            String dateString = String.valueOf(System.currentTimeMillis());
            intent.putExtra(Intent.EXTRA_SUBJECT, "Collected Data");

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());


            // The file name is FILE_ followed by the current time in milliseconds.
            // writeLinesToFile returns the File even when it could not open it, so the share can
            // point at a file that was never written.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + writeLinesToFile(this, "FILE_" + dateString + ".csv", recordedLines).getAbsolutePath()));

            startActivity(Intent.createChooser(intent, "Share via"));

            // Returning true consumes the key, so the volume does not change.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause, including the share chooser covering the screen, ends the activity, so a run
        // has to finish in one sitting.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every resume, so the reported duration counts from when the screen last became
        // active.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Accelerometer and gyroscope events go to separate windows; events from any other sensor
        // type are ignored.
        StoredSensorEvent storeSensorEvent = new StoredSensorEvent(event);
        if (storeSensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            calibState.accelerometerBuffer.addEvent(storeSensorEvent);
        } else if (storeSensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            calibState.gyroscopeBuffer.addEvent(storeSensorEvent);
        }

        // Processing waits until both windows are full, and both are then cleared, so each
        // loopcalib call receives one pair of windows.
        if (calibState.accelerometerBuffer.isFull() && calibState.gyroscopeBuffer.isFull()) {
            processSamples();
            calibState.accelerometerBuffer.clear();
            calibState.gyroscopeBuffer.clear();
        }
    }

    private void bindCheckBoxes() {
        axisCheckBoxes[0] = (CheckBox) findViewById(R.id.x_up);
        axisCheckBoxes[1] = (CheckBox) findViewById(R.id.x_down);
        axisCheckBoxes[2] = (CheckBox) findViewById(R.id.y_up);
        axisCheckBoxes[3] = (CheckBox) findViewById(R.id.y_down);
        axisCheckBoxes[4] = (CheckBox) findViewById(R.id.z_up);
        axisCheckBoxes[5] = (CheckBox) findViewById(R.id.z_down);
    }

    private void registerSensors() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // SENSOR_DELAY_FASTEST requests the highest rate the hardware offers for both sensors.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * Derives each axis's gain and offset from the readings of its two opposite directions. The
     * gain is half their absolute difference, and the offset is their sum divided by twice the
     * gain. For readings 9.9 and -9.7, gain = 19.6 / 2 = 9.8 and offset = 0.2 / 19.6 ≈ 0.0102.
     * Equal readings give a gain of 0, and the float division then yields infinity or NaN rather
     * than an exception.
     */
    private void applyCalibration() {
        float[] reading = new float[6];
        for (int i = 0; i < 6; i++) {
            reading[i] = (float) calibState.axisReadings[i];
        }
        gains[0] = Math.abs(reading[0] - reading[1]) / 2.0f;
        gains[1] = Math.abs(reading[2] - reading[3]) / 2.0f;
        gains[2] = Math.abs(reading[4] - reading[5]) / 2.0f;
        offsets[0] = (reading[0] + reading[1]) / (2.0f * gains[0]);
        offsets[1] = (reading[2] + reading[3]) / (2.0f * gains[1]);
        offsets[2] = (reading[4] + reading[5]) / (2.0f * gains[2]);

        calibrationHolder.setXGain(gains[0]);
        calibrationHolder.setXOff(offsets[0]);
        calibrationHolder.setYGain(gains[1]);
        calibrationHolder.setYOff(offsets[1]);
        calibrationHolder.setZGain(gains[2]);
        calibrationHolder.setZOff(offsets[2]);
        calibrationHolder.persist(CalibrationActivity.this);
        // The listener is notified and then cleared, so a second pass through applyCalibration
        // before finish does not notify it again.
        if (BaseSDKHelper.getInstance().getCalibrationListener() != null) {
            BaseSDKHelper.getInstance().getCalibrationListener().onFinishedCalibration(this);
            BaseSDKHelper.getInstance().setCalibrationListener(null);
        }
    }

    /**
     * Appends a comma after every value, including the last; an empty array gives an empty string.
     */
    private String toCsvLine(double[] array) {
        StringBuilder stringBuilder = new StringBuilder();
        for (double value : array) {
            stringBuilder.append(value).append(",");
        }
        return stringBuilder.toString();
    }

    /**
     * Plays a short tone on the alarm stream only while the box is still unchecked. markAxisDone
     * checks the box right afterwards, so later marks of the same axis are silent.
     */
    private void playToneIfNewlyChecked(CheckBox checkBox) {
        if (!isPresent(checkBox)) {
            return;
        }
        if (!checkBox.isChecked()) {
            // Volume 100 on a 0–100 scale; the tone lasts 200 ms, after which the generator's
            // native audio resources are released.
            final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
            toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toneGenerator.release();
                }
            }, 200);
        }
    }

    private boolean isPresent(CheckBox checkBox) {
        return checkBox != null;
    }

    /**
     * Copies the axis limit into axisReadings, which processSamples tests for completion, and then
     * updates the tile. The tone call must come before setChecked, because once the box is checked
     * no tone plays.
     */
    private void markAxisDone(double[] axisLimits, int axis) {
        calibState.axisReadings[axis] = axisLimits[axis];
        playToneIfNewlyChecked(axisCheckBoxes[axis]);
        axisCheckBoxes[axis].setChecked(true);
        axisMarkers[axis].setVisibility(View.VISIBLE);
        axisLabels[axis].setTextColor(Color.BLACK);

        // Shows the done string in bold through simple HTML.
        axisLabels[axis].setText(Html.fromHtml(String.format("<b>%s</b>", getString(R.string.calibration_done))));
        axisMarkers[axis].setAlpha(0.7f);
    }

    // Writes the given lines to a file in the app's external files directory.
    public File writeLinesToFile(Context context, String fileName, List<String> lines) {
        File file = new File(context.getExternalFilesDir(null), fileName);

        java.io.FileOutputStream fileOutputStream = null;
        // If the stream cannot be opened, the error is printed and the unwritten File is still
        // returned.
        try {
            fileOutputStream = new java.io.FileOutputStream(file);
        } catch (java.io.FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fileOutputStream == null) {
            return file;
        }
        try {
            for (String line : lines) {
                // Each recorded line already ends in a newline; getBytes uses the platform default
                // charset.
                fileOutputStream.write(line.getBytes());
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing happens in finally, so the stream is released even when a write fails.
                fileOutputStream.close();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }
}
