package com.dalratro.cyrilia.interfaces;

import com.dalratro.cyrilia.models.BodyStateHolder;

/**
 * Receives the new BodyStateHolder.MeasureState when the measurement state changes.
 */
public interface BodyMeasureStateListener {
    void onMeasureStateChanged(BodyStateHolder.MeasureState newState);
}
