/*
 * Drives a beep-paced body measurement. Rest-status updates from RestManager are handled on the
 * main looper, debounced into advances of BodyStateHolder, and each state change starts or stops
 * ticks, beeps, sensor sessions and rest tracking. initForScreen must run before startMeasure, and
 * again after each stopMeasure, because it attaches the state listener that stopMeasure detaches.
 * startMeasure seeds the timestamps and enters AwaitingFirstBeep, and a measure that has not
 * reached Calculating 10 seconds after it started is forced there on the next rest update. The
 * remaining methods pass user, size and measurement requests to network helpers, using the SDK key
 * and secret from BaseSDKHelper.
 */
package com.dalratro.cyrilia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalratro.basesdk.BaseSDK;
import com.dalratro.basesdk.BaseSDKHelper;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.basesdk.managers.RestManager;
import com.dalratro.basesdk.managers.SensorStateManager;
import com.dalratro.basesdk.models.MeasurementDataSession;
import com.dalratro.basesdk.services.SensorService;
import com.dalratro.cyrilia.api.BodyDataManager;
import com.dalratro.cyrilia.interfaces.ActionCallback;
import com.dalratro.cyrilia.interfaces.BodyMeasureStateListener;
import com.dalratro.cyrilia.interfaces.MeasurementTimeoutListener;
import com.dalratro.cyrilia.interfaces.MeasurementsCallback;
import com.dalratro.cyrilia.interfaces.ServerErrorResponse;
import com.dalratro.cyrilia.interfaces.SizeResult;
import com.dalratro.cyrilia.interfaces.UserDetailsCallback;
import com.dalratro.cyrilia.models.BodyStateHolder;
import com.dalratro.cyrilia.models.MeasureDetailsHolder;
import com.dalratro.cyrilia.models.MeasurementSystem2;
import com.dalratro.cyrilia.models.SDKMeasurementType;
import com.dalratro.cyrilia.networking.DefaultUserCreator;
import com.dalratro.cyrilia.networking.ExternalUserApi;
import com.dalratro.cyrilia.networking.UserCreator;

import org.json.JSONException;
import org.json.JSONObject;

public class CyriLiaBase extends BaseSDK {
    private static final String TAG = "USER_TEST";
    /**
     * Milliseconds after startMeasure at which a rest update forces the Calculating state.
     */
    private static final long TIMEOUT_DELAY = 10_000;

    private BodyMeasureStateListener bodyMeasureStateListener;
    private MeasurementTimeoutListener measurementTimeoutListener;

    private final BodyStateHolder stateHolder = new BodyStateHolder();
    private final MeasureDetailsHolder measureDetailsHolder = new MeasureDetailsHolder();

    /**
     * Rest reading from the previous update. An advance needs this and the current reading both at
     * rest, so a single at-rest sample never moves the state.
     */
    private boolean prevIsAtRest = false;
    /**
     * Armed by a CANT_STOP update during a measure. It lets the next steady rest advance the state
     * without the start-press delay, and it is cleared after each advance, on Idle, on stop and on
     * timeout.
     */
    private boolean shouldSwitchState = false;

    /**
     * Time the device last came to rest or last advanced a state. It is zero while the device is
     * moving.
     */
    private long lastBodyStateSwitchTime = 0;
    /**
     * Time of the last startMeasure call. It is zeroed once it has triggered an advance, so only
     * the first advance of a measure can come from it.
     */
    private long startButtonPressedTime = 0;

    /**
     * Stays at the start time of the current measure because advances do not update it, and it is
     * zeroed after a timeout has fired.
     */
    private long timeoutLastStateSwitchTime = 0;
    /**
     * True from startMeasure until Calculating is reached, so a timeout can fire at most once per
     * measure.
     */
    private boolean shouldConsiderTimeout = false;

    protected CyriLiaBase() {
        super();
        SensorService.setCalculationPerformer(new CalculationPerformerImpl());
    }

    /**
     * Example: start pressed at 0 ms, and the device reports rest at 200 ms, which sets the mark.
     * At 1 500 ms both waits have passed (1 500 ≥ 1 500 since start, 1 300 ≥ 1 000 since rest), so
     * the state advances and the mark moves to 1 500. Every later advance needs shouldSwitchState
     * together with another full second of rest.
     */
    private void performSwitchStateLogic(boolean isAtRest) {
        // State transition checks

        if (isAtRest && !prevIsAtRest) {
            lastBodyStateSwitchTime = System.currentTimeMillis();
        } else if (!isAtRest && prevIsAtRest) {
            // An advance can only follow another at-rest reading, so after movement the mark is
            // set again on re-entering rest before it is ever compared.
            lastBodyStateSwitchTime = 0;
        }

        boolean didPressStartMoreThanLimit = (startButtonPressedTime != 0) &&
                (System.currentTimeMillis() - startButtonPressedTime) >= 1_500;

        boolean isTimeFromLastBodyChangeEnough = System.currentTimeMillis() - lastBodyStateSwitchTime >= 1_000;

        // A zero mark makes the one-second check pass, but a zero mark can only sit here if no
        // rest transition has happened since the last reset.
        if (isAtRest && prevIsAtRest) {
            if (isTimeFromLastBodyChangeEnough &&
                    (didPressStartMoreThanLimit || shouldSwitchState)) {
                if (didPressStartMoreThanLimit) {
                    startButtonPressedTime = 0;
                }
                stateHolder.goToNextState();
                setShouldSwitchState(false);

                // Restarts the settle window, so the next advance needs another full second of
                // rest counted from this one.
                lastBodyStateSwitchTime = System.currentTimeMillis();
            }
        }

        prevIsAtRest = isAtRest;
    }

    public float getHeight() {
        return measureDetailsHolder.getHeight();
    }

    public MeasureDetailsHolder getMeasureDetailsHolder() {
        return measureDetailsHolder;
    }

    public SDKMeasurementType getMeasureType() {
        return measureDetailsHolder.getMeasurementType();
    }

    @Override
    public JSONObject getRawData() {
        JSONObject json;
        try {
            // Reads through the CyriLia singleton rather than this object. Gender is "0" for male
            // and "1" otherwise, and all numbers are sent as strings.
            json = BaseSDK.getInstance().getRawData()
                    .put("gender", CyriLia.getInstance().getMeasureDetailsHolder().isMale() ? "0" : "1")
                    .put("weight", String.valueOf(CyriLia.getInstance().getWeight()))
                    .put("height", String.valueOf(CyriLia.getInstance().getHeight()))
                    .put("type", CyriLia.getInstance().getMeasureDetailsHolder().getMeasurementTypeCode());
        } catch (JSONException e) {
            // If anything fails here, the whole payload falls back to an empty object, which drops
            // the base fields too.
            e.printStackTrace();
            json = new JSONObject();
        }

        return json;
    }

    public float getWeight() {
        return measureDetailsHolder.getWeight();
    }


    /**
     * Prepare the SDK to start measuring.
     */
    @Override
    public void initForScreen(Context context) {
        // The listener attached here is removed by stopMeasure, so a following measure only gets
        // state callbacks after this runs again.
        stateHolder.setStateChangedListener(stateChangedListener);

        BaseSDK.getInstance().initForScreen(context);

        // The outer callback replaces itself the first time it runs. That first rest update is
        // discarded, and only later updates reach the handler that drives the measure.
        RestManager.getInstance().setRestChangeAction(new TCallback<Double>() {
            @Override
            public void execute(Double object) {
                RestManager.getInstance().setRestChangeAction(new TCallback<Double>() {
                    @Override
                    public void execute(Double restStatus) {
                        // Each update is handled on the main looper, so state changes, listener
                        // callbacks and sounds all run there.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (restStatus != null) {
                                    // Updates are ignored while Idle, so rest readings change
                                    // nothing until startMeasure.
                                    if (stateHolder.getMeasureState() != BodyStateHolder.MeasureState.Idle) {
                                        // timeout logic
                                        boolean didTimeout = timeoutLastStateSwitchTime != 0 &&
                                                (System.currentTimeMillis() - timeoutLastStateSwitchTime >= TIMEOUT_DELAY);

                                        if (shouldConsiderTimeout && didTimeout) {
                                            stateHolder.setMeasureState(BodyStateHolder.MeasureState.Calculating);
                                            setShouldSwitchState(false);
                                            if (measurementTimeoutListener != null) {
                                                measurementTimeoutListener.onMeasurementTimeout();
                                            }
                                            timeoutLastStateSwitchTime = 0;
                                        } else {
                                            // CANT_STOP only arms the next switch. The advance
                                            // itself still waits in performSwitchStateLogic for
                                            // two at-rest readings and a settled second.
                                            if (stateHolder.getMeasureState() != BodyStateHolder.MeasureState.Idle &&
                                                    restStatus == RestManager.CANT_STOP) {
                                                setShouldSwitchState(true);
                                            }
                                        }

                                        // Runs after the timeout branch as well. Only CAN_STOP and
                                        // CAN_START count as at rest, and every other status,
                                        // CANT_STOP included, reads as moving and resets the
                                        // settle window.
                                        performSwitchStateLogic(restStatus == RestManager.CAN_STOP ||
                                                restStatus == RestManager.CAN_START);
                                    }
                                }


                            }
                        });
                    }
                });
            }
        });
    }

    public boolean isMale() {
        return measureDetailsHolder.isMale();
    }

    public void setBodyMeasureStateListener(BodyMeasureStateListener bodyMeasureStateListener) {
        this.bodyMeasureStateListener = bodyMeasureStateListener;
    }

    public void setHeight(float height) {
        measureDetailsHolder.setHeight(height);
    }

    public void setMeasurementTimeoutListener(MeasurementTimeoutListener measurementTimeoutListener) {
        this.measurementTimeoutListener = measurementTimeoutListener;
    }

    protected void setShouldSwitchState(boolean v) {
        shouldSwitchState = v;
    }

    public void setWeight(float weight) {
        measureDetailsHolder.setWeight(weight);
    }

    /**
     * Start measuring
     */
    public void startMeasure(String externalUserToken, boolean isMale, SDKMeasurementType measurementType, float weight,
                             float height) {

        super.startMeasure();

        // Only ForeArm and FootLength are surface measures, and every other type is not.
        boolean isSurface = measurementType == SDKMeasurementType.ForeArm ||
                measurementType == SDKMeasurementType.FootLength;

        stateHolder.setIsSurface(isSurface);

        // Allows the first advance 1.5 s after start, provided the device has also rested for a
        // second.
        startButtonPressedTime = System.currentTimeMillis();

        // Opens the 10 s timeout window that the rest handler checks, and the flag below enables
        // it.
        timeoutLastStateSwitchTime = System.currentTimeMillis();
        shouldConsiderTimeout = true;

        // The state listener handles AwaitingFirstBeep by starting the tick timer and setting a
        // fresh sensor session.
        stateHolder.setMeasureState(BodyStateHolder.MeasureState.AwaitingFirstBeep);

        measureDetailsHolder.setIsMale(isMale);
        measureDetailsHolder.setMeasureType(measurementType);
        measureDetailsHolder.setHeight(height);
        measureDetailsHolder.setWeight(weight);
    }

    /**
     * This function moves the SDK state to be idle.
     */
    @Override
    public void stopMeasure() {
        super.stopMeasure();

        // The listener is detached before the Idle change, so its Idle branch, which resets
        // RestManager, is not reached from here.
        stateHolder.setStateChangedListener(null);
        stateHolder.setMeasureState(BodyStateHolder.MeasureState.Idle);
        setShouldSwitchState(false);
        stopTickTimer();
    }

    /**
     * The outside listener hears each state first. Every state other than Idle, AwaitingFirstBeep
     * and Calculating then stops the tick timer, beeps and restarts ticking, so ticks resume after
     * each beep.
     */
    private final BodyStateHolder.StateChangedListener stateChangedListener = new BodyStateHolder.StateChangedListener() {
        @Override
        public void onMeasureStateChanged(BodyStateHolder.MeasureState measureState) {
            if (bodyMeasureStateListener != null) {
                bodyMeasureStateListener.onMeasureStateChanged(measureState);
            }

            if (measureState != BodyStateHolder.MeasureState.Idle &&
                    measureState != BodyStateHolder.MeasureState.AwaitingFirstBeep &&
                    measureState != BodyStateHolder.MeasureState.Calculating) {
                stopTickTimer();
                playBeep();
                startTickTimer();
            }

            switch (measureState) {
                case Idle:
                    // Clears any armed switch so an old CANT_STOP cannot advance a later measure,
                    // and resets RestManager's parameters.
                    setShouldSwitchState(false);
                    RestManager.getInstance().resetParameters();
                    break;

                case AwaitingFirstBeep:
                    startTickTimer();

                    // Start a new collection of data for the current measure
                    MeasurementDataSession measurementDataSession = new MeasurementDataSession("");
                    SensorService.setMeasurementSession(measurementDataSession);
                    break;

                case AwaitingSecondBeep:
                    // The sensors switch to their measuring state only from the second beep state,
                    // and RestManager is told that the measure has begun.
                    SensorStateManager.getInstance().setCurrentState(SensorStateManager.STATE_MEASURING);
                    RestManager.getInstance().setMeasureStarted();
                    break;


                case Calculating:
                    playCompletion();

                    // Stops the rest handler from forcing Calculating again. onCancel is sent
                    // whichever way Calculating was reached, so a timeout is followed by onCancel
                    // as well.
                    shouldConsiderTimeout = false;
                    if (measurementTimeoutListener != null) {
                        measurementTimeoutListener.onCancel();
                    }

                    // Ticking ends for good here, and rest tracking and sensors move on to the
                    // calculation step.
                    stopTickTimer();
                    RestManager.getInstance().resetParameters();
                    SensorStateManager.getInstance().setCurrentState(SensorStateManager.STATE_CALCULATING);
                    break;

            }
        }
    };

    /**
     * Get version from algorithm server
     */
    public void getAlgVersion(TCallback<String> success,
                              TCallback<String> failure) {
        // A new performer is built for each call and given BaseSDKHelper's context, which that
        // performer does not read.
        new CalculationPerformerImpl().getAlgVersion(BaseSDKHelper.getInstance().getContext(),
                success,
                failure);
    }

    public void getSize(String externalUserToken, String brandCode,
                        SizeResult sizeResult, ServerErrorResponse errorResponse) {
        // The key and secret are read from BaseSDKHelper at call time, so the caller supplies only
        // the user token and brand code.
        BodyDataManager.getInstance().getSize(BaseSDKHelper.getInstance().getSDKKey(),
                BaseSDKHelper.getInstance().getSDKSecret(),
                externalUserToken,
                brandCode,
                sizeResult, errorResponse);
    }

    public void getUserDetails(String externalUserToken, UserDetailsCallback userDetailsCallback,
                               ServerErrorResponse errorResponse) {
        // Results come back only through userDetailsCallback or errorResponse, and this method
        // returns before the request completes.
        ExternalUserApi userApi = new ExternalUserApi();
        userApi.getExternalUser(BaseSDKHelper.getInstance().getSDKKey(),
                BaseSDKHelper.getInstance().getSDKSecret(),
                externalUserToken,
                userDetailsCallback, errorResponse);
    }

    public void getMeasurements(String externalUserToken, MeasurementSystem2 measurementSystem,
                                MeasurementsCallback measureCallback, ServerErrorResponse errorResponse) {

        BodyDataManager.getInstance().getMeasurements(BaseSDKHelper.getInstance().getSDKKey(),
                BaseSDKHelper.getInstance().getSDKSecret(), externalUserToken, measurementSystem,
                measureCallback, errorResponse);
    }

    public void resetProfile(String externalUserToken, ActionCallback actionCallback,
                             ServerErrorResponse errorResponse) {
        // Resetting the profile goes through UserCreator's create-with-profile call, and the
        // outcome reaches actionCallback or errorResponse.
        UserCreator userCreator = new UserCreator();
        userCreator.createUserWithProfile(BaseSDKHelper.getInstance().getSDKKey(),
                BaseSDKHelper.getInstance().getSDKSecret(), externalUserToken, actionCallback
                , errorResponse);
    }

    public void resetMeasurements(String externalUserToken, ActionCallback actionCallback,
                                  ServerErrorResponse errorResponse) {
        DefaultUserCreator defaultUserCreator = new DefaultUserCreator();
        // Resetting measurements goes through DefaultUserCreator's create call with the same
        // credentials and token.
        defaultUserCreator.createUser(BaseSDKHelper.getInstance().getSDKKey(),
                BaseSDKHelper.getInstance().getSDKSecret(), externalUserToken, actionCallback
                , errorResponse);
    }

    @Override
    public String getSDKVersion() {
        return "2.4.0";
    }

    /**
     * Start measuring
     */
    public void startMeasure(boolean isMale, SDKMeasurementType measurementType, float weight,
                             float height, String measureId) {
        // The id is stored in MeasurementDataStore first, and the measure then starts with an
        // empty token, which the five-argument startMeasure does not read.
        MeasurementDataStore.getInstance().setMeasureId(measureId);
        startMeasure("", isMale, measurementType, weight, height);
    }
}
