package com.dalratro.basesdk.network;

/**
 * An immutable key/value pair, used alike for form parameters, query parameters and headers.
 */
public class Param {
    private final String key;
    private final String value;

    public Param(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
