package com.dalratro.mysizeid.model.networking.abs;

public abstract class MySizeIDDatastoreConnector extends MySizeApiConnector {
    /**
     * Patterns are appended directly, so this base ends with a slash.
     */
    @Override
    public String getBaseUrl() {
        return "https://records.example/api/v1/";
    }
}
