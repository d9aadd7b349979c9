/*
 * Turns both success and error replies into InstoreProductResponse objects: a success body goes to
 * onSuccess on the UI thread, while the error message is parsed the same way and passed through
 * the connector's connectivity check to onFail.
 */
package com.dalratro.mysizeid.model.networking.api;

import com.dalratro.basesdk.interfaces.Callback;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.mysizeid.model.models.InstoreProductResponse;
import com.dalratro.mysizeid.model.networking.MySizeIDResponseError;
import com.dalratro.mysizeid.model.networking.ResponseListener;
import com.dalratro.mysizeid.model.parsers.InstoreProductResponseParser;

import org.json.JSONObject;

class GetProductSizeResponseListener implements ResponseListener<JSONObject> {

    final ApiGetProductSize connector;
    final TCallback<InstoreProductResponse> onSuccess;
    final TCallback<InstoreProductResponse> onFail;
    final Callback onInternetConnectionError;

    GetProductSizeResponseListener(ApiGetProductSize connector, TCallback<InstoreProductResponse> onSuccess, TCallback<InstoreProductResponse> onFail, Callback onInternetConnectionError) {
        this.connector = connector;
        this.onSuccess = onSuccess;
        this.onFail = onFail;
        this.onInternetConnectionError = onInternetConnectionError;
    }

    @Override
    public void onResponse(JSONObject object) {
        // The parser takes JSON text, so the object is turned back into a string first.
        InstoreProductResponse result = new InstoreProductResponseParser().parseSingleObject(object.toString());

        connector.activity.runOnUiThread(() -> {
            if (onSuccess != null) {
                onSuccess.execute(result);
            }
        });
    }

    @Override
    public void onError(MySizeIDResponseError error) {
        // Parsed before the connectivity check, so onFail receives a typed response instead of a
        // bare message, even when it fires only after retries.
        InstoreProductResponse result = new InstoreProductResponseParser().parseSingleObject(error.getMessage());

        connector.checkInternetConnectionError(result, onFail, onInternetConnectionError);
    }

}
