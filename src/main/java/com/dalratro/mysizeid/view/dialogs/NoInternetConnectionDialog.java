package com.dalratro.mysizeid.view.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.view.dialogs.abs.InformationDialog;

/**
 * This dialog tells the user that there is no internet connection.
 * When the caller retries after the dialog, its button offers to try again.
 */
public class NoInternetConnectionDialog extends InformationDialog {

    private boolean isRetry;

    /**
     * Instantiates a new instance of the NoInternetConnectionDialog.
     *
     * @param isRetry - True when the right button's callback retries the request.
     * @return A new NoInternetConnectionDialog.
     */
    public static NoInternetConnectionDialog newInstance(final boolean isRetry) {
        NoInternetConnectionDialog noInternetConnectionDialog = new NoInternetConnectionDialog();

        Bundle args = new Bundle();

        // The key "retry" must match the one read in onCreate.
        args.putBoolean("retry", isRetry);

        noInternetConnectionDialog.setArguments(args);

        return noInternetConnectionDialog;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            isRetry = args.getBoolean("retry");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        initUI(view);

        return view;
    }

    /**
     * Sets the headline, the message and the button text.
     *
     * @param view - The root view of the dialog.
     */
    private void initUI(final View view) {
        headline = view.findViewById(R.id.dialogLayoutHeadlineText);
        message = view.findViewById(R.id.dialogLayoutMessageText);
        rightButton = view.findViewById(R.id.dialogLayoutRightButton);

        headline.setText(R.string.mysizeid_dialog_no_internet_connection_headline_text);
        message.setText(R.string.mysizeid_dialog_no_internet_connection_message_text);
        rightButton.setText(isRetry ? R.string.mysizeid_dialog_no_internet_connection_retry_button_text
                : R.string.mysizeid_dialog_no_internet_connection_right_button_text);
    }
}
