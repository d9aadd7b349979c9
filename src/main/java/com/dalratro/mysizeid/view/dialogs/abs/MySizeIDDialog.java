/*
 * Common base for the app's dialog fragments: a subclass names its layout, the fragment inflates
 * it, and onResume sizes the window, blocks dismissal by outside touch and attaches click
 * listeners to whichever of rightButton and leftButton the subclass has bound. Callers register
 * button actions through the setters before showing; each action runs its Callback and then
 * dismisses. With no registered action, a button simply dismisses the dialog. The dialog itself
 * swallows the back key, so closing happens through these listeners or explicit dismiss calls.
 */
package com.dalratro.mysizeid.view.dialogs.abs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalratro.basesdk.interfaces.Callback;
import com.dalratro.mysizeid.R;

public abstract class MySizeIDDialog extends DialogFragment
    {
        private View dialogView;
        protected TextView message;
        protected TextView rightButton;
        protected TextView headline;
        protected TextView leftButton;
        protected EditText textfield;
        protected View.OnClickListener rightButtonClickListener;
        private View.OnClickListener leftButtonClickListener;
        protected String messageText;
        protected String textfieldText;
        /**
         * Both defaults only dismiss. The left default is declared after the right one so that its
         * initializer copies an already assigned listener rather than null.
         */
        protected View.OnClickListener defaultRightButtonClickListener = (final View view) -> dismiss();
        protected View.OnClickListener defaultLeftButtonClickListener = defaultRightButtonClickListener;

        protected abstract int getDialogLayoutResource();


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
            {
                dialogView = getActivity().getLayoutInflater().inflate(getDialogLayoutResource(), null);
                final Dialog dialog = new Dialog(getActivity())
                {
                    // Overriding onBackPressed with an empty body keeps the back key from
                    // cancelling the dialog.
                    @Override
                    public void onBackPressed()
                        {
                        }
                };
                dialog.setContentView(dialogView);
                return dialog;
            }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
            {
                return inflater.inflate(getDialogLayoutResource(), container, false);
            }

        @Override
        public void onResume()
            {
                super.onResume();
                // The window gets a fixed width from resources and wrap-content height; the null
                // check skips sizing when the dialog has no window.
                if (getDialog().getWindow() != null)
                    {
                        getDialog().getWindow().setLayout((int) getResources().getDimension(R.dimen.mysizeid_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
                    }

                getDialog().setCanceledOnTouchOutside(false);

                // Listeners are attached here on every resume, so an action set through the
                // setters takes effect only at the next onResume. The null checks cover dialogs
                // that bind only one button or neither.
                if (rightButton != null)
                    {
                        if (rightButtonClickListener != null)
                            {
                                rightButton.setOnClickListener(rightButtonClickListener);
                            }
                        else
                            {
                                rightButton.setOnClickListener(defaultRightButtonClickListener);
                            }
                    }

                if (leftButton != null)
                    {
                        if (leftButtonClickListener != null)
                            {
                                leftButton.setOnClickListener(leftButtonClickListener);
                            }
                        else
                            {
                                leftButton.setOnClickListener(defaultLeftButtonClickListener);
                            }
                    }
            }

        public void setTextfieldText(String textfieldText)
            {
                this.textfieldText = textfieldText;
            }

        /**
         * Stores a listener rather than touching the view, since the button may not exist yet; a
         * null callback gives a button that only dismisses.
         */
        public void setLeftButtonClickListener(final Callback callback)
            {
                this.leftButtonClickListener = (final View v) ->
                    {
                        if (callback != null)
                            {
                                callback.execute();
                            }
                        dismiss();
                    };
            }

        public void setRightButtonClickListener(final Callback callback)
            {
                this.rightButtonClickListener = (final View v) ->
                    {
                        if (callback != null)
                            {
                                callback.execute();
                            }
                        dismiss();
                    };
            }

    }
