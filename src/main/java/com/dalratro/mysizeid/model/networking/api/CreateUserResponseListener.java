/*
 * Turns the create-user reply into a User on the UI thread and routes it to onSuccess, falling
 * back to onFail with the raw JSON text when parsing yields no user or no success callback was
 * given; network errors go to the connector's connectivity check with the error message as the
 * failure value.
 */
package com.dalratro.mysizeid.model.networking.api;

import com.dalratro.basesdk.interfaces.Callback;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.mysizeid.model.models.User;
import com.dalratro.mysizeid.model.networking.MySizeIDResponseError;
import com.dalratro.mysizeid.model.networking.ResponseListener;
import com.dalratro.mysizeid.model.parsers.UserParser;

import org.json.JSONException;
import org.json.JSONObject;

class CreateUserResponseListener implements ResponseListener<JSONObject> {

    final ApiCreateUser connector;
    final TCallback<User> onSuccess;
    final TCallback<String> onFail;
    final Callback onInternetConnectionError;

    CreateUserResponseListener(ApiCreateUser connector, TCallback<User> onSuccess, TCallback<String> onFail, Callback onInternetConnectionError) {
        this.connector = connector;
        this.onSuccess = onSuccess;
        this.onFail = onFail;
        this.onInternetConnectionError = onInternetConnectionError;
    }

    @Override
    public void onResponse(JSONObject response) {
        this.connector.activity.runOnUiThread(() -> {
            // Parsing runs on the UI thread; a JSONException is only printed, leaving user null so
            // the failure branch below handles it.
            User user = null;
            try {
                user = new UserParser().parseSingleObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (user != null) {
                if (onSuccess != null) {
                    onSuccess.execute(user);
                } else if (onFail != null){
                    onFail.execute(response.toString());
                }
            } else if (onFail != null) {
                onFail.execute(response.toString());
            }});
    }

    @Override
    public void onError(MySizeIDResponseError error) {
        // The message becomes onFail's argument whether it fires at once or after retries.
        connector.checkInternetConnectionError(error.getMessage(), onFail, onInternetConnectionError);
    }

}
