/*
 * Shows one child of a FrameLayout at a time by making all other children INVISIBLE, keeping a
 * current index. Stepping forward past the last child calls the finish callback, and stepping back
 * from the first child calls the cancel callback, in both cases without changing the shown view.
 */
package com.dalratro.mysizeid.view.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dalratro.basesdk.interfaces.Callback;

/**
 * ViewFlipper like behavior using regular FrameLayout.
 */
public class PreloadViewFlipper extends FrameLayout {
    private int currentViewIndex = 0;

    private Callback onFinish, onCancel;

    public PreloadViewFlipper(Context context) {
        super(context);
        init();
    }

    public PreloadViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PreloadViewFlipper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnFinish(Callback callback) {
        onFinish = callback;
    }

    public void setOnCancel(Callback callback) {
        onCancel = callback;
    }

    /**
     * Does anything only when children already exist at construction; otherwise the index stays 0
     * until setDisplayedChild is called again.
     */
    private void init() {
        setDisplayedChild(0);
    }

    /**
     * The index is not range-checked, so it must be within 0..childCount-1. INVISIBLE keeps each
     * hidden child laid out and measured, so switching only changes visibility.
     */
    public void setDisplayedChild(int index) {
        if (getChildCount() > 0) {
            currentViewIndex = index;

            for (int i = 0; i < getChildCount(); i++) {
                if (i != index) {
                    getChildAt(i).setVisibility(View.INVISIBLE);
                }
            }

            getChildAt(index).setVisibility(View.VISIBLE);
        }
    }

    public View getCurrentView() {
        return getChildAt(currentViewIndex);
    }

    /**
     * Example with 3 children: from index 1 the index becomes 2 and that child is shown; from
     * index 2 onFinish runs and the view stays on the last child.
     */
    public void displayNextChild() {
        if (currentViewIndex < getChildCount() - 1) {
            setDisplayedChild(++currentViewIndex);
        } else {
            if (onFinish != null) {
                onFinish.execute();
            }
        }
    }

    /**
     * From index 0 onCancel runs instead, and the first child stays shown.
     */
    public void displayPreviousChild() {
        if (currentViewIndex > 0) {
            currentViewIndex--;
            setDisplayedChild(currentViewIndex);
        } else {
            if (onCancel != null) {
                onCancel.execute();
            }
        }
    }
}
