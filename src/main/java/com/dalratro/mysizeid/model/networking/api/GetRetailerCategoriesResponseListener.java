/*
 * Parses the category-header array into SizeChartCategory objects and delivers them to onSuccess
 * on the UI thread; errors go to the connector's connectivity check, which may retry the request
 * before onFail sees the message.
 */
package com.dalratro.mysizeid.model.networking.api;

import com.dalratro.basesdk.interfaces.Callback;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.mysizeid.model.models.SizeChartCategory;
import com.dalratro.mysizeid.model.networking.MySizeIDResponseError;
import com.dalratro.mysizeid.model.networking.ResponseListener;
import com.dalratro.mysizeid.model.parsers.SizeChartCategoryParser;

import java.util.List;

import org.json.JSONArray;

class GetRetailerCategoriesResponseListener implements ResponseListener<JSONArray> {

    final ApiGetRetailers connector;
    final TCallback<List<SizeChartCategory>> onSuccess;
    final TCallback<String> onFail;
    final Callback onInternetConnectionError;

    GetRetailerCategoriesResponseListener(ApiGetRetailers connector, TCallback<List<SizeChartCategory>> onSuccess, TCallback<String> onFail, Callback onInternetConnectionError) {
        this.connector = connector;
        this.onSuccess = onSuccess;
        this.onFail = onFail;
        this.onInternetConnectionError = onInternetConnectionError;
    }

    @Override
    public void onResponse(JSONArray response){
        // Parsed on the delivering thread before the UI hop; no parse failure is reported here, so
        // onFail is reached only through onError.
        List<SizeChartCategory> sizeChartCategories = new SizeChartCategoryParser().parseObjectList(response);

        connector.activity.runOnUiThread(() -> {
            if (onSuccess != null) {
                onSuccess.execute(sizeChartCategories);
            }
        });
    }

    @Override
    public void onError(MySizeIDResponseError error){
        // onInternetConnectionError runs only once the retries are used up with the device still
        // offline.
        connector.checkInternetConnectionError(error.getMessage(), onFail, onInternetConnectionError);
    }
}
