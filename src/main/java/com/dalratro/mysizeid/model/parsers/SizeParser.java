/*
 * Builds a new, uncached Size from a JSON object, copying its name and double-size flag when they
 * are present and non-null.
 */
package com.dalratro.mysizeid.model.parsers;

import com.dalratro.mysizeid.model.models.Size;
import com.dalratro.mysizeid.model.parsers.abs.GeneralParser;

import org.json.JSONException;
import org.json.JSONObject;

public class SizeParser extends GeneralParser<Size> {
    @Override
    protected Class getType() {
        return Size.class;
    }

    @Override
    public Size parseSingleObject(JSONObject jsonObject) throws IllegalAccessError, JSONException {
        Size size = new Size();
        if (has(jsonObject, "name"))
            size.setName(safeParseString(jsonObject, "name"));
        if (has(jsonObject, "is_doublesize"))
            size.setDoubleSized(safeParseBoolean(jsonObject, "is_doublesize"));
        return size;
    }
}
