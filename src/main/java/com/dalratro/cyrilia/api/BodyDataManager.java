/*
 * Gives callers one shared access point that forwards size and measurement requests to the
 * networking layer. getInstance creates the single instance the first time it is called. getSize
 * and getMeasurements pass every argument and callback through unchanged, so results and errors
 * arrive through the supplied callbacks, not as return values.
 */
package com.dalratro.cyrilia.api;

import com.dalratro.cyrilia.interfaces.MeasurementsCallback;
import com.dalratro.cyrilia.interfaces.ServerErrorResponse;
import com.dalratro.cyrilia.interfaces.SizeResult;
import com.dalratro.cyrilia.models.MeasurementSystem2;
import com.dalratro.cyrilia.networking.GarmentSizeApi;
import com.dalratro.cyrilia.networking.MeasurementsApi;

public class BodyDataManager {

    private static BodyDataManager instance = null;

    private BodyDataManager() {
    }

    public static BodyDataManager getInstance()
    {
        if (instance == null)
            instance = new BodyDataManager();
        return instance;
    }

    public void getSize(String sdkKey, String sdkSecret, String externalId, String integrationCode, SizeResult sizeResult, ServerErrorResponse errorResponse)
    {
        // A fresh GarmentSizeApi is built on each call, so no API object is shared between
        // requests.
        new GarmentSizeApi().getGarmentSize(sdkKey, sdkSecret, externalId,integrationCode, sizeResult, errorResponse);
    }

    public void getMeasurements(String sdkKey, String sdkSecret, String externalId, MeasurementSystem2 measurementSystem, MeasurementsCallback measurementsCallback, ServerErrorResponse errorResponse) {
        new MeasurementsApi().getMeasurements(sdkKey, sdkSecret, externalId, measurementSystem, measurementsCallback, errorResponse);
    }
}
