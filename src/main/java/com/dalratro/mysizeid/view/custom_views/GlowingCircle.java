/*
 * Paints one filled, anti-aliased circle centered in the view, colored with the base color when
 * glowing and with gray otherwise. setGlowing stores the flag and invalidates, so the next onDraw
 * picks the color.
 */
package com.dalratro.mysizeid.view.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dalratro.mysizeid.R;

public class GlowingCircle extends View {

    private final int GLOW_COLOR = getResources().getColor(R.color.mysizeid_base_color);

    private final int NOT_GLOW_COLOR = getResources().getColor(R.color.gray_2);

    private boolean isGlowing = false;

    private final Paint paint = new Paint();

    public GlowingCircle(Context context) {
        super(context);
    }

    public GlowingCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlowingCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGlowing(boolean glowing) {
        isGlowing = glowing;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);
        paint.setColor(GLOW_COLOR);

        if (!isGlowing) {
            paint.setColor(NOT_GLOW_COLOR);
        }

        // The radius is a quarter of the measured height, so the circle spans half the height
        // whatever the width; integer division truncates, e.g. a 101-pixel-tall view gets center y
        // 50 and radius 25.
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, getMeasuredHeight() / 4, paint);
    }
}
