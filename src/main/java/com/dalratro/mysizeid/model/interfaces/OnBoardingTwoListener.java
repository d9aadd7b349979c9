/*
 * Single callback that receives two step counts for updating ruler min/max values.
 */
package com.dalratro.mysizeid.model.interfaces;

public interface OnBoardingTwoListener {

    void updateMinMaxRulerValue(int stepCount, int secondStepCount);

}
