/*
 * Top bar with left, right and generic-sizes image buttons and a center slot that shows either an
 * image or a text. Callers set images and click listeners on each button and toggle visibility
 * piece by piece, or hide the whole bar. All the child references are looked up once, right after
 * inflation, so every other method relies on the inflated layout containing those ids.
 */
package com.dalratro.mysizeid.view.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratro.mysizeid.R;

public class MySizeIDTopBar extends LinearLayout {

    private ImageView leftButton;
    private ImageView rightButton;
    private ImageView genericSizesButton;
    private ImageView centerImage;
    private TextView centerText;

    public MySizeIDTopBar(Context context) {
        super(context);
        init(context);
    }

    public MySizeIDTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MySizeIDTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this, so the child views exist before any setter can run.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_mysizeid_top_bar, this);
        initUI(view);
    }

    private void initUI(View view) {
        leftButton = view.findViewById(R.id.mySizeIDTopBarLeftButton);
        centerImage = view.findViewById(R.id.mySizeIDTopBarCenterImage);
        rightButton = view.findViewById(R.id.mySizeIDTopBarRightButton);
        centerText = view.findViewById(R.id.mySizeIDTopBarCenterText);
        genericSizesButton = view.findViewById(R.id.mySizeIDTopBarGenericSizesInfoButton);
    }

    /**
     * Shows the text and sets the image to GONE, so the center slot holds only the text and the
     * image gives up its space.
     */
    public void setCenterText(String text) {
        centerText.setVisibility(View.VISIBLE);
        centerImage.setVisibility(View.GONE);
        centerText.setText(text);
    }

    public void setLeftButtonClickListener(OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setLeftButtonImage(int resource) {
        leftButton.setImageResource(resource);
    }

    public void setRightButtonImage(int resource) {
        rightButton.setImageResource(resource);
    }

    public void setGenericSizesButtonImage(int resource) {
        genericSizesButton.setImageResource(resource);
    }

    public void setRightButtonClickListener(OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void setGenericSizesButtonClickListener(OnClickListener listener) {
        genericSizesButton.setOnClickListener(listener);
    }

    /**
     * The left, right and center hide methods use INVISIBLE, which keeps each view's space so the
     * remaining items do not move.
     */
    public void hideLeftButton() {
        leftButton.setVisibility(View.INVISIBLE);
    }

    public void hideRightButton() {
        rightButton.setVisibility(View.INVISIBLE);
    }

    public void hideCenterText() {
        centerText.setVisibility(View.INVISIBLE);
    }

    public void hideCenterImage() {
        centerImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Unlike the other hide methods this uses GONE, so the button's space is removed and
     * neighbouring views can reflow.
     */
    public void hideGenericSizesInfoButton() {
        genericSizesButton.setVisibility(View.GONE);
    }

    public void showGenericSizesInfoButton() {
        genericSizesButton.setVisibility(View.VISIBLE);
    }

    public void showLeftButton() {
        leftButton.setVisibility(View.VISIBLE);
    }

    public void showRightButton() {
        rightButton.setVisibility(View.VISIBLE);
    }

    public void showCenterText() {
        centerText.setVisibility(View.VISIBLE);
    }

    public void showCenterImage() {
        centerImage.setVisibility(View.VISIBLE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * INVISIBLE keeps the bar's height in the parent layout, so content below it does not jump
     * when it is hidden.
     */
    public void hide() {
        setVisibility(INVISIBLE);
    }

    /**
     * The getters hand out the live views, so callers can change them directly, bypassing the show
     * and hide methods.
     */
    public ImageView getCenterImage() {
        return centerImage;
    }

    public ImageView getRightButton() {
        return rightButton;
    }

    public ImageView getLeftButton() {
        return leftButton;
    }

    /**
     * Only the three buttons' clickable flags change; visibility, images and listeners stay as
     * they are, so enable restores clicks with the same listeners.
     */
    public void disable() {
        leftButton.setClickable(false);
        rightButton.setClickable(false);
        genericSizesButton.setClickable(false);
    }

    public void enable() {
        leftButton.setClickable(true);
        rightButton.setClickable(true);
        genericSizesButton.setClickable(true);
    }
}
