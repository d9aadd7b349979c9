/*
 * Turns a user JSON object into a new User and keeps the raw JSON alongside the parsed fields.
 * This same parser handles child users and shared profiles recursively, so each nested user goes
 * through the same steps; measurements go through MeasurementParser. After all fields are set,
 * children are linked back to their parent, and any of five standard measurement types the
 * response lacks is added with value 0. Users are not taken from the model cache.
 */
package com.dalratro.mysizeid.model.parsers;

import com.dalratro.mysizeid.model.models.Measurement;
import com.dalratro.mysizeid.model.models.MeasurementType;
import com.dalratro.mysizeid.model.models.User;
import com.dalratro.mysizeid.model.parsers.abs.GeneralParser;

import org.json.JSONException;
import org.json.JSONObject;

public class UserParser extends GeneralParser<User> {
    @Override
    protected Class<User> getType() {
        return User.class;
    }

    @Override
    public User parseSingleObject(JSONObject jsonObject) throws JSONException, IllegalAccessError {
        User user = new User();
        user.setUserJson(jsonObject);
        if (has(jsonObject, "id"))
            user.setId(safeParseLong(jsonObject, "id"));
        if (has(jsonObject, "token"))
            user.setToken(safeParseString(jsonObject, "token"));
        if (has(jsonObject, "onefidToken"))
            user.setOnefidToken(safeParseString(jsonObject, "onefidToken"));
        if (has(jsonObject, "full_name"))
            user.setFullName(safeParseString(jsonObject, "full_name"));
        if (has(jsonObject, "age"))
            user.setAge(safeParseInt(jsonObject, "age"));
        if (has(jsonObject, "email"))
            user.setEmail(safeParseString(jsonObject, "email"));
        if (has(jsonObject, "gender"))
            user.setGender(safeParseString(jsonObject, "gender"));
        if (has(jsonObject, "measurement_system"))
            user.setMeasurementSystem(safeParseString(jsonObject, "measurement_system"));
        if (has(jsonObject, "measurements"))
            user.setMeasurements(new MeasurementParser().parseObjectList(jsonObject.getJSONArray("measurements")));
        if (has(jsonObject, "measurement_percentage"))
            user.setMeasurementPercentage(safeParseInt(jsonObject, "measurement_percentage"));
        if (has(jsonObject, "child_users"))
            user.setChildren(parseObjectList(jsonObject.getJSONArray("child_users")));
        if (has(jsonObject, "shared_profile_shares"))
            user.setSharedUsers(parseObjectList(jsonObject.getJSONArray("shared_profile_shares")));
        if (has(jsonObject, "profile_barcode"))
            user.setProfileBarcode(safeParseString(jsonObject, "profile_barcode"));
        if (has(jsonObject, "created_at"))
            user.setCreatedAt(safeParseString(jsonObject, "created_at"));

        // Runs after child_users is set, so each child points at this user as its parent.
        for (User child : user.getChildren()) {
            child.setParentUser(user);
        }
        // Called last so that real measurements from the response are already in the list and only
        // absent types get a placeholder.
        populateMissingMeasurements(user);
        return user;
    }

    /**
     * Checks the five types one by one; for example, a response with only FOOT_LENGTH and HIPS
     * ends with three added 0.0 entries, for CHEST_DEPTH, CHEST_WIDTH and ARM.
     */
    private void populateMissingMeasurements(User user) {
        if (!user.getMeasurementTypesList().contains(MeasurementType.FOOT_LENGTH))
            user.addMeasurementToList(new Measurement(MeasurementType.FOOT_LENGTH, 0.0));

        if (!user.getMeasurementTypesList().contains(MeasurementType.CHEST_DEPTH))
            user.addMeasurementToList(new Measurement(MeasurementType.CHEST_DEPTH, 0.0));

        if (!user.getMeasurementTypesList().contains(MeasurementType.CHEST_WIDTH))
            user.addMeasurementToList(new Measurement(MeasurementType.CHEST_WIDTH, 0.0));

        if (!user.getMeasurementTypesList().contains(MeasurementType.HIPS))
            user.addMeasurementToList(new Measurement(MeasurementType.HIPS, 0.0));

        if (!user.getMeasurementTypesList().contains(MeasurementType.ARM))
            user.addMeasurementToList(new Measurement(MeasurementType.ARM, 0.0));
    }
}
