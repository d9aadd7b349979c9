/*
 * Creates a user with a POST to users, authenticating with the given prototype token and optional
 * integration token, and hands the JSON reply to CreateUserResponseListener.
 */
package com.dalratro.mysizeid.model.networking.api;

import androidx.appcompat.app.AppCompatActivity;

import com.dalratro.basesdk.interfaces.Callback;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.mysizeid.model.models.User;
import com.dalratro.mysizeid.model.networking.abs.MySizeIDConnector;

public class ApiCreateUser extends MySizeIDConnector {

    /**
     * The activity must be set here because the base class uses it for connectivity checks and
     * UI-thread callbacks.
     */
    public ApiCreateUser(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * The lock covers only recording and queueing the runnable; the request itself runs later on a
     * pool thread. A null integrationToken, gender or measurementSystem is sent as an empty
     * string.
     */
    public synchronized void createUser(String prototypeToken, String integrationToken, String name, Integer gender, Integer measurementSystem, TCallback<User> onSuccess, TCallback<String> onFail, Callback onInternetConnectionError) {
        execute(()->
                post("users")
                        .addHeader("X-Auth-Token", prototypeToken)
                        .addHeader("X-Provider-Token", integrationToken != null ? integrationToken : "")
                        //Body parameters
                        .addBodyParameter("name", name)
                        .addBodyParameter("gender", gender != null ? String.valueOf(gender) : "")
                        .addBodyParameter("measurement_system", measurementSystem != null ? String.valueOf(measurementSystem) : "")
                        .build()
                        .getAsJsonObject(
                                new CreateUserResponseListener(this, onSuccess, onFail, onInternetConnectionError)));
    }

}
