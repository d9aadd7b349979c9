/*
 * Looks up the user's garment size for a scanned barcode at one retailer and reports it through
 * GetProductSizeResponseListener, whose failure callback also receives a parsed response.
 */
package com.dalratro.mysizeid.model.networking.api;

import androidx.appcompat.app.AppCompatActivity;

import com.dalratro.basesdk.interfaces.Callback;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.models.InstoreProductResponse;
import com.dalratro.mysizeid.model.networking.abs.MySizeIDConnector;

public class ApiGetProductSize extends MySizeIDConnector {

    public ApiGetProductSize(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * retailerId fills the retailer_id query parameter as a decimal string; barcode is sent as
     * given.
     */
    public synchronized void getSizeFromCodeScan(long retailerId, String barcode, TCallback<InstoreProductResponse> onSuccess, TCallback<InstoreProductResponse> onFail, Callback onInternetConnectionError) {
       // The user token is read inside the runnable, so each run, including a connectivity retry,
       // uses the token current at that moment.
       execute(()->
                get("instore/users/me/garment_size")
                        .addHeader("X-Auth-Token", UserManager.getInstance().getUserToken())
                        //Query parameters
                        .addQueryParameter("retailer_id", String.valueOf(retailerId))
                        .addQueryParameter("barcode", barcode)
                        .build()
                        .getAsJsonObject(
                                new GetProductSizeResponseListener(this, onSuccess, onFail, onInternetConnectionError)));
    }

}
