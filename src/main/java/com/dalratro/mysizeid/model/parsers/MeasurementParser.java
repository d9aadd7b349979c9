/*
 * Turns one JSON measurement into a new Measurement: the nested measurement_type object's name is
 * mapped to a MeasurementType, and the numeric value is stored as a float.
 */
package com.dalratro.mysizeid.model.parsers;

import com.dalratro.mysizeid.model.models.Measurement;
import com.dalratro.mysizeid.model.models.MeasurementType;
import com.dalratro.mysizeid.model.parsers.abs.GeneralParser;

import org.json.JSONException;
import org.json.JSONObject;

public class MeasurementParser extends GeneralParser<Measurement> {
    @Override
    protected Class getType() {
        return Measurement.class;
    }

    @Override
    public Measurement parseSingleObject(JSONObject jsonObject) throws JSONException, IllegalAccessError {
        Measurement measurement = new Measurement();
        if (has(jsonObject, "measurement_type"))
            measurement.setMeasurementType(MeasurementType.getMeasurementTypeForName(jsonObject.getJSONObject("measurement_type").getString("name")));
        if (has(jsonObject, "value"))
            measurement.setValue(safeParseDouble(jsonObject, "value").floatValue());

        return measurement;
    }
}
