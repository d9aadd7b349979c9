package com.dalratro.mysizeid.view.dialogs;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.interfaces.TextChangeListener;
import com.dalratro.mysizeid.view.dialogs.abs.EditWithHeadlineDialog;

/**
 * This dialog lets the user type in an e-mail address when they forgot their password.
 * The right button is only enabled while the typed text is a valid e-mail address.
 */
public class ForgotPasswordDialog extends EditWithHeadlineDialog {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        initUI(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // super.onResume set the right button's listener, which makes it clickable, so the state
        // is set again from the text in the field.
        toggleDialogButton(textfield, rightButton);
    }

    /**
     * Instantiates all UI elements, i.e. the text field, buttons and the headline.
     *
     * @param view - The current view showing all the elements.
     */
    private void initUI(final View view) {
        textfield = view.findViewById(R.id.dialogEditWithHeadlineLayoutTextField);
        leftButton = view.findViewById(R.id.dialogEditWithHeadlineLayoutLeftButton);
        rightButton = view.findViewById(R.id.dialogEditWithHeadlineLayoutRightButton);
        headline = view.findViewById(R.id.dialogEditWithHeadlineLayoutHeadlineText);

        headline.setText(R.string.mysizeid_dialog_forgot_password_textfield_headline_text);
        textfield.setHint(getString(R.string.mysizeid_dialog_forgot_password_textfield_hint_text));
        leftButton.setText(R.string.mysizeid_dialog_edit_user_name_left_button_text);
        rightButton.setText(R.string.mysizeid_dialog_forgot_password_right_button_text);

        textfield.addTextChangedListener(new TextChangeListener() {
                                             @Override
                                             public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                 // The state is checked again on every edit.
                                                 toggleDialogButton(textfield, rightButton);
                                             }
                                         }
        );

        // The change listener fires only on edits, so the starting state is set here once.
        toggleDialogButton(textfield, rightButton);
    }

    private void toggleDialogButton(final EditText textfield, final TextView button) {
        // Validation uses the trimmed text.
        String email = textfield.getText().toString().trim();

        if (isEmailValid(email)) {
            button.setClickable(true);
            button.setAlpha(1.0F);
        } else {
            button.setClickable(false);
            button.setAlpha(0.5F);
        }
    }


    public void setRightButtonClickListener(TCallback<String> rightButtonCallback) {
        // Replaces the inherited right-button listener. The callback gets the untrimmed text, and
        // the dialog dismisses even when no callback is given.
        rightButtonClickListener = view -> {
            if (rightButtonCallback != null) {
                rightButtonCallback.execute(textfield.getText().toString());
            }

            dismiss();
        };
    }

    private boolean isEmailValid(String email) {
        // An empty string never matches the address pattern, so "" is rejected.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches() && email.length() > 0;
    }
}
