/*
 * Adds nothing to CalibrationStore; it is the type that other code here instantiates.
 */
package com.dalratro.basesdk.managers;

import android.content.Context;

public class CalibrationDataHolder extends CalibrationStore {
    public CalibrationDataHolder(Context context) {
        super(context);
    }
}
