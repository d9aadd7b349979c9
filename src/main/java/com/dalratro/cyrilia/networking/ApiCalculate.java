/*
 * Sends requests to the calculation server through the inherited performHttpRequest.
 * getAlgorithmVersion sends a GET to the meta path with device, OS and app fields.
 * sendMeasurementData takes the JSON from getCalculationJsonData and adds a predictions flag. It
 * then turns every key into a string Param and POSTs them, with the token in an X-Auth-Token
 * header. Both request methods are synchronized on the instance.
 */
package com.dalratro.cyrilia.networking;

import android.os.Build;

import com.dalratro.basesdk.BaseSDKHelper;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.basesdk.models.HTTPMethod;
import com.dalratro.basesdk.network.CalculationServerConnector;
import com.dalratro.basesdk.network.Param;
import com.dalratro.cyrilia.CyriLia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiCalculate extends CalculationServerConnector {
    public synchronized void getAlgorithmVersion(final TCallback<String> callback, TCallback<String> errorCallback) {
        List<Param> params = new ArrayList<>();
        // Locale.ROOT keeps the upper-casing independent of the device language, so under a
        // Turkish locale an i in the model name does not become a dotted capital.
        params.add(new Param("device_model", Build.MODEL.toUpperCase(Locale.ROOT)));
        params.add(new Param("os_type", "1"));
        params.add(new Param("os_version", Build.VERSION.RELEASE + ""));
        params.add(new Param("app_version", "2.4.0"));
        params.add(new Param("app_name", "com.dalratro.mysizesdk"));
        params.add(new Param("alg_type", "body"));
        performHttpRequest(HTTPMethod.GET, params, "meta", callback, errorCallback);
    }

    /**
     * Adds the SDK key, secret and client fields to the object from CyriLia.getRawData(). If any
     * put fails, the result is an empty object with none of these fields.
     */
    public JSONObject getCalculationJsonData() {
        try {
            return CyriLia.getInstance()
                    .getRawData()
                    .put("key", BaseSDKHelper.getInstance().getSDKKey())
                    .put("secret", BaseSDKHelper.getInstance().getSDKSecret())
                    .put("os_type", "1")
                    .put("os_version", Build.VERSION.RELEASE)
                    .put("app_version", "2.4.0")
                    .put("app_name", "com.dalratro.mysizesdk");
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public synchronized void sendMeasurementData(String token, TCallback<String> callback, TCallback<String> errorCallback) {
        JSONObject params = getCalculationJsonData();
        try {
            // A failed put only prints the trace, so the request still goes out without the flag.
            params.put("should_send_predictions", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<Param> listParams = new ArrayList<>();
        // Each value is sent as text through getString; a key whose value getString rejects is
        // printed and left out instead of stopping the request.
        for (Iterator<String> keyIterator = params.keys(); keyIterator.hasNext();) {
            String key = keyIterator.next();
            try {
                listParams.add(new Param(key, params.getString(key)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Param tokenParams = new Param("X-Auth-Token", token);
        List<Param> headers = Arrays.asList(tokenParams);
        // This overload takes a header list in place of the path string used by the meta call
        // above.
        performHttpRequest(HTTPMethod.POST, listParams, headers, callback, errorCallback);
    }
}
