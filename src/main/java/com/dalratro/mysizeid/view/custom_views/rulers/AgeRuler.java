/*
 * A ruler for choosing an age, with a fixed range and default taken from constants. It extends
 * MySizeIDRuler directly, so it has no metric or imperial switching, and it turns off the feet
 * format and indicator drawing.
 */
package com.dalratro.mysizeid.view.custom_views.rulers;

import android.content.Context;
import android.util.AttributeSet;

import com.dalratro.mysizeid.MySizeIDConstants;
import com.dalratro.mysizeid.view.custom_views.rulers.abs.MySizeIDRuler;

public class AgeRuler extends MySizeIDRuler {

    public AgeRuler(Context context) {
        super(context);
        init();
    }

    public AgeRuler(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AgeRuler(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // Runs after the base constructor, so the feet format is off once any constructor returns.
        setShowFeetFormat(false);
    }

    @Override
    public int getRulerDefaultValue() {
        return MySizeIDConstants.USER_DETAILS_AGE_RULER_DEFAULT_VALUE;
    }

    @Override
    public int getRulerMaxValue() {
        return MySizeIDConstants.USER_DETAILS_AGE_RULER_MAX_VALUE;
    }

    @Override
    public int getRulerMinValue() {
        return MySizeIDConstants.USER_DETAILS_AGE_RULER_MIN_VALUE;
    }

    @Override
    public boolean isDrawingIndicators() {
        // Returns false where HeightRuler returns true.
        return false;
    }
}
