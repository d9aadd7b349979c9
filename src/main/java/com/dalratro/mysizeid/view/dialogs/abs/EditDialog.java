/*
 * Base for text-editing dialogs that only fixes the layout to dialog_edit_layout; subclasses
 * assign textInputLayout and the other widgets themselves.
 */
package com.dalratro.mysizeid.view.dialogs.abs;

import com.google.android.material.textfield.TextInputLayout;
import com.dalratro.mysizeid.R;

public abstract class EditDialog extends MySizeIDDialog
    {
        protected TextInputLayout textInputLayout;

        @Override
        public int getDialogLayoutResource()
            {
                return R.layout.dialog_edit_layout;
            }
    }
