package com.dalratro.mysizeid.view.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.view.dialogs.abs.InformationDialog;

/**
 * This dialog shows the response of a measurement request,
 * with or without a headline.
 */
public class MeasurementResponseDialog extends InformationDialog {
    /**
     * Filled from arguments in onCreate; headlineString stays null when the headline is hidden.
     */
    private String response;
    private String headlineString;
    private boolean hideHeadline;

    /**
     * Instantiates a new instance of the MeasurementResponseDialog without a headline.
     *
     * @param responseText - The text to show in the dialog.
     * @return A new MeasurementResponseDialog, showing the given response.
     */
    public static MeasurementResponseDialog newInstance(final String responseText) {
        MeasurementResponseDialog measurementResponseDialog = new MeasurementResponseDialog();

        Bundle args = new Bundle();
        args.putString("response", responseText);
        // The value under "show_headline" is read into hideHeadline, so true here hides the
        // headline. No "headline" key is stored.
        args.putBoolean("show_headline", true);

        measurementResponseDialog.setArguments(args);

        return measurementResponseDialog;
    }

    /**
     * Instantiates a new instance of the MeasurementResponseDialog with a headline.
     *
     * @param headline     - The headline of the dialog.
     * @param responseText - The text to show in the dialog.
     * @return A new MeasurementResponseDialog, showing the given headline and response.
     */
    public static MeasurementResponseDialog newInstance(final String headline, final String responseText) {
        MeasurementResponseDialog measurementResponseDialog = new MeasurementResponseDialog();

        Bundle args = new Bundle();

        args.putString("headline", headline);
        args.putString("response", responseText);
        // false means the headline is shown with the given text.
        args.putBoolean("show_headline", false);

        measurementResponseDialog.setArguments(args);

        return measurementResponseDialog;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            response = args.getString("response");
            // A missing key reads as false, which would show the headline. With no "headline" key,
            // that headline would be empty text.
            hideHeadline = args.getBoolean("show_headline");

            // If the dialog should display a headline, get it from the arguments:
            if (!hideHeadline) {
                // Read only when shown, so a stored headline is ignored while hidden.
                headlineString = args.getString("headline");
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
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
    private void initUI(final View view) {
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
        rightButton.setText(R.string.mysizeid_dialog_measurement_response_right_button_text);
    }
}
