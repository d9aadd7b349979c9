package com.dalratro.mysizeid.view.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.view.dialogs.abs.InformationDialog;

/**
 * This dialog is used for showing error messages to a user, and explain
 * why it happened and/or what the user can do about it. The headline of this dialog
 * can be replaced by any {@link String} headline, if there are specific requirements to the message.
 */

public class GeneralErrorDialog extends InformationDialog {
    /**
     * Filled from arguments in onCreate; null when the arguments lack a key.
     */
    private String messageText, headlineText;

    /**
     * Instantiates a new instance of the GeneralErrorDialog.
     * The method is designed to pass two {@code String}s as parameters,
     * so the headline and message of the dialog can be individualized.
     *
     * @param headlineText - The headline of the dialog.
     * @param messageText  - text message describing the error of the user, or how to solve it.
     * @return A new GeneralErrorDialog with the given headline and message.
     */
    public static GeneralErrorDialog newInstance(final String headlineText, final String messageText) {
        GeneralErrorDialog generalErrorDialog = new GeneralErrorDialog();

        Bundle args = new Bundle();

        // The keys "message" and "headline" must match the ones read in onCreate. A null value
        // shows as empty text, and its view stays visible and keeps its space.
        args.putString("message", messageText);
        args.putString("headline", headlineText);

        generalErrorDialog.setArguments(args);

        return generalErrorDialog;
    }


    /**
     * Instantiates a new instance of the GeneralErrorDialog.
     * The given message is shown under the default headline.
     *
     * @param context     - The context used to load the default headline.
     * @param messageText - The message of the dialog.
     * @return A new GeneralErrorDialog with the default headline and the given message.
     */
    public static GeneralErrorDialog newInstance(final Context context, final String messageText) {
        GeneralErrorDialog generalErrorDialog = new GeneralErrorDialog();

        Bundle args = new Bundle();

        args.putString("message", messageText);
        // The default headline is resolved here, so a context is needed at creation time. The
        // resolved text is stored in the arguments, which the fragment keeps when it is recreated.
        args.putString("headline", context.getString(R.string.mysizeid_dialog_general_error_default_headline_text));

        generalErrorDialog.setArguments(args);

        return generalErrorDialog;
    }

    /**
     * Instantiates a new instance of the GeneralErrorDialog.
     * Here both the default headline and the default message are shown on the screen.
     *
     * @param context - The context used to load the default texts.
     * @return A new GeneralErrorDialog with the default headline and message.
     */
    public static GeneralErrorDialog newInstance(final Context context) {
        GeneralErrorDialog generalErrorDialog = new GeneralErrorDialog();

        Bundle args = new Bundle();

        // Both default texts are resolved from string resources at creation time and stored as
        // plain strings.
        args.putString("message", context.getString(R.string.mysizeid_dialog_general_error_default_message_text));
        args.putString("headline", context.getString(R.string.mysizeid_dialog_general_error_default_headline_text));

        generalErrorDialog.setArguments(args);

        return generalErrorDialog;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            // Without arguments both fields stay null, and both views then show empty text.
            messageText = args.getString("message");
            headlineText = args.getString("headline");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        initUI(view);

        return view;
    }

    /**
     * Instantiates all UI elements, i.e. both views and the buttons.
     * After casting the views to the correct view, the message and headline get their values.
     *
     * @param view - The current view where the elements will be found.
     */
    private void initUI(final View view) {
        message = view.findViewById(R.id.dialogLayoutMessageText);
        headline = view.findViewById(R.id.dialogLayoutHeadlineText);
        // The left button is looked up, but no text or listener is set on it here.
        leftButton = view.findViewById(R.id.dialogLayoutLeftButton);
        rightButton = view.findViewById(R.id.dialogLayoutRightButton);

        message.setText(messageText);
        headline.setText(headlineText);
        rightButton.setText(R.string.mysizeid_dialog_general_error_right_button_text);
        // The right button closes through the listener held in defaultLeftButtonClickListener.
        rightButton.setOnClickListener(defaultLeftButtonClickListener);
    }
}
