package com.dalratro.cyrilia.interfaces;

import com.dalratro.cyrilia.models.MeasurementValue;

import java.util.List;

/**
 * Receives the list of measurement values produced by a measurements request.
 */
public interface MeasurementsCallback {
    void onMeasurements(List<MeasurementValue> measurements);
}
