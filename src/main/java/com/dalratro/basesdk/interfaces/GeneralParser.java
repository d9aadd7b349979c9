package com.dalratro.basesdk.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Turns server JSON into SDK models. Unlike the app's parser it is tied to no cache, so subclasses
 * only say how one object is read.
 */
public abstract class GeneralParser<T> {

    public abstract T parseSingle(JSONObject json) throws JSONException;

    public T parseSingle(String json) throws JSONException {
        return parseSingle(new JSONObject(json));
    }

    /**
     * Parses every value of the object that is itself an object, in key order, for example
     * {"chest": {"name": "chest", "value": 90}, "hip": {...}}. Other values are skipped.
     */
    public List<T> parseListInJson(JSONObject json) throws JSONException {
        List<T> list = new ArrayList<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            JSONObject element = json.optJSONObject(keys.next());
            if (element != null) {
                list.add(parseSingle(element));
            }
        }
        return list;
    }

    /**
     * True only when the key is present and its value is not JSON null.
     */
    protected boolean hasKey(String key, JSONObject json) {
        return json.has(key) && !json.isNull(key);
    }
}
