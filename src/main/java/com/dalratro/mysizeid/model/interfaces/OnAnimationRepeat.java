/*
 * Adapter over Animation.AnimationListener that ignores start and end events, leaving only
 * onAnimationRepeat for subclasses to implement.
 */
package com.dalratro.mysizeid.model.interfaces;

import android.view.animation.Animation;

public abstract class OnAnimationRepeat implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) { }

    @Override
    public void onAnimationEnd(Animation animation) { }

    @Override
    public abstract void onAnimationRepeat(Animation animation);

}
