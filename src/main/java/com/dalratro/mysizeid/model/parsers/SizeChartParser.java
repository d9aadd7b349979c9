/*
 * Fills a cached SizeChart with name, region and a nested size. SizeParser builds the size as a
 * new object each time, while the chart itself is shared per id.
 */
package com.dalratro.mysizeid.model.parsers;

import com.dalratro.mysizeid.model.models.SizeChart;
import com.dalratro.mysizeid.model.parsers.abs.GeneralParser;

import org.json.JSONException;
import org.json.JSONObject;

public class SizeChartParser extends GeneralParser<SizeChart> {
    @Override
    protected Class getType() {
        return SizeChart.class;
    }

    @Override
    public SizeChart parseSingleObject(JSONObject jsonObject) throws JSONException, IllegalAccessError {
        SizeChart sizeChart = getObjectFromCache(jsonObject);
        if (has(jsonObject, "name"))
            sizeChart.setName(safeParseString(jsonObject, "name"));
        if (has(jsonObject, "size"))
            sizeChart.setSize(new SizeParser().parseSingleObject(jsonObject.getJSONObject("size")));
        if (has(jsonObject, "region"))
            sizeChart.setRegion(safeParseString(jsonObject, "region"));
        return sizeChart;
    }
}
