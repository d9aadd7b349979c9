/*
 * Draws a ring as two stroked arcs on the same inset oval: a light gray arc over three quarters of
 * the circle and a colored arc over the last quarter. Spinning comes from a view animation loaded
 * from resources, not from redrawing, and setArchColor swaps the quarter arc's color and requests
 * a redraw.
 */
package com.dalratro.mysizeid.view.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dalratro.mysizeid.R;

public class CircularProgressBar extends View {

    private Paint colorArcPaint = new Paint();

    private Paint grayArcPaint = new Paint();

    private int coloredArcColor = getResources().getColor(R.color.mysizeid_base_color);

    /**
     * Stroke width shared by both arcs, read when the instance is built; field initializers run
     * after the View constructor, so getResources is usable here.
     */
    private final float WIDTH = getResources().getDimension(R.dimen.progress_bar_width);

    private final int MARGIN = 10;

    public CircularProgressBar(Context context) {
        super(context);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void 	onDraw(Canvas canvas) {
        super.onDraw(canvas);
        colorArcPaint.setStyle(Paint.Style.STROKE);
        colorArcPaint.setStrokeWidth(WIDTH);
        colorArcPaint.setColor(coloredArcColor);

        grayArcPaint.setStyle(Paint.Style.STROKE);
        grayArcPaint.setStrokeWidth(WIDTH);
        grayArcPaint.setColor(getResources().getColor(R.color.light_gray));

        // Angles run clockwise in degrees from the 3 o'clock position, so gray covers 0 to 270 and
        // color 270 to 360. The oval is the view inset by MARGIN pixels, e.g. a 100x100 view gives
        // (10,10) to (90,90).
        canvas.drawArc(new RectF(MARGIN, MARGIN, getWidth() - MARGIN, getHeight() - MARGIN), 0, 270, false, grayArcPaint);
        canvas.drawArc(new RectF(MARGIN, MARGIN, getWidth() - MARGIN, getHeight() - MARGIN), 270, 90, false, colorArcPaint);
    }

    public void startSpinningAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(),R.anim.progressbar_animation);
        this.startAnimation(animation);
    }

    public void stopSpinningAnimation() {
        this.clearAnimation();
    }

    public void setArchColor(int color) {
        this.coloredArcColor = color;
        invalidate();
    }
}
