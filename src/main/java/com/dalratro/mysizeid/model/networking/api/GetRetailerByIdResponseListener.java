/*
 * Parses a single retailer on the UI thread and sends it to onSuccess, or sends the raw JSON text
 * to onFail when no retailer comes out; errors go to the connector's connectivity check with the
 * error message.
 */
package com.dalratro.mysizeid.model.networking.api;

import com.dalratro.basesdk.interfaces.Callback;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.mysizeid.model.models.Retailer;
import com.dalratro.mysizeid.model.networking.MySizeIDResponseError;
import com.dalratro.mysizeid.model.networking.ResponseListener;
import com.dalratro.mysizeid.model.parsers.RetailerParser;

import org.json.JSONException;
import org.json.JSONObject;

class GetRetailerByIdResponseListener implements ResponseListener<JSONObject> {

    final ApiGetRetailers connector;
    final TCallback<Retailer> onSuccess;
    final TCallback<String> onFail;
    final Callback onInternetConnectionError;

    GetRetailerByIdResponseListener(ApiGetRetailers connector, TCallback<Retailer> onSuccess, TCallback<String> onFail, Callback onInternetConnectionError) {
        this.connector = connector;
        this.onSuccess = onSuccess;
        this.onFail = onFail;
        this.onInternetConnectionError = onInternetConnectionError;
    }

    @Override
    public void onResponse(JSONObject response){
        connector.activity.runOnUiThread(() -> {
            // Starts null so a JSONException, which is only printed, lands in the failure branch.
            Retailer retailer = null;
            try {
                retailer = new RetailerParser().parseSingleObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Unlike the create-user listener, a parsed retailer with no onSuccess is dropped
            // rather than sent to onFail.
            if (retailer == null) {
                if (onFail != null) {
                    onFail.execute(response.toString());
                }
            } else if (onSuccess != null) {
                onSuccess.execute(retailer);
            }
        });
    }

    @Override
    public void onError(MySizeIDResponseError error){
        // The retry or dialog decision is left to ApiConnector; this listener only supplies the
        // message.
        connector.checkInternetConnectionError(error.getMessage(), onFail, onInternetConnectionError);
    }
}
