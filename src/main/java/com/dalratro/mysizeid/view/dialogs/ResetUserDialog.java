/*
 * Builds its view through the base class, then initUI binds the message and both buttons by the
 * ids of the no-title layout and sets their texts. No headline view is bound or set here, and no
 * click listener is set in this class.
 */
package com.dalratro.mysizeid.view.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.view.dialogs.abs.MySizeIDDialog;

/**
 * Message-only confirmation for resetting the user's details and measurements.
 */
public class ResetUserDialog extends MySizeIDDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initUI(view);
        return view;
    }

    @Override
    public int getDialogLayoutResource() {
        // The ids looked up in initUI belong to this layout, so changing the layout means changing
        // those ids too.
        return R.layout.dialog_layout_no_title;
    }

    /**
     * Assigns the base class's message and button fields, which stay unset until onCreateView has
     * run.
     */
    private void initUI(View layout) {
        message = layout.findViewById(R.id.dialogNoTitleLayoutMessageText);
        leftButton = layout.findViewById(R.id.dialogNoTitleLayoutLeftButton);
        rightButton = layout.findViewById(R.id.dialogNoTitleLayoutRightButton);

        message.setText(R.string.mysizeid_dialog_reset_user_message_text);
        leftButton.setText(R.string.mysizeid_dialog_reset_user_left_button_text);
        rightButton.setText(R.string.mysizeid_dialog_reset_user_right_button_text);
    }
}
