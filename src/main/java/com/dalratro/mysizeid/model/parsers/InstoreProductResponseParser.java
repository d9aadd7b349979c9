/*
 * Maps one JSON object from an in-store product lookup onto a new InstoreProductResponse, copying
 * size, product URL and a numeric code when each is present and non-null. Unlike the cached
 * parsers, it builds a fresh object on every call, so results are never shared between parses.
 */
package com.dalratro.mysizeid.model.parsers;

import com.dalratro.mysizeid.model.models.InstoreProductResponse;
import com.dalratro.mysizeid.model.parsers.abs.GeneralParser;

import org.json.JSONException;
import org.json.JSONObject;

public class InstoreProductResponseParser extends GeneralParser<InstoreProductResponse> {
    @Override
    protected Class getType() {
        return InstoreProductResponse.class;
    }

    @Override
    protected InstoreProductResponse parseSingleObject(JSONObject jsonObject) throws JSONException, IllegalAccessError {
        InstoreProductResponse instoreProductResponse = new InstoreProductResponse();
        if (has(jsonObject, "size"))
            instoreProductResponse.setSize(safeParseString(jsonObject, "size"));
        if (has(jsonObject, "product_url"))
            instoreProductResponse.setProductUrl(safeParseString(jsonObject, "product_url"));
        // The "code" field is stored as the response's error code; an unreadable value becomes 0.
        if (has(jsonObject, "code"))
            instoreProductResponse.setErrorCode(safeParseInt(jsonObject, "code"));
        return instoreProductResponse;
    }

}
