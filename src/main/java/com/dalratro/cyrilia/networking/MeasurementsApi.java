/*
 * Loads an external user's measurements with a GET to sdk/external_users/me/measurements. A
 * measurement_system param picks the unit system. Inside the Runnable passed to
 * BaseServerConnector.execute, the measurements object from the success body goes to
 * MeasurementsParser. The resulting list is handed to MeasurementsCallback. JSON errors and
 * request errors go to ServerErrorResponse, and null listeners are skipped.
 */
package com.dalratro.cyrilia.networking;

import com.dalratro.basesdk.interfaces.GeneralParser;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.basesdk.models.HTTPMethod;
import com.dalratro.basesdk.network.Param;
import com.dalratro.basesdk.network.abs.BaseServerConnector;
import com.dalratro.cyrilia.interfaces.MeasurementsCallback;
import com.dalratro.cyrilia.interfaces.ServerErrorResponse;
import com.dalratro.cyrilia.models.MeasurementSystem2;
import com.dalratro.cyrilia.networking.connector.ApiServerConnector;
import com.dalratro.cyrilia.parsers.MeasurementsParser;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeasurementsApi extends ApiServerConnector {
    public synchronized void getMeasurements(final String sdkKey, final String sdkSecret, final String externalId, final MeasurementSystem2 measurementSystem, final MeasurementsCallback callback, final ServerErrorResponse errorResponse) {
            BaseServerConnector.execute(new Runnable() {
                @Override
                public void run() {
                    List<Param> params = new LinkedList<>();
                    params.add(new Param("sdk_key", sdkKey));
                    params.add(new Param("sdk_secret", sdkSecret));
                    params.add(new Param("external_id", externalId));
                    // Only METRIC maps to "0". Every other value maps to "1", and so does null,
                    // because the test compares references.
                    String measurementSystemStr = (measurementSystem == MeasurementSystem2.METRIC) ? "0" : "1";
                    params.add(new Param("measurement_system", measurementSystemStr));
                    TCallback<String> measurementsCallback = new TCallback<String>() {
                        @Override
                        public void execute(String data) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                // getJSONObject throws when the field is missing or is not an
                                // object. The flow then goes to the catch and reports the
                                // exception's localized message.
                                JSONObject jMeasurements = jsonObject.getJSONObject("measurements");
                                // The parser is used through the raw GeneralParser type, so
                                // parseListInJson returns a plain List that goes straight to
                                // onMeasurements.
                                GeneralParser parser = new MeasurementsParser();
                                List measurements = parser.parseListInJson(jMeasurements);
                                if (callback != null) {
                                    callback.onMeasurements(measurements);
                                }
                            } catch (JSONException e) {
                                if (errorResponse != null) {
                                    errorResponse.onError(e.getLocalizedMessage());
                                }
                            }
                        }
                    };

                    TCallback<String> userErrorResult = new TCallback<String>() {
                        @Override
                        public void execute(String error) {
                            if (errorResponse != null) {
                                // Any request failure is reported as a missing user, whatever the
                                // error text said.
                                errorResponse.onError("No user found");
                            }

                        }
                    };
                    performHttpRequest(HTTPMethod.GET, params, "sdk/external_users/me/measurements", measurementsCallback, userErrorResult);
                }
            });

    }
}
