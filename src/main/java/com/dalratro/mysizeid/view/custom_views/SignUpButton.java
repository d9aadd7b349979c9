/*
 * Layout wrapper around a single sign-up text view that forwards click listeners to that inner
 * view. Each constructor inflates the layout and looks up the text view before any listener can be
 * set.
 */
package com.dalratro.mysizeid.view.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratro.mysizeid.R;

public class SignUpButton extends LinearLayout {

    private TextView signUpButton;

    public SignUpButton(Context context) {
        super(context);
        init(context);
    }

    public SignUpButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SignUpButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_sign_up_button, this);
        initUi();
    }

    /**
     * Must run after inflation, since the id lookup searches the inflated children.
     */
    public void initUi() {
        signUpButton = findViewById(R.id.signUpButtonViewSignUpButton);
    }

    /**
     * The listener goes to the inner text view, which takes the touches, so setting it on the
     * wrapper still reacts to taps.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        signUpButton.setOnClickListener(l);
    }
}
