/*
 * A scrollable ruler base that configures the inherited RulerValuePicker from dimension and color
 * resources. Its range comes from bounds supplied by the subclass, and it starts at a default
 * value that the subclass also supplies. While the user drags, each intermediate value is painted
 * in the base color. During the drag the navigation buttons are disabled, and the unit selector is
 * disabled for a fixed delay. A settled value re-enables the navigation buttons. Both listeners
 * are optional and may be set at any time after construction, because each is null-checked when an
 * event arrives.
 */
package com.dalratro.mysizeid.view.custom_views.rulers.abs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.dalratro.mysizeid.MySizeIDConstants;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.interfaces.ButtonListener;
import com.dalratro.mysizeid.view.custom_views.rulers.RulerValuePicker;
import com.dalratro.mysizeid.view.custom_views.rulers.RulerValuePickerListener;

public abstract class MySizeIDRuler extends RulerValuePicker {

    private ButtonListener listener;
    private ButtonListener unitSelectorButtonListener;

    public MySizeIDRuler(Context context) {
        super(context);
        init();
    }

    public MySizeIDRuler(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MySizeIDRuler(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called from every constructor, so the four abstract getters run before the subclass's own
     * field initializers. Their implementations must not rely on instance fields.
     */
    private void init(){
        initializeRuler();
        selectValue(getRulerDefaultValue());
    }

    public void initializeRuler() {
        setStartFromBottomView(true);
        setTextSize((int) getResources().getDimension(R.dimen.ruler_view_text_size));
        setTextColorRes(R.color.light_grey);
        setIndicatorHeight(0.25f, 0.15f);
        setIndicatorIntervalDistance((int) getResources().getDimension(R.dimen.ruler_indicator_distance));
        setIndicatorWidth((int) getResources().getDimension(R.dimen.ruler_indicator_width));
        setMinMaxValue(getRulerMinValue(), getRulerMaxValue());
        drawIndicators(isDrawingIndicators());

        setValuePickerListener(new RulerValuePickerListener() {
            @Override
            public void onValueChange(int selectedValue) {
                if (listener != null) {
                    listener.enableButtons();
                }
            }

            @Override
            public void onIntermediateValueChange(int paintedValue) {
                if (listener != null) {
                    listener.disableButtons();
                }
                if (unitSelectorButtonListener != null) {
                    unitSelectorButtonListener.disableButtons();
                    // Every intermediate change posts its own re-enable, so the selector comes
                    // back on the delay after each drag step. A later step disables it again.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            unitSelectorButtonListener.enableButtons();
                        }
                    }, MySizeIDConstants.MEASUREMENT_SYSTEM_SWITCH_DELAY_TIME_INTERVAL_MILLIS);
                }
                paintValue(paintedValue, getResources().getColor(R.color.mysizeid_base_color));
            }
        });
    }

    public abstract int getRulerMinValue();
    public abstract int getRulerMaxValue();
    public abstract int getRulerDefaultValue();
    public abstract boolean isDrawingIndicators();

    public void setNavigationButtonsListener(ButtonListener listener) {
        this.listener = listener;
    }

    public void setUnitSelectorButtonListener(ButtonListener listener) {
        this.unitSelectorButtonListener = listener;
    }
}
