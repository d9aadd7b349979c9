/*
 * Unit system that decides which weight range UserDetails accepts.
 */
package com.dalratro.cyrilia.models;

public enum MeasurementSystem2 {
    METRIC,
    IMPERIAL
}
