package com.dalratro.mysizeid.view.custom_views;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

public class PasswordTextInputLayout extends TextInputLayout {

    public interface EyeClickListener {
        void onClick(boolean isPasswordVisible);
    }

    private EyeClickListener eyeClickListener;

    public void setEyeClickListener(EyeClickListener listener) {
        this.eyeClickListener = listener;
    }

    public PasswordTextInputLayout(Context context) {
        super(context);
    }

    public PasswordTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasswordTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Checked after the superclass toggle, so the transformation method already shows the new
     * state. The listener gets true when the text is now shown, and false when it is masked or no
     * EditText exists.
     */
    @Override
    public void passwordVisibilityToggleRequested(boolean shouldSkipAnimations) {
        super.passwordVisibilityToggleRequested(shouldSkipAnimations);
        boolean showText = getEditText() != null && !(getEditText().getTransformationMethod() instanceof PasswordTransformationMethod);

        if (eyeClickListener != null) {
            eyeClickListener.onClick(showText);
        }
    }
}
