/*
 * Delivers retailer search results to onSuccess on the UI thread, but only while the shared search
 * text in UserManager is non-empty at the moment the reply arrives; errors go to the connector's
 * connectivity check.
 */
package com.dalratro.mysizeid.model.networking.api;

import com.dalratro.basesdk.interfaces.Callback;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.models.Retailer;
import com.dalratro.mysizeid.model.networking.MySizeIDResponseError;
import com.dalratro.mysizeid.model.networking.ResponseListener;
import com.dalratro.mysizeid.model.parsers.RetailerParser;

import java.util.List;

import org.json.JSONArray;

class GetRetailersFromSearchQueryResponseListener implements ResponseListener<JSONArray> {

    final ApiGetRetailers connector;
    final TCallback<List<Retailer>> onSuccess;
    final TCallback<String> onFail;
    final Callback onInternetConnectionError;

    GetRetailersFromSearchQueryResponseListener(ApiGetRetailers connector, TCallback<List<Retailer>> onSuccess, TCallback<String> onFail, Callback onInternetConnectionError) {
        this.connector = connector;
        this.onSuccess = onSuccess;
        this.onFail = onFail;
        this.onInternetConnectionError = onInternetConnectionError;
    }

    @Override
    public void onResponse(JSONArray response){
        //Results are only delivered while the search text is not empty.
        if (!UserManager.getInstance().isSearchTextEmpty()) {
            // Parsing is skipped too when the text is empty, so a reply for a cleared search costs
            // no work and triggers no callback.
            List<Retailer> retailers = new RetailerParser().parseObjectList(response);

            connector.activity.runOnUiThread(() -> {
                if (onSuccess != null) {
                    onSuccess.execute(retailers);
                }
            });
        }
    }

    @Override
    public void onError(MySizeIDResponseError error){
        // An empty string is passed instead of the error message, so onFail receives no detail
        // about the failure.
        connector.checkInternetConnectionError("", onFail, onInternetConnectionError);
    }
}
