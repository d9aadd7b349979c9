/*
 * Turns a JSON user record into UserDetails, reading each field only when hasKey reports it
 * present. measurement_system is applied before the measurements array is read, which matters
 * because UserDetails checks weight against the system already set. Height and weight come from
 * entries in the measurements array whose measurement_type name is "height" or "weight"; other
 * entries are skipped.
 */
package com.dalratro.cyrilia.parsers;

import com.dalratro.basesdk.interfaces.GeneralParser;
import com.dalratro.cyrilia.models.Gender;
import com.dalratro.cyrilia.models.MeasurementSystem2;
import com.dalratro.cyrilia.models.UserDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailsParser extends GeneralParser<UserDetails> {

    @Override
    public UserDetails parseSingle(JSONObject jResponse) throws JSONException {
        UserDetails.Builder builder = new UserDetails.Builder();

        if(hasKey("measurement_system",jResponse)){
            String s = jResponse.getString("measurement_system");
            MeasurementSystem2 measurementSystem;
            // Any value other than exactly "metric" maps to IMPERIAL, including "Metric".
            if(s.equals("metric"))
                measurementSystem = MeasurementSystem2.METRIC;
            else
                measurementSystem = MeasurementSystem2.IMPERIAL;

            builder.setMeasurementSystem(measurementSystem);
        }

        if(hasKey( "age", jResponse)) {
            // getInt throws JSONException when the value is not numeric, and that exception
            // propagates out of parseSingle.
            int age = jResponse.getInt("age");
            builder.setAge(age);
        }

        if(hasKey("gender", jResponse)){
            String gender = jResponse.getString("gender");
            Gender g;
            // Any gender string other than exactly "male" becomes FEMALE.
            if(gender.equals("male"))
                g = Gender.MALE;
            else
                g = Gender.FEMALE;

            builder.setGender(g);
        }

        if(hasKey("measurements", jResponse)){
            JSONArray jMeasurementsArr = jResponse.getJSONArray("measurements");
            // When several entries share a name, the last one wins, because each setter overwrites
            // the earlier value.
            for (int i = 0; i < jMeasurementsArr.length(); i++) {
                JSONObject jMeasurement = jMeasurementsArr.getJSONObject(i);
                if(hasKey("measurement_type", jMeasurement)){
                    JSONObject jMeasureType = jMeasurement.getJSONObject("measurement_type");

                    if(hasKey("name", jMeasureType) && jMeasureType.getString("name").equals("height")){
                        if(hasKey("value", jMeasurement)) {
                            Double height = jMeasurement.getDouble("value");
                            builder.setHeight(height);
                        }
                    }

                    if(hasKey("name", jMeasureType) && jMeasureType.getString("name").equals("weight")){
                        if(hasKey("value", jMeasurement)) {
                            double weight = jMeasurement.getDouble("value");
                            builder.setWeight(weight);
                        }
                    }
                }
            }
        }

        return builder.build();
    }
}
