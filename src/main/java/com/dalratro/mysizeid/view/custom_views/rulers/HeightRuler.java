/*
 * A height ruler whose range and default depend on two things read from UserManager on every call:
 * the metric flag and whether the user's age reaches a child threshold. Switching units converts
 * the current reading between inches and centimetres, and the base class changes the unit flag and
 * rebuilds the ruler.
 */
package com.dalratro.mysizeid.view.custom_views.rulers;

import android.content.Context;
import android.util.AttributeSet;

import com.dalratro.mysizeid.MySizeIDConstants;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.utils.UnitConverter;

public class HeightRuler extends MySizeIDUnitBasedRuler {

    public HeightRuler(Context context) {
        super(context);
        init();
    }

    public HeightRuler(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeightRuler(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init(){
        // Turned on, unlike AgeRuler, so inch values can be shown in feet.
        setShowFeetFormat(true);
    }

    @Override
    public void toMetricRuler() {
        // The value is read before super switches the unit flag and rebuilds the ruler, so it is
        // still in inches; a converted 177.8 rounds to 178, and 177.4 to 177.
        int newValue = (int) Math.round(UnitConverter.inchToCm(getCurrentValue()));
        super.toMetricRuler();
        // Selecting after the rebuild places the converted value on the new centimetre scale.
        selectValue(newValue);
    }

    @Override
    public void toImperialRuler() {
        // The same order in reverse: the centimetre value is read first, then converted and
        // rounded to whole inches before the imperial rebuild.
        int newValue = (int) Math.round(UnitConverter.cmToInch(getCurrentValue()));
        super.toImperialRuler();
        selectValue(newValue);
    }

    // Ranges depend on the unit system and on whether the user is at least 14 years old
    @Override
    public int getRulerMinValue() {
        // There are four cases: metric adult, metric child, imperial adult and imperial child. An
        // age equal to the threshold counts as adult.
        if(UserManager.getInstance().isMetric()) {
            return UserManager.getInstance().getAge() >= MySizeIDConstants.USER_DETAILS_HEIGHT_RULER_CHILD_AGE_THRESHOLD ?
                    MySizeIDConstants.USER_DETAILS_HEIGHT_RULER_CM_MIN_VALUE : MySizeIDConstants.USER_DETAILS_HEIGHT_RULER_CM_CHILD_MIN_VALUE;
        }
        else{
            return UserManager.getInstance().getAge() >= MySizeIDConstants.USER_DETAILS_HEIGHT_RULER_CHILD_AGE_THRESHOLD ?
                    MySizeIDConstants.USER_DETAILS_HEIGHT_RULER_IN_MIN_VALUE : MySizeIDConstants.USER_DETAILS_HEIGHT_RULER_IN_CHILD_MIN_VALUE;
        }

    }

    @Override
    public int getRulerMaxValue() {
        // Uses the same four-way choice as the minimum, so both bounds always follow the same unit
        // and age group.
        if(UserManager.getInstance().isMetric()) {
            return UserManager.getInstance().getAge() >= MySizeIDConstants.USER_DETAILS_HEIGHT_RULER_CHILD_AGE_THRESHOLD ?
                    MySizeIDConstants.USER_DETAILS_HEIGHT_RULER_CM_MAX_VALUE : MySizeIDConstants.USER_DETAILS_HEIGHT_RULER_CM_CHILD_MAX_VALUE;
        }
        else {
            return UserManager.getInstance().getAge() >= MySizeIDConstants.USER_DETAILS_HEIGHT_RULER_CHILD_AGE_THRESHOLD ?
                    MySizeIDConstants.USER_DETAILS_HEIGHT_RULER_IN_MAX_VALUE : MySizeIDConstants.USER_DETAILS_HEIGHT_RULER_IN_CHILD_MAX_VALUE;
        }
    }

    @Override
    public int getRulerDefaultValue() {
        // updateRulerRanges in UserDetailsWeightView uses this default when nothing is stored;
        // here it uses the same four-way choice.
        if(UserManager.getInstance().isMetric()) {
            return UserManager.getInstance().getAge() >= MySizeIDConstants.USER_DETAILS_HEIGHT_RULER_CHILD_AGE_THRESHOLD ?
                    MySizeIDConstants.USER_DETAILS_HEIGHT_RULER_CM_DEFAULT_VALUE : MySizeIDConstants.USER_DETAILS_HEIGHT_RULER_CM_CHILD_DEFAULT_VALUE;
        }
        else{
            return UserManager.getInstance().getAge() >= MySizeIDConstants.USER_DETAILS_HEIGHT_RULER_CHILD_AGE_THRESHOLD ?
                    MySizeIDConstants.USER_DETAILS_HEIGHT_RULER_IN_DEFAULT_VALUE : MySizeIDConstants.USER_DETAILS_HEIGHT_RULER_IN_CHILD_DEFAULT_VALUE;
        }

    }

    @Override
    public boolean isDrawingIndicators() {
        // Returns true, unlike AgeRuler.
        return true;
    }
}
