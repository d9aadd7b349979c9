/*
 * Gathers the session, measurement, body-data, setup, sound and raw-data interfaces onto
 * CyriLiaWrapper behind one shared object, so callers can use a single type for all of them. Most
 * results come back through callback arguments rather than return values. Callers reach the object
 * through getInstance, which returns the instance field created when the class loads.
 */
package com.dalratro.enginesdk;

import app.cyrilia.CyriLiaWrapper;

import android.content.Context;

import com.dalratro.basesdk.interfaces.CalibrationListener;
import com.dalratro.basesdk.interfaces.Initializable;
import com.dalratro.basesdk.interfaces.RawDatable;
import com.dalratro.basesdk.interfaces.Soundable;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.cyrilia.interfaces.BodyDataServiceable;
import com.dalratro.cyrilia.interfaces.BodyMeasurable;
import com.dalratro.cyrilia.interfaces.MeasurementsCallback;
import com.dalratro.cyrilia.interfaces.ActionCallback;
import com.dalratro.cyrilia.interfaces.UserDetailsCallback;
import com.dalratro.cyrilia.interfaces.ServerErrorResponse;
import com.dalratro.cyrilia.interfaces.SizeResult;
import com.dalratro.cyrilia.models.MeasurementSystem2;
import com.dalratro.cyrilia.models.SDKMeasurementType;
import com.dalratro.enginesdk.interfaces.BodySessionsable;

import org.json.JSONObject;

/**
 * Each override only forwards to CyriLiaWrapper with the same arguments, so behaviour changes
 * belong in the wrapper.
 */
public class MySizeIDSDKEngine extends CyriLiaWrapper implements BodySessionsable, BodyMeasurable, BodyDataServiceable, Initializable, Soundable, RawDatable {

    /**
     * Created when the class initializes; the field is static but not final, so getInstance
     * returns whatever it refers to at call time.
     */
    public static MySizeIDSDKEngine instance = new MySizeIDSDKEngine();

    /**
     * Returns the shared engine; nothing is created here, so the first call builds nothing.
     */
    public static MySizeIDSDKEngine getInstance() {
        return instance;
    }

    /**
     * The version is delivered through resultCallback and failures through errorCallback; which
     * one fires is decided in the wrapper.
     */
    @Override
    public void getAlgVersion(TCallback<String> resultCallback, TCallback<String> errorCallback) {
        super.getAlgVersion(resultCallback, errorCallback);
    }

    @Override
    public void getMeasurements(String userId, MeasurementSystem2 system, MeasurementsCallback result,
            ServerErrorResponse response) {
        super.getMeasurements(userId, system, result, response);
    }

    /**
     * The only data method in this class that returns its result directly instead of through a
     * callback.
     */
    @Override
    public JSONObject getRawData() {
        return super.getRawData();
    }

    @Override
    public void getSize(String userId, String productId, SizeResult result, ServerErrorResponse response) {
        super.getSize(userId, productId, result, response);
    }

    @Override
    public void getUserDetails(String userId, UserDetailsCallback available, ServerErrorResponse response) {
        super.getUserDetails(userId, available, response);
    }

    /**
     * Passes the context and both API credentials through unchanged, with no null checks at this
     * layer.
     */
    @Override
    public void initialize(Context context, String apiKey, String apiSecret) {
        super.initialize(context, apiKey, apiSecret);
    }

    @Override
    public void resetMeasurements(String userId, ActionCallback complete, ServerErrorResponse response) {
        super.resetMeasurements(userId, complete, response);
    }

    @Override
    public void resetProfile(String userId, ActionCallback complete, ServerErrorResponse response) {
        super.resetProfile(userId, complete, response);
    }

    @Override
    public void setCompletionSound(String sound) {
        super.setCompletionSound(sound);
    }

    @Override
    public void setStepSound(String sound) {
        super.setStepSound(sound);
    }

    @Override
    public void setTickSound(String sound) {
        super.setTickSound(sound);
    }

    @Override
    public void startCalibration(CalibrationListener listener) {
        super.startCalibration(listener);
    }

    /**
     * Height and weight pass through as floats and the sex flag as a boolean, with no range checks
     * in this layer.
     */
    @Override
    public void startMeasure(String userId, boolean isFemale, SDKMeasurementType type, float height, float weight) {
        super.startMeasure(userId, isFemale, type, height, weight);
    }

    @Override
    public void startSession(Context context) {
        super.startSession(context);
    }

    /**
     * Takes no arguments, unlike startSession, which needs an Android Context.
     */
    @Override
    public void stopSession() {
        super.stopSession();
    }
}
