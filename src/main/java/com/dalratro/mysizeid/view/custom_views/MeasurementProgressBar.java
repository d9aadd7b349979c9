/*
 * Pairs a MySizeIDProgressBar spinner with a text label inflated from one layout. The inner
 * spinner is started once during construction, so start and stop here only change this view's
 * visibility and never restart or halt the spinning.
 */
package com.dalratro.mysizeid.view.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratro.mysizeid.R;

/**
 * Custom progress bar used during measurements
 */
public class MeasurementProgressBar extends LinearLayout {
    private MySizeIDProgressBar progressBar;
    private TextView text;

    public MeasurementProgressBar(Context context) {
        super(context);
        init(context);
    }

    public MeasurementProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MeasurementProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setText(String text) {
        this.text.setText(text);
    }

    /**
     * The int is treated as a string resource id, following TextView.setText(int).
     */
    public void setText(int resource) { this.text.setText(resource); }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_measurement_progress_bar, this);
        initUi();
    }

    private void initUi() {
        progressBar = findViewById(R.id.measurementProgressBar22);
        text = findViewById(R.id.measureProgressBarText);

        // Starting here shows the inner frame and begins spinning as soon as the view is built,
        // before any start call.
        progressBar.start();
    }

    public void start() {
        setVisibility(VISIBLE);
    }

    public void stop() {
        // INVISIBLE keeps the view's space in the layout, unlike GONE.
        setVisibility(INVISIBLE);
    }
}
