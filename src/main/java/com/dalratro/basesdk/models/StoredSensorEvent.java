/*
 * Copies the sensor, timestamp and first three values of a SensorEvent into its own array, so
 * later writes to the event's values do not change this copy. The event must carry at least three
 * values.
 */
package com.dalratro.basesdk.models;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

public class StoredSensorEvent {
    public Sensor sensor;
    public long timestamp;
    public float[] values = new float[3];

    public StoredSensorEvent(SensorEvent event) {
        this.sensor = event.sensor;
        this.values[0] = event.values[0];
        this.values[1] = event.values[1];
        this.values[2] = event.values[2];
        this.timestamp = event.timestamp;
    }
}
