/*
 * Adds nothing to BaseDataSession beyond a constructor passing the name up.
 */
package com.dalratro.basesdk.models;

public class MeasurementDataSession extends BaseDataSession {
    public MeasurementDataSession(String name) {
        super(name);
    }
}
