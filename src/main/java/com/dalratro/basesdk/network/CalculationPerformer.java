package com.dalratro.basesdk.network;

import android.content.Context;

import com.dalratro.basesdk.interfaces.TCallback;

/**
 * Implemented by the client to send the measurement data and to supply the alg version.
 */
public interface CalculationPerformer {

    /**
     * Both methods report only through the given callbacks, each of which receives a String.
     */
    void getAlgVersion(Context context, TCallback<String> onSuccess, TCallback<String> onFailure);

    /**
     * BaseSensorService calls this once per session when the state reaches 2, passing itself as
     * the context.
     */
    void sendMeasurementData(Context context, TCallback<String> onSuccess, TCallback<String> onFailure);
}
