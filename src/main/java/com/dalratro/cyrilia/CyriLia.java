/*
 * Exposes a lazily created singleton that implements the measuring and body-data interfaces by
 * handing every call to CyriLiaBase. killInstance does not drop the instance. It only cancels a
 * pending state switch, so later getInstance calls still return the same object with its listeners
 * and stored details.
 */
package com.dalratro.cyrilia;

import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.cyrilia.interfaces.ActionCallback;
import com.dalratro.cyrilia.interfaces.BodyDataServiceable;
import com.dalratro.cyrilia.interfaces.BodyMeasurable;
import com.dalratro.cyrilia.interfaces.MeasurementsCallback;
import com.dalratro.cyrilia.interfaces.ServerErrorResponse;
import com.dalratro.cyrilia.interfaces.SizeResult;
import com.dalratro.cyrilia.interfaces.UserDetailsCallback;
import com.dalratro.cyrilia.models.MeasurementSystem2;
import com.dalratro.cyrilia.models.SDKMeasurementType;

/**
 * Singleton entry point for the body SDK. Every override below only forwards to CyriLiaBase, so
 * behaviour changes belong there.
 */
public class CyriLia extends CyriLiaBase implements BodyMeasurable, BodyDataServiceable {

    /**
     * Set on the first getInstance call and never set back to null in this class.
     */
    private static CyriLia instance;


    protected CyriLia() {
        super();
    }

    /**
     * Creating the instance runs the CyriLiaBase constructor, which registers a
     * CalculationPerformerImpl with SensorService, so the calculation hook exists only after the
     * first call.
     */
    public static CyriLia getInstance() {
        if (instance == null)
            instance = new CyriLia();

        return instance;
    }

    /**
     * Clearing shouldSwitchState only stops a rest-triggered advance that was armed but not yet
     * taken, and the measure state is left as it is. Before the first getInstance call this does
     * nothing.
     */
    public static void killInstance() {
        if (instance != null) {
            instance.setShouldSwitchState(false);
        }
    }

    /**
     * The token argument is not read by the base startMeasure. Weight and height are kept for
     * getRawData, and the measurement type decides whether the measure is treated as a surface
     * measure.
     */
    @Override
    public void startMeasure(String externalUserToken, boolean isMale, SDKMeasurementType measurementType, float weight,
                             float height) {
        super.startMeasure(externalUserToken, isMale, measurementType, weight, height);
    }

    @Override
    public void getAlgVersion(TCallback<String> success, TCallback<String> failure) {
        super.getAlgVersion(success, failure);
    }

    @Override
    public void getSize(String externalUserToken, String brandCode, SizeResult sizeResult, ServerErrorResponse errorResponse) {
        super.getSize(externalUserToken, brandCode, sizeResult, errorResponse);
    }

    @Override
    public void getUserDetails(String externalUserToken, UserDetailsCallback userDetailsCallback, ServerErrorResponse errorResponse) {
        super.getUserDetails(externalUserToken, userDetailsCallback, errorResponse);
    }

    @Override
    public void getMeasurements(String externalUserToken, MeasurementSystem2 measurementSystem, MeasurementsCallback measureCallback, ServerErrorResponse errorResponse) {
        super.getMeasurements(externalUserToken, measurementSystem, measureCallback, errorResponse);
    }

    @Override
    public void resetProfile(String externalUserToken, ActionCallback actionCallback, ServerErrorResponse errorResponse) {
        super.resetProfile(externalUserToken, actionCallback, errorResponse);
    }

    @Override
    public void resetMeasurements(String externalUserToken, ActionCallback actionCallback, ServerErrorResponse errorResponse) {
        super.resetMeasurements(externalUserToken, actionCallback, errorResponse);
    }
}
