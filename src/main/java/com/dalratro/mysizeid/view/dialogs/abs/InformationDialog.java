package com.dalratro.mysizeid.view.dialogs.abs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalratro.mysizeid.R;

/**
 * Base for dialogs that only inform: a headline, a message and one right button. Subclasses bind
 * the texts from dialogLayout; the left button of the layout is hidden here.
 */
public abstract class InformationDialog extends MySizeIDDialog
    {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
            {
                View view = super.onCreateView(inflater, container, savedInstanceState);
                view.findViewById(R.id.dialogLayoutLeftButton).setVisibility(View.GONE);
                return view;
            }

        @Override
        public int getDialogLayoutResource()
            {
                return R.layout.dialog_layout;
            }

    }
