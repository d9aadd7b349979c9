/*
 * Fetches the signed-in user's profile with a GET to users/me, authenticated by the given token in
 * the X-Auth-Token header. The request runs inside the inherited execute. Its response listener
 * moves to the activity's UI thread before parsing with UserParser, so onSuccess and onFail are
 * invoked there. A reply that fails to parse, or parses to null, goes to onFail as raw JSON text.
 * Transport errors go to checkInternetConnectionError along with the connection and retry
 * callbacks.
 */
package com.dalratro.mysizeid.model.networking.api;

import androidx.appcompat.app.AppCompatActivity;

import com.dalratro.basesdk.interfaces.Callback;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.mysizeid.model.models.User;
import com.dalratro.mysizeid.model.networking.MySizeIDResponseError;
import com.dalratro.mysizeid.model.networking.ResponseListener;
import com.dalratro.mysizeid.model.networking.abs.MySizeIDConnector;
import com.dalratro.mysizeid.model.parsers.UserParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiGetUser extends MySizeIDConnector {

    /**
     * Stores the activity in the inherited field; onResponse later uses it to post the parsed
     * result onto the UI thread.
     */
    public ApiGetUser(AppCompatActivity activity) {
        this.activity = activity;
    }

    public synchronized void getUser(final String token,
                                     final TCallback<User> onSuccess,
                                     final TCallback<String> onFail,
                                     final Callback onInternetConnectionError,
                                     final Callback onRetryClick) {
        execute(() -> {
            get("users/me")
                    .addHeader("X-Auth-Token", token)
                    .build()
                    .getAsJsonObject(new ResponseListener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            activity.runOnUiThread(() -> {
                                User user = null;
                                // A JSONException leaves user null, so the onFail branch below
                                // handles both a parse failure and a null parse result.
                                try {
                                    user = new UserParser().parseSingleObject(response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (user != null) {
                                    if (onSuccess != null) {
                                        onSuccess.execute(user);
                                    }
                                } else {
                                    if (onFail != null) {
                                        onFail.execute(response.toString());
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(MySizeIDResponseError error) {
                            // Unlike onResponse, this branch does not switch to the UI thread
                            // itself, and it is the only place onRetryClick is passed on.
                            checkInternetConnectionError(error.getMessage(), onFail, onInternetConnectionError, onRetryClick);
                        }
                    });
        });
    }

}
