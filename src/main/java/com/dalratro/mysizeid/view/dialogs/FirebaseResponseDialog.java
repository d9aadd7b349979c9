package com.dalratro.mysizeid.view.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.view.dialogs.abs.InformationDialog;

/**
 * This dialog shows a response text with a headline.
 */
public class FirebaseResponseDialog extends InformationDialog {
    /**
     * Filled from arguments in onCreate; headlineString stays null when the headline is hidden.
     */
    private String response;
    private String headlineString;
    private boolean hideHeadline;

    /**
     * Instantiates a new instance of the FirebaseResponseDialog.
     *
     * @param headline     - The headline of the dialog.
     * @param responseText - The text to show in the dialog.
     * @return A new FirebaseResponseDialog, showing the given response.
     */
    public static FirebaseResponseDialog newInstance( final String headline,  final String responseText) {
        FirebaseResponseDialog firebaseResponseDialog = new FirebaseResponseDialog();

        Bundle args = new Bundle();

        args.putString("headline", headline);
        args.putString("response", responseText);
        // The value under "show_headline" is read into hideHeadline, so false here means the
        // headline is shown.
        args.putBoolean("show_headline", false);

        firebaseResponseDialog.setArguments(args);

        return firebaseResponseDialog;
    }

    @Override
    public void onCreate( final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            response = args.getString("response");
            // The flag is true only when a factory stored true. A missing key reads as false, so
            // the headline is then shown.
            hideHeadline = args.getBoolean("show_headline");

            // If the dialog should display a headline, get it from the arguments:
            if (!hideHeadline) {
                headlineString = args.getString("headline");
            }
        }
    }

    @Override
    public View onCreateView( final LayoutInflater inflater,  final ViewGroup container,  final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        initUI(view);

        return view;
    }

    /**
     * Instantiates all the UI elements, i.e. the views and buttons, but also the headline.
     * The message shown on the screen is always the response given in the arguments.
     *
     * @param view - The current view holding the different parts.
     */
    private void initUI( final View view) {
        headline = view.findViewById(R.id.dialogLayoutHeadlineText);
        message = view.findViewById(R.id.dialogLayoutMessageText);
        rightButton = view.findViewById(R.id.dialogLayoutRightButton);

        // If the dialog should NOT display a headline, make it invisible, but still in the UI.
        // This way the responseText of the dialog will be in the middle of the screen.
        if (hideHeadline) {
            // INVISIBLE keeps the headline's space, unlike GONE, so the message keeps its
            // position.
            headline.setVisibility(View.INVISIBLE);
        } else {
            headline.setText(headlineString);
        }

        // A null response shows as empty text.
        message.setText(response);
        rightButton.setText(R.string.mysizeid_dialog_firebase_response_ok_button_text);
    }
}
