/*
 * Creates an external user with a default profile by POSTing to sdk/external_users/me. The
 * Runnable given to BaseServerConnector.execute sends the SDK credentials and external id. It also
 * sends six measurements at zero, a measurement system, gender and age. Success goes to
 * ActionCallback.onComplete, and any failure goes to ServerErrorResponse with a fixed message.
 * Null listeners are skipped.
 */
package com.dalratro.cyrilia.networking;

import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.basesdk.models.HTTPMethod;
import com.dalratro.basesdk.network.Param;
import com.dalratro.basesdk.network.abs.BaseServerConnector;
import com.dalratro.cyrilia.interfaces.ActionCallback;
import com.dalratro.cyrilia.interfaces.ServerErrorResponse;
import com.dalratro.cyrilia.networking.connector.ApiServerConnector;

import java.util.LinkedList;
import java.util.List;

public class UserCreator extends ApiServerConnector {
    public synchronized void createUserWithProfile(final String sdkKey, final String sdkSecret, final String externalId, final ActionCallback callback, final ServerErrorResponse errorResponse) {
        BaseServerConnector.execute(new Runnable() {
            @Override
            public void run() {
                List<Param> params = new LinkedList<>();
                params.add(new Param("sdk_key", sdkKey));
                params.add(new Param("sdk_secret", sdkSecret));
                params.add(new Param("external_id", externalId));
                // Measurements and profile fields are sent as placeholder defaults
                params.add(new Param("measurements[][measurement_type_name]", "height"));
                params.add(new Param("measurements[][value]", "0"));
                params.add(new Param("measurements[][measurement_type_name]", "weight"));
                params.add(new Param("measurements[][value]", "0"));
                params.add(new Param("measurements[][measurement_type_name]", "chestb"));
                params.add(new Param("measurements[][value]", "0"));
                params.add(new Param("measurements[][measurement_type_name]", "chestd"));
                params.add(new Param("measurements[][value]", "0"));
                params.add(new Param("measurements[][measurement_type_name]", "hip"));
                params.add(new Param("measurements[][value]", "0"));
                params.add(new Param("measurements[][measurement_type_name]", "arm"));
                params.add(new Param("measurements[][value]", "0"));
                // "0" matches the value MeasurementsApi sends for METRIC.
                params.add(new Param("measurement_system", "0"));
                params.add(new Param("gender", "1"));
                params.add(new Param("age", "0"));
                TCallback<String> actionCallback = new TCallback<String>() {
                    @Override
                    public void execute(String data) {
                        if (callback != null) {
                            // Success does not read the response body.
                            callback.onComplete();
                        }
                    }
                };

                TCallback<String> userErrorResult = new TCallback<String>() {
                    @Override
                    public void execute(String error) {
                        if (errorResponse != null) {
                            // Every failure, whatever its cause, is reported as a missing user,
                            // and the server's error text is not passed on.
                            errorResponse.onError("No user found");
                        }
                    }
                };
                performHttpRequest(HTTPMethod.POST, params, "sdk/external_users/me", actionCallback, userErrorResult);
            }
        });

    }
}
