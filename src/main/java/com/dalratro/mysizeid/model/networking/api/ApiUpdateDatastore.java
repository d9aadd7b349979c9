/*
 * Uploads recorded data by POSTing to recordings on the datastore connector, without reading any
 * response. The body is the engine's raw data JSON extended with the current user's email and name
 * from UserManager. The whole step runs inside the inherited execute.
 */
package com.dalratro.mysizeid.model.networking.api;

import androidx.appcompat.app.AppCompatActivity;

import com.dalratro.enginesdk.MySizeIDSDKEngine;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.networking.abs.MySizeIDDatastoreConnector;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiUpdateDatastore extends MySizeIDDatastoreConnector {

    public ApiUpdateDatastore(AppCompatActivity activity) {
        this.activity = activity;
    }

    public synchronized void updateDatastore() {
        execute(() -> {
            JSONObject body;
            try {
                body = MySizeIDSDKEngine.getInstance().getRawData()
                        .put("user_email", UserManager.getInstance().getEmail(activity))
                        .put("user_name", UserManager.getInstance().getUserName());
            } catch (JSONException e) {
                // If adding either field throws, an empty JSON object is posted instead.
                e.printStackTrace();
                body = new JSONObject();
            }

            post("recordings")
                    .addJsonBody(body)
                    .build()
                    .perform();
        });
    }
}
