package com.dalratro.mysizeid.view.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.view.dialogs.abs.InformationDialog;

/**
 * This dialog is used for showing information messages or errors to the user.
 * It is possible to provide only a message, only a headline, or both.
 * A missing message or headline is hidden.
 */

public class GeneralDialog extends InformationDialog {
    /**
     * Either value may be null; a null value hides its view in initUI.
     */
    private String messageText, headlineText;

    /**
     * Instantiates a new instance of the GeneralDialog.
     * The method is designed to pass two {@code String}s as parameters,
     * so the headline and message of the dialog can be individualized.
     *
     * @param headlineText - The headline of the dialog.
     * @param messageText  - The message of the dialog.
     * @return A new GeneralDialog with the given headline and message.
     */
    public static GeneralDialog newInstance( final String headlineText,  final String messageText) {
        GeneralDialog generalDialog = new GeneralDialog();

        Bundle args = new Bundle();

        // The keys "message" and "headline" must match the ones read in onCreate.
        args.putString("message", messageText);
        args.putString("headline", headlineText);

        generalDialog.setArguments(args);

        return generalDialog;
    }

    /**
     * Only one key is stored, so the other reads back as null and its view is hidden. For example,
     * isHeadline true gives a dialog with a headline and no message.
     */
    public static GeneralDialog newInstance( final String text, final boolean isHeadline) {
        GeneralDialog generalDialog = new GeneralDialog();

        Bundle args = new Bundle();

        if (isHeadline) {
            args.putString("headline", text);
        } else {
            args.putString("message", text);
        }

        generalDialog.setArguments(args);

        return generalDialog;
    }

    @Override
    public void onCreate( final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            messageText = args.getString("message");
            // Without arguments both values stay null, and both views are hidden.
            headlineText = args.getString("headline");
        }
    }

    @Override
    public View onCreateView( final LayoutInflater inflater,  final ViewGroup container,  final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        initUI(view);

        return view;
    }

    /**
     * Instantiates all UI elements, i.e. both views and the button.
     * After casting the views to the correct view, the message and headline get their values.
     *
     * @param view - The current view where the elements will be found.
     */
    private void initUI( final View view) {
        message = view.findViewById(R.id.dialogLayoutMessageText);
        headline = view.findViewById(R.id.dialogLayoutHeadlineText);
        rightButton = view.findViewById(R.id.dialogLayoutRightButton);

        message.setText(messageText);
        headline.setText(headlineText);
        rightButton.setText(R.string.mysizeid_dialog_general_error_right_button_text);
        // The only button closes through the listener held in defaultLeftButtonClickListener.
        rightButton.setOnClickListener(defaultLeftButtonClickListener);

        if (messageText == null) {
            // GONE, not INVISIBLE, so the empty view takes no space and the remaining text moves
            // up.
            message.setVisibility(View.GONE);
        }

        if (headlineText == null) {
            headline.setVisibility(View.GONE);
        }
    }
}
