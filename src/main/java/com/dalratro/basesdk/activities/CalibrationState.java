/*
 * Holds the mutable state of one calibration run: two sensor sample windows and the arrays passed
 * to the native loopcalib. CalibrationActivity reads and writes these fields directly from the
 * same package.
 */
package com.dalratro.basesdk.activities;

import android.hardware.Sensor;

import com.dalratro.basesdk.models.SensorSampleWindow;

public class CalibrationState {
    protected double[] axisLimits = {999, 999, 999, 999, 999, 999};
    protected double[] sampleCounts = {0, 0, 0, 0, 0, 0, 0};
    protected double[] accumulators = {0, 0, 0, 0};
    protected double[] biasSums = {0, 0, 0};
    protected double[] scaleSums = {0, 0, 0};
    protected double[] thresholdValues = {0};
    /**
     * Zero marks an axis that markAxisDone has not set yet.
     */
    protected double[] axisReadings = {0, 0, 0, 0, 0, 0};
    protected SensorSampleWindow gyroscopeBuffer = new SensorSampleWindow(30, Sensor.TYPE_GYROSCOPE);
    protected SensorSampleWindow accelerometerBuffer = new SensorSampleWindow(30, Sensor.TYPE_ACCELEROMETER);
    protected double[] scratchValue = {0.0};
    protected double[] initialGuess = {0.9, 1.1, 0.1};
}
