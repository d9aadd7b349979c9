package com.dalratro.cyrilia.networking.connector;

import com.dalratro.basesdk.BaseSDKHelper;
import com.dalratro.basesdk.network.abs.BaseServerConnector;

/**
 * Supplies the root address that the base connector class asks for.
 */
public class ApiServerConnector extends BaseServerConnector {

    @Override
    protected String getBaseURL() {
        // The code's root unless the setting names another; every request is built from it.
        return BaseSDKHelper.serverUrl("https://api.bodyscan.example/api/v1", "/sdk-api/api/v1");
    }
}
