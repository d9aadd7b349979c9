/*
 * Shows one body measurement at a time, with a background image chosen by measurement type and by
 * the user's sex. The user can switch between chest depth, chest width, arm and hips by tapping
 * the progress bar, and the play button starts MeasurementActivity for the type on screen. Each
 * resume runs updateUIForCurrentState, which redraws the progress bar from UserManager's completed
 * measurements, tells the host which foot-flow button to show, moves to the first unfinished
 * measurement and reports when all are done. The three host listeners are optional and each is
 * null-checked before use, while selectedMeasureType links the display to the play button.
 */
package com.dalratro.mysizeid.view.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.ReportManager;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.models.MeasurementType;
import com.dalratro.mysizeid.view.activities.MeasurementActivity;
import com.dalratro.mysizeid.view.custom_views.HorizontalProgressBar;

import java.util.HashMap;

public class TutorialsFragment extends Fragment {

    /**
     * Loaded once in initUI. setUIForMeasureType picks the male or female variant on every call,
     * so a change in UserManager's sex shows the next time a type is displayed.
     */
    private Drawable MALE_CHEST_DEPTH_IMAGE, FEMALE_CHEST_DEPTH_IMAGE, MALE_CHEST_WIDTH_IMAGE,
            FEMALE_CHEST_WIDTH_IMAGE, MALE_ARM_IMAGE, FEMALE_ARM_IMAGE, MALE_FOOT_IMAGE, FEMALE_FOOT_IMAGE, MALE_HIPS_IMAGE, FEMALE_HIPS_IMAGE;
    /**
     * Written only by setUIForMeasureType and read by the play handler when tapped, so the button
     * launches whatever type is on screen at that moment.
     */
    private MeasurementType selectedMeasureType;
    private HorizontalProgressBar horizontalProgressBar;
    private TextView measurementTypeText;
    private View playTutorialButton;
    private TextView letsGoText;
    private ImageView playTutorialImage, measureBackgroundImage;
    private MeasureAgainListener measureAgainListener;
    private FootFlowListener footFlowListener;
    private AllDoneListener allDoneListener;

    public TutorialsFragment() {
    }

    /**
     * Asked only when the play button is tapped; with no listener set, the measurement screen
     * receives false for isMeasuringAgain.
     */
    public interface MeasureAgainListener {
        boolean isMeasuringAgain();
    }

    /**
     * Each updateFootFlowButton call invokes exactly one of the first three methods, and
     * onFootFlowFinish is not called from this class.
     */
    public interface FootFlowListener {
        void displaySkipToShoesButton();

        void displayFinishShoeSizeButton();

        void hideButton();

        void onFootFlowFinish();
    }

    public interface AllDoneListener {
        void onAllMeasurementsFinish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorials, container, false);
        // initUI must run here, before onResume, because updateUIForCurrentState relies on the
        // views and drawables it sets up.
        initUI(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Running on every resume picks up measurements finished in MeasurementActivity once the
        // user comes back.
        updateUIForCurrentState();
    }

    private void initUI(View view) {
        FEMALE_CHEST_DEPTH_IMAGE = ResourcesCompat.getDrawable(getResources(), R.drawable.female_chest_depth_background_image, null);
        MALE_CHEST_DEPTH_IMAGE = ResourcesCompat.getDrawable(getResources(), R.drawable.male_chest_depth_background_image, null);
        FEMALE_CHEST_WIDTH_IMAGE = ResourcesCompat.getDrawable(getResources(), R.drawable.female_chest_width_background_image, null);
        MALE_CHEST_WIDTH_IMAGE = ResourcesCompat.getDrawable(getResources(), R.drawable.male_chest_width_background_image, null);
        FEMALE_ARM_IMAGE = ResourcesCompat.getDrawable(getResources(), R.drawable.female_arm_background_image, null);
        MALE_ARM_IMAGE = ResourcesCompat.getDrawable(getResources(), R.drawable.male_arm_background_image, null);
        FEMALE_HIPS_IMAGE = ResourcesCompat.getDrawable(getResources(), R.drawable.female_hips_background_image, null);
        MALE_HIPS_IMAGE = ResourcesCompat.getDrawable(getResources(), R.drawable.male_hips_background_image, null);
        FEMALE_FOOT_IMAGE = ResourcesCompat.getDrawable(getResources(), R.drawable.female_foot_background_image, null);
        MALE_FOOT_IMAGE = ResourcesCompat.getDrawable(getResources(), R.drawable.male_foot_background_image, null);

        horizontalProgressBar = view.findViewById(R.id.tutorialsFragmentProgressBar);
        measurementTypeText = view.findViewById(R.id.tutorialsFragmentMeasurementTypeText);
        playTutorialButton = view.findViewById(R.id.tutorialsFragmentPlayTutorialButton);
        measureBackgroundImage = view.findViewById(R.id.tutorialsFragmentBackgroundImage);
        playTutorialImage = view.findViewById(R.id.tutorialsFragmentPlayTutorialImage);
        letsGoText = view.findViewById(R.id.tutorialsFragmentLetsGoText);

        // Progress bar taps only change the displayed type and the play button's target; they
        // neither start a measurement nor set UserManager's current type.
        horizontalProgressBar.setCDMeasurementClickListener(() -> {
            ReportManager.getInstance().reportEvent(getActivity(), "progress_chestd_click", null);
            setUIForMeasureType(MeasurementType.CHEST_DEPTH);
        });

        horizontalProgressBar.setCBMeasurementClickListener(() -> {
            ReportManager.getInstance().report(getActivity(), "progress_chestb_click", null);
            setUIForMeasureType(MeasurementType.CHEST_WIDTH);
        });

        horizontalProgressBar.setArmMeasurementClickListener(() -> {
            ReportManager.getInstance().report(getActivity(), "progress_arm_click", null);
            setUIForMeasureType(MeasurementType.ARM);
        });

        horizontalProgressBar.setHipsMeasurementClickListener(() -> {
            ReportManager.getInstance().report(getActivity(), "progress_hips_click", null);
            setUIForMeasureType(MeasurementType.HIPS);
        });

        // Chest depth is the default until the resume update moves to the first unfinished type
        // reported by the progress bar.
        setUIForMeasureType(MeasurementType.CHEST_DEPTH);
    }

    public void setIsMeasuringAgainListener(MeasureAgainListener measureAgainListener) {
        this.measureAgainListener = measureAgainListener;
    }

    public void setFootFlowListener(FootFlowListener footFlowListener) {
        this.footFlowListener = footFlowListener;
    }

    public void setAllDoneListener(AllDoneListener allDoneListener) {
        this.allDoneListener = allDoneListener;
    }

    /**
     * Chooses the button from two measurements. If foot length and arm are both done, the button
     * is hidden; if foot length is done but arm is not, or the reverse, finish-shoe-size is shown.
     * Any other case, such as neither done, shows skip-to-shoes, and without a listener nothing
     * happens.
     */
    private void updateFootFlowButton() {
        if (footFlowListener == null) {
            return;
        }

        if (UserManager.getInstance().hasCompletedMeasurement(MeasurementType.FOOT_LENGTH) && UserManager.getInstance().hasCompletedMeasurement(MeasurementType.ARM)) {
            footFlowListener.hideButton();
        } else if ((UserManager.getInstance().hasCompletedMeasurement(MeasurementType.FOOT_LENGTH) && UserManager.getInstance().hasNotCompletedMeasurement(MeasurementType.ARM)) || (UserManager.getInstance().hasNotCompletedMeasurement(MeasurementType.FOOT_LENGTH) && UserManager.getInstance().hasCompletedMeasurement(MeasurementType.ARM))) {
            footFlowListener.displayFinishShoeSizeButton();
        } else {
            footFlowListener.displaySkipToShoesButton();
        }
    }

    public void updateUIForCurrentState() {
        // The play button stays unclickable until the progress bar runs the callback below,
        // because setOnClickListener makes a view clickable again.
        playTutorialButton.setClickable(false);

        // updateProgressBar takes the completed measurements and a callback that installs the play
        // handler, and returns the first measurement not yet done, or null.
        final MeasurementType firstNotDoneMeasurementTypeStatus = horizontalProgressBar.updateProgressBar(UserManager.getInstance().getCompletedMeasurements(), () -> playTutorialButton.setOnClickListener(view -> {
            HashMap<String, Object> reportMap = new HashMap<>();
            reportMap.put("measurement", selectedMeasureType.getReportName());
            ReportManager.getInstance().reportEvent(getActivity(), "progress_play_click", reportMap);

            Intent intent = new Intent(getActivity(), MeasurementActivity.class);
            // The enum travels as a Serializable extra under the key measurementTypeName.
            intent.putExtra("measurementTypeName", selectedMeasureType);
            intent.putExtra("isMeasuringAgain", measureAgainListener != null && measureAgainListener.isMeasuringAgain());
            startActivity(intent);
        }));

        // Reads the completed measurements that updateProgressBar has just refreshed.
        updateFootFlowButton();

        if (firstNotDoneMeasurementTypeStatus != null) {
            // Only this automatic move records the type as UserManager's current one; manual taps
            // on the progress bar do not.
            UserManager.getInstance().setCurrentBodyMeasurementType(firstNotDoneMeasurementTypeStatus);
            setUIForMeasureType(firstNotDoneMeasurementTypeStatus);

        }

        // Checked after the screen is updated; while all measurements stay done and a listener is
        // set, this fires on every resume.
        if (UserManager.getInstance().hasDoneAllMeasurements() && allDoneListener != null) {
            allDoneListener.onAllMeasurementsFinish();
        }
    }

    /**
     * Stores the selection, sets the title from the type's display name and sets the background.
     * Any type other than chest depth, chest width, arm and hips falls to the default, so
     * FOOT_LENGTH shows the foot image.
     */
    private void setUIForMeasureType(MeasurementType measureType) {
        selectedMeasureType = measureType;
        measurementTypeText.setText(measureType.getDisplayName(getActivity()));

        switch (measureType) {
            case CHEST_DEPTH:
                measureBackgroundImage.setBackground(UserManager.getInstance().isMale() ? MALE_CHEST_DEPTH_IMAGE : FEMALE_CHEST_DEPTH_IMAGE);
                break;
            case CHEST_WIDTH:
                measureBackgroundImage.setBackground(UserManager.getInstance().isMale() ? MALE_CHEST_WIDTH_IMAGE : FEMALE_CHEST_WIDTH_IMAGE);
                break;
            case ARM:
                measureBackgroundImage.setBackground(UserManager.getInstance().isMale() ? MALE_ARM_IMAGE : FEMALE_ARM_IMAGE);
                break;
            case HIPS:
                measureBackgroundImage.setBackground(UserManager.getInstance().isMale() ? MALE_HIPS_IMAGE : FEMALE_HIPS_IMAGE);
                break;
            default:
                measureBackgroundImage.setBackground(UserManager.getInstance().isMale() ? MALE_FOOT_IMAGE : FEMALE_FOOT_IMAGE);
                break;
        }
    }
}
