package com.dalratro.mysizeid.view.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.view.dialogs.abs.ImageWithMessageDialog;

/**
 * Shows the success image with the given text and one button.
 */
public class MeasurementSuccessDialog extends ImageWithMessageDialog {

    /**
     * Instantiates MeasurementSuccessDialog and sets retrieved parameters to it.
     *
     * @param headline - The text shown under the image.
     * @return A new MeasurementSuccessDialog with the given text.
     */
    public static MeasurementSuccessDialog newInstance(final String headline) {
        MeasurementSuccessDialog measurementSuccessDialog = new MeasurementSuccessDialog();

        Bundle args = new Bundle();

        // The key "headline" must match the one read in onCreate.
        args.putString("headline", headline);

        measurementSuccessDialog.setArguments(args);

        return measurementSuccessDialog;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            messageText = args.getString("headline");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        initUI(view);

        return view;
    }

    /**
     * Sets the text, the button and the image. The dialog has a single button.
     *
     * @param view - The current view on which the elements will be instantiated.
     */
    private void initUI(final View view) {
        message.setText(messageText);
        rightButton.setText(R.string.mysizeid_dialog_measurement_success_right_button_text);
        leftButton.setVisibility(View.GONE);
        imageView.setImageResource(R.drawable.measurement_success_v);
    }
}
