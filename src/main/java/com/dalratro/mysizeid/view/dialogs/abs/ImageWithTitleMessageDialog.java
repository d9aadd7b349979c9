/*
 * Follows the same pattern as ImageWithMessageDialog but adds a title view. After the inherited
 * onCreateView inflates the image-title-message layout, initUI binds the message, buttons, image
 * and title so that MySizeIDDialog.onResume can wire the buttons.
 */
package com.dalratro.mysizeid.view.dialogs.abs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalratro.mysizeid.R;

public abstract class ImageWithTitleMessageDialog extends MySizeIDDialog
    {
        protected ImageView imageView;
        protected TextView title;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
            {
                View view = super.onCreateView(inflater, container, savedInstanceState);
                initUI(view);
                return view;
            }

        /**
         * Fills the inherited message and button fields, plus this class's own image and title
         * fields, before onResume runs.
         */
        private void initUI(View view)
            {
                message = (TextView) view.findViewById(R.id.dialogWithImageTitleMessageLayoutMessageText);
                rightButton = (TextView) view.findViewById(R.id.dialogWithImageTitleMessageLayoutRightButton);
                leftButton = (TextView) view.findViewById(R.id.dialogWithImageTitleMessageLayoutLeftButton);
                imageView = (ImageView) view.findViewById(R.id.dialogWithImageTitleMessageLayoutImage);
                title = (TextView) view.findViewById(R.id.dialogWithImageTitleMessageLayoutTitleText);
                // Unlike ImageWithMessageDialog, the close button is kept only in a local
                // variable, not a field. Its listener dismisses the dialog without running either
                // button callback.
                ImageView closeButton = (ImageView) view.findViewById(R.id.dialogWithImageTitleMessageLayoutCloseButton);
                closeButton.setOnClickListener((final View view1) -> dismiss());
            }

        @Override
        public int getDialogLayoutResource()
            {
                return R.layout.dialog_image_with_title_message_layout;
            }

    }
