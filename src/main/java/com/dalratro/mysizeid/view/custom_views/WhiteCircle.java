/*
 * Draws a filled circle with a thin grey outline, sized to the view's measured height and centred
 * in the view. The colours are read from resources while the view is being constructed.
 */
package com.dalratro.mysizeid.view.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dalratro.mysizeid.R;

public class WhiteCircle extends View {

    private Paint circlePaint = new Paint();
    private Paint strokePaint = new Paint();

    /**
     * Field initializers run during construction, after the View superclass constructor, so
     * getResources is available here.
     */
    private final int WHITE_COLOR = getResources().getColor(R.color.white);
    private final int GREY_COLOR = getResources().getColor(R.color.grey);
    private final int WARM_PINK_COLOR = getResources().getColor(R.color.mysizeid_base_color);

    public WhiteCircle(Context context) {
        super(context);
    }

    public WhiteCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WhiteCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paint settings are applied on every draw rather than once, so each frame sets them again
        // before the circles are drawn.
        circlePaint.setAntiAlias(true);

        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(WARM_PINK_COLOR);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);

        circlePaint.setColor(WHITE_COLOR);
        // The radius is half the height, so a view wider than it is tall shows a circle that
        // touches the top and bottom edges but not the sides.
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2,
                getMeasuredHeight() / 2, circlePaint);

        strokePaint.setColor(GREY_COLOR);
        // The stroke is centred on its path, so shrinking the radius by 1 keeps the 2-pixel line
        // inside the bounds: for a height of 40 the outline spans radii 18 to 20.
        canvas.drawCircle(getMeasuredWidth() / 2,  getMeasuredHeight() / 2,
                getMeasuredHeight() / 2 - 1, strokePaint);
    }
}
