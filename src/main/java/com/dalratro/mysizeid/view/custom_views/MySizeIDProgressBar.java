/*
 * Wraps a CircularProgressBar in a frame view. start shows the frame, makes it focusable and
 * clickable and begins the spin animation, and stop undoes all three and clears the animation.
 * Built from XML, it reads an arc color and a background color from MySizeIDProgressBarAttrs,
 * falling back to warm pink and black_20. The code-only constructor skips attributes, so the
 * colors then come from the layout and CircularProgressBar's own default.
 */
package com.dalratro.mysizeid.view.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dalratro.mysizeid.R;

/**
 * Progress bar used in app
 */
public class MySizeIDProgressBar extends LinearLayout {

    private CircularProgressBar progressBar;

    private View frame;

    public MySizeIDProgressBar(Context context) {
        super(context);
        // Inflates without reading attributes, since there is no AttributeSet to read.
        init(context);
    }

    public MySizeIDProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public MySizeIDProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Inflate view
        init(context);

        // Indexes 0 and 1 are positions within the MySizeIDProgressBarAttrs styleable, used as arc
        // color and background color respectively.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MySizeIDProgressBarAttrs, 0, 0);
        try {
            setArchColor(typedArray.getColor(0, this.getResources().getColor(R.color.warmPink)));

            setProgressBarBackgroundColor(typedArray.getColor(1, this.getResources().getColor(R.color.black_20)));
        } finally {
            // Recycling in finally returns the TypedArray even when a color lookup throws.
            typedArray.recycle();
        }
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_mysizeid_progress_bar, this);
        initUI(view);
    }

    private void initUI(View view) {
        progressBar = view.findViewById(R.id.circularProgressBar);
        frame = view.findViewById(R.id.progressBarFrame);
    }

    /**
     * Method for starting the spinning animation
     */
    public void start() {
        frame.setVisibility(VISIBLE);
        // A visible, clickable frame consumes touches that land on it, so they do not reach views
        // behind it while the spinner runs.
        frame.setFocusable(true);
        frame.setClickable(true);

        progressBar.startSpinningAnimation();
    }

    /**
     * Method for stopping the spinning animation
     */
    public void stop() {
        // GONE removes the frame from layout, and clearing clickable and focusable stops it from
        // taking input while hidden.
        frame.setVisibility(GONE);
        frame.setFocusable(false);
        frame.setClickable(false);

        progressBar.stopSpinningAnimation();
    }

    /**
     * Method for setting the progress bar arch's color
     *
     * @param color Arch Color
     */
    public void setArchColor(int color) {
        progressBar.setArchColor(color);
    }

    /**
     * Method for setting the progress bar's background color
     *
     * @param color Background Color
     */
    public void setProgressBarBackgroundColor(int color) {
        frame.setBackgroundColor(color);
    }
}
