/*
 * Reads "name" from a JSON response; bad JSON or a missing name prints the error and returns "-".
 */
package com.dalratro.cyrilia.parsers;

import org.json.JSONObject;

public class GarmentSizeParser {
    public static String extractName(String response) {
        try {
            JSONObject json = new JSONObject(response);
            return json.getString("name");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "-";
    }
}
