package com.dalratro.mysizeid.view.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.view.dialogs.abs.AbstractFeedbackDialog;

/**
 * This class answers a positive feedback with a message and an image,
 * a left button and a right button.
 */
public class PositiveFeedBackDialog extends AbstractFeedbackDialog {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        initUI(view);

        return view;
    }

    /**
     * Sets the texts of the message and the buttons, and the image.
     *
     * @param view - The root view of the dialog.
     */
    private void initUI(final View view) {
        rightButton.setText(getString(R.string.mysizeid_dialog_positive_feedback_right_button_text));
        leftButton.setText(getString(R.string.mysizeid_dialog_positive_feedback_left_button_text));
        message.setText(getString(R.string.mysizeid_dialog_positive_feedback_message));
        imageView.setImageResource(R.drawable.feedback_dialog_image);
    }
}
