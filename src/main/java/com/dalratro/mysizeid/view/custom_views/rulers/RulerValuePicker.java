package com.dalratro.mysizeid.view.custom_views.rulers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A horizontal ruler that scrolls under a fixed indicator in its centre. The value under the
 * centre is painted while the ruler moves, and once it stops it snaps to the nearest tick, which
 * becomes the selected value. Example: min 30 and a tick interval of 20 px, scrolled by 410 px,
 * rests on 30 + 21 = 51.
 */
public class RulerValuePicker extends FrameLayout {

    private ObservableHorizontalScrollView scrollView;
    private RulerView rulerView;
    private RulerValuePickerListener valuePickerListener;

    private int minValue = 0;
    private int maxValue = 100;
    private int selectedValue = 0;
    /**
     * The value painted last, so only a change of value is reported while scrolling.
     */
    private int paintedValue = 0;
    private int paintColor = 0xfffff2a0;
    private boolean scrollPending = true;

    public RulerValuePicker(Context context) {
        super(context);
        init();
    }

    public RulerValuePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RulerValuePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        scrollView = new ObservableHorizontalScrollView(getContext(), new ObservableHorizontalScrollView.ScrollChangedListener() {
            @Override
            public void onHorizontalScrollChanged() {
                int value = getValueAtIndicator();
                if (value != paintedValue) {
                    paintValue(value, paintColor);
                    if (valuePickerListener != null) {
                        valuePickerListener.onIntermediateValueChange(value);
                    }
                }
            }

            @Override
            public void onHorizontalScrollStopped() {
                int value = getValueAtIndicator();
                int target = getScrollXForValue(value);
                if (scrollView.getScrollX() != target) {
                    // The snap is less than half a tick; its own stop reports the value.
                    scrollView.scrollTo(target, 0);
                    return;
                }
                selectedValue = value;
                if (valuePickerListener != null) {
                    valuePickerListener.onValueChange(value);
                }
            }
        });
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        // The ruler also draws in the padding that onMeasure sets.
        scrollView.setClipToPadding(false);

        rulerView = new RulerView(getContext());
        scrollView.addView(rulerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Half the width on each side lets the first and last ticks reach the centre.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        scrollView.setPadding(width / 2, 0, width - width / 2, 0);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A selection made before the ruler was laid out, or while it is re-measured, is scrolled to
     * here.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (scrollPending) {
            scrollPending = false;
            scrollView.scrollTo(getScrollXForValue(selectedValue), 0);
        }
    }

    private int getValueAtIndicator() {
        int interval = rulerView.getIndicatorIntervalWidth();
        int value = minValue + Math.round(scrollView.getScrollX() / (float) interval);
        return Math.max(minValue, Math.min(maxValue, value));
    }

    private int getScrollXForValue(int value) {
        return (value - minValue) * rulerView.getIndicatorIntervalWidth();
    }

    private void scrollToSelectedValue() {
        if (getWidth() > 0 && !isLayoutRequested()) {
            scrollView.scrollTo(getScrollXForValue(selectedValue), 0);
        } else {
            scrollPending = true;
        }
    }

    /**
     * Values outside the range are moved to its nearest end. No listener is told.
     */
    public void selectValue(int value) {
        selectedValue = Math.max(minValue, Math.min(maxValue, value));
        paintValue(selectedValue, paintColor);
        scrollToSelectedValue();
    }

    public int getCurrentValue() {
        return selectedValue;
    }

    /**
     * Paints the tick and label of this ruler value in the colour.
     */
    public void paintValue(int value, int color) {
        paintedValue = value;
        paintColor = color;
        rulerView.paintValue(value - minValue, color);
    }

    /**
     * The ruler is handed one value more than the maximum, because it draws its last tick one
     * interval before its end; the maximum is then the last tick.
     */
    public void setMinMaxValue(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        rulerView.setValueRange(minValue, maxValue + 1);
        rulerView.requestLayout();
        selectValue(selectedValue);
    }

    public void setValuePickerListener(RulerValuePickerListener valuePickerListener) {
        this.valuePickerListener = valuePickerListener;
    }

    public void setTextColorRes(int colorRes) {
        rulerView.setTextColor(getResources().getColor(colorRes));
    }

    public void setTextSize(int textSizePx) {
        rulerView.setTextSize(textSizePx);
    }

    public void setIndicatorHeight(float longIndicatorHeightRatio, float shortIndicatorHeightRatio) {
        rulerView.setIndicatorHeight(longIndicatorHeightRatio, shortIndicatorHeightRatio);
    }

    public void setIndicatorIntervalDistance(int interval) {
        rulerView.setIndicatorIntervalDistance(interval);
        rulerView.requestLayout();
        scrollToSelectedValue();
    }

    public void setIndicatorWidth(int indicatorWidthPx) {
        rulerView.setIndicatorWidth(indicatorWidthPx);
    }

    public void setStartFromBottomView(boolean startFromBottom) {
        rulerView.setStartFromBottomView(startFromBottom);
    }

    public void setShowFeetFormat(boolean showFeetFormat) {
        rulerView.setShowFeetFormat(showFeetFormat);
        rulerView.invalidate();
    }

    public void drawIndicators(boolean drawIndicators) {
        rulerView.drawIndicators(drawIndicators);
    }
}
