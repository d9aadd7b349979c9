package com.dalratro.enginesdk.interfaces;

/**
 * Single callback that receives the result's error code when measuring ends.
 */
public interface BodyEngineMeasureListener {
    void onMeasureFinished(int errorCode);
}
