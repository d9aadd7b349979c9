package com.dalratro.mysizeid.model.networking;

/**
 * Callback that receives either a parsed response or an error.
 */
public interface ResponseListener<T> {

    void onResponse(T response);

    void onError(MySizeIDResponseError error);
}
