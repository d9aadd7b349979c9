package com.dalratro.mysizeid.framework;

/**
 * Base URLs for the three services. Each ends with "/" so relative paths can be appended directly.
 */
public class FlavorConfig {

    public static final String BE_BASE_URL = "https://retailers-server.example/api/v1/";
    public static final String WIDGET_BASE_URL = "https://widget.example/v1/";
    public static final String DATASTORE_BASE_URL = "https://datastore.example/api/v1/";
}
