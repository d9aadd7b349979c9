package com.dalratro.mysizeid.model.networking;

/**
 * A failed request: the message, and the HTTP status code, which is null when no response came.
 */
public class MySizeIDResponseError {
    private final String message;
    private final Integer code;

    public MySizeIDResponseError(String message, Integer code) {
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public Integer getCode() {
        return code;
    }
}
