/*
 * A one-button notice on its own layout, using texts from the different_user_token_dialog string
 * resources. After the base view is created, initUI finds two message texts and an OK button by id
 * and fills all three.
 */
package com.dalratro.mysizeid.view.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.view.dialogs.abs.MySizeIDDialog;

public class DifferentUserTokenDialog extends MySizeIDDialog {

    /**
     * This layout has two message views, so they get their own fields, and the inherited message
     * field is not assigned.
     */
    private TextView message1;
    private TextView message2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initUI(view);
        return view;
    }

    @Override
    public int getDialogLayoutResource() {
        return R.layout.dialog_different_user_token;
    }

    private void initUI(View layout) {
        message1 = layout.findViewById(R.id.differentUserTokenDialogMessage1);
        message2 = layout.findViewById(R.id.differentUserTokenDialogMessage2);
        rightButton = layout.findViewById(R.id.differentUserTokenDialogOkButton);

        message1.setText(R.string.different_user_token_dialog_message_1);
        message2.setText(R.string.different_user_token_dialog_message_2);
        rightButton.setText(R.string.different_user_token_dialog_button_text);
    }
}
