/*
 * A dialog for editing a user name, built on EditDialog. initUI fills the hint and button labels,
 * preloads the field with textfieldText, caps its length and keeps the right button usable only
 * while the trimmed text is non-empty. A text watcher re-checks the button on every change and,
 * after each change, restores the previous text if the limit is exceeded. The right button's
 * stored action hands the entered text to the caller's callback and dismisses the dialog.
 */
package com.dalratro.mysizeid.view.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.mysizeid.MySizeIDConstants;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.interfaces.TextChangeListener;
import com.dalratro.mysizeid.view.dialogs.abs.EditDialog;

public class EditUserNameDialog extends EditDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initUI(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // super.onResume set the right button's listener, which makes it clickable, so both are
        // set again from the text in the field.
        toggleDialogButton(textfield, rightButton);
    }

    private void initUI(View layout) {
        textfield = layout.findViewById(R.id.dialogEditLayoutTextField);
        leftButton = layout.findViewById(R.id.dialogEditLayoutLeftButton);
        rightButton = layout.findViewById(R.id.dialogEditLayoutRightButton);
        textInputLayout = layout.findViewById(R.id.dialogEditLayoutTextInputLayout);

        textInputLayout.setHint(getString(R.string.mysizeid_dialog_edit_user_name_text_input_layout_hint_text));
        leftButton.setText(R.string.mysizeid_dialog_edit_user_name_left_button_text);
        rightButton.setText(R.string.mysizeid_dialog_edit_user_name_right_button_text);

        textfield.setText(textfieldText);
        // Moves the cursor to the end of the preloaded name; for example, after a 5-character name
        // the cursor sits at index 5.
        textfield.setSelection(textfield.getText().toString().length());

        setMaxLength(textfield);

        // setOnClickListener also makes the button clickable, which is why toggleDialogButton runs
        // again at the end of initUI.
        rightButton.setOnClickListener(rightButtonClickListener);

        textfield.addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                toggleDialogButton(EditUserNameDialog.this.textfield, rightButton);
            }

            @Override
            public void afterTextChanged(Editable s) {
                limitTextLengthForUserName(EditUserNameDialog.this.textfield,
                    EditUserNameDialog.this.textfield.getText().toString(), getPreviousText());
            }
        });

        toggleDialogButton(textfield, rightButton);
    }

    /**
     * setFilters replaces the field's whole filter list, so this single LengthFilter is the only
     * input filter left on it.
     */
    private void setMaxLength(EditText editText) {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(MySizeIDConstants.USER_NAME_MAX_LENGTH);
        editText.setFilters(filters);
    }

    /**
     * Restoring with setText fires the watcher again. The nested call only resets the text once
     * more if the restored text is also over the limit.
     */
    private static void limitTextLengthForUserName(EditText editText, String s, String previousText) {
        if (s.length() > MySizeIDConstants.USER_NAME_MAX_LENGTH) {
            editText.setText(previousText);
        }
    }

    private static void toggleDialogButton(EditText editText, TextView rightButton) {
        if (editText.getText().toString().trim().isEmpty()) {
            rightButton.setClickable(false);
            rightButton.setAlpha(0.5f);
        } else {
            rightButton.setClickable(true);
            rightButton.setAlpha(1);
        }
    }

    public void setRightButtonClickListener(TCallback<String> callback) {
        // The text is read at click time and passed untrimmed. The dialog is dismissed whether or
        // not a callback was supplied.
        rightButtonClickListener = view -> {
            if (callback != null) {
                callback.execute(textfield.getText().toString());
            }
            dismiss();
        };
    }
}
