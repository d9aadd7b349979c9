/*
 * Shows a camera-permission denial notice using the ImageWithMessageDialog layout. After the base
 * view is created, the image, the message and both button labels are filled from resources, and no
 * click handling is added here.
 */
package com.dalratro.mysizeid.view.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.view.dialogs.abs.ImageWithMessageDialog;

public class CameraPermissionDenialDialog extends ImageWithMessageDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initUI();
        return view;
    }

    /**
     * Both buttons stay visible, unlike in the permission request dialog.
     */
    private void initUI() {
        imageView.setImageResource(R.drawable.camera_permission_denial_dialog_image);
        message.setText(R.string.mysizeid_dialog_camera_permission_denial_message);
        rightButton.setText(R.string.mysizeid_dialog_camera_permission_denial_right_button_text);
        leftButton.setText(R.string.mysizeid_dialog_camera_permission_denial_left_button_text);
    }
}
