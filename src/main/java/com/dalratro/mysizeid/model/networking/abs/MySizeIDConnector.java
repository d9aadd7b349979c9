package com.dalratro.mysizeid.model.networking.abs;

public abstract class MySizeIDConnector extends MySizeApiConnector {

    /**
     * Patterns are appended directly, so this base ends with a slash.
     */
    @Override
    public String getBaseUrl() {
        return "https://api-server.example/api/v1/";
    }

    public static String getWidgetBaseUrl() {
        return "https://widgets.example/v1/";
    }
}
