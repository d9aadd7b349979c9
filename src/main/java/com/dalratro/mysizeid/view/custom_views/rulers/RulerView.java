/*
 * Draws a ruler of ticks and number labels on a Canvas, either horizontally or vertically.
 * onMeasure sets the view's length from the value range times the tick interval and works out tick
 * lengths from the measured size and the height ratios. onDraw then walks every index from 0 to
 * max-min and draws a tick and, where the layout calls for it, a label. Setters store a property
 * and call refreshPaint, which rebuilds the three Paint objects; the paints are created only
 * there, so one such setter must run before the first draw.
 */
package com.dalratro.mysizeid.view.custom_views.rulers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.utils.UnitConverter;

final class RulerView extends View {

    /**
     * Horizontal inset in pixels: the first tick moves right by this amount, and the tick at index
     * max-min-1 moves left by it.
     */
    private final int sideIndicatorMargin = 5;
    private int mViewHeight;
    private int mViewWidth;
    /**
     * Loop index to highlight, not a ruler value; -1 matches no index because the loops start at
     * 0, so nothing is highlighted until paintValue is called.
     */
    private int valueToPaint = -1;
    private int valuePaintColor = 0xfffff2a0;
    /**
     * In horizontal bottom mode this grey replaces mTextColor and mIndicatorColor for every index
     * that is not highlighted.
     */
    private final int indicatorPaintColor = getResources().getColor(R.color.light_grey);

    // DEFAULT VALUES
    private int mIndicatorInterval = 14;
    private int mMinValue = 0;
    private int mMaxValue = 100;
    /**
     * Fractions of the view height (horizontal) or width (vertical) used as tick lengths;
     * setIndicatorHeight keeps them in 0..1 with short ≤ long.
     */
    private float mLongIndicatorHeightRatio = 0.6f;
    private float mShortIndicatorHeightRatio = 0.4f;

    // CALCULATED VALUES
    private int mLongIndicatorHeight = 0;
    /**
     * Filled by updateIndicatorHeight; they stay zero until the first onMeasure or
     * setIndicatorHeight call.
     */
    private int mLongIndicatorWidth = 0;
    private int mShortIndicatorHeight = 0;
    private int mShortIndicatorWidth = 0;
    /**
     * Read only when drawing horizontal labels above the ticks, and only for a non-metric user.
     */
    private boolean showFeetFormat;

    private Paint mTextPaint;
    private Paint unitTextPaint;
    private Paint mIndicatorPaint;

    //
    // CUSTOM PROPERTIES
    //
    private int mTextColor = 0xffffffff;
    private int unitTextColor = 0xffffffff;
    private int mIndicatorColor = 0xffffffff;
    private float mTextSize = 36;
    private float unitTextSize = 35;

    private float mIndicatorWidthPx = 4;
    private boolean mStartFromBottomView = true;
    private boolean mIsHorizontal = true;

    private boolean drawIndicators = true;

    public RulerView(Context context) {
        super(context);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Builds new paints from the current colour, size and width fields, then redraws and re-lays
     * out the view. Both text paints use CENTER alignment, so every drawText x coordinate below is
     * the middle of the label.
     */
    private void refreshPaint() {
        mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIndicatorPaint.setColor(mIndicatorColor);
        mIndicatorPaint.setStrokeWidth(mIndicatorWidthPx);
        mIndicatorPaint.setStyle(Paint.Style.STROKE);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        unitTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitTextPaint.setColor(unitTextColor);
        unitTextPaint.setTextSize(unitTextSize);
        unitTextPaint.setTextAlign(Paint.Align.CENTER);

        invalidate();
        requestLayout();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIsHorizontal)
            onDrawHorizontal(canvas);
        else
            onDrawVertical(canvas);

        super.onDraw(canvas);
    }

    /**
     * The value is matched against the loop index, so with mMinValue 10, paintValue(5, c)
     * highlights the label "15". Only the horizontal bottom-start layout reads it.
     */
    public void paintValue(int value, int color){
        this.valuePaintColor = color;
        this.valueToPaint = value;
        invalidate();

    }

    /**
     * Runs max-min+1 times; with the defaults 0..100 that is 101 ticks at x = 0, 14, …, 1400.
     */
    private void onDrawHorizontal(Canvas canvas) {

        for (int i = 0; i <= mMaxValue - mMinValue; i++) {

            if (mStartFromBottomView) {

                // The paints are shared by every index, so each pass must set the colour and
                // boldness again; otherwise a highlight would carry over to every later tick.
                if(i ==valueToPaint){
                    mTextPaint.setColor(valuePaintColor);
                    mIndicatorPaint.setColor(valuePaintColor);
                    mTextPaint.setFakeBoldText(true);
                }else{
                    mTextPaint.setColor(indicatorPaintColor);
                    mIndicatorPaint.setColor(indicatorPaintColor);
                    mTextPaint.setFakeBoldText(false);
                }

                // The highlighted index gets a long tick and the others a short one; with
                // drawIndicators off, only the labels are drawn.
                if (i == valueToPaint && drawIndicators){
                    drawLongIndicatorFromBottomView(canvas, i);
                }else{
                    if (drawIndicators) drawSmallIndicatorFromBottomView(canvas, i);
                }
                drawValueTextTopOfIndicator(canvas, i);


            } else {

                // Even indices get a long tick rising from the bottom edge; odd indices get a
                // short tick hanging from the top edge.
                if (i % 2 == 0) {
                    drawLongIndicatorFromBottomView(canvas, i);
                } else {
                    drawSmallIndicatorFromTopView(canvas, i);
                }

                drawValueTextBelowOfIndicator(canvas, i);

            }

        }
    }

    /**
     * isMetric returns true, so a long tick falls on every 5th index and a label on every 10th.
     * With a range of 100, long ticks sit at 0, 5, …, 100 and labels at 0, 10, …, 100.
     */
    private void onDrawVertical(Canvas canvas) {
        for (int i = 0; i <= this.mMaxValue - this.mMinValue; ++i) {

            boolean drawIndicator = isMetric() ? i % 5 == 0 : i % 3 == 2;
            boolean drawNumber = isMetric() ? i % 10 == 0 : i % 6 == 2;
            if (drawIndicator) {

                this.drawVerticalLongIndicatorFromEndView(canvas, i);
                if (drawNumber){
                    // The bottom-start variant labels each tick with max-index, so the numbers
                    // fall from top to bottom; the top-start variant labels it with min+index.
                    if (mStartFromBottomView)
                        this.drawVerticalValueTextFromBottomStartOfIndicator(canvas ,i);
                    else
                        this.drawVerticalValueTextFromTopStartOfIndicator(canvas,i);
                }

            } else {
                this.drawVerticalSmallIndicatorFromEndView(canvas, i);
            }
        }

        this.drawVerticalSmallIndicatorFromEndView(canvas,0);
        this.drawVerticalSmallIndicatorFromEndView(canvas, this.getHeight());
    }

    /**
     * The measure spec mode is ignored. One side comes from the spec and the other from the value
     * range, and the tick lengths are worked out from the spec sizes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec);
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int newWidth = 0;
        int newHeight = 0;

        if (mIsHorizontal) {
            // With the defaults: (100 - 0 - 1) * 14 = 1386 px wide.
            newWidth = (mMaxValue - mMinValue - 1) * mIndicatorInterval;
            updateIndicatorHeight(mLongIndicatorHeightRatio, mShortIndicatorHeightRatio);
            newHeight = mViewHeight;
            setMeasuredDimension(newWidth, newHeight);
        } else {
            // With the defaults: 100 * 14 = 1400 px tall, one interval per value step.
            newHeight = (mMaxValue - mMinValue) * mIndicatorInterval;
            updateIndicatorHeight(mLongIndicatorHeightRatio, mShortIndicatorHeightRatio);
            newWidth = mViewWidth;
            setMeasuredDimension(newWidth, newHeight);
        }


    }

    /**
     * Both pairs are always computed. The horizontal layout uses the heights and the vertical
     * layout uses the widths. For example, a height of 200 with ratios 0.6 and 0.4 gives 120 and
     * 80.
     */
    private void updateIndicatorHeight(float lRatio, float sRatio) {

        mLongIndicatorHeight = (int) (mViewHeight * lRatio);
        mLongIndicatorWidth = (int) (mViewWidth * lRatio);
        mShortIndicatorHeight = (int) (mViewHeight * sRatio);
        mShortIndicatorWidth = (int) (mViewWidth * sRatio);

    }

    /*
    Draw Indicators
     */

    private void drawSmallIndicatorFromTopView(Canvas canvas, int idx) {
        canvas.drawLine(mIndicatorInterval * idx, 0, mIndicatorInterval * idx, mShortIndicatorHeight, mIndicatorPaint);
    }

    /**
     * Draws a vertical line from the bottom edge up by the short length at x = interval*idx. With
     * an interval of 14, idx 0 is drawn at x = 5, and idx max-min-1 = 99 at 1386 - 5 = 1381.
     */
    private void drawSmallIndicatorFromBottomView(Canvas canvas, int idx) {
        if (idx == 0) {
            canvas.drawLine(mIndicatorInterval * idx+ sideIndicatorMargin, getMeasuredHeight(), mIndicatorInterval * idx + sideIndicatorMargin, getMeasuredHeight() - mShortIndicatorHeight, mIndicatorPaint);
        }else if(idx == mMaxValue - mMinValue - 1){
            canvas.drawLine(mIndicatorInterval * idx - sideIndicatorMargin, getMeasuredHeight(), mIndicatorInterval * idx - sideIndicatorMargin, getMeasuredHeight() - mShortIndicatorHeight, mIndicatorPaint);

        }else{
            canvas.drawLine(mIndicatorInterval * idx, getMeasuredHeight(), mIndicatorInterval * idx, getMeasuredHeight() - mShortIndicatorHeight, mIndicatorPaint);

        }
    }

    /**
     * The same edge rule as the short tick, but using the long length.
     */
    private void drawLongIndicatorFromBottomView(Canvas canvas, int idx) {
        Log.d("RULER_TEST", "drawLongIndicatorFromBottomView: ruler value = " + idx );

        if (idx == 0) {
            canvas.drawLine(mIndicatorInterval * idx + sideIndicatorMargin, getMeasuredHeight(), mIndicatorInterval * idx + sideIndicatorMargin, getMeasuredHeight() - mLongIndicatorHeight, mIndicatorPaint);
        }else if(idx == mMaxValue - mMinValue - 1){
            canvas.drawLine(mIndicatorInterval * idx -sideIndicatorMargin, getMeasuredHeight(), mIndicatorInterval * idx - sideIndicatorMargin, getMeasuredHeight() - mLongIndicatorHeight, mIndicatorPaint);

        }else{
            canvas.drawLine(mIndicatorInterval * idx, getMeasuredHeight(), mIndicatorInterval * idx, getMeasuredHeight() - mLongIndicatorHeight, mIndicatorPaint);

        }
    }

    /*
    Draw value text
     */

    private void drawValueTextBelowOfIndicator(Canvas canvas, int index) {
        // The baseline sits one text size below the long-tick length, with the label centred on
        // the tick's x.
        canvas.drawText(
                String.valueOf(mMinValue + index),
                mIndicatorInterval * index,
                mLongIndicatorHeight + mTextPaint.getTextSize(),
                mTextPaint
        );
    }

    /**
     * Puts the label's baseline above the short tick, raised by the ruler_margin_from_indicator
     * dimension, and centres it on the tick.
     */
    private void drawValueTextTopOfIndicator(Canvas canvas, int index) {
        String text = String.valueOf(mMinValue + index);
        // The inchToFeet text replaces the plain number only when the user is not metric and
        // showFeetFormat is on.
        if (!UserManager.getInstance().isMetric()) {
            if(showFeetFormat) {
                text = UnitConverter.inchToFeet(mMinValue + index);
            }
        }

        int startPoint = mIndicatorInterval * index;

        // Labels at index max-min-1 and at index 0 move by half their bounds' right edge, toward
        // the inside. For example, a label whose right is 40 at index 0 is centred at x = 20
        // instead of 0.
        if (index == mMaxValue - 1 - mMinValue) {
            Rect textBounds = new Rect();
            mTextPaint.getTextBounds(text, 0, text.length(), textBounds);

            startPoint = startPoint - textBounds.right / 2;

        }

        if(index == 0){
            Rect textBounds = new Rect();
            mTextPaint.getTextBounds(text, 0, text.length(), textBounds);
            startPoint = startPoint + textBounds.right / 2;
        }


        canvas.drawText(
                text,
                startPoint,
                getMeasuredHeight() - mShortIndicatorHeight - getResources().getDimension(R.dimen.ruler_margin_from_indicator),
                mTextPaint
        );
    }

    private void drawVerticalValueTextFromTopStartOfIndicator(Canvas canvas, int index) {
        Rect textBounds = new Rect();
        this.mTextPaint.getTextBounds(String.valueOf(this.mMinValue + index), 0, String.valueOf(this.mMinValue + index).length(), textBounds);
        // x = width - long-tick width - text size - bounds.left. Adding half the text height to
        // the tick's y centres the label on the tick.
        canvas.drawText(String.valueOf(this.mMinValue + index), this.getMeasuredWidth() - this.mLongIndicatorWidth - this.mTextPaint.getTextSize() - textBounds.left, this.mIndicatorInterval * index + (textBounds.bottom - textBounds.top) / 2, this.mTextPaint);
    }

    /**
     * Draws the label left of the long tick and shifts the first and last labels inward by a
     * quarter of their width. With max 100 and index 10, the label reads "90".
     */
    private void drawVerticalValueTextFromBottomStartOfIndicator(Canvas canvas, int index) {
        String text = String.valueOf(mMinValue + index);
        Rect textBounds = new Rect();
        this.mTextPaint.getTextBounds(text, 0, String.valueOf(this.mMaxValue - index).length(), textBounds);
        int top = this.mIndicatorInterval * index + (textBounds.bottom - textBounds.top) / 2;

        if(index == 0){
            this.mTextPaint.getTextBounds(text, 0, text.length(), textBounds);
            top += textBounds.right / 4;
        }else if(top == this.mIndicatorInterval * (this.mMaxValue - this.mMinValue) + (textBounds.bottom - textBounds.top) / 2){
            this.mTextPaint.getTextBounds(text, 0, text.length(), textBounds);
            top -= textBounds.right / 4;
        }

        if (isMetric()){
            Log.d("aaaa",String.valueOf(this.mMaxValue - index));
            canvas.drawText(String.valueOf(this.mMaxValue - index), this.getMeasuredWidth() - this.mLongIndicatorWidth - this.mTextPaint.getTextSize() - textBounds.left,top, this.mTextPaint);

        }else {
            String textValue = changeToFeet(index);
            Log.d("aaaa",textValue);
            canvas.drawText(textValue, this.getMeasuredWidth() - this.mLongIndicatorWidth - this.mTextPaint.getTextSize() - textBounds.left,top , this.mTextPaint);

        }

    }

    /*

    Method for drawing tick ( small or long )

     */

    private void drawVerticalLongIndicatorFromEndView(Canvas canvas, int idx) {
        // Horizontal line from the right edge leftward by the long-tick width, at y =
        // interval*idx.
        canvas.drawLine(this.getMeasuredWidth(), this.mIndicatorInterval * idx, this.getMeasuredWidth() - this.mLongIndicatorWidth, this.mIndicatorInterval * idx, this.mIndicatorPaint);
    }

    private void drawVerticalSmallIndicatorFromEndView(Canvas canvas, int idx) {
        canvas.drawLine(this.getMeasuredWidth(), this.mIndicatorInterval * idx, this.getMeasuredWidth() - this.mShortIndicatorWidth, this.mIndicatorInterval * idx, this.mIndicatorPaint);
    }

    int getTextColor() {
        return this.mTextColor;
    }

    void setTextColor(int textColor) {
        this.mTextColor = textColor;
        this.refreshPaint();
    }

    float getTextSize() {
        return this.mTextSize;
    }

    /**
     * Pixel size stored as a float; refreshPaint applies it to the value paint only, not the unit
     * paint.
     */
    void setTextSize(int textSizePx) {
        this.mTextSize = textSizePx ;
        this.refreshPaint();
    }

    void setIndicatorColor(int IndicatorColor) {
        this.mIndicatorColor = IndicatorColor;
        this.refreshPaint();
    }

    void setIndicatorWidth(int IndicatorWidthPx) {
        this.mIndicatorWidthPx = IndicatorWidthPx;
        this.refreshPaint();
    }

    /**
     * Switches which label and tick layout the horizontal and vertical draw paths take.
     */
    void setStartFromBottomView(boolean mStartFromBottom) {
        this.mStartFromBottomView = mStartFromBottom;
        this.refreshPaint();
    }

    boolean getIsStartFromBottom() {
        return this.mStartFromBottomView;
    }

    int getMinValue() {
        return this.mMinValue;
    }

    int getMaxValue() {
        return this.mMaxValue;
    }

    /**
     * The range is not checked. A relayout is requested because the measured length is built from
     * max-min.
     */
    void setValueRange(int minValue, int maxValue) {
        this.mMinValue = minValue;
        this.mMaxValue = maxValue;
        this.invalidate();
        this.requestLayout();
    }

    /**
     * Width and height getters return the same interval, since one gap is used along whichever
     * axis the ruler runs.
     */
    int getIndicatorIntervalWidth() {
        return this.mIndicatorInterval;
    }

    int getIndicatorIntervalHeight() {
        return this.mIndicatorInterval;
    }

    /**
     * Zero or negative values are rejected before they reach the layout, which multiplies every
     * position by this gap.
     */
    void setIndicatorIntervalDistance(int interval) {
        if (interval <= 0) {
            throw new IllegalArgumentException("Interval cannot be negative or zero.");
        } else {
            this.mIndicatorInterval = interval;
            this.invalidate();
            this.requestLayout();
        }
    }

    /**
     * For example, (0.6, 0.4) is accepted, while (0.3, 0.5) throws because the short ratio is
     * larger. Lengths are recomputed at once from the last measured size, and only a redraw is
     * requested.
     */
    void setIndicatorHeight(float longIndicatorHeightPercentage, float shortIndicatorHeightPercentage) {
        if (shortIndicatorHeightPercentage < 0.0F || shortIndicatorHeightPercentage > 1.0F) {
            throw new IllegalArgumentException("Sort indicator height must be between 0 to 1.");
        }

        if (longIndicatorHeightPercentage < 0.0F || longIndicatorHeightPercentage > 1.0F) {
            throw new IllegalArgumentException("Long indicator height must be between 0 to 1.");
        }

        if (shortIndicatorHeightPercentage > longIndicatorHeightPercentage) {
            throw new IllegalArgumentException("Long indicator height cannot be less than sort indicator height.");
        }

        mLongIndicatorHeightRatio = longIndicatorHeightPercentage;
        mShortIndicatorHeightRatio = shortIndicatorHeightPercentage;

        updateIndicatorHeight(longIndicatorHeightPercentage, shortIndicatorHeightPercentage);

        invalidate();
    }

    /**
     * Converts max-value to feet and inches. With max 100 and value 30, 70 becomes 5 feet 10,
     * returned as "5'10".
     */
    private String changeToFeet(int value) {
        value = this.mMaxValue - value;
        int inch = value % 12;
        int feet = value / 12;
        return feet + "'" + inch;
    }


    /**
     * Only the horizontal bottom-start layout reads this flag.
     */
    public void drawIndicators(boolean drawIndicators){
        this.drawIndicators = drawIndicators;
        invalidate();
    }


    /*
    The vertical ruler is always drawn in metric units.
     */

    private boolean isMetric() {
        return true;
    }

    /**
     * Takes effect on the next draw; this setter does not invalidate.
     */
    public void setShowFeetFormat(boolean showFeetFormat) {
        this.showFeetFormat = showFeetFormat;
    }
}
