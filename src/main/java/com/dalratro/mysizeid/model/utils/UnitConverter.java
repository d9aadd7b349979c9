/*
 * Converts body measurements between metric and imperial units, and turns dp or sp values into
 * pixels for the current display.
 */
package com.dalratro.mysizeid.model.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class UnitConverter {
    private static final double CM_IN_CONVERT_RATE = 2.54d;
    private static final double KG_POUND_CONVERT_RATE = 2.20462262d;

    private UnitConverter() {}

    public static double cmToInch(double cm) {
        return cm / CM_IN_CONVERT_RATE;
    }

    public static double inchToCm(double inch) {
        return inch * CM_IN_CONVERT_RATE;
    }

    /**
     * Rounds to whole inches before splitting: 180 cm is 70.87 in, which rounds to 71 and gives
     * "5'11".
     */
    public static String cmToFeet(double cm) {
        int inchUnits = (int) Math.round(cmToInch(cm));
        return inchToFeet(inchUnits);
    }

    public static double kgToPounds(double kg) {
        return kg * KG_POUND_CONVERT_RATE;
    }

    public static double kgToPounds(int kg) {
        return kgToPounds((double) kg);
    }

    public static double poundsToKg(int pounds) {
        return pounds / KG_POUND_CONVERT_RATE;
    }

    public static double poundsToKg(double pounds) {
        return pounds / KG_POUND_CONVERT_RATE;
    }

    /**
     * Integer division and remainder split inches into feet and leftover inches; no inch mark
     * follows the second number.
     */
    public static String inchToFeet(int inchUnits) {
        return (inchUnits / 12) + "'" + (inchUnits % 12);
    }

    public static int convertToPixel(Context context, AndroidUnit unit, float value) {
        Resources r = context.getResources();
        // Any unit other than DP is treated as SP, and the cast truncates the float pixel value
        // toward zero.
        return (int) (unit == AndroidUnit.DP
                ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, r.getDisplayMetrics())
                : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, r.getDisplayMetrics()));
    }

    public enum AndroidUnit {
        DP, SP
    }
}
