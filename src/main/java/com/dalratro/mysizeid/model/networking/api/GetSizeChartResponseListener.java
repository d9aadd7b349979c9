/*
 * Parses the size-chart reply into a Size on the UI thread, sending it to onSuccess, or the raw
 * JSON text to onFail when parsing throws; errors go to the connector's connectivity check with
 * the error message.
 */
package com.dalratro.mysizeid.model.networking.api;

import com.dalratro.basesdk.interfaces.Callback;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.mysizeid.model.models.Size;
import com.dalratro.mysizeid.model.networking.MySizeIDResponseError;
import com.dalratro.mysizeid.model.networking.ResponseListener;
import com.dalratro.mysizeid.model.parsers.SizeParser;

import org.json.JSONException;
import org.json.JSONObject;

class GetSizeChartResponseListener implements ResponseListener<JSONObject> {

    final ApiGetRetailers connector;
    final TCallback<Size> onSuccess;
    final TCallback<String> onFail;
    final Callback onInternetConnectionError;

    GetSizeChartResponseListener(ApiGetRetailers connector, TCallback<Size> onSuccess, TCallback<String> onFail, Callback onInternetConnectionError) {
        this.connector = connector;
        this.onSuccess = onSuccess;
        this.onFail = onFail;
        this.onInternetConnectionError = onInternetConnectionError;
    }

    @Override
    public void onResponse(JSONObject response){
        connector.activity.runOnUiThread(() -> {
            try {
                // Only a JSONException reaches the failure branch; whatever the parser returns
                // otherwise is given to onSuccess.
                Size size = new SizeParser().parseSingleObject(response);
                if (onSuccess != null) {
                    onSuccess.execute(size);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The stack trace is printed first, then onFail receives the original reply text
                // so the caller can inspect it.
                if (onFail != null) {
                    onFail.execute(response.toString());
                }
            }
        });
    }

    @Override
    public void onError(MySizeIDResponseError error){
        connector.checkInternetConnectionError(error.getMessage(), onFail, onInternetConnectionError);
    }
}
