/*
 * Points requests at the backend base URL from FlavorConfig, and exposes the separate widget base
 * URL statically.
 */
package com.dalratro.mysizeid.model.networking.abs;

import com.dalratro.mysizeid.framework.FlavorConfig;

public abstract class MySizeIDConnector extends MySizeApiConnector {

    @Override
    public String getBaseUrl() {
        return FlavorConfig.BE_BASE_URL;
    }

    public static String getWidgetBaseUrl() {
        return FlavorConfig.WIDGET_BASE_URL;
    }
}
