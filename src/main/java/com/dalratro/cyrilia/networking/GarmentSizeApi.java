/*
 * Asks the API server for an external user's garment size for one integration code, with a GET to
 * sdk/external_users/me/garment_size. The Runnable given to BaseServerConnector.execute builds the
 * params and both callbacks. A successful response body is first checked for an error_code field.
 * If there is none, GarmentSizeParser.extractName pulls the size name out for SizeResult.
 * Server-reported errors, bodies that do not parse and request errors all reach
 * ServerErrorResponse, and null listeners are skipped.
 */
package com.dalratro.cyrilia.networking;

import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.basesdk.models.HTTPMethod;
import com.dalratro.basesdk.network.Param;
import com.dalratro.basesdk.network.abs.BaseServerConnector;
import com.dalratro.cyrilia.interfaces.ServerErrorResponse;
import com.dalratro.cyrilia.interfaces.SizeResult;
import com.dalratro.cyrilia.networking.connector.ApiServerConnector;
import com.dalratro.cyrilia.parsers.GarmentSizeParser;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GarmentSizeApi extends ApiServerConnector {
    public synchronized void getGarmentSize(final String sdkKey, final String sdkSecret, final String externalId, final String integrationCode, final SizeResult sizeResult, final ServerErrorResponse errorResponse) {
        BaseServerConnector.execute(new Runnable() {
            @Override
            public void run() {
                List<Param> params = new LinkedList<>();
                params.add(new Param("sdk_key", sdkKey));
                params.add(new Param("sdk_secret", sdkSecret));
                params.add(new Param("external_id", externalId));
                params.add(new Param("integration_code", integrationCode));
                TCallback<String> garmentSizeCallback = new TCallback<String>() {
                    @Override
                    public void execute(String data) {
                        try {
                            // The body must be a JSON object; anything else throws and is reported
                            // below with the exception's message.
                            JSONObject jsonObject = new JSONObject(data);
                            // A response that reaches the success callback can still carry an
                            // error_code, so that field alone sends the flow down the error path.
                            if (jsonObject.has("error_code")) {
                                if (errorResponse != null) {
                                    // For example, a body with error_code and the message Invalid
                                    // external_id gives "No user found". Any other message is
                                    // passed through as it is, and a body with no message gives
                                    // the generic text.
                                    if (jsonObject.has("message") && jsonObject.getString("message").equals("Invalid external_id"))
                                        errorResponse.onError("No user found");
                                    else if (jsonObject.has("message"))
                                        errorResponse.onError(jsonObject.getString("message"));
                                    else errorResponse.onError("An error occurred");
                                }
                            } else {
                                if (sizeResult != null) {
                                    // extractName is given the raw response string, not
                                    // jsonObject.
                                    sizeResult.onResult(GarmentSizeParser.extractName(data));
                                }
                            }
                        } catch (JSONException e) {
                            if (errorResponse != null) {
                                // getString on a message that is not text also lands here, so the
                                // caller sees the JSON exception's message.
                                errorResponse.onError(e.getMessage());
                            }
                        }
                    }
                };
                TCallback<String> userErrorResult = new TCallback<String>() {
                    @Override
                    public void execute(String error) {
                        if (errorResponse != null) {
                            errorResponse.onError(error);
                        }
                    }
                };
                performHttpRequest(HTTPMethod.GET, params, "sdk/external_users/me/garment_size", garmentSizeCallback, userErrorResult);
            }
        });

    }
}
