package app.cyrilia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalratro.basesdk.interfaces.CalibrationListener;
import com.dalratro.basesdk.interfaces.MeasureListener;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.basesdk.managers.RestManager;
import com.dalratro.cyrilia.CyriLia;
import com.dalratro.cyrilia.interfaces.ActionCallback;
import com.dalratro.cyrilia.interfaces.BodyMeasureStateListener;
import com.dalratro.cyrilia.interfaces.MeasurementTimeoutListener;
import com.dalratro.cyrilia.interfaces.MeasurementsCallback;
import com.dalratro.cyrilia.interfaces.ServerErrorResponse;
import com.dalratro.cyrilia.interfaces.SizeResult;
import com.dalratro.cyrilia.interfaces.UserDetailsCallback;
import com.dalratro.cyrilia.models.MeasurementSystem2;
import com.dalratro.cyrilia.models.SDKMeasurementType;
import com.dalratro.enginesdk.interfaces.BodyEngineMeasureListener;

import org.json.JSONObject;

/**
 * Facade of the body SDK for the engine. It is a CyriLia by type, but each call below is forwarded
 * to CyriLia.getInstance(), because that one object is where ApiCalculate and getRawData read the
 * measure details; state set on this object itself would never be sent.
 */
public class CyriLiaWrapper extends CyriLia {

    protected CyriLiaWrapper() {
        super();
    }

    /**
     * Stores the key and secret and sets the SDK up with the given context.
     */
    public void initialize(Context context, String apiKey, String apiSecret) {
        CyriLia.getInstance().setupSDK(context, apiKey, apiSecret);
    }

    /**
     * Prepares the SDK for the measuring screen and starts the sensors. A context that listens to
     * the measure states gets them; one that listens to the results gets each result's error code
     * on the main thread. Rest detection runs once the sample rates are known (didFinishInit).
     */
    public void startSession(Context context) {
        if (context instanceof BodyMeasureStateListener) {
            CyriLia.getInstance().setBodyMeasureStateListener((BodyMeasureStateListener) context);
        }
        final BodyEngineMeasureListener engineListener =
                context instanceof BodyEngineMeasureListener ? (BodyEngineMeasureListener) context : null;
        CyriLia.getInstance().initializeSession(new MeasureListener() {
            @Override
            public void onMeasureStarted() {
            }

            @Override
            public void onMeasureStopped() {
            }

            @Override
            public void onMeasureFinished(double measurementValue, int errorCode) {
                if (engineListener != null) {
                    new Handler(Looper.getMainLooper()).post(() -> engineListener.onMeasureFinished(errorCode));
                }
            }

            @Override
            public void didFinishInit() {
                RestManager.getInstance().setFinishedInit(true);
            }
        });
        CyriLia.getInstance().initForScreen(context);
        CyriLia.getInstance().startSensors();
    }

    public void stopSession() {
        CyriLia.getInstance().stopMeasure();
        CyriLia.getInstance().stopSensors();
    }

    /**
     * Takes the sex as isFemale and height before weight, as the engine declares them, and hands
     * them to CyriLia as isMale, weight, height, with the user id as the measure id that the
     * calculation is stored under.
     */
    @Override
    public void startMeasure(String userId, boolean isFemale, SDKMeasurementType measurementType, float height,
                             float weight) {
        CyriLia.getInstance().startMeasure(!isFemale, measurementType, weight, height, userId);
    }

    @Override
    public void startMeasure(boolean isMale, SDKMeasurementType measurementType, float weight, float height,
                             String measureId) {
        CyriLia.getInstance().startMeasure(isMale, measurementType, weight, height, measureId);
    }

    @Override
    public void stopMeasure() {
        CyriLia.getInstance().stopMeasure();
    }

    @Override
    public void setMeasurementTimeoutListener(MeasurementTimeoutListener measurementTimeoutListener) {
        CyriLia.getInstance().setMeasurementTimeoutListener(measurementTimeoutListener);
    }

    @Override
    public void setBodyMeasureStateListener(BodyMeasureStateListener bodyMeasureStateListener) {
        CyriLia.getInstance().setBodyMeasureStateListener(bodyMeasureStateListener);
    }

    @Override
    public JSONObject getRawData() {
        return CyriLia.getInstance().getRawData();
    }

    @Override
    public void getAlgVersion(TCallback<String> success, TCallback<String> failure) {
        CyriLia.getInstance().getAlgVersion(success, failure);
    }

    @Override
    public void getSize(String externalUserToken, String brandCode, SizeResult sizeResult,
                        ServerErrorResponse errorResponse) {
        CyriLia.getInstance().getSize(externalUserToken, brandCode, sizeResult, errorResponse);
    }

    @Override
    public void getUserDetails(String externalUserToken, UserDetailsCallback userDetailsCallback,
                               ServerErrorResponse errorResponse) {
        CyriLia.getInstance().getUserDetails(externalUserToken, userDetailsCallback, errorResponse);
    }

    @Override
    public void getMeasurements(String externalUserToken, MeasurementSystem2 measurementSystem,
                                MeasurementsCallback measureCallback, ServerErrorResponse errorResponse) {
        CyriLia.getInstance().getMeasurements(externalUserToken, measurementSystem, measureCallback, errorResponse);
    }

    @Override
    public void resetProfile(String externalUserToken, ActionCallback actionCallback,
                             ServerErrorResponse errorResponse) {
        CyriLia.getInstance().resetProfile(externalUserToken, actionCallback, errorResponse);
    }

    @Override
    public void resetMeasurements(String externalUserToken, ActionCallback actionCallback,
                                  ServerErrorResponse errorResponse) {
        CyriLia.getInstance().resetMeasurements(externalUserToken, actionCallback, errorResponse);
    }

    @Override
    public void setStepSound(String path) {
        CyriLia.getInstance().setStepSound(path);
    }

    @Override
    public void setTickSound(String path) {
        CyriLia.getInstance().setTickSound(path);
    }

    @Override
    public void setCompletionSound(String path) {
        CyriLia.getInstance().setCompletionSound(path);
    }

    @Override
    public void startCalibration(CalibrationListener listener) {
        CyriLia.getInstance().startCalibration(listener);
    }
}
