/*
 * Keeps one lazily created instance of a MeasurementStateManager subclass that adds nothing of its
 * own.
 */
package com.dalratro.basesdk.managers;

public class SensorStateManager extends MeasurementStateManager {

    private static SensorStateManager instance = null;

    public static SensorStateManager getInstance() {
        if (instance == null) {
            instance = new SensorStateManager();
        }

        return instance;
    }

}
