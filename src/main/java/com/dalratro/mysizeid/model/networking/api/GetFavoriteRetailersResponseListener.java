/*
 * Parses the favorites array into retailers on the thread that delivered the response, then hands
 * the list to onSuccess on the UI thread; errors go through the connector's connectivity check
 * with the error message.
 */
package com.dalratro.mysizeid.model.networking.api;

import com.dalratro.basesdk.interfaces.Callback;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.mysizeid.model.models.Retailer;
import com.dalratro.mysizeid.model.networking.MySizeIDResponseError;
import com.dalratro.mysizeid.model.networking.ResponseListener;
import com.dalratro.mysizeid.model.parsers.RetailerParser;

import java.util.List;

import org.json.JSONArray;

class GetFavoriteRetailersResponseListener implements ResponseListener<JSONArray> {

    final ApiGetRetailers connector;
    final TCallback<List<Retailer>> onSuccess;
    final TCallback<String> onFail;
    final Callback onInternetConnectionError;

    GetFavoriteRetailersResponseListener(ApiGetRetailers connector, TCallback<List<Retailer>> onSuccess, TCallback<String> onFail, Callback onInternetConnectionError) {
        this.connector = connector;
        this.onSuccess = onSuccess;
        this.onFail = onFail;
        this.onInternetConnectionError = onInternetConnectionError;
    }

    @Override
    public void onResponse(JSONArray response){
        // Parsing happens before the hop to the UI thread, so the UI thread only runs the
        // callback.
        List<Retailer> retailers = new RetailerParser().parseObjectList(response);

        connector.activity.runOnUiThread(() -> {
            // There is no failure path for a successful reply; without onSuccess the list is
            // dropped.
            if (onSuccess != null) {
                onSuccess.execute(retailers);
            }
        });
    }

    @Override
    public void onError(MySizeIDResponseError error){
        connector.checkInternetConnectionError(error.getMessage(), onFail, onInternetConnectionError);
    }
}
