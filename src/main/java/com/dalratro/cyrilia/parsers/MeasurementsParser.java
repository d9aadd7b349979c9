/*
 * Builds one MeasurementValue from a JSON object; GeneralParser.parseListInJson calls it for each
 * nested object of a response.
 */
package com.dalratro.cyrilia.parsers;

import com.dalratro.basesdk.interfaces.GeneralParser;
import com.dalratro.cyrilia.models.MeasurementValue;

import org.json.JSONException;
import org.json.JSONObject;

public class MeasurementsParser extends GeneralParser<MeasurementValue> {

    @Override
    public MeasurementValue parseSingle(JSONObject element) throws JSONException {
        MeasurementValue value = new MeasurementValue();

        if(hasKey("name", element)){
            String name = element.getString("name");
            value.setName(name);
        }

        // An absent or JSON-null value or tolerance stays -1, so {"name":"hip"} gives value -1 and
        // tolerance -1; a non-numeric one throws.
        double val = -1;
        if(hasKey("value", element)){
            val = element.getDouble("value");
        }

        double tolerance = -1;
        if(hasKey("tolerance", element)){
            tolerance = element.getDouble("tolerance");
        }

        value.setValue(val);
        value.setTolerance(tolerance);

        return value;
    }
}
