/*
 * Shows a single screen whose start button reports a click event, opens the base SDK's
 * CalibrationActivity and finishes itself.
 */
package com.dalratro.mysizeid.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dalratro.basesdk.activities.CalibrationActivity;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.ReportManager;
import com.dalratro.mysizeid.view.activities.abs.BaseActivity;

public class PreCalibrationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView calibrationButton = findViewById(R.id.preCalibrationActivityStartCalibrationButton);

        calibrationButton.setOnClickListener((view) -> {
            ReportManager.getInstance().reportEvent(this, "calibration_start_click");
            Intent intent = new Intent(this, CalibrationActivity.class);
            startActivity(intent);
            // Finishing right after starting calibration means back from calibration does not
            // return to this screen.
            finish();
        });
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_pre_calibration;
    }
}
