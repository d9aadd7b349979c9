/*
 * Adds unit switching to a ruler. Both switch methods set the global metric flag in UserManager
 * first, then run a fade-in and re-initialize the ruler, so the subclass's range getters read the
 * new unit during the rebuild. Other views that read the same flag see the change.
 */
package com.dalratro.mysizeid.view.custom_views.rulers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.view.custom_views.rulers.abs.MySizeIDRuler;

public abstract class MySizeIDUnitBasedRuler extends MySizeIDRuler {

    public MySizeIDUnitBasedRuler(Context context) {
        super(context);
    }

    public MySizeIDUnitBasedRuler(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySizeIDUnitBasedRuler(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Fades in from transparent to opaque over 100 ms; fill-after keeps it opaque afterwards. The
     * listener hides the view when the fade starts and shows it again when it ends.
     */
    public void animateRulerFade(){
        AlphaAnimation alpha = new AlphaAnimation( 0F, 1F );
        alpha.setDuration( 100 );
        alpha.setFillAfter( true );
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation( alpha );
    }

    private void onUnitChange(){
        animateRulerFade();
        // The fade is started before the rebuild, so the ruler's new ranges appear under the
        // animation.
        initializeRuler();
    }

    public void toMetricRuler(){
        // This must come before onUnitChange, because initializeRuler relies on range getters that
        // read this flag.
        UserManager.getInstance().setMetric(true);
        onUnitChange();
    }
    public void toImperialRuler(){
        UserManager.getInstance().setMetric(false);
        onUnitChange();
    }

}
