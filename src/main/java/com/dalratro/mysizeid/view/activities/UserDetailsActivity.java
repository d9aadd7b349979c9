/*
 * Collects the user's gender, age, height and weight one step at a time in a view flipper. As the
 * user presses next, each value is saved into UserManager and a tracking event is reported. The
 * back and next buttons move the flipper. The flipper's finish callback sends all the data through
 * updateAllData and closes the screen on success. The age, height and weight views are linked as
 * observers so later steps can react to earlier choices. Users flagged with the "oldVersionUser"
 * extra start at the age step and leave once only the age has been sent.
 */
package com.dalratro.mysizeid.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.interfaces.ButtonListener;
import com.dalratro.mysizeid.model.managers.DialogManager;
import com.dalratro.mysizeid.model.managers.ReportManager;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.models.Measurement;
import com.dalratro.mysizeid.model.models.MeasurementType;
import com.dalratro.mysizeid.model.utils.UnitConverter;
import com.dalratro.mysizeid.view.activities.abs.BaseActivity;
import com.dalratro.mysizeid.view.custom_views.MySizeIDProgressBar;
import com.dalratro.mysizeid.view.custom_views.UserDetailsAgeView;
import com.dalratro.mysizeid.view.custom_views.UserDetailsGenderView;
import com.dalratro.mysizeid.view.custom_views.UserDetailsHeightView;
import com.dalratro.mysizeid.view.custom_views.UserDetailsViewFlipper;
import com.dalratro.mysizeid.view.custom_views.UserDetailsWeightView;

import java.util.HashMap;

public class UserDetailsActivity extends BaseActivity implements ButtonListener
{
    private UserDetailsViewFlipper viewFlipper;
    private ImageView backButton;
    private TextView nextButton;
    private MySizeIDProgressBar progressView;
    /**
     * Set only when jumping to the age step; the flipper's own navigation does not update it.
     */
    private int currentPosition = 0;

    private boolean isOldVersionUser;
    private boolean canGoBack;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null)
        {
            isOldVersionUser = intent.getBooleanExtra("oldVersionUser", false);
            // System back is swallowed in onBackPressed exactly when this extra is true.
            canGoBack = !intent.getBooleanExtra("disableBackButton", false);
        }

        initUI();
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.activity_user_details;
    }

    private void initUI()
    {
        viewFlipper = findViewById(R.id.userDetailsActivityViewFlipper);
        progressView = findViewById(R.id.userDetailsActivityProgressView);
        backButton = findViewById(R.id.userDetailsActivityBackButton);
        nextButton = findViewById(R.id.userDetailsActivityNextButton);

        // The flipper decides when its steps are finished or cancelled. Finishing uploads the data
        // before closing, while cancelling closes at once.
        viewFlipper.setOnFinish(() -> updateAndFinish());
        viewFlipper.setOnCancel(() -> finish());

        final UserDetailsAgeView ageView = (UserDetailsAgeView) viewFlipper.getAgeView();
        final UserDetailsHeightView heightView = (UserDetailsHeightView) viewFlipper.getHeightView();
        final UserDetailsWeightView weightView = (UserDetailsWeightView) viewFlipper.getWeightView();

        // The weight view observes the height view, and both observe the age view.
        // goToNextFlipperView notifies them once the new age is stored.
        heightView.setObserver(weightView);
        ageView.addObserver(heightView);
        ageView.addObserver(weightView);

        backButton.setOnClickListener(v -> goToPreviousFlipperView());
        refreshBackButton();
        nextButton.setOnClickListener(v -> goToNextFlipperView());

        if (isOldVersionUser)
        {
            showAgeSelectionView();
        }
    }

    private void showAgeSelectionView()
    {
        // Jumps straight to child 1, skipping child 0, and relabels the next button as continue
        // because this path ends after the age step.
        currentPosition = 1;
        viewFlipper.setDisplayedChild(currentPosition);

        nextButton.setText(R.string.mysizeid_user_details_activity_continue_button_text);
    }

    /**
     * The gender step has no back button. INVISIBLE rather than GONE keeps the button's space in
     * the layout, so the other views do not shift.
     */
    private void refreshBackButton()
    {
        if (viewFlipper.isGenderView())
        {
            backButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    private void goToPreviousFlipperView()
    {
        // Going back stores nothing; only the next button writes values into UserManager.
        viewFlipper.displayPreviousChild();

        refreshBackButton();
    }

    private void goToNextFlipperView()
    {
        HashMap<String, Object> trackingParams = new HashMap<>();

        // These are separate ifs, not else-ifs. No block changes the displayed child, so every
        // test looks at the step that was on screen before displayNextChild advances.
        if (viewFlipper.isGenderView())
        {
            backButton.setVisibility(View.VISIBLE);
            final UserDetailsGenderView genderView = (UserDetailsGenderView) viewFlipper.getGenderView();
            UserManager.getInstance().setMale(genderView.isMaleSelected());

            trackingParams.put("gender", UserManager.getInstance().isMale() ? "male" : "female");

            ReportManager.getInstance().reportEvent(this, "gender_next_click", trackingParams);
        }
        if (viewFlipper.isAgeView())
        {
            backButton.setVisibility(View.VISIBLE);
            final UserDetailsAgeView ageView = (UserDetailsAgeView) viewFlipper.getAgeView();
            // The age is stored before notifyObservers, so the height and weight views are told
            // only after UserManager holds the new age.
            int age = ageView.getRulerCurrentValue();
            UserManager.getInstance().setAge(age);
            ageView.notifyObservers();

            trackingParams.put("gender", UserManager.getInstance().isMale() ? "male" : "female");
            trackingParams.put("age", UserManager.getInstance().getAge());

            ReportManager.getInstance().reportEvent(this, "age_next_click", trackingParams);

            // Old-version users update only their age. updateAge sends it and finishes on success,
            // and the early return keeps the flipper from advancing.
            if (isOldVersionUser)
            {
                updateAge();
                return;
            }
        }
        if (viewFlipper.isHeightView())
        {
            backButton.setVisibility(View.VISIBLE);
            UserDetailsHeightView heightView = (UserDetailsHeightView) viewFlipper.getHeightView();
            double currentHeightValue = heightView.getRuler().getCurrentValue();

            // In imperial mode the ruler reading is in inches, so it is converted with inchToCm
            // before being stored as the height measurement.
            if (!UserManager.getInstance().isMetric())
            {
                currentHeightValue = UnitConverter.inchToCm(heightView.getRuler().getCurrentValue());
            }

            Measurement measurement = new Measurement(MeasurementType.HEIGHT, (float) currentHeightValue);
            UserManager.getInstance().addMeasurement(measurement);

            trackingParams.put("gender", UserManager.getInstance().isMale() ? "male" : "female");
            trackingParams.put("age", UserManager.getInstance().getAge());
            // The reported height is the value after conversion, cast to float to match the stored
            // measurement.
            trackingParams.put("height", String.valueOf((float)currentHeightValue));
            trackingParams.put("unit_of_measurement",  UserManager.getInstance().isMetric() ? "metric" : "imperial");

            ReportManager.getInstance().reportEvent(this, "height_next_click", trackingParams);
        }
        if (viewFlipper.isWeightView())
        {
            UserDetailsWeightView weightView = (UserDetailsWeightView) viewFlipper.getWeightView();
            double currentWeightValue = weightView.getRuler().getCurrentValue();

            if (!UserManager.getInstance().isMetric())
            {
                // Pounds are converted to kilograms before storing, in the same way as the height
                // step.
                currentWeightValue = UnitConverter.poundsToKg(weightView.getRuler().getCurrentValue());
            }

            Measurement measurement = new Measurement(MeasurementType.WEIGHT, (float) currentWeightValue);
            UserManager.getInstance().addMeasurement(measurement);

            trackingParams.put("gender", UserManager.getInstance().isMale() ? "male" : "female");
            trackingParams.put("age", UserManager.getInstance().getAge());
            trackingParams.put("weight", String.valueOf((float) currentWeightValue));
            trackingParams.put("unit_of_measurement", UserManager.getInstance().isMetric() ? "metric" : "imperial");

            ReportManager.getInstance().reportEvent(this, "weight_next_click", trackingParams);
        }
        // Advances only after the current step's value is saved. What happens past the last child
        // is up to the flipper, which was given updateAndFinish as its finish callback.
        viewFlipper.displayNextChild();

    }

    /**
     * Shows the progress bar while UserManager uploads everything collected. On success the screen
     * closes; on an error it stays open and shows a popup. The third callback only stops the
     * progress bar. Each callback goes through runOnUiThread because each one touches views.
     */
    private void updateAndFinish()
    {
        progressView.start();

        UserManager.getInstance().updateAllData(this,

                user -> runOnUiThread(() ->
                {
                    progressView.stop();
                    UserDetailsActivity.this.finish();
                }),

                errorStr -> runOnUiThread(() ->
                {
                    progressView.stop();
                    DialogManager.showGeneralErrorPopup(UserDetailsActivity.this, errorStr);
                }),

                ()->{
                    runOnUiThread(()->{
                        progressView.stop();
                    });
                });
    }

    /**
     * Called through ButtonListener to block navigation. Both buttons are dimmed to half opacity:
     * 0.5 for the text button and 128 of 255 for the image.
     */
    @Override
    public void disableButtons()
    {
        nextButton.setEnabled(false);
        backButton.setEnabled(false);

        nextButton.setAlpha(0.5f);
        backButton.setImageAlpha(128);
    }

    /**
     * Restores full opacity: 1 for the text button and 255 for the image.
     */
    @Override
    public void enableButtons()
    {
        nextButton.setEnabled(true);
        backButton.setEnabled(true);

        nextButton.setAlpha(1f);
        backButton.setImageAlpha(255);
    }

    /**
     * Follows the same flow as updateAndFinish, but sends only the age and has no third callback.
     */
    private void updateAge()
    {
        progressView.start();

        UserManager.getInstance().updateUserAge(this,

                user -> runOnUiThread(() ->
                {
                    progressView.stop();
                    UserDetailsActivity.this.finish();
                }),

                errorStr -> runOnUiThread(() ->
                {
                    progressView.stop();
                    DialogManager.showGeneralErrorPopup(UserDetailsActivity.this, errorStr);
                }));
    }

    @Override
    public void onBackPressed()
    {
        // If the intent was null, canGoBack keeps its default of false, so back is ignored in that
        // case too.
        if (canGoBack)
        {
            super.onBackPressed();
        }
    }

}
