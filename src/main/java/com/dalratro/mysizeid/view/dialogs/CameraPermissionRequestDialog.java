/*
 * Shows a camera-permission request notice on the ImageWithMessageDialog layout. Once the base
 * view is created, it fills the image and message from resources and leaves a single
 * acknowledgement button.
 */
package com.dalratro.mysizeid.view.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.view.dialogs.abs.ImageWithMessageDialog;

public class CameraPermissionRequestDialog extends ImageWithMessageDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initUI();
        return view;
    }

    private void initUI() {
        imageView.setImageResource(R.drawable.camera_permission_request_dialog_image);
        message.setText(R.string.mysizeid_dialog_camera_permission_request_message);
        rightButton.setText(R.string.mysizeid_ok_title);
        // GONE rather than INVISIBLE, so the hidden left button takes no space in the layout.
        leftButton.setVisibility(View.GONE);
    }
}
