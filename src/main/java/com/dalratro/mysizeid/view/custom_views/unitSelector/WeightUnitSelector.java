/*
 * Supplies the left and right labels for the weight unit selector from string resources.
 * MySizeIDUnitSelector does the layout, the selection and the handling of the metric flag, with
 * the left button standing for metric.
 */
package com.dalratro.mysizeid.view.custom_views.unitSelector;

import android.content.Context;
import android.util.AttributeSet;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.view.custom_views.unitSelector.abs.MySizeIDUnitSelector;

public class WeightUnitSelector extends MySizeIDUnitSelector {

    public WeightUnitSelector(Context context) {
        super(context);
    }

    public WeightUnitSelector(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public WeightUnitSelector(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * Called from the base constructor before any field of this class is set, so it only reads
     * string resources.
     */
    @Override
    public String getLeftButtonText() {
        return getResources().getString(R.string.mysizeid_user_details_activity_weight_view_unit_selector_left_button_text);
    }

    @Override
    public String getRightButtonText() {
        return getResources().getString(R.string.mysizeid_user_details_activity_weight_view_unit_selector_right_button_text);
    }

}
