/*
 * Creates an external user on the API server by POSTing to sdk/external_users/me. It sends the SDK
 * credentials, the external id and four measurements set to zero. The request is built and sent
 * inside a Runnable handed to BaseServerConnector.execute. The server's answer goes to the
 * caller's ActionCallback or ServerErrorResponse, and either of these may be null, in which case
 * it is skipped.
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

public class DefaultUserCreator extends ApiServerConnector {
    public synchronized void createUser(final String sdkKey, final String sdkSecret, final String externalId, final ActionCallback callback, final ServerErrorResponse errorResponse) {
        BaseServerConnector.execute(new Runnable() {
            @Override
            public void run() {
                List<Param> params = new LinkedList<>();
                params.add(new Param("sdk_key", sdkKey));
                params.add(new Param("sdk_secret", sdkSecret));
                params.add(new Param("external_id", externalId));
                // Body measurements are sent as zero placeholders
                params.add(new Param("measurements[][measurement_type_name]", "chestb"));
                params.add(new Param("measurements[][value]", "0"));
                params.add(new Param("measurements[][measurement_type_name]", "chestd"));
                params.add(new Param("measurements[][value]", "0"));
                params.add(new Param("measurements[][measurement_type_name]", "hip"));
                params.add(new Param("measurements[][value]", "0"));
                params.add(new Param("measurements[][measurement_type_name]", "arm"));
                params.add(new Param("measurements[][value]", "0"));
                TCallback<String> actionCallback = new TCallback<String>() {
                    @Override
                    public void execute(String data) {
                        if (callback != null) {
                            // The response body is not read; any successful answer only signals
                            // completion.
                            callback.onComplete();
                        }
                    }
                };

                TCallback<String> userErrorResult = new TCallback<String>() {
                    @Override
                    public void execute(String error) {
                        if (errorResponse != null) {
                            // Every failure is reported with the same fixed text, and the server's
                            // error string is dropped.
                            errorResponse.onError("No user found");
                        }

                    }
                };
                performHttpRequest(HTTPMethod.POST, params, "sdk/external_users/me", actionCallback, userErrorResult);
            }
        });

    }
}
