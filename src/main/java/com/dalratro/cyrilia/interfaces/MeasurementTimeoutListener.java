package com.dalratro.cyrilia.interfaces;

/**
 * Receives notice that a measurement timed out or was cancelled.
 */
public interface MeasurementTimeoutListener {
    void onMeasurementTimeout();

    void onCancel();
}
