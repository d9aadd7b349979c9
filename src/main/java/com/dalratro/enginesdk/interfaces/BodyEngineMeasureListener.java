package com.dalratro.enginesdk.interfaces;

/**
 * Single callback that receives a progress value when measuring ends.
 */
public interface BodyEngineMeasureListener {
    void onMeasureFinished(int progress);
}
