/*
 * Contract for objects that expose their raw data as a JSONObject.
 */
package com.dalratro.basesdk.interfaces;

import org.json.JSONObject;

public interface RawDatable {

    JSONObject getRawData();
}
