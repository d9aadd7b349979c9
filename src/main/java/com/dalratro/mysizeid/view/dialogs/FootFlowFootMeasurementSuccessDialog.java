package com.dalratro.mysizeid.view.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.view.dialogs.abs.ImageWithMessageDialog;

/**
 * Shows a fixed success image with a message and one button, both texts taken from the arguments.
 */
public class FootFlowFootMeasurementSuccessDialog extends ImageWithMessageDialog {

    protected String buttonText;



    /**
     * Instantiates FootFlowFootMeasurementSuccessDialog and sets retrieved parameters to it.
     *
     * @param messageText - The message that will be shown in the dialog.
     * @param buttonText  - The text of the right button.
     * @return A new FootFlowFootMeasurementSuccessDialog with the given texts.
     */
    public static FootFlowFootMeasurementSuccessDialog newInstance( final String messageText,  final String buttonText) {
        FootFlowFootMeasurementSuccessDialog footFlowFootMeasurementSuccessDialog = new FootFlowFootMeasurementSuccessDialog();

        Bundle args = new Bundle();

        // The keys "message" and "buttonText" must match the ones read in onCreate.
        args.putString("message", messageText);
        args.putString("buttonText", buttonText);

        footFlowFootMeasurementSuccessDialog.setArguments(args);

        return footFlowFootMeasurementSuccessDialog;
    }

    @Override
    public void onCreate( final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            // messageText is an inherited field. It and buttonText stay null without arguments,
            // and setText(null) then shows empty text.
            messageText = args.getString("message");
            buttonText = args.getString("buttonText");
        }
    }

    @Override
    public View onCreateView( final LayoutInflater inflater,  final ViewGroup container,  final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        initUI(view);

        return view;
    }

    /**
     * Instantiates the UI text, and image.
     * The message and the button text are always what's been sent with the class.
     *
     * @param view - The current view on which the elements will be instantiated.
     */
    private void initUI( final View view) {
        // These ids belong to the image-dialog layout, not to dialogLayout.
        message = view.findViewById(R.id.dialogWithImageLayoutMessageText);
        rightButton = view.findViewById(R.id.dialogWithImageLayoutRightButton);

        rightButton.setText(buttonText);
        message.setText(messageText);
        // The image view is looked up here, after the texts are set.
        imageView = view.findViewById(R.id.dialogWithImageLayoutImage);
        imageView.setImageResource(R.drawable.measurement_success_v);
    }
}
