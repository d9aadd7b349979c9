/*
 * A name-entry dialog for a new child user, built on EditWithHeadlineDialog. It looks up the
 * inherited headline, field and button views, fills in texts and styling, and keeps the right
 * button clickable only while the trimmed entry is non-empty. The right button's stored action
 * passes the entered text to a callback supplied by the caller and then dismisses the dialog.
 */
package com.dalratro.mysizeid.view.dialogs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.interfaces.TextChangeListener;
import com.dalratro.mysizeid.view.dialogs.abs.EditWithHeadlineDialog;

public class AddNewChildUserDialog extends EditWithHeadlineDialog {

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
        headline = layout.findViewById(R.id.dialogEditWithHeadlineLayoutHeadlineText);
        textfield = layout.findViewById(R.id.dialogEditWithHeadlineLayoutTextField);
        leftButton = layout.findViewById(R.id.dialogEditWithHeadlineLayoutLeftButton);
        rightButton = layout.findViewById(R.id.dialogEditWithHeadlineLayoutRightButton);

        headline.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
        headline.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        headline.setText(R.string.mysizeid_dialog_add_new_child_user_headline_text);
        textfield.setHint(getString(R.string.mysizeid_dialog_add_new_child_user_textfield_hint_text));
        leftButton.setText(R.string.mysizeid_dialog_add_new_child_user_left_button_text);
        rightButton.setText(R.string.mysizeid_dialog_add_new_child_user_right_button_text);

        textfield.addTextChangedListener(
            new TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                toggleDialogButton(textfield, rightButton);
            }
        });

        // The watcher only reacts to later edits, so the initial state is set here from whatever
        // the field already holds.
        toggleDialogButton(textfield, rightButton);
    }

    /**
     * A name made only of spaces counts as empty: "  " trims to "", length 0, so the button is
     * made unclickable and drawn at half opacity.
     */
    private void toggleDialogButton(EditText editText, TextView rightButton) {
        if (isNameValid(editText.getText().toString().trim())) {
            rightButton.setClickable(true);
            rightButton.setAlpha(1);
        } else {
            rightButton.setClickable(false);
            rightButton.setAlpha(0.5f);
        }
    }

    public void setRightButtonClickListener(TCallback<String> callback) {
        // The text is read when the button is clicked, so this can be called before the view
        // exists. The text is passed untrimmed, and the dialog is dismissed even when no callback
        // was given.
        rightButtonClickListener = view -> {
            if (callback != null) {
                callback.execute(textfield.getText().toString());
            }
            dismiss();
        };
    }

    private boolean isNameValid(String name) {
        return name.length() > 0;
    }
}
