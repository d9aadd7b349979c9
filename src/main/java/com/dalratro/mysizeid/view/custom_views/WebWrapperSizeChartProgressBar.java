/*
 * Shows a spinning-arc loading indicator that starts turning as soon as the view is inflated.
 * start loads the rotation animation from resources and attaches it to the arc image. stop clears
 * the animation and removes the whole view from layout.
 */
package com.dalratro.mysizeid.view.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalratro.mysizeid.R;

public class WebWrapperSizeChartProgressBar extends FrameLayout {

    private ImageView spinningArch;


    public WebWrapperSizeChartProgressBar(Context context) {
        super(context);
        init(context);
    }

    public WebWrapperSizeChartProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WebWrapperSizeChartProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        View layout = LayoutInflater.from(context).inflate(
                R.layout.view_web_wrapper_size_chart_progress_bar,this);

        initUI(layout);
    }

    private void initUI(View view){
        spinningArch = (ImageView) view.findViewById(R.id.spinningArch);
        // Starting here means every constructor path begins spinning without the caller calling
        // start.
        start();
    }

    /**
     * Only the animation is re-attached; visibility is left unchanged, so after stop the caller
     * must make the view visible again.
     */
    public void start() {
        Animation animation =  AnimationUtils.loadAnimation(getContext(), R.anim.web_wrapper_size_chart_progress_bar_animation);
        spinningArch.startAnimation(animation);

    }

    public void stop(){
        spinningArch.clearAnimation();
        // GONE rather than INVISIBLE, so the indicator also gives up its layout space.
        this.setVisibility(GONE);
    }
}
