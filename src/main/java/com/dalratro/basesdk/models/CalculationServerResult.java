/*
 * Parses a server reply given as a JSON array of numbers into fixed fields read by position. Any
 * failure while reading indices 0 to 3, such as a JSONException for a short array or a non-numeric
 * entry, escapes parse unwrapped. toString shows the result together with the value from index 1,
 * labelled as the error.
 */
package com.dalratro.basesdk.models;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

public class CalculationServerResult {
    private double conf;
    private int major;
    private int minor;
    private double result;
    private double tsDepth;
    private double tsHeight;
    private double tsWidth;
    private int vel;

    private static final String TAG = "CalculationServerResult";

    public static CalculationServerResult parse(String str) throws JSONException {
        try {
            Log.d(TAG, "parse: " + str);
            JSONArray array = new JSONArray(str);
            CalculationServerResult result = new CalculationServerResult();
            result.result = array.getDouble(0);
            result.vel = array.getInt(1);
            result.conf = array.getDouble(2);
            result.major = array.getInt(2);
            result.minor = array.getInt(3);
            try {
                // Indices 6 to 8 are optional and must each already be a Double. The first missing
                // or non-Double entry stops the reads, leaving that field and later ones at 0.0
                // while earlier ones keep their values.
                result.tsWidth = (double) array.get(6);
                result.tsDepth = (double) array.get(7);
                result.tsHeight = (double) array.get(8);
            } catch (Exception ignored) {
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public double getConf() {
        return this.conf;
    }

    public int getMajor() {
        return this.major;
    }

    public int getMinor() {
        return this.minor;
    }

    public double getResult() {
        return this.result;
    }

    public double getTsDepth() {
        return this.tsDepth;
    }

    public double getTsHeight() {
        return this.tsHeight;
    }

    public double getTsWidth() {
        return this.tsWidth;
    }

    public int getVel() {
        return this.vel;
    }

    public void setResult(double result) {
        this.result = result;
    }

    public void setVel(int vel) {
        this.vel = vel;
    }

    public String toString() {
        return "(result = " + getResult() + ", error = " + getVel() + ")";
    }

    // Rethrows checked exceptions (e.g. JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
