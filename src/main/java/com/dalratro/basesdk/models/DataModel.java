/*
 * Represents one three-axis sensor sample with a timestamp and a type code. Static helpers turn a
 * list of samples into separate column lists for time, x, y and z.
 */
package com.dalratro.basesdk.models;

import java.util.ArrayList;
import java.util.List;

public class DataModel {
    public static int TYPE_ACCEL = 1;
    public static int TYPE_ATTIT = 2;
    public static int TYPE_GRAV = 0;
    public static int TYPE_LIN = 4;
    public static int TYPE_MAG = 5;
    public static int TYPE_ROT = 3;
    private int type = -1;
    public Double x = 0.0;
    public Double y = 0.0;
    public Double z = 0.0;
    public Long timestamp = 0L;

    public DataModel(int type, Double x, Double y, Double z, Long timestamp) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.z = z;
        this.timestamp = timestamp;
    }

    /**
     * Returns a list of zeros as long as the input, so three values in give [0.0, 0.0, 0.0]; the
     * input values themselves are never read.
     */
    public static List<Double> createEmptyData(List<Double> inputData) {
        List<Double> newData = new ArrayList<>();
        for (Double d : inputData) {
            newData.add(0.0);
        }
        return newData;
    }

    /**
     * Each extractor skips entries whose field is null. Column lists built from the same data can
     * therefore differ in length and lose their index match with the input.
     */
    public static List<Long> extractTArr(List<DataModel> data) {
        List<Long> result = new ArrayList<>();
        for (DataModel model : data) {
            if (model.getTimestamp() != null) {
                result.add(model.getTimestamp());
            }
        }
        return result;
    }

    /**
     * Times become offsets from startTime as doubles, so a timestamp of 1,500 with startTime 1,000
     * gives 500.0. Samples earlier than startTime give negative offsets.
     */
    public static List<Double> extractTArrForCalc(List<DataModel> data, long startTime) {
        List<Double> result = new ArrayList<>();
        for (DataModel model : data) {
            if (model.getTimestamp() != null) {
                result.add((double) (model.getTimestamp() - startTime));
            }
        }
        return result;
    }

    public static List<Double> extractXArr(List<DataModel> data) {
        List<Double> result = new ArrayList<>();
        for (DataModel model : data) {
            if (model.getX() != null) {
                result.add(model.getX());
            }
        }
        return result;
    }

    public static List<Double> extractYArr(List<DataModel> data) {
        List<Double> result = new ArrayList<>();
        for (DataModel model : data) {
            if (model.getY() != null) {
                result.add(model.getY());
            }
        }
        return result;
    }

    public static List<Double> extractZArr(List<DataModel> data) {
        List<Double> result = new ArrayList<>();
        for (DataModel model : data) {
            if (model.getZ() != null) {
                result.add(model.getZ());
            }
        }
        return result;
    }

    public Long getTimestamp() {
        return this.timestamp;
    }

    public Double getX() {
        return this.x;
    }

    public Double getY() {
        return this.y;
    }

    public Double getZ() {
        return this.z;
    }

    /**
     * Unboxes each coordinate, so a null x, y or z throws NullPointerException.
     */
    public float[] getArray() {
        return new float[]{this.x.floatValue(), this.y.floatValue(), this.z.floatValue()};
    }


    /**
     * Leaves the field defaults: type -1, zero coordinates and timestamp 0.
     */
    public DataModel() {
    }
}
