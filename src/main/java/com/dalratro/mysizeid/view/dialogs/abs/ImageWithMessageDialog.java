/*
 * Dialog base that inflates the image-with-message layout and, right after inflation, binds the
 * message, both buttons, the image and a close button. The message and buttons go into the fields
 * MySizeIDDialog uses, so its onResume can attach the button listeners.
 */
package com.dalratro.mysizeid.view.dialogs.abs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalratro.mysizeid.R;

public abstract class ImageWithMessageDialog extends MySizeIDDialog
    {
        protected ImageView imageView;
        protected ImageView closeButton;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
            {
                View view = super.onCreateView(inflater, container, savedInstanceState);
                initUI(view);
                return view;
            }

        /**
         * Runs before onResume, so rightButton and leftButton are set by the time MySizeIDDialog
         * attaches their listeners. The close button only dismisses unless a subclass replaces its
         * listener, as AbstractFeedbackDialog does.
         */
        private void initUI(View view)
            {
                message = (TextView) view.findViewById(R.id.dialogWithImageLayoutMessageText);
                rightButton = (TextView) view.findViewById(R.id.dialogWithImageLayoutRightButton);
                leftButton = (TextView) view.findViewById(R.id.dialogWithImageLayoutLeftButton);
                imageView = (ImageView) view.findViewById(R.id.dialogWithImageLayoutImage);
                closeButton = (ImageView) view.findViewById(R.id.dialogWithImageLayoutCloseButton);
                closeButton.setOnClickListener((final View view1) -> dismiss());
            }

        @Override
        public int getDialogLayoutResource()
            {
                return R.layout.dialog_image_with_message_layout;
            }

    }
