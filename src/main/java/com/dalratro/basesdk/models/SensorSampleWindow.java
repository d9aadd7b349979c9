/*
 * Keeps the most recent samples of one sensor type in four parallel lists for x, y, z and
 * timestamp, trimmed from the front to a fixed capacity. The getters copy the lists into new
 * double arrays, giving callers a snapshot ready for numeric work. clear empties all four lists
 * together.
 */
package com.dalratro.basesdk.models;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

public class SensorSampleWindow {
    private int capacity;
    private List<Long> timestamps = new ArrayList<>();
    private int sensorType;
    private List<Float> xValues = new ArrayList<>();
    private List<Float> yValues = new ArrayList<>();
    private List<Float> zValues = new ArrayList<>();

    public SensorSampleWindow(int capacity, int sensorType) {
        this.capacity = capacity;
        this.sensorType = sensorType;
    }

    public void addEvent(StoredSensorEvent event) {
        // The accelerometer's m/s² become multiples of g, e.g. 9.80665 becomes 1.0; any other
        // sensor stores raw values.
        if (this.sensorType == Sensor.TYPE_ACCELEROMETER) {
            this.xValues.add(Float.valueOf(event.values[0] / SensorManager.GRAVITY_EARTH));
            this.yValues.add(Float.valueOf(event.values[1] / SensorManager.GRAVITY_EARTH));
            this.zValues.add(Float.valueOf(event.values[2] / SensorManager.GRAVITY_EARTH));
        } else {
            this.xValues.add(Float.valueOf(event.values[0]));
            this.yValues.add(Float.valueOf(event.values[1]));
            this.zValues.add(Float.valueOf(event.values[2]));
        }
        this.timestamps.add(Long.valueOf(event.timestamp));
        // All four lists are trimmed together, so one index always refers to one event. With
        // capacity 3, adding a fourth event drops the first and leaves events 2 to 4.
        while (this.xValues.size() > this.capacity) {
            this.xValues.remove(0);
            this.yValues.remove(0);
            this.zValues.remove(0);
            this.timestamps.remove(0);
        }
    }

    public void clear() {
        this.xValues.clear();
        this.yValues.clear();
        this.zValues.clear();
        this.timestamps.clear();
    }

    private double[] floatListToArray(List<Float> list) {
        double[] doubleArray = new double[list.size()];
        for (int i = 0; i < list.size(); i++) {
            doubleArray[i] = list.get(i).floatValue();
        }
        return doubleArray;
    }

    public double[] getTimestampsArray() {
        return longListToArray(this.timestamps);
    }

    public double[] getXArray() {
        return floatListToArray(this.xValues);
    }

    public double[] getYArray() {
        return floatListToArray(this.yValues);
    }

    public double[] getZArray() {
        return floatListToArray(this.zValues);
    }

    /**
     * Becomes true once the window holds exactly capacity samples, and stays true until clear
     * because addEvent never trims below capacity.
     */
    public boolean isFull() {
        return this.xValues.size() == this.capacity;
    }

    /**
     * A double holds every integer exactly only up to 2^53, so larger timestamps are rounded.
     */
    private double[] longListToArray(List<Long> list) {
        double[] doubleArray = new double[list.size()];
        for (int i = 0; i < list.size(); i++) {
            doubleArray[i] = (double) list.get(i).longValue();
        }
        return doubleArray;
    }
}
