/*
 * Points requests at the datastore base URL from FlavorConfig instead of the backend one.
 */
package com.dalratro.mysizeid.model.networking.abs;

import com.dalratro.mysizeid.framework.FlavorConfig;

public abstract class MySizeIDDatastoreConnector extends MySizeApiConnector {
    @Override
    public String getBaseUrl() {
        return FlavorConfig.DATASTORE_BASE_URL;
    }
}
