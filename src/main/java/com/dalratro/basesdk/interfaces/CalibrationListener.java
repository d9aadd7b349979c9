/*
 * Contract for being told, with a Context, that calibration has finished.
 */
package com.dalratro.basesdk.interfaces;

import android.content.Context;

public interface CalibrationListener {

    void onFinishedCalibration(Context context);
}
