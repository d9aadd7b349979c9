package com.dalratro.mysizeid.view.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.view.dialogs.abs.MySizeIDDialog;

/**
 * This class shows the exit message with a headline,
 * a left button and a right button.
 */
public class ExitDialog extends MySizeIDDialog {

    /**
     * initUI needs the root view returned by the super call, so it runs only after that call.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        initUI(view);

        return view;
    }

    /**
     * Instantiates the different views and buttons.
     * <p>
     * The headline, the message and the names of the buttons are defined here.
     * </p>
     *
     * @param view - The root view, which shows the contents of {@link MySizeIDDialog#onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     */
    private void initUI(final View view) {
        // All four ids must exist in the layout from getDialogLayoutResource(). Otherwise
        // findViewById returns null and the setText calls below throw.
        headline = view.findViewById(R.id.dialogLayoutHeadlineText);
        message = view.findViewById(R.id.dialogLayoutMessageText);
        rightButton = view.findViewById(R.id.dialogLayoutRightButton);
        leftButton = view.findViewById(R.id.dialogLayoutLeftButton);

        headline.setText(R.string.mysizeid_dialog_exit_headline_text);
        message.setText(R.string.mysizeid_dialog_exit_message_text);
        rightButton.setText(R.string.mysizeid_dialog_exit_right_button_text);
        leftButton.setText(R.string.mysizeid_dialog_exit_left_button_text);
    }

    @Override
    public int getDialogLayoutResource() {
        // This layout must hold the headline, message and both button ids used in initUI.
        return R.layout.dialog_layout;
    }
}
