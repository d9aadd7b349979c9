/*
 * Extends the image-and-message dialog so that its close button also logs a feedback_x_click event
 * and records that the feedback dialog has been seen before it dismisses; subclasses supply the
 * content.
 */
package com.dalratro.mysizeid.view.dialogs.abs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalratro.mysizeid.MySizeIDSharedPreferences;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.ReportManager;

public abstract class AbstractFeedbackDialog extends ImageWithMessageDialog
    {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
            {
                View view = super.onCreateView(inflater, container, savedInstanceState);
                if (view != null)
                    {
                        // Replaces the plain dismiss listener that ImageWithMessageDialog.initUI
                        // set on the same button. Clearing the flag makes
                        // AllTilesFragment.shouldDisplayFeedbackDialog return false from then on.
                        view.findViewById(R.id.dialogWithImageLayoutCloseButton).setOnClickListener(v ->
                            {
                                ReportManager.getInstance().reportEvent(getActivity(), "feedback_x_click");
                                MySizeIDSharedPreferences.setHasFeedbackDialogNotShownBefore(getActivity(), false);
                                dismiss();
                            });
                    }
                return view;
            }
    }
