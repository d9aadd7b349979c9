/*
 * Singleton that relays calculation results from the sensor service to callbacks set by the SDK.
 * Result callbacks are one-shot: delivering a success or a failure clears both, and the unregister
 * callback is dropped after it runs.
 */
package com.dalratro.basesdk.services;

import android.util.Log;

import com.dalratro.basesdk.BaseSDK;
import com.dalratro.basesdk.interfaces.Callback;
import com.dalratro.basesdk.interfaces.TCallback;

public class SensorServiceMediator {

    private Callback unregisterCallback;

    private static SensorServiceMediator instance;

    private TCallback<String> successCallback;
    private TCallback<String> failureCallback;

    private SensorServiceMediator () {}


    public static SensorServiceMediator getInstance() {
        if (instance == null) {
            instance = new SensorServiceMediator();
        }
        return instance;

    }

    /**
     * Runs the stored callback at most once; later calls do nothing until a new one is set.
     */
    public void runUnregisterCallback() {
        if (unregisterCallback != null) {
            unregisterCallback.execute();
        }
        unregisterCallback = null;
    }

    public void setUnregisterCallback(Callback unregisterCallback) {
        this.unregisterCallback = unregisterCallback;
    }

    public synchronized void deliverSuccess(String result) {
        Log.d("SDK-CALC", "SensorServiceMediator : " + result);
        if (successCallback != null) {
            successCallback.execute(result);
            successCallback = null;
            failureCallback = null;
        } else {
            Log.d("SDK-CALC", "SensorServiceMediator : I AM NULL");
            BaseSDK.getInstance().registerForServerResultAction();
            deliverSuccess(result);
        }
    }

    public void setResultCallbacks(TCallback<String> successCallback, TCallback<String> failureCallback) {
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
    }




    /**
     * A missing failure callback drops the result, and both callbacks are cleared in either case.
     */
    public synchronized void deliverFailure(String result) {
        if (failureCallback != null) {
            failureCallback.execute(result);
        }
        successCallback = null;
        failureCallback = null;
    }
}
