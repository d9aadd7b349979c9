/*
 * Gives named access to the four step views of a flipper by child position, and tells which step
 * is showing by comparing the current view with the child at that position.
 */
package com.dalratro.mysizeid.view.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The user details steps in a fixed child order: gender 0, age 1, height 2 and weight 3.
 */
public class UserDetailsViewFlipper extends PreloadViewFlipper {
    private static final int GENDER_VIEW_INDEX = 0;
    private static final int AGE_VIEW_INDEX = 1;
    private static final int HEIGHT_VIEW_INDEX = 2;
    private static final int WEIGHT_VIEW_INDEX = 3;

    public UserDetailsViewFlipper(Context context) {
        super(context);
    }

    public UserDetailsViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserDetailsViewFlipper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * getChildAt returns null when there are fewer children than the index, so each getter depends
     * on the layout adding all four steps in this order.
     */
    public View getGenderView() {
        return getChildAt(GENDER_VIEW_INDEX);
    }

    public View getAgeView() {
        return getChildAt(AGE_VIEW_INDEX);
    }

    public View getHeightView() {
        return getChildAt(HEIGHT_VIEW_INDEX);
    }

    public View getWeightView() {
        return getChildAt(WEIGHT_VIEW_INDEX);
    }

    /**
     * The comparison is by identity, so a reordered or extra child makes these checks answer for
     * the wrong step.
     */
    public boolean isGenderView() {
        return getCurrentView() == getGenderView();
    }

    public boolean isAgeView() {
        return getCurrentView() == getAgeView();
    }

    public boolean isHeightView() {
        return getCurrentView() == getHeightView();
    }

    public boolean isWeightView() {
        return getCurrentView() == getWeightView();
    }
}
