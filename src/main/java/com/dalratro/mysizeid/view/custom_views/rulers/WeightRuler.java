/*
 * Weight ruler whose range and starting value depend on two things: whether the user is metric and
 * whether their age reaches the child threshold. Those two choices pick one of four constant sets
 * (kg or lb, adult or child). On a unit switch it reads the current value, converts it to the new
 * unit and rounds it. It then calls the superclass switch and selects the converted value, so the
 * reading stays the same weight across units.
 */
package com.dalratro.mysizeid.view.custom_views.rulers;

import android.content.Context;
import android.util.AttributeSet;

import com.dalratro.mysizeid.MySizeIDConstants;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.utils.UnitConverter;

public class WeightRuler extends MySizeIDUnitBasedRuler {
    public WeightRuler(Context context) {
        super(context);
        init();
    }

    public WeightRuler(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        init();
    }
    public WeightRuler(Context context, AttributeSet attributeSet, int defStyleAttr){
        super(context, attributeSet, defStyleAttr);
        init();
    }

    /**
     * Every constructor runs this, so weight labels never use the feet-and-inches form.
     */
    private void init(){
        setShowFeetFormat(false);
    }
    @Override
    public void toMetricRuler() {
        // The value is read before super.toMetricRuler while it is still in pounds. For example,
        // if poundsToKg returns 68.04, the ruler then selects 68.
        int currentValue = (int) Math.round(UnitConverter.poundsToKg(getCurrentValue()));
        super.toMetricRuler();
        selectValue(currentValue);
    }

    @Override
    public void toImperialRuler() {
        // The same ordering in reverse: kilograms are read first, and a kgToPounds result of 149.9
        // becomes 150.
        int currentValue = (int) Math.round(UnitConverter.kgToPounds(getCurrentValue()));
        super.toImperialRuler();
        selectValue(currentValue);
    }

    /**
     * An age at or above CHILD_USER_AGE_THRESHOLD selects the adult bound and a lower age the
     * child bound, for both kilograms and pounds.
     */
    @Override
    public int getRulerMinValue() {
        // Metric: kilograms
        if (UserManager.getInstance().isMetric()) {
            if (UserManager.getInstance().getAge() >= MySizeIDConstants.CHILD_USER_AGE_THRESHOLD) {
                return MySizeIDConstants.USER_DETAILS_WEIGHT_RULER_KG_MIN_VALUE;
            } else {
                return MySizeIDConstants.USER_DETAILS_WEIGHT_RULER_KG_CHILD_MIN_VALUE;
            }

        }
        // Imperial: pounds
        else {
            if (UserManager.getInstance().getAge() >= MySizeIDConstants.CHILD_USER_AGE_THRESHOLD) {
                return MySizeIDConstants.USER_DETAILS_WEIGHT_RULER_LB_MIN_VALUE;
            }else {
                return MySizeIDConstants.USER_DETAILS_WEIGHT_RULER_LB_CHILD_MIN_VALUE;
            }
        }
    }

    /**
     * The same four-way choice as the minimum, using the max constants.
     */
    @Override
    public int getRulerMaxValue() {
        // Metric: kilograms
        if (UserManager.getInstance().isMetric()){
            if (UserManager.getInstance().getAge() >= MySizeIDConstants.CHILD_USER_AGE_THRESHOLD) {
                return MySizeIDConstants.USER_DETAILS_WEIGHT_RULER_KG_MAX_VALUE;
            } else {
                return MySizeIDConstants.USER_DETAILS_WEIGHT_RULER_KG_CHILD_MAX_VALUE;
            }

        }
        // Imperial: pounds
        else {
            if (UserManager.getInstance().getAge() >= MySizeIDConstants.CHILD_USER_AGE_THRESHOLD) {
                return MySizeIDConstants.USER_DETAILS_WEIGHT_RULER_LB_MAX_VALUE;
            }else {
                return MySizeIDConstants.USER_DETAILS_WEIGHT_RULER_LB_CHILD_MAX_VALUE;
            }
        }
    }

    /**
     * The same unit and age choice, picking the default constant.
     */
    @Override
    public int getRulerDefaultValue() {
        // Metric: kilograms
        if (UserManager.getInstance().isMetric()){

            if (UserManager.getInstance().getAge() >= MySizeIDConstants.CHILD_USER_AGE_THRESHOLD) {
                return MySizeIDConstants.USER_DETAILS_WEIGHT_RULER_KG_DEFAULT_VALUE;
            } else {
                return MySizeIDConstants.USER_DETAILS_WEIGHT_RULER_KG_CHILD_DEFAULT_VALUE;
            }

        }
        // Imperial: pounds
        else {
            if (UserManager.getInstance().getAge() >= MySizeIDConstants.CHILD_USER_AGE_THRESHOLD) {
                return MySizeIDConstants.USER_DETAILS_WEIGHT_RULER_LB_DEFAULT_VALUE;
            }else {
                return MySizeIDConstants.USER_DETAILS_WEIGHT_RULER_LB_CHILD_DEFAULT_VALUE;
            }
        }
    }

    /**
     * The weight ruler always asks for ticks to be drawn.
     */
    @Override
    public boolean isDrawingIndicators() {
        return true;
    }

}
