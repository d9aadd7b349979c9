package com.dalratro.mysizeid.view.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.view.dialogs.abs.MySizeIDDialog;

/**
 * This class asks the user to confirm signing out, with a headline,
 * a left button and a right button.
 */
public class SignOutDialog extends MySizeIDDialog {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        initUI(view);

        return view;
    }

    /**
     * Sets the headline, the message and the names of the buttons.
     *
     * @param view - The root view of the dialog.
     */
    private void initUI(final View view) {
        headline = view.findViewById(R.id.dialogLayoutHeadlineText);
        message = view.findViewById(R.id.dialogLayoutMessageText);
        rightButton = view.findViewById(R.id.dialogLayoutRightButton);
        leftButton = view.findViewById(R.id.dialogLayoutLeftButton);

        headline.setText(R.string.mysizeid_dialog_sign_out_headline_text);
        message.setText(R.string.mysizeid_dialog_sign_out_message_text);
        rightButton.setText(R.string.mysizeid_dialog_sign_out_right_button_text);
        leftButton.setText(R.string.mysizeid_dialog_sign_out_left_button_text);
    }

    @Override
    public int getDialogLayoutResource() {
        return R.layout.dialog_layout;
    }
}
