/*
 * Receives measure start, stop, finish with value and error code, and init completion.
 */
package com.dalratro.basesdk.interfaces;

public interface MeasureListener {

    void onMeasureStarted();

    void onMeasureStopped();

    void onMeasureFinished(double measurementValue, int errorCode);

    void didFinishInit();
}
