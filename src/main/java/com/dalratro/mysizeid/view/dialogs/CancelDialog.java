/*
 * A confirm-cancel dialog on the generic titled dialog layout, which getDialogLayoutResource
 * names. After the base view is created, initUI finds the headline, the message and the two
 * buttons by id and fills their text from resources.
 */
package com.dalratro.mysizeid.view.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.view.dialogs.abs.MySizeIDDialog;

public class CancelDialog extends MySizeIDDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initUI(view);
        return view;
    }

    @Override
    public int getDialogLayoutResource() {
        return R.layout.dialog_layout;
    }
    
    private void initUI(View layout) {
        // Each id must exist in the view returned by super.onCreateView. Otherwise findViewById
        // returns null and the setText calls below would throw.
        headline = layout.findViewById(R.id.dialogLayoutHeadlineText);
        message = layout.findViewById(R.id.dialogLayoutMessageText);
        leftButton = layout.findViewById(R.id.dialogLayoutLeftButton);
        rightButton = layout.findViewById(R.id.dialogLayoutRightButton);

        headline.setText(R.string.mysizeid_dialog_cancel_headline_text);
        message.setText(R.string.mysizeid_dialog_cancel_message_text);
        rightButton.setText(R.string.mysizeid_dialog_cancel_right_button_text);
        leftButton.setText(R.string.mysizeid_dialog_cancel_left_button_text);
    }
    
}
