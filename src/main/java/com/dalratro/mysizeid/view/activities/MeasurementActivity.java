/*
 * Runs one body measurement through the SDK engine. onCreate reads the measurement type and flags
 * from the intent, picks the male or female tutorial assets, adjusts the layout for foot length
 * and opens the tutorial video. The measure button checks the music volume and then either starts
 * the engine measurement or opens VolumeConfigActivity, whose answer is acted on in onResume. The
 * engine callbacks move the screen through STANDBY, MEASURING and CALCULATING and end in an error,
 * timeout or success dialog. The state is shared with UserManager: it is saved in onPause and read
 * back in onResume.
 */
package com.dalratro.mysizeid.view.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.dalratro.cyrilia.interfaces.BodyMeasureStateListener;
import com.dalratro.cyrilia.interfaces.MeasurementTimeoutListener;
import com.dalratro.cyrilia.models.BodyStateHolder;
import com.dalratro.enginesdk.MySizeIDSDKEngine;
import com.dalratro.enginesdk.interfaces.BodyEngineMeasureListener;
import com.dalratro.mysizeid.MySizeIDConstants;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.DialogManager;
import com.dalratro.mysizeid.model.managers.ReportManager;
import com.dalratro.mysizeid.model.managers.RequestManager;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.models.Measurement;
import com.dalratro.mysizeid.model.models.MeasurementState;
import com.dalratro.mysizeid.model.models.MeasurementType;
import com.dalratro.mysizeid.model.utils.UnitConverter;
import com.dalratro.mysizeid.view.activities.abs.BaseActivity;
import com.dalratro.mysizeid.view.custom_views.MeasurementProgressBar;
import com.dalratro.mysizeid.view.custom_views.MySizeIDTopBar;
import com.dalratro.mysizeid.view.custom_views.TutorialBriefPlayerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Passes itself to the engine through startSession in onResume, so the two listener methods at the
 * end of the class receive that session's measurement events.
 */
public class MeasurementActivity extends BaseActivity implements BodyEngineMeasureListener, BodyMeasureStateListener {

    private TextView measureButton;
    private TextView measurementTypeTitle;
    private MeasurementProgressBar measurementProgressBar;
    private View playTutorialButton;
    private TutorialBriefPlayerView tutorialBriefPlayerView;
    private MySizeIDTopBar topBar;
    private LinearLayout titleFrame;

    /**
     * Mirrors the state last applied by setUIForState; onBackPressed reads it, and onPause writes
     * it to UserManager.
     */
    private MeasurementState currentMeasureState;
    private MeasurementType measurementType;

    /**
     * Set by the engine's timeout listener and cleared by its onCancel or by finishMeasure once
     * the timeout popup is shown; onMeasureFinished reads it so that a timed-out run is not
     * stored.
     */
    private boolean didMeasurementTimeout;

    /**
     * Starts at 1 so that finishMeasure shows an error or timeout popup only for the first finish
     * per measurement type: 1 is below 2, so it is raised to 2 and the popup is shown, and the
     * next finish skips to checkFootFlowProgress. It is reset to 1 when the foot flow switches to
     * ARM.
     */
    private int errorCount = 1;
    /**
     * The last errorId reported by the engine; 0 means the run had no error.
     */
    private int errorCode;

    /**
     * Raised by the launcher callback and consumed once in onResume, which starts the measurement
     * that was waiting for enough volume.
     */
    private boolean volumeSetFromVolumeConfig = false;
    /**
     * VolumeConfigActivity answers 2189 with "volumeSetFromVolumeConfig" once the volume is loud
     * enough; onResume then starts the measurement the user asked for.
     */
    private final ActivityResultLauncher<Intent> volumeConfigResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Any other result code, or a result with no data, leaves the flag false, so the
                // user has to press measure again.
                if (result.getResultCode() == MySizeIDConstants.RESULT_CORRECT_VOLUME && result.getData() != null) {
                    volumeSetFromVolumeConfig = result.getData().getBooleanExtra("volumeSetFromVolumeConfig", false);
                }
            });
    /**
     * The tutorial name and brief images are chosen by gender in onCreate and chosen again when
     * the foot flow moves on to ARM.
     */
    private String tutorialName;
    private int[] tutorialBriefImageResources;
    /**
     * Selects the back-click report event and lets checkFootFlowProgress offer the ARM measurement
     * after a foot measurement.
     */
    private boolean startedFootFlow;
    /**
     * Makes showMeasurementSuccessDialog show its popup even when every measurement is already
     * done.
     */
    private boolean isMeasuringAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        startedFootFlow = intent.getBooleanExtra("startedFootFlow", false);
        // Everything below dereferences measurementType, so the starting intent has to carry this
        // extra.
        measurementType = (MeasurementType) intent.getSerializableExtra("measurementTypeName");
        isMeasuringAgain = intent.getBooleanExtra("isMeasuringAgain", false);

        tutorialName = UserManager.getInstance().isMale() ? measurementType.getMaleTutorialName() : measurementType.getFemaleTutorialName();
        tutorialBriefImageResources = UserManager.getInstance().isMale() ? measurementType.getMaleTutorialBriefImageResources() : measurementType.getFemaleTutorialBriefImageResources();

        // Runs after measurementType is read because initUI sets the title from it.
        initUI();

        // Foot length replaces the default layout: the title frame and tutorial player get 30dp
        // margins, and the measure button is pinned bottom-centre 40dp above the bottom edge.
        if (measurementType == MeasurementType.FOOT_LENGTH) {
            LinearLayout.LayoutParams titleFrameParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    0F);

            titleFrameParams.leftMargin = UnitConverter.convertToPixel(this, UnitConverter.AndroidUnit.DP, 30);
            titleFrameParams.topMargin = UnitConverter.convertToPixel(this, UnitConverter.AndroidUnit.DP, 30);
            titleFrame.setLayoutParams(titleFrameParams);

            LinearLayout.LayoutParams tutorialPlayerViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    0F);

            tutorialPlayerViewParams.topMargin = UnitConverter.convertToPixel(this, UnitConverter.AndroidUnit.DP, 30);
            tutorialBriefPlayerView.setLayoutParams(tutorialPlayerViewParams);

            // Copying the button's current params keeps its width and height while the margin and
            // gravity are overridden; this requires the button's parent to be a FrameLayout.
            FrameLayout.LayoutParams measureButtonParams = new FrameLayout.LayoutParams(measureButton.getLayoutParams());
            measureButtonParams.bottomMargin = UnitConverter.convertToPixel(this, UnitConverter.AndroidUnit.DP, 40);
            measureButtonParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            measureButton.setLayoutParams(measureButtonParams);
        }

        // Opens the tutorial video each time the activity is created, before the user can press
        // measure.
        playTutorial();
    }

    /**
     * Uses a plain startActivity rather than asking for a result, so this screen just resumes
     * afterwards and onResume rebuilds its state.
     */
    private void startVideo() {
        Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra("tutorialName", tutorialName);
        intent.putExtra("measurementTypeName", measurementType);
        startActivity(intent);
    }

    /**
     * Binds the views and wires the buttons, then writes STANDBY to UserManager so that the first
     * onResume reads standby and shows the idle UI.
     */
    private void initUI() {
        initTopBar();
        titleFrame = findViewById(R.id.measureFragmentTitleFrame);
        measureButton = findViewById(R.id.measureFragmentMeasureButton);
        measurementTypeTitle = findViewById(R.id.measureFragmentMeasurementTypeTitle);
        playTutorialButton = findViewById(R.id.measureFragmentPlayTutorialButton);
        measurementProgressBar = findViewById(R.id.measureFragmentMeasureSpinner);
        tutorialBriefPlayerView = findViewById(R.id.measureFragmentTutorialBriefPlayerView);

        measurementTypeTitle.setText(measurementType.getDisplayName(this));
        playTutorialButton.setOnClickListener((view) -> {
            HashMap<String, Object> params = new HashMap<>();
            params.put("measurement", measurementType.getReportName());
            ReportManager.getInstance().reportEvent(MeasurementActivity.this, "measurements_replay_tutorial", params);
            playTutorial();
        });
        measureButton.setOnClickListener((view) -> {
            HashMap<String, Object> parameters = new HashMap<>();
            parameters.put("measurement", measurementType.getReportName());
            ReportManager.getInstance().reportEvent(MeasurementActivity.this, "measurements_measure_click", parameters);

            // Compares the raw STREAM_MUSIC index, whose scale depends on the device. For example,
            // a level of 9 opens VolumeConfigActivity, while 10 or more starts the measurement at
            // once.
            if (getCurrentVolumeLevel() >= 10) {
                startMeasurement();
            } else {
                Intent intent = new Intent(this, VolumeConfigActivity.class);
                volumeConfigResultLauncher.launch(intent);
            }
        });
        UserManager.getInstance().setCurrentMeasurementState(MeasurementState.STANDBY);
    }

    private void initTopBar() {
        topBar = findViewById(R.id.measurementActivityTopBar);
        topBar.setBackgroundColor(getResources().getColor(android.R.color.white));
        topBar.setLeftButtonImage(R.drawable.back_button);
        topBar.setLeftButtonClickListener((View v) -> {
            HashMap<String, Object> params = new HashMap<>();
            params.put("measurement", measurementType.getReportName());
            if (startedFootFlow) {
                ReportManager.getInstance().report(MeasurementActivity.this, "footflow_back_click", params);
            } else {
                ReportManager.getInstance().report(MeasurementActivity.this, "measurements_back_click", params);
            }
            // The top-bar back button cancels in any state it is visible in; setCalculatingStateUI
            // hides it during CALCULATING.
            cancelMeasurement();
        });
    }

    private void cancelMeasurement() {
        // Tells the caller that no measurement was finished from this screen.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // While the engine is calculating, the hardware back key is ignored; in every other state
        // it cancels like the top-bar button.
        if (currentMeasureState == MeasurementState.CALCULATING) {
            // Do nothing, we cannot return until we have our measurement
        } else {
            cancelMeasurement();
        }
    }

    /**
     * Passes gender, the SDK measurement type, weight and height as floats, and the auth token.
     * The UI switches to MEASURING right away, without waiting for an engine callback; CALCULATING
     * arrives later through onMeasureStateChanged.
     */
    private void startMeasurement() {
        MySizeIDSDKEngine.getInstance().startMeasure(
                UserManager.getInstance().isMale(),
                measurementType.getSDKMeasurementType(),
                (float) UserManager.getInstance().getWeight(),
                (float) UserManager.getInstance().getHeight(),
                UserManager.getInstance().getXAuthToken(this));
        setUIForState(MeasurementState.MEASURING);
    }

    private void initTutorialBriefPlayer() {
        // Resets the indexes before loading the images so that the brief starts from its first
        // image.
        tutorialBriefPlayerView.resetIndexes();
        tutorialBriefPlayerView.initImages(tutorialBriefImageResources);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registered on each resume. A timeout only sets the flag and reports it; the popup
        // comes later, from finishMeasure.
        MySizeIDSDKEngine.getInstance().setMeasurementTimeoutListener(new MeasurementTimeoutListener() {
            @Override
            public void onMeasurementTimeout() {
                didMeasurementTimeout = true;

                Map<String, Object> parameters = new HashMap<>();
                parameters.put("measurement", measurementType.getReportName());
                ReportManager.getInstance().report(MeasurementActivity.this, "measurements_timeout", parameters);
            }

            @Override
            public void onCancel() {
                didMeasurementTimeout = false;
            }
        });

        // The session is started here and stopped in onPause, so the engine is active only while
        // this screen is in the foreground.
        MySizeIDSDKEngine.getInstance().startSession(this);

        initTutorialBriefPlayer();

        currentMeasureState = UserManager.getInstance().getCurrentMeasurementState();
        // A MEASURING or CALCULATING state saved by onPause is not resumed; the screen returns to
        // standby. STANDBY and DONE go to setUIForState, which handles STANDBY and ignores DONE.
        if (currentMeasureState != MeasurementState.DONE && currentMeasureState != MeasurementState.STANDBY) {
            setUIForState(MeasurementState.STANDBY);
        } else {
            setUIForState(currentMeasureState);
        }

        if (volumeSetFromVolumeConfig) {
            // Cleared before starting so that a later resume does not start a second measurement.
            volumeSetFromVolumeConfig = false;
            startMeasurement();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MySizeIDSDKEngine.getInstance().stopSession();

        // Stores the state so that onResume can restore it, or reset it, after the activity comes
        // back.
        UserManager.getInstance().setCurrentMeasurementState(currentMeasureState);
    }

    private void playTutorial() {
        startVideo();
    }

    private void playBackgroundTutorialBrief(int[] images) {
        tutorialBriefPlayerView.startTutorialBrief(images);
    }

    private int getCurrentVolumeLevel() {
        // Queries the music stream, which is the stream the measure button's threshold is checked
        // against.
        @SuppressWarnings("ConstantConditions") AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Picks the follow-up for a finished run. Example: the first run returns errorId 3, errorCount
     * goes from 1 to 2, and the error popup's measure-again action returns to standby. A second
     * run that returns 3 finds errorCount at 2 and goes to checkFootFlowProgress without a popup.
     */
    private void finishMeasure() {
        if (errorCount < 2) {
            errorCount++;
            // Timeout is checked before errorCode, so a timed-out run shows the timeout popup
            // whatever error id came with it.
            if (didMeasurementTimeout) {
                didMeasurementTimeout = false;
                DialogManager.showMeasurementResponsePopup(this, getString(R.string.mysizeid_measure_activity_measurement_error_timeout_occurred_title), getString(R.string.mysizeid_measure_activity_measurement_error_timeout_occurred_text), () -> {
                    Map<String, Object> parameters = new HashMap<>();
                    parameters.put("measurement", measurementType.getReportName());
                    ReportManager.getInstance().report(MeasurementActivity.this, "measurements_timeout_popup", parameters);
                    setStandbyStateUI();
                });
            } else if (errorCode != 0) {
                displayMeasurementErrorMessage(errorCode);
            } else  {
                checkFootFlowProgress();
            }
        } else  {
            checkFootFlowProgress();
        }
    }

    /**
     * Refreshes the completed list first so that hasNotCompletedMeasurement sees the measurement
     * just stored. In the foot flow, a missing ARM measurement turns this same activity into the
     * ARM screen: the error counter is reset, the tutorial assets and title are reloaded, and the
     * tutorial plays again.
     */
    public void checkFootFlowProgress() {
        UserManager.getInstance().populateCompletedMeasurements();

        if (startedFootFlow) {
            if (UserManager.getInstance().hasNotCompletedMeasurement(MeasurementType.ARM)) {
                DialogManager.showFootFlowFootMeasurementDialog(this, getString(R.string.mysizeid_dialog_foot_flow_measurement_foot_success_message_text), getString(R.string.mysizeid_dialog_foot_flow_measurement_foot_success_right_button_text), () -> {
                    errorCount = 1;
                    measurementType = MeasurementType.ARM;
                    tutorialName = UserManager.getInstance().isMale() ? measurementType.getMaleTutorialName() : measurementType.getFemaleTutorialName();
                    tutorialBriefImageResources = UserManager.getInstance().isMale() ? measurementType.getMaleTutorialBriefImageResources() : measurementType.getFemaleTutorialBriefImageResources();
                    initTutorialBriefPlayer();
                    measurementTypeTitle.setText(measurementType.getDisplayName(this));
                    playTutorial();
                });

            } else {
                showMeasurementSuccessDialog();
            }
        } else {
            showMeasurementSuccessDialog();
        }
    }

    private void showMeasurementSuccessDialog() {
        // The popup's button finishes the activity; when nothing is left to measure and this is
        // not a re-measure, the activity finishes with no popup.
        if (isMeasuringAgain || UserManager.getInstance().hasNotDoneAllMeasurements()) {
            // User measured again or has more measurements to do
            DialogManager.showMeasurementSuccessPopup(this, getString(R.string.mysizeid_dialog_measurement_success_message_text), this::finish);
        } else {
            finish();
        }
    }

    /**
     * Maps engine error ids 1 to 7 to specific instructions; any other id, including 0 or a
     * negative value, gets the generic error text.
     */
    public String getMeasurementErrorText(int errorId) {
        String errorMessage;
        switch (errorId) {
            case 1:
                errorMessage = getString(R.string.mysizeid_measure_activity_measurement_error_try_according_to_instructions_text);
                break;
            case 2:
                errorMessage = getString(R.string.mysizeid_measure_activity_measurement_error_wrong_way_text);
                break;
            case 3:
                errorMessage = getString(R.string.mysizeid_measure_activity_measurement_error_keep_phone_straight_text);
                break;
            case 4:
                errorMessage = getString(R.string.mysizeid_measure_activity_measurement_error_move_phone_faster_text);
                break;
            case 5:
                errorMessage = getString(R.string.mysizeid_measure_activity_measurement_error_place_phone_easily_at_end_text);
                break;
            case 6:
                errorMessage = getString(R.string.mysizeid_measure_activity_measurement_error_try_with_steadier_hand_text);
                break;
            case 7:
                errorMessage = getString(R.string.mysizeid_measure_activity_measurement_error_redo_measurement_text);
                break;
            default:
                errorMessage = getString(R.string.mysizeid_measure_activity_measurement_error_error_occurred_text);
                break;
        }
        return errorMessage;
    }

    /**
     * Only the three active states are handled; any other value, such as DONE, leaves both
     * currentMeasureState and the views unchanged.
     */
    private void setUIForState(MeasurementState measurementState) {
        switch (measurementState) {
            case STANDBY:
                currentMeasureState = MeasurementState.STANDBY;
                setStandbyStateUI();
                break;
            case MEASURING:
                currentMeasureState = MeasurementState.MEASURING;
                setMeasuringStateUI();
                break;
            case CALCULATING:
                currentMeasureState = MeasurementState.CALCULATING;
                setCalculatingStateUI();
                break;
        }
    }

    /**
     * Also the return path after an error or timeout popup, so it restores every control that the
     * measuring and calculating states disable and restarts the tutorial brief.
     */
    private void setStandbyStateUI() {
        titleFrame.setVisibility(View.VISIBLE);
        playTutorialButton.setClickable(true);
        measurementProgressBar.stop();
        measureButton.setVisibility(View.VISIBLE);
        measureButton.setText(R.string.mysizeid_measure_activity_measure_button_text);
        measureButton.setClickable(true);
        tutorialBriefPlayerView.setVisibility(View.VISIBLE);
        initTutorialBriefPlayer();
        playBackgroundTutorialBrief(tutorialBriefImageResources);
        topBar.showLeftButton();
    }

    /**
     * Hides the title, the brief and the measure button, and starts the progress bar that stays on
     * through the calculating state.
     */
    private void setMeasuringStateUI() {
        titleFrame.setVisibility(View.INVISIBLE);
        tutorialBriefPlayerView.setVisibility(View.GONE);
        playTutorialButton.setClickable(false);
        measurementProgressBar.setText(R.string.mysizeid_measure_activity_measure_progress_bar_measuring_text);
        measureButton.setVisibility(View.INVISIBLE);
        measurementProgressBar.start();
        topBar.showLeftButton();
    }

    private void setCalculatingStateUI() {
        playTutorialButton.setClickable(false);
        measurementProgressBar.setText(R.string.mysizeid_measure_activity_measure_progress_bar_calculating_text);
        measureButton.setClickable(false);
        // Hiding the back button matches onBackPressed ignoring the back key, so the user cannot
        // leave while the result is being calculated.
        topBar.hideLeftButton();
    }

    private void displayMeasurementErrorMessage(int error) {
        DialogManager.showMeasurementResponsePopup(this, getString(R.string.mysizeid_dialog_measurement_error_headline_text), getMeasurementErrorText(error), () -> {
            HashMap<String, Object> parameters = new HashMap<>();
            parameters.put("measurement", measurementType.getReportName());
            ReportManager.getInstance().reportEvent(MeasurementActivity.this, "measurements_measure_again", parameters);
            setStandbyStateUI();
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_measurement;
    }

    @Override
    public void onMeasureStateChanged(final BodyStateHolder.MeasureState measureState) {
        // Only the Calculating state changes the UI; other engine states are ignored here.
        if (measureState == BodyStateHolder.MeasureState.Calculating) {
            setUIForState(MeasurementState.CALCULATING);
        }
    }

    @Override
    public void onMeasureFinished(final int errorId) {
        // Kept for finishMeasure, which runs at the end of this method.
        errorCode = errorId;
        // Only a measurement without error or timeout counts as completed.
        if (errorId == 0 && !didMeasurementTimeout) {
            UserManager.getInstance().addMeasurement(new Measurement(measurementType, 1.0));
        }
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("measurement", measurementType.getReportName());
        // Reported for every finished run, successful or not.
        ReportManager.getInstance().reportEvent(MeasurementActivity.this, "measurements_measure_complete", parameters);
        // Sent before any dialog is shown, and also for runs that stored no measurement.
        updateDatastore();
        finishMeasure();
    }

    /**
     * Updates the Datastore back-end with the latest measurement data.
     */
    private void updateDatastore() {
        RequestManager.getInstance().updateDatastore(this);
    }
}
