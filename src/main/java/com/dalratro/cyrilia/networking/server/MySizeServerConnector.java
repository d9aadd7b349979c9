package com.dalratro.cyrilia.networking.server;

import com.dalratro.basesdk.network.abs.BaseServerConnector;

/**
 * Supplies the root address that the base connector class asks for.
 */
public class MySizeServerConnector extends BaseServerConnector {

    @Override
    protected String getBaseURL() {
        // Fixed per build; changing it redirects every request built from this root.
        return "https://api.bodyscan.example/api/v1";
    }
}
