/*
 * Holds six calibration floats, each stored under its own Prefs key: three gains that default to 1
 * and three offsets that default to 0. A single getter reads its key lazily the first time its
 * field is null and then caches it. loadFromPrefs refreshes all six at once, a single setter
 * updates its field and writes its key, and persist writes all six. The Context given to the
 * constructor serves the getters, setters and isCalibrated, while loadFromPrefs and persist use
 * the one passed to them.
 */
package com.dalratro.basesdk.managers;

import android.content.Context;

import com.dalratro.basesdk.models.Prefs;

import java.util.ArrayList;
import java.util.List;

public class CalibrationStore {

    public static final String X_OFF = "x_off";
    public static final String Y_OFF = "y_off";
    public static final String Z_OFF = "z_off";
    public static final String X_GAIN = "x_gain";
    public static final String Y_GAIN = "y_gain";
    public static final String Z_GAIN = "z_gain";

    private Float xGain;
    private Float yGain;
    private Float zGain;
    private Float xOff;
    private Float yOff;
    private Float zOff;

    private String name;

    private Context context;

    public CalibrationStore(Context context) {
        this.context = context;
    }

    /**
     * Returns six values in a fixed order: x, y, z gains, then x, y, z offsets. They are reloaded
     * on every call, and if Prefs yields the defaults the list is [1.0, 1.0, 1.0, 0.0, 0.0, 0.0].
     */
    public static List<Double> getCalibrationVector(Context context) {
        List<Double> calibrationVector = new ArrayList<>();

        CalibrationDataHolder dataHolder = new CalibrationDataHolder(context);
        dataHolder.loadFromPrefs(context);

        calibrationVector.add((double) dataHolder.getXGain());
        calibrationVector.add((double) dataHolder.getYGain());
        calibrationVector.add((double) dataHolder.getZGain());
        calibrationVector.add((double) dataHolder.getXOff());
        calibrationVector.add((double) dataHolder.getYOff());
        calibrationVector.add((double) dataHolder.getZOff());
        return calibrationVector;
    }

    public String getName() {
        return name;
    }

    /**
     * Once cached, the field is not read again, so a value changed in Prefs by other code shows up
     * only after loadFromPrefs or a setter.
     */
    public Float getXGain() {

        if (this.xGain == null) {
            this.xGain = Prefs.getFloat(this.context, X_GAIN, 1);
        }

        return this.xGain;
    }

    public Float getXOff() {

        if (this.xOff == null) {
            this.xOff = Prefs.getFloat(this.context, X_OFF, 0);
        }

        return this.xOff;
    }

    public Float getYGain() {

        if (this.yGain == null) {
            this.yGain = Prefs.getFloat(this.context, Y_GAIN, 1);
        }

        return this.yGain;
    }

    public Float getYOff() {

        if (this.yOff == null) {
            this.yOff = Prefs.getFloat(this.context, Y_OFF, 0);
        }

        return this.yOff;
    }

    public Float getZGain() {

        if (this.zGain == null) {
            this.zGain = Prefs.getFloat(this.context, Z_GAIN, 1);
        }

        return this.zGain;
    }

    public Float getZOff() {

        if (this.zOff == null) {
            this.zOff = Prefs.getFloat(this.context, Z_OFF, 0);
        }

        return this.zOff;
    }

    /**
     * Reloads all six values, then compares their sum with 3, which is the sum of the defaults
     * (1+1+1+0+0+0); an equal sum returns false. For example, xGain 1.02 with the rest at their
     * defaults sums to 3.02 and returns true.
     */
    public boolean isCalibrated() {
        loadFromPrefs(context);

        int calibrated = 1;
        float sumVector = xGain + yGain + zGain + xOff + yOff + zOff;

        return sumVector == calibrated * 3 ? false : true;
    }

    /**
     * Load from prefs.
     *
     * @param context the context
     */
    public void loadFromPrefs(Context context) {
        // Unlike the getters, this overwrites every cached field, including ones already set.
        xGain = Prefs.readFloat(context, X_GAIN, 1f);
        yGain = Prefs.readFloat(context, Y_GAIN, 1f);
        zGain = Prefs.readFloat(context, Z_GAIN, 1f);
        xOff = Prefs.readFloat(context, X_OFF, 0f);
        yOff = Prefs.readFloat(context, Y_OFF, 0f);
        zOff = Prefs.readFloat(context, Z_OFF, 0f);
    }

    /**
     * Expects every field to hold a value, as after loadFromPrefs, because each one is written
     * through Prefs.saveFloat.
     */
    public void persist(Context context) {
        Prefs.saveFloat(context, X_GAIN, xGain);
        Prefs.saveFloat(context, Y_GAIN, yGain);
        Prefs.saveFloat(context, Z_GAIN, zGain);
        Prefs.saveFloat(context, X_OFF, xOff);
        Prefs.saveFloat(context, Y_OFF, yOff);
        Prefs.saveFloat(context, Z_OFF, zOff);
    }

    /**
     * Sets name.
     *
     * @param name the name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets x gain.
     *
     * @param xGain the x gain
     */
    public void setXGain(Float xGain) {
        // Each setter updates its cached field and writes only its own key, through Prefs.putFloat
        // rather than saveFloat.
        this.xGain = xGain;
        Prefs.putFloat(context, X_GAIN, xGain);
    }

    /**
     * Sets x off.
     *
     * @param xOff the x off
     */
    public void setXOff(Float xOff) {
        this.xOff = xOff;
        Prefs.putFloat(context, X_OFF, xOff);
    }

    /**
     * Sets y gain.
     *
     * @param yGain the y gain
     */
    public void setYGain(Float yGain) {
        this.yGain = yGain;
        Prefs.putFloat(context, Y_GAIN, yGain);
    }

    /**
     * Sets y off.
     *
     * @param yOff the y off
     */
    public void setYOff(Float yOff) {
        this.yOff = yOff;
        Prefs.putFloat(context, Y_OFF, yOff);
    }

    /**
     * Sets z gain.
     *
     * @param zGain the z gain
     */
    public void setZGain(Float zGain) {
        this.zGain = zGain;
        Prefs.putFloat(context, Z_GAIN, zGain);
    }

    /**
     * Sets z off.
     *
     * @param zOff the z off
     */
    public void setZOff(Float zOff) {
        this.zOff = zOff;
        Prefs.putFloat(context, Z_OFF, zOff);
    }

}
