/*
 * Declares the body-data operations keyed by a profile identifier: size lookup, measurements, user
 * details, and resets of the profile or its measurements. Every method returns void and reports
 * its outcome through the callbacks it is given. getAlgVersion is the one method that uses generic
 * TCallback<String> for both success and error.
 */
package com.dalratro.cyrilia.interfaces;

import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.cyrilia.models.MeasurementSystem2;

public interface BodyDataServiceable {
    void getSize(String profileId, String brandId, SizeResult sizeResult, ServerErrorResponse serverErrorResponse);

    void getMeasurements(String profileId, MeasurementSystem2 measurementSystem, MeasurementsCallback callback,
                         ServerErrorResponse serverErrorResponse);

    void getAlgVersion(TCallback<String> callback, TCallback<String> errorResponse);

    void getUserDetails(String profileId, UserDetailsCallback callback, ServerErrorResponse serverErrorResponse);

    void resetProfile(String profileId, ActionCallback callback, ServerErrorResponse serverErrorResponse);

    void resetMeasurements(String profileId, ActionCallback callback, ServerErrorResponse serverErrorResponse);
}
