/*
 * Lists the states a measurement can be in, in declaration order.
 */
package com.dalratro.mysizeid.model.models;

public enum MeasurementState {
    STANDBY, MEASURING, CALCULATING, DONE
}
