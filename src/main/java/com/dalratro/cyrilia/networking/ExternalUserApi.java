/*
 * Fetches an external user's details with a GET to sdk/external_users/me, sending the SDK key,
 * secret and external id. The work runs in a Runnable passed to BaseServerConnector.execute.
 * UserDetailsParser turns the success body into UserDetails for the UserDetailsCallback. A null
 * answer, a parse error or a request error ends in ServerErrorResponse instead. Either listener
 * may be null and is then skipped.
 */
package com.dalratro.cyrilia.networking;

import com.dalratro.basesdk.interfaces.GeneralParser;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.basesdk.models.HTTPMethod;
import com.dalratro.basesdk.network.Param;
import com.dalratro.basesdk.network.abs.BaseServerConnector;
import com.dalratro.cyrilia.interfaces.ServerErrorResponse;
import com.dalratro.cyrilia.interfaces.UserDetailsCallback;
import com.dalratro.cyrilia.models.UserDetails;
import com.dalratro.cyrilia.networking.connector.ApiServerConnector;
import com.dalratro.cyrilia.parsers.UserDetailsParser;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class ExternalUserApi extends ApiServerConnector {
    public synchronized void getExternalUser(final String sdkKey, final String sdkSecret, final String externalId, final UserDetailsCallback callback, final ServerErrorResponse errorResponse) {
        BaseServerConnector.execute(new Runnable() {
            @Override
            public void run() {
                List<Param> params = new LinkedList<>();
                params.add(new Param("sdk_key", sdkKey));
                params.add(new Param("sdk_secret", sdkSecret));
                params.add(new Param("external_id", externalId));
                TCallback<String> userCallback = new TCallback<String>() {
                    @Override
                    public void execute(String data) {
                        // A body that is exactly the text null means the server has no such user;
                        // returning here keeps that body away from the parser.
                        if (data.equals("null")) {
                            if (errorResponse != null) {
                                errorResponse.onError("No user found");
                            }
                            return;
                        }
                        try {
                            // parseSingle reads the whole body as one user record; a JSONException
                            // from it lands in the catch below.
                            GeneralParser<UserDetails> parser = new UserDetailsParser();
                            UserDetails details = parser.parseSingle(data);
                            if (callback != null) {
                                callback.onUserDetails(details);
                            }

                        } catch (JSONException e) {
                            // A body that fails to parse is printed and then reported with a
                            // generic message, not the parser's own text.
                            e.printStackTrace();
                            if (errorResponse != null) {
                                errorResponse.onError("An error occurred");
                            }
                        }
                    }
                };
                TCallback<String> userErrorResult = new TCallback<String>() {
                    @Override
                    public void execute(String error) {
                        if (errorResponse != null) {
                            // Request errors are passed on unchanged, unlike the user creators,
                            // which replace them with fixed text.
                            errorResponse.onError(error);
                        }
                    }
                };

                performHttpRequest(HTTPMethod.GET, params, "sdk/external_users/me", userCallback, userErrorResult);
            }
        });

    }
}
