/*
 * A two-button toggle between metric (left) and the other system (right), backed by the shared
 * metric flag in UserManager rather than by state of its own. Construction inflates the layout,
 * takes labels from the subclass, wires clicks and shows whichever side the flag currently names.
 * Selecting a side writes the flag, restyles both buttons and runs that side's callback, so every
 * selector reading the flag sees the change. It implements ButtonListener so a ruler can block its
 * buttons while a value is being dragged.
 */
package com.dalratro.mysizeid.view.custom_views.unitSelector.abs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.dalratro.basesdk.interfaces.Callback;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.interfaces.ButtonListener;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.view.custom_views.unitSelector.HeightUnitSelector;

public abstract class MySizeIDUnitSelector extends LinearLayout implements ButtonListener {

    private TextView leftButton;
    private TextView rightButton;

    private Callback leftButtonListener;
    private Callback rightButtonListener;

    /**
     * These initializers run after the LinearLayout constructor returns and before the constructor
     * body calls initUI, so the drawables and colors are ready when the first selection is drawn.
     */
    private final Drawable LEFT_SELECTED_UNIT_BACKGROUND =
            ResourcesCompat.getDrawable(getResources(), R.drawable.left_unit_selected_option_background, null);
    private final Drawable LEFT_UNSELECTED_UNIT_BACKGROUND =
            ResourcesCompat.getDrawable(getResources(), R.drawable.left_unit_unselected_option_background, null);
    private final Drawable RIGHT_UNSELECTED_UNIT_BACKGROUND =
            ResourcesCompat.getDrawable(getResources(), R.drawable.right_unit_unselected_option_background, null);
    private final Drawable RIGHT_SELECTED_UNIT_BACKGROUND =
            ResourcesCompat.getDrawable(getResources(), R.drawable.right_unit_selected_option_background, null);

    private final int SELECTED_UNIT_TEXT_COLOR = getResources().getColor(R.color.white);
    private final int UNSELECTED_UNIT_TEXT_COLOR = getResources().getColor(R.color.warmPink);

    public MySizeIDUnitSelector(Context context) {
        super(context);
        initUI(context);
    }

    public MySizeIDUnitSelector(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initUI(context);
    }

    public MySizeIDUnitSelector(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initUI(context);
    }

    private void initUI(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.view_unit_selector, this);
        leftButton = layout.findViewById(R.id.unitChooserViewLeftButton);
        rightButton = layout.findViewById(R.id.unitChooserViewRightButton);

        leftButton.setText(getLeftButtonText());
        rightButton.setText(getRightButtonText());

        // Clicking the side that is already selected returns early, so the flag is not rewritten
        // and its callback does not run again. For example, with isMetric true a left click does
        // nothing, and a right click switches to non-metric.
        leftButton.setOnClickListener(view -> {
            if (UserManager.getInstance().isMetric()) {
                return;
            }
            selectLeftOption();
        });
        rightButton.setOnClickListener(view -> {
            if (!UserManager.getInstance().isMetric()) {
                return;
            }
            selectRightOption();
        });

        // The callbacks are still null during construction, so this initial selection only
        // restyles the buttons and writes the flag back without running either callback.
        if (UserManager.getInstance().isMetric()) {
            selectLeftOption();
        } else {
            selectRightOption();
        }
    }

    public void selectRightOption() {
        UserManager.getInstance().setMetric(false);
        leftButton.setBackground(LEFT_UNSELECTED_UNIT_BACKGROUND);
        rightButton.setBackground(RIGHT_SELECTED_UNIT_BACKGROUND);
        leftButton.setTextColor(UNSELECTED_UNIT_TEXT_COLOR);
        rightButton.setTextColor(SELECTED_UNIT_TEXT_COLOR);

        if (rightButtonListener != null) rightButtonListener.execute();
    }

    public void selectLeftOption() {
        UserManager.getInstance().setMetric(true);
        leftButton.setBackground(LEFT_SELECTED_UNIT_BACKGROUND);
        rightButton.setBackground(RIGHT_UNSELECTED_UNIT_BACKGROUND);
        leftButton.setTextColor(SELECTED_UNIT_TEXT_COLOR);
        rightButton.setTextColor(UNSELECTED_UNIT_TEXT_COLOR);

        if (leftButtonListener != null) leftButtonListener.execute();
    }

    public abstract String getLeftButtonText();

    public abstract String getRightButtonText();

    public void setLeftButtonListener(Callback callback) {
        leftButtonListener = callback;
    }

    public void setRightButtonListener(Callback callback) {
        rightButtonListener = callback;
    }

    /**
     * Only the enabled state changes here, with no dimming, so the ruler's brief blocking during a
     * drag does not grey out the control. The log line is written only for height selectors.
     */
    @Override
    public void disableButtons() {
        if (this instanceof HeightUnitSelector) {
            Log.d("UNIT_CONVERT_TEST", "MySizeIDUnitSelector: buttons disabled");
        }
        leftButton.setEnabled(false);
        rightButton.setEnabled(false);
    }

    @Override
    public void enableButtons() {
        if (this instanceof HeightUnitSelector) {
            Log.d("UNIT_CONVERT_TEST", "MySizeIDUnitSelector: buttons enabled");
        }
        leftButton.setEnabled(true);
        rightButton.setEnabled(true);
    }

    /**
     * Unlike disableButtons, this also halves the opacity. enable restores full opacity and
     * re-enables both buttons.
     */
    public void disable() {
        this.setAlpha(0.5f);
        disableButtons();
    }

    public void enable() {
        this.setAlpha(1);
        enableButtons();
    }
}
