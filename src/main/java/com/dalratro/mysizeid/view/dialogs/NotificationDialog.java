package com.dalratro.mysizeid.view.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.MySizeIDNotificationManager;
import com.dalratro.mysizeid.view.dialogs.abs.MySizeIDDialog;

/**
 * This class shows the title and body of the notification that opened the app.
 * The right button goes where the notification points, the left one drops the notification's
 * data and closes the dialog, so that the next notification is shown with its own data.
 */
public class NotificationDialog extends MySizeIDDialog {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        initUI(view);

        return view;
    }

    /**
     * The texts are read from the notification data when the view is created. A missing title or
     * body hides its view.
     *
     * @param view - The root view of the dialog.
     */
    private void initUI(final View view) {
        headline = view.findViewById(R.id.dialogLayoutHeadlineText);
        message = view.findViewById(R.id.dialogLayoutMessageText);
        rightButton = view.findViewById(R.id.dialogLayoutRightButton);
        leftButton = view.findViewById(R.id.dialogLayoutLeftButton);

        String title = MySizeIDNotificationManager.getNotificationTitle();
        String body = MySizeIDNotificationManager.getNotificationBody();

        headline.setText(title);
        message.setText(body);
        rightButton.setText(R.string.mysizeid_dialog_notification_right_button_text);
        leftButton.setText(R.string.mysizeid_dialog_notification_left_button_text);
        defaultLeftButtonClickListener = (final View v) -> {
            MySizeIDNotificationManager.resetNotificationData();
            dismiss();
        };

        if (title == null) {
            headline.setVisibility(View.GONE);
        }

        if (body == null) {
            message.setVisibility(View.GONE);
        }
    }

    @Override
    public int getDialogLayoutResource() {
        return R.layout.dialog_layout;
    }
}
