/*
 * A confirmation dialog for deleting a child user, on the untitled dialog layout. After the base
 * view is created, initUI looks up the message and both buttons by id and sets their text from
 * resources.
 */
package com.dalratro.mysizeid.view.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.view.dialogs.abs.MySizeIDDialog;

public class DeleteChildUserDialog extends MySizeIDDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initUI(view);
        return view;
    }

    /**
     * Only delegates to the base, so the dialog is built exactly as MySizeIDDialog builds it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public int getDialogLayoutResource() {
        return R.layout.dialog_layout_no_title;
    }

    private void initUI(View layout) {
        // No headline is looked up for this layout, so the inherited headline field is left
        // unassigned here.
        message = layout.findViewById(R.id.dialogNoTitleLayoutMessageText);
        leftButton = layout.findViewById(R.id.dialogNoTitleLayoutLeftButton);
        rightButton = layout.findViewById(R.id.dialogNoTitleLayoutRightButton);

        message.setText(R.string.mysizeid_dialog_delete_child_user_message_text);
        leftButton.setText(R.string.mysizeid_dialog_delete_child_user_left_button_text);
        rightButton.setText(R.string.mysizeid_dialog_delete_child_user_right_button_text);

    }
}
