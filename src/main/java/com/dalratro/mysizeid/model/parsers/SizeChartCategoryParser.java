/*
 * Builds a cached SizeChartCategory from JSON and fills its chart list by passing the
 * "app_size_charts" field to SizeChartParser.
 */
package com.dalratro.mysizeid.model.parsers;

import com.dalratro.mysizeid.model.models.SizeChartCategory;
import com.dalratro.mysizeid.model.parsers.abs.GeneralParser;

import org.json.JSONObject;

public class SizeChartCategoryParser extends GeneralParser<SizeChartCategory> {
    @Override
    protected Class getType() {
        return SizeChartCategory.class;
    }

    @Override
    public SizeChartCategory parseSingleObject(JSONObject jsonObject) throws IllegalAccessError {
        SizeChartCategory sizeChartCategory = getObjectFromCache(jsonObject);
        if (has(jsonObject, "name"))
            sizeChartCategory.setName(safeParseString(jsonObject, "name"));
        if (has(jsonObject, "app_size_charts"))
            sizeChartCategory.setSizeChartList(new SizeChartParser().parseObjectList(safeParseString(jsonObject, "app_size_charts")));
        return sizeChartCategory;
    }
}
