/*
 * Sends profile changes for the current user and manages child users and favorites through the
 * users/me endpoints. Each public method builds a POST or DELETE with an X-Auth-Token header from
 * UserManager and a listener that parses the reply with UserParser. All of them except
 * updateMeasurement wrap this in the inherited execute. The full-profile and name updates store
 * the returned JSON through UserManager.setUserJson before parsing. Most methods route errors
 * through checkInternetConnectionError, but updateMeasurement and updateAge report straight to
 * onFailure. The private toJson helpers and toJsonArray build request bodies.
 */
package com.dalratro.mysizeid.model.networking.api;

import androidx.appcompat.app.AppCompatActivity;

import com.dalratro.basesdk.interfaces.Callback;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.basesdk.network.Param;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.models.Measurement;
import com.dalratro.mysizeid.model.models.User;
import com.dalratro.mysizeid.model.networking.MySizeIDResponseError;
import com.dalratro.mysizeid.model.networking.ResponseListener;
import com.dalratro.mysizeid.model.networking.abs.MySizeIDConnector;
import com.dalratro.mysizeid.model.parsers.UserParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiUpdateUser extends MySizeIDConnector {

    /**
     * The stored activity is what the UserManager token lookups receive.
     */
    public ApiUpdateUser(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * The int arguments are boxed into Integer for toJson, so age, gender and measurement system
     * are always sent, while name and measurements are sent only when non-null.
     */
    public synchronized void updateUser(final String name, final int age, final int gender, final int measurementSystem, final List<Measurement> measurements, final TCallback<User> onSuccess, final TCallback<String> onFail, final Callback onInternetConnectionError) {
        // The token is read inside the lambda, so it is the value UserManager holds when the task
        // body runs.
        execute(() -> post("users/me")
                .addHeader("Content-Type", "application/json")
                .addHeader("X-Auth-Token", UserManager.getInstance().getXAuthToken(activity))
                .addJsonBody(toJson(name, age, gender, measurementSystem, measurements))
                .build()
                .getAsJsonObject(new ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The raw reply is cached before parsing, so it is stored even when
                        // parsing fails.
                        UserManager.getInstance().setUserJson(response);
                        User user = null;
                        try {
                            user = new UserParser().parseSingleObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A parse failure still counts as success here: onSuccess receives an
                        // empty User instead of null.
                        if (onSuccess != null) {
                            onSuccess.execute(user != null ? user : new User());
                        } else {
                            if (onFail != null) {
                                onFail.execute(response.toString());
                            }
                        }
                    }

                    @Override
                    public void onError(MySizeIDResponseError error) {
                        checkInternetConnectionError(error.getMessage(), onFail, onInternetConnectionError);
                    }
                }));
    }

    /**
     * Sends the name as a query parameter rather than in a JSON body, even though the JSON content
     * type header is set. onFail is reached only through checkInternetConnectionError.
     */
    public synchronized void updateName(final String name,
                                         final TCallback<User> onSuccess,
                                         final TCallback<String> onFail,
                                         final Callback onInternetConnectionError) {
        execute(() -> post("users/me")
                .addHeader("Content-Type", "application/json")
                .addHeader("X-Auth-Token", UserManager.getInstance().getXAuthToken(activity))
                .addQueryParameter("name", name)
                .build()
                .getAsJsonObject(new ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UserManager.getInstance().setUserJson(response);
                        User user = null;
                        try {
                            user = new UserParser().parseSingleObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // As in updateUser, a reply that cannot be parsed yields a blank User, and
                        // onFail is not called.
                        if (onSuccess != null) {
                            onSuccess.execute(user != null ? user : new User());
                        }
                    }

                    @Override
                    public void onError(MySizeIDResponseError error) {
                        checkInternetConnectionError(error.getMessage(), onFail, onInternetConnectionError);
                    }
                }));
    }

    /**
     * The request is built and sent directly on the caller's thread, without execute. The
     * measurement's type name and its value go as query parameters, with the value turned into
     * text by String.valueOf. measurement and its type must be non-null.
     */
    public synchronized void updateMeasurement(Measurement measurement,
                                               TCallback<User> onSuccess,
                                               TCallback<String> onFailure) {
        post("users/me")
                .addHeader("Content-Type", "application/json")
                .addHeader("X-Auth-Token", UserManager.getInstance().getXAuthToken(activity))
                .addQueryParameter("measurement_type_name", measurement.getMeasurementType().getName())
                .addQueryParameter("value", String.valueOf(measurement.getValue()))
                .build()
                .getAsJsonObject(new ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Parse errors reach onFailure with the exception's localized message
                        // instead of being only printed.
                        try {
                            User user = new UserParser().parseSingleObject(response);
                            if (onSuccess != null) {
                                onSuccess.execute(user);
                            }
                        } catch (JSONException e) {
                            if (onFailure != null) {
                                onFailure.execute(e.getLocalizedMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(MySizeIDResponseError error) {
                        // Network errors skip checkInternetConnectionError and go straight to
                        // onFailure.
                        if (onFailure != null) {
                            onFailure.execute(error.getMessage());
                        }
                    }
                });
    }

    /**
     * Sends the age as a query parameter, so 30 becomes "30". Error handling matches
     * updateMeasurement, but this request runs inside execute and the reply is not cached through
     * setUserJson.
     */
    public synchronized void updateAge(int age,
                                               TCallback<User> onSuccess,
                                               TCallback<String> onFailure) {
        execute(() -> post("users/me")
                .addHeader("Content-Type", "application/json")
                .addHeader("X-Auth-Token", UserManager.getInstance().getXAuthToken(activity))
                .addQueryParameter("age", String.valueOf(age))
                .build()
                .getAsJsonObject(new ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            User user = new UserParser().parseSingleObject(response);
                            if (onSuccess != null) {
                                onSuccess.execute(user);
                            }
                        } catch (JSONException e) {
                            if (onFailure != null) {
                                onFailure.execute(e.getLocalizedMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(MySizeIDResponseError error) {
                        if (onFailure != null) {
                            onFailure.execute(error.getMessage());
                        }
                    }
                }));
    }

    /**
     * Builds the body from arbitrary key/value params. Unlike the other updateUser overload, a
     * reply that cannot be parsed gives onSuccess a null User.
     */
    public synchronized void updateUser(final List<Param> params,
                                        final TCallback<User> onSuccess,
                                        final TCallback<String> onFail,
                                        final Callback onInternetConnectionError) {
        execute(() -> post("users/me")
                .addHeader("Content-Type", "application/json")
                .addHeader("X-Auth-Token", UserManager.getInstance().getXAuthToken(activity))
                .addJsonBody(toJson(params))
                .build()
                .getAsJsonObject(new ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UserManager.getInstance().setUserJson(response);
                        User user = null;
                        try {
                            user = new UserParser().parseSingleObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (onSuccess != null) {
                            onSuccess.execute(user);
                        }
                    }

                    @Override
                    public void onError(MySizeIDResponseError error) {
                        checkInternetConnectionError(error.getMessage(), onFail, onInternetConnectionError);
                    }
                }));
    }

    /**
     * Creates a child user under the account, authenticating with the main user's token rather
     * than the current user's token.
     */
    public synchronized void addNewChildUser(String name,
                                             TCallback<User> onSuccess,
                                             final TCallback<String> onFail,
                                             final Callback onInternetConnectionError) {
        execute(() -> post("users/me/children")
                .addHeader("X-Auth-Token", UserManager.getInstance().getMainUserToken(activity))
                .addQueryParameter("name", name)
                .build()
                .getAsJsonObject(new ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        User user = null;
                        try {
                            // The main user's token is read again when the reply arrives and
                            // assigned to the parsed child.
                            String token = UserManager.getInstance().getMainUserToken(activity);
                            user = new UserParser().parseSingleObject(response);
                            user.setToken(token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // After a JSONException, onSuccess is still called, with null.
                        if (onSuccess != null) {
                            onSuccess.execute(user);
                        }
                    }

                    @Override
                    public void onError(MySizeIDResponseError error) {
                        checkInternetConnectionError(error.getMessage(), onFail, onInternetConnectionError);
                    }
                }));
    }

    /**
     * Deletes the child whose id replaces {child_user_id} in the path; elementId must be non-null
     * because toString is called on it. The reply is parsed and tokened as in addNewChildUser.
     */
    public synchronized void deleteChildUser(Long elementId,
                                             TCallback<User> onSuccess,
                                             TCallback<String> onFail,
                                             final Callback onInternetConnectionError) {
        execute(() -> delete("users/me/children/{child_user_id}")
                .addHeader("X-Auth-Token", UserManager.getInstance().getMainUserToken(activity))
                .addPathParameter("child_user_id", elementId.toString())
                .build()
                .getAsJsonObject(new ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        User user = null;
                        try {
                            String token = UserManager.getInstance().getMainUserToken(activity);
                            user = new UserParser().parseSingleObject(response);
                            user.setToken(token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (onSuccess != null) {
                            onSuccess.execute(user);
                        }
                    }

                    @Override
                    public void onError(MySizeIDResponseError error) {
                        checkInternetConnectionError(error.getMessage(), onFail, onInternetConnectionError);
                    }
                }));
    }

    /**
     * Marks a retailer profile as a favorite, taking the token from getUserToken() without the
     * activity. String.valueOf turns a null elementId into "null" instead of throwing.
     */
    public synchronized void sendFavoriteRequest(Long elementId,
                                                 Callback onSuccess,
                                                 TCallback<String> onFail,
                                                 final Callback onInternetConnectionError) {
        execute(() -> post("users/me/favorites")
                .addHeader("X-Auth-Token", UserManager.getInstance().getUserToken())
                .addQueryParameter("retailer_profile_id", String.valueOf(elementId))
                .build()
                .getAsJsonObject(new ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response body is ignored, so any successful reply triggers
                        // onSuccess.
                        if (onSuccess != null) {
                            onSuccess.execute();
                        }
                    }

                    @Override
                    public void onError(MySizeIDResponseError error) {
                        checkInternetConnectionError(error.getMessage(), onFail, onInternetConnectionError);
                    }
                }));
    }

    /**
     * Only non-null fields are put, so a null name or measurement list is left out of the body
     * rather than sent as JSON null.
     */
    private JSONObject toJson(String name, Integer age, Integer gender, Integer measurementSystem, List<Measurement> measurements) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (name != null) jsonObject.put("name", name);
            if (age != null) jsonObject.put("age", age);
            if (gender != null) jsonObject.put("gender", gender);
            if (measurementSystem != null) jsonObject.put("measurement_system", measurementSystem);
            if (measurements != null) jsonObject.put("measurements", toJsonArray(measurements));
        } catch (JSONException e) {
            // If a put throws, the fields added before it are still returned.
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Keys are copied in list order, so a repeated key keeps its last value: [age=20, age=30]
     * sends age 30. params must not be null. If a put throws, the remaining params are skipped and
     * the partial object is returned.
     */
    private JSONObject toJson(List<Param> params) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (Param param: params) {
                jsonObject.put(param.getKey(), param.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Each measurement becomes an object with its type name and value. The try wraps each item
     * separately, so one that fails to serialize is dropped while the others are kept.
     */
    private JSONArray toJsonArray(List<Measurement> measurements) {
        JSONArray jsonArray = new JSONArray();
        for (Measurement measurement : measurements) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("measurement_type_name", measurement.getMeasurementType().getName());
                jsonObject.put("value", measurement.getValue());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

}
