/*
 * Connects the base SDK's calculation hook to this module's network client: sending posts the
 * measurement data held by the MeasurementDataStore singleton, and each call builds its own
 * ApiCalculate.
 */
package com.dalratro.cyrilia;

import android.content.Context;

import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.basesdk.network.CalculationPerformer;
import com.dalratro.cyrilia.networking.ApiCalculate;

public class CalculationPerformerImpl implements CalculationPerformer {
    @Override
    public void sendMeasurementData(Context context, TCallback<String> success, TCallback<String> failure) {
        // Context is not used by either method, and results reach the caller only through success
        // or failure.
        ApiCalculate apiCalculate = new ApiCalculate();
        apiCalculate.sendMeasurementData(MeasurementDataStore.getInstance().getMeasurementData(), success, failure);
    }

    @Override
    public void getAlgVersion(Context context, TCallback<String> success, TCallback<String> failure) {
        ApiCalculate apiCalculate = new ApiCalculate();
        apiCalculate.getAlgorithmVersion(success, failure);
    }
}
