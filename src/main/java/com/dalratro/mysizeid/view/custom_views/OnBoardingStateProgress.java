/*
 * Step indicator that shows which of four onboarding steps is active by making exactly one of four
 * circles glow. It supplies its layout resource and fills the inherited glowingCircles array with
 * four views looked up by id, and setStep then switches their glow.
 */
package com.dalratro.mysizeid.view.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.view.custom_views.abs.StateProgressView;

public class OnBoardingStateProgress extends StateProgressView {

    public OnBoardingStateProgress(Context context) {
        super(context);
    }

    public OnBoardingStateProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnBoardingStateProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initUI(View view) {
        // The passed view is not used; the circles are looked up from this view itself.
        initUi();
    }

    private void initUi() {
        glowingCircles = new GlowingCircle[4];

        glowingCircles[0] = findViewById(R.id.onBoardingStateOne);
        glowingCircles[1] = findViewById(R.id.onBoardingStateTwo);
        glowingCircles[2] = findViewById(R.id.onBoardingStateThree);
        glowingCircles[3] = findViewById(R.id.onBoardingStateFour);
    }

    /**
     * Glows only the circle whose index equals step; a step outside 0..3 leaves every circle dark.
     */
    @Override
    public void setStep(int step) {
        for (int i = 0; i < glowingCircles.length; i++) {
            glowingCircles[i].setGlowing(i == step);
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.view_on_boarding_state_progress;
    }
}
