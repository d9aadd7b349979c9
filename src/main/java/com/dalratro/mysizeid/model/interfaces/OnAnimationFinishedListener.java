/*
 * Adapter over Animation.AnimationListener whose start and repeat callbacks do nothing, so
 * subclasses only have to implement onAnimationEnd.
 */
package com.dalratro.mysizeid.model.interfaces;

import android.view.animation.Animation;

public abstract class OnAnimationFinishedListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) { }

    @Override
    public abstract void onAnimationEnd(Animation animation);

    @Override
    public void onAnimationRepeat(Animation animation) { }

}
