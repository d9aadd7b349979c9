/*
 * Base for editing dialogs with a headline; it fixes the layout and declares a headline field that
 * hides MySizeIDDialog's field of the same name.
 */
package com.dalratro.mysizeid.view.dialogs.abs;

import android.widget.TextView;

import com.dalratro.mysizeid.R;

public abstract class EditWithHeadlineDialog extends MySizeIDDialog
    {
        protected TextView headline;

        @Override
        public int getDialogLayoutResource()
            {
                return R.layout.dialog_edit_with_headline_layout;
            }
    }
