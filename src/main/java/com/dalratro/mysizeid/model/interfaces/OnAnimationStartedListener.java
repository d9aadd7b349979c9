package com.dalratro.mysizeid.model.interfaces;

import android.view.animation.Animation;

/**
 * End and repeat are no-ops, so subclasses implement only onAnimationStart.
 */
public abstract class OnAnimationStartedListener implements Animation.AnimationListener {

    @Override
    public abstract void onAnimationStart(Animation animation);

    @Override
    public void onAnimationEnd(Animation animation) { }

    @Override
    public void onAnimationRepeat(Animation animation) { }

}
