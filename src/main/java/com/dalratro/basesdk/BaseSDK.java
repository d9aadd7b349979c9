/*
 * Public entry point of the SDK. Each overridden method passes its arguments straight to
 * BaseSDKCore and returns its result, so all measuring, calibration, sound and raw-data behaviour
 * lives in the superclass. This class only exposes that behaviour under the Soundable and
 * RawDatable interfaces.
 */
package com.dalratro.basesdk;

import android.content.Context;

import com.dalratro.basesdk.interfaces.CalibrationListener;
import com.dalratro.basesdk.interfaces.MeasureListener;
import com.dalratro.basesdk.interfaces.RawDatable;
import com.dalratro.basesdk.interfaces.Soundable;

import org.json.JSONObject;

public class BaseSDK extends BaseSDKCore implements Soundable, RawDatable {

    /**
     * This field is separate from BaseSDKCore's own static instance. The objects from the two
     * getInstance methods therefore keep their own listener, timer and start-time state.
     */
    private static BaseSDK _instance = null;

    /**
     * The instance is created lazily on the first call and never reset; the null check takes no
     * lock.
     */
    public static BaseSDK getInstance() {
        if (_instance == null) {
            _instance = new BaseSDK();
        }
        return _instance;

    }

    @Override
    public JSONObject getRawData() {
        return super.getRawData();
    }

    @Override
    public String getSDKVersion() {
        return super.getSDKVersion();
    }

    @Override
    public void initializeSession(MeasureListener listener) {
        super.initializeSession(listener);
    }

    @Override
    public boolean isDeviceSupported() {
        return super.isDeviceSupported();
    }

    @Override
    public void setCompletionSound(String path) {
        super.setCompletionSound(path);
    }

    @Override
    public void setStepSound(String path) {
        super.setStepSound(path);
    }

    @Override
    public void setTickSound(String path) {
        super.setTickSound(path);
    }

    @Override
    public void setupSDK(Context context, String key, String secret) {
        super.setupSDK(context, key, secret);
    }

    @Override
    public void startCalibration(CalibrationListener listener) {
        super.startCalibration(listener);
    }

    @Override
    public void startMeasure() {
        super.startMeasure();
    }

    @Override
    public void startSensors() {
        super.startSensors();
    }

    @Override
    public void stopMeasure() {
        super.stopMeasure();
    }

    @Override
    public void stopSensors() {
        super.stopSensors();
    }
}
