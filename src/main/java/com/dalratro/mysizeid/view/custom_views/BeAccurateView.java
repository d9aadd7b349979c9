/*
 * Inflates the view_be_accurate layout into this LinearLayout and keeps references to its image
 * and message views. Each constructor calls init, so the layout is present whether the view is
 * created from code or from XML.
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

/**
 * Custom view for displaying a "hold accurate" screen
 */
public class BeAccurateView extends LinearLayout {
    private TextView beAccurateMessage;
    private ImageView beAccurateImage;

    public BeAccurateView(Context context) {
        super(context);
        init(context);
    }

    public BeAccurateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BeAccurateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Because this view is passed as the root, the layout's children are attached to it and
        // inflate returns this view itself, so initUI searches the whole custom view.
        View view = inflater.inflate(R.layout.view_be_accurate, this);

        initUI(view);
    }

    private void initUI(View view) {
        beAccurateImage = view.findViewById(R.id.BeAccurateViewImage);
        beAccurateMessage = view.findViewById(R.id.BeAccurateViewMessage);
    }
}
