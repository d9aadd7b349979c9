/*
 * Holds three base URLs, each computed once when the class loads by passing serverUrl a full
 * address and a path fragment.
 */
package com.dalratro.mysizeid.framework;

import static com.dalratro.basesdk.BaseSDKHelper.serverUrl;

public class FlavorConfig {

    public static final String BE_BASE_URL = serverUrl("https://retailers-server.example/api/v1/", "/api/v1/");
    public static final String WIDGET_BASE_URL = serverUrl("https://widget.example/v1/", "/widget/");
    public static final String DATASTORE_BASE_URL = serverUrl("https://datastore.example/api/v1/", "/datastore/");
}
