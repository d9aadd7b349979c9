package com.dalratro.mysizeid.view.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.view.dialogs.abs.AbstractFeedbackDialog;

/**
 * This class shows a feedback message with an image,
 * a left button and a right button.
 */
public class FeedBackDialog extends AbstractFeedbackDialog {

    /**
     * initUI relies on views that the super call has already set up, so it must run after it.
     */
    @Override
    public View onCreateView( final LayoutInflater inflater,  final ViewGroup container,  final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        initUI(view);

        return view;
    }

    /**
     * Sets the texts of the message and the buttons, and the image.
     *
     * @param view - The root view of the dialog.
     */
    private void initUI( final View view) {
        // The buttons, message and image view are not looked up here. They must already be set by
        // the super call, or these calls throw.
        rightButton.setText(getString(R.string.mysizeid_dialog_feedback_right_button_text));
        leftButton.setText(getString(R.string.mysizeid_dialog_feedback_left_button_text));
        message.setText(getString(R.string.mysizeid_dialog_feedback_message));
        imageView.setImageResource(R.drawable.feedback_dialog_image);
    }
}
