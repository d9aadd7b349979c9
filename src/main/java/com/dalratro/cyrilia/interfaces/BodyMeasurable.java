package com.dalratro.cyrilia.interfaces;

import com.dalratro.cyrilia.models.SDKMeasurementType;

/**
 * Starts a measurement from sex, measurement type, height and weight.
 */
public interface BodyMeasurable {
    void startMeasure(String userId, boolean isMale, SDKMeasurementType measureType, float height, float weight);
}
