/*
 * Base for step-progress rows that inflate a subclass-chosen layout into themselves and then let
 * the subclass bind its views. Subclasses supply the layout id, bind views in initUI and show
 * progress through setStep.
 */
package com.dalratro.mysizeid.view.custom_views.abs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dalratro.mysizeid.view.custom_views.GlowingCircle;

public abstract class StateProgressView extends LinearLayout {

    /**
     * Never assigned here; filling it is up to the subclass.
     */
    protected GlowingCircle[] glowingCircles;

    public StateProgressView(Context context) {
        super(context);
        init(context);
    }

    public StateProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public StateProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        // getLayoutResource and initUI run from the superclass constructor, before subclass field
        // initializers, so overrides must not rely on subclass fields that are set by
        // initializers.
        View view = inflater.inflate(getLayoutResource(),this);
        initUI(view);
    }

    public abstract int getLayoutResource();
    public abstract void initUI(View view);
    public abstract void setStep(int currentStep);
}
