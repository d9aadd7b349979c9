/*
 * Extracts the "alg_version" string from a JSON response body, returning null when that key is
 * absent or holds JSON null.
 */
package com.dalratro.mysizeid.model.parsers;

import com.dalratro.mysizeid.MySizeIDConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class AlgVersionParser {
    public static String parseAlgorithmVersion(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (!jsonObject.isNull("alg_version"))
                return jsonObject.getString("alg_version");
            else
                return null;
        } catch (JSONException e) {
            // Text that is not a valid JSON object yields the error constant rather than an
            // exception.
            return MySizeIDConstants.ALG_REQUEST_ERROR;
        }
    }
}
