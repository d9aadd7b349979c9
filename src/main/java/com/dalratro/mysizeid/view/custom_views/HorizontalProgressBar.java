/*
 * Shows four measurement steps as circles joined by three lines; each step can look empty, filled
 * with a pink circle, or marked with a completed-step image, and a pink line can cover the gray
 * line between two steps. updateProgressBar takes the completed flags, marks finished steps, finds
 * the first unfinished one and animates the line and circle that lead to it. selectStep redraws
 * the same states from UserManager around a chosen step. Step clicks pass through canSelectStep,
 * which refuses while animationInProgress is set; a line animation sets it and the following
 * circle fade clears it.
 */
package com.dalratro.mysizeid.view.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratro.basesdk.interfaces.Callback;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.interfaces.OnAnimationFinishedListener;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.models.MeasurementType;

/**
 * Horizontal Progress Bar to indicate user progress and to navigate to other steps
 */
public class HorizontalProgressBar extends LinearLayout {
    private final static int NUMBER_OF_CIRCLES = 4;

    private final static int NUMBER_OF_LINES = 3;

    private final static int NUMBER_OF_MEASUREMENTS = 4;

    /**
     * Step indexes shared by the view arrays, the completed-flags array and
     * getMeasurementTypeForStep; index 0 is the chest depth step.
     */
    private final static int CD_MEASUREMENT_INDEX = 0;

    private final static int CB_MEASUREMENT_INDEX = 1;

    private final static int HIPS_MEASUREMENT_INDEX = 2;

    private final static int ARM_MEASUREMENT_INDEX = 3;

    /**
     * Click targets of the four steps, held in the order of the layout ids, which is also the step
     * index order.
     */
    private WhiteCircle[] whiteCircles;

    /**
     * Pink line i sits over gray line i and joins step i to step i+1; it is widened or scaled to
     * the gray line's measured width less 10 dp.
     */
    View[] pinkLines;

    private View[] greyLines;

    /**
     * Completed-step images; showVCircle, fillCircle and emptyCircle toggle them against
     * pinkCircles at the same index.
     */
    private ImageView[] VCircles;

    private TextView[] measurementStepTexts;

    /**
     * Set when a line animation is scheduled and cleared when a circle fade ends; while true,
     * canSelectStep rejects every step click.
     */
    private boolean animationInProgress = false;

    /**
     * Index of the first unfinished step from the latest updateProgressBar call, or -1 when all
     * four flags were true.
     */
    private int currentStep;

    View[] pinkCircles;

    public HorizontalProgressBar(Context context) {
        super(context);
        init(context);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.view_horizontal_progress_bar, this);
        initUI(view);
    }

    private void initUI(View view) {
        whiteCircles = new WhiteCircle[NUMBER_OF_CIRCLES];

        whiteCircles[0] = view.findViewById(R.id.horizontalProgressBarCircle1);
        whiteCircles[1] = view.findViewById(R.id.horizontalProgressBarCircle2);
        whiteCircles[2] = view.findViewById(R.id.horizontalProgressBarCircle3);
        whiteCircles[3] = view.findViewById(R.id.horizontalProgressBarCircle4);

        pinkLines = new View[NUMBER_OF_LINES];

        pinkLines[0] = view.findViewById(R.id.horizontalProgressBarAnimatedLine1);
        pinkLines[1] = view.findViewById(R.id.horizontalProgressBarAnimatedLine2);
        pinkLines[2] = view.findViewById(R.id.horizontalProgressBarAnimatedLine3);

        greyLines = new View[NUMBER_OF_LINES];

        greyLines[0] = view.findViewById(R.id.horizontalProgressBarGreyLine1);
        greyLines[1] = view.findViewById(R.id.horizontalProgressBarGreyLine2);
        greyLines[2] = view.findViewById(R.id.horizontalProgressBarGreyLine3);

        VCircles = new ImageView[NUMBER_OF_CIRCLES];

        VCircles[0] = view.findViewById(R.id.horizontalProgressBarStepCompletedV1);
        VCircles[1] = view.findViewById(R.id.horizontalProgressBarStepCompletedV2);
        VCircles[2] = view.findViewById(R.id.horizontalProgressBarStepCompletedV3);
        VCircles[3] = view.findViewById(R.id.horizontalProgressBarStepCompletedV4);

        pinkCircles = new View[NUMBER_OF_CIRCLES];

        pinkCircles[0] = view.findViewById(R.id.horizontalProgressBarPinkCircle1);
        pinkCircles[1] = view.findViewById(R.id.horizontalProgressBarPinkCircle2);
        pinkCircles[2] = view.findViewById(R.id.horizontalProgressBarPinkCircle3);
        pinkCircles[3] = view.findViewById(R.id.horizontalProgressBarPinkCircle4);

        measurementStepTexts = new TextView[NUMBER_OF_MEASUREMENTS];

        measurementStepTexts[0] = view.findViewById(R.id.horizontalProgressBarStep1Text);
        measurementStepTexts[1] = view.findViewById(R.id.horizontalProgressBarStep2Text);
        measurementStepTexts[2] = view.findViewById(R.id.horizontalProgressBarStep3Text);
        measurementStepTexts[3] = view.findViewById(R.id.horizontalProgressBarStep4Text);
    }

    /**
     * Method for updating the progress bar after a measurement is completed
     * @param completedMeasurements measurements completed
     * @param callback callback to be performed after method execution
     * @return measurement step to go by. returns first uncompleted measurement type
     */
    public MeasurementType updateProgressBar(boolean[] completedMeasurements, Callback callback) {
        // An array that does not hold exactly four flags returns null and leaves the view
        // unchanged.
        if (completedMeasurements.length != NUMBER_OF_MEASUREMENTS) {
            return null;
        }

        // With every step complete, the first pink circle is shown and the callback runs at once;
        // the all-complete branch further down then gives each step its completed image.
        if (allMeasurementsCompleted(completedMeasurements)) {
            fillCircle(0);

            if (callback != null) {
                callback.execute();
            }
        }

        // Stays -1 unless a false flag is found. The loop keeps the first false index and shows
        // the completed image for each true flag, e.g. {true, true, false, false} yields 2 with
        // steps 0 and 1 marked.
        int stepToGoBy = -1;

        for (int i = 0; i < completedMeasurements.length; i++) {
            if (!completedMeasurements[i] && stepToGoBy == -1) stepToGoBy = i;

            if (completedMeasurements[i]) {
                showVCircle(i);
            }
        }

        // With -1 no index matches, so every step text is dimmed.
        markMeasurementText(stepToGoBy);

        // Step 0 has no line before it, so its circle fade starts here directly and runs the
        // callback when done.
        if (stepToGoBy == CD_MEASUREMENT_INDEX) {
            animateCircleFill(pinkCircles[stepToGoBy], callback);
        }

        if (stepToGoBy > -1) {
            for (int i = 0 ; i < stepToGoBy - 1; i++) {
                fillPinkLineByIndex(i);
            }

            if (stepToGoBy > 0) {
                animateLineByIndex(stepToGoBy - 1, callback);
            }
        } else { // All measurements completed
            for (int i = 0 ; i < whiteCircles.length; i++) {
                showVCircle(i);

                if (i > 0) fillPinkLineByIndex(i - 1);
            }
        }

        currentStep = stepToGoBy;

        // Maps the found index to its measurement type; -1 maps to null.
        return getMeasurementTypeForStep(stepToGoBy);
    }

    private boolean allMeasurementsCompleted(boolean[] completedMeasurements) {
        for (boolean stepCompleted : completedMeasurements) {
            if (!stepCompleted) {
                return false;
            }
        }
        return true;
    }

    private MeasurementType getMeasurementTypeForStep(int stepToGoBy) {
        switch (stepToGoBy) {
            case CD_MEASUREMENT_INDEX:
                return MeasurementType.CHEST_DEPTH;
            case CB_MEASUREMENT_INDEX:
                return MeasurementType.CHEST_WIDTH;
            case HIPS_MEASUREMENT_INDEX:
                return MeasurementType.HIPS;
            case ARM_MEASUREMENT_INDEX:
                return MeasurementType.ARM;
            default:
                return null;
        }
    }

    private void fillPinkLineByIndex(int index) {
        // Runs 50 ms later on a Handler of the calling thread's looper, so the gray line's
        // measured width is read at that moment. The pink line is then set to that width minus 10
        // dp, 4 dp high, at 40% alpha.
        new Handler().postDelayed(() -> {
            View pinkLine = pinkLines[index];
            int width = greyLines[index].getMeasuredWidth() - dpToPixel(10, getContext());

            FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(width, dpToPixel(4, getContext()));

            pinkLine.setLayoutParams(layoutparams);
            pinkLine.setAlpha(0.4f);
        }, 50);
    }

    private void animateLineByIndex(int index, Callback callback) {
        // Set before the 50 ms delay, so step clicks are also blocked while the animation is still
        // waiting to start.
        animationInProgress = true;
        postDelayed(() -> {
            // ScaleAnimation takes scale factors, so the pink line's own width is multiplied from
            // 0 up to the gray line's pixel width less 10 dp, growing from its left edge under the
            // default pivot; the height factor stays 1.
            Animation anim = new ScaleAnimation(
                    0f, greyLines[index].getMeasuredWidth() - dpToPixel(10, getContext()),
                    1f, 1f);

            anim.setAnimationListener(new OnAnimationFinishedListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The line's end starts the fade of the next step's circle, and that fade
                    // clears animationInProgress and runs the callback.
                    animateCircleFill(pinkCircles[index + 1], callback);
                    pinkLines[index].setAlpha(0.4f);
                }
            });

            anim.setDuration(1000);
            // Keeps the final scaled state once the animation ends instead of snapping back to the
            // line's layout size.
            anim.setFillAfter(true);
            pinkLines[index].startAnimation(anim);
        }, 50);
    }

    private int dpToPixel(float dp, Context context){
        // Scales by densityDpi over the 160 dpi baseline and truncates, e.g. 10 dp at 480 dpi
        // gives 10 * 3 = 30 pixels.
        return (int) (dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Method that fades in a circle
     * @param circle circle to be animated
     * @param onAnimationsDone callback to be performed after method execution
     */
    final void animateCircleFill(View circle, Callback onAnimationsDone) {
        // Fade in animation
        AlphaAnimation fadeInAnim = new AlphaAnimation(0, 1);

        fadeInAnim.setDuration(700);

        // The circle is made visible only when the 700 ms fade ends. The flag is cleared for every
        // fade, including step 0's fade, which never set it.
        fadeInAnim.setAnimationListener(new OnAnimationFinishedListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                circle.setVisibility(VISIBLE);

                animationInProgress = false;

                if (onAnimationsDone != null) onAnimationsDone.execute();
            }
        });

        circle.startAnimation(fadeInAnim);
    }

    private void setClickListenerForCircle(int index, Callback clientClickCallback) {
        // The step's circle and its label run the same callback, so either one selects the step.
        whiteCircles[index].setOnClickListener(v -> {
            if (clientClickCallback != null) clientClickCallback.execute();
        });

        measurementStepTexts[index].setOnClickListener(v -> {
            if (clientClickCallback != null) clientClickCallback.execute();
        });
    }

    /**
     * Method for setting client implemented callback for chest depth step
     * @param clientClickCallback callback to be performed after method execution
     */
    public void setCDMeasurementClickListener(Callback clientClickCallback) {
        // Each step's click first checks canSelectStep, then redraws around this step, then runs
        // the client callback; a refused click does nothing at all.
        setClickListenerForCircle(CD_MEASUREMENT_INDEX, () -> {
            if (canSelectStep(MeasurementType.CHEST_DEPTH)) {
                selectStep(CD_MEASUREMENT_INDEX);

                if (clientClickCallback != null) clientClickCallback.execute();
            }
        });
    }

    /**
     * Method for setting client implemented callback for chest width step
     * @param clientClickCallback callback to be performed after method execution
     */
    public void setCBMeasurementClickListener(Callback clientClickCallback) {
        setClickListenerForCircle(CB_MEASUREMENT_INDEX, () -> {
            if (canSelectStep(MeasurementType.CHEST_WIDTH)) {
                selectStep(CB_MEASUREMENT_INDEX);

                if (clientClickCallback != null) clientClickCallback.execute();
            }
        });
    }

    /**
     * Method for setting client implemented callback for hips step
     * @param clientClickCallback callback to be performed after method execution
     */
    public void setHipsMeasurementClickListener(Callback clientClickCallback) {
        setClickListenerForCircle(HIPS_MEASUREMENT_INDEX, () -> {
            if (canSelectStep(MeasurementType.HIPS)) {
                selectStep(HIPS_MEASUREMENT_INDEX);

                if (clientClickCallback != null) clientClickCallback.execute();
            }
        });
    }

    /**
     * Method for setting client implemented callback for arm step
     * @param clientClickCallback callback to be performed after method execution
     */
    public void setArmMeasurementClickListener(Callback clientClickCallback) {
        setClickListenerForCircle(ARM_MEASUREMENT_INDEX, () -> {
            if (canSelectStep(MeasurementType.ARM)) {
                selectStep(ARM_MEASUREMENT_INDEX);

                if (clientClickCallback != null) clientClickCallback.execute();
            }
        });
    }

    private boolean canSelectStep(MeasurementType measurementType) {
        // A step can be chosen only when no animation is running and the user has either finished
        // that measurement or it is UserManager's current body measurement type.
        return !animationInProgress &&
                (UserManager.getInstance().hasCompletedMeasurement(measurementType) ||
                UserManager.getInstance().getCurrentBodyMeasurementType() == measurementType);
    }

    /**
     * Method for selecting a specific step of the progress bar
     * @param stepIndex index of the step
     */
    public void selectStep(int stepIndex) {
        // The loop follows the length of UserManager's array, which must not exceed the four view
        // slots. The chosen step gets its pink circle, finished steps their completed image, and
        // the rest are emptied.
        boolean[] completedMeasurements = UserManager.getInstance().getCompletedMeasurements();

        for (int i = 0; i < completedMeasurements.length; i++) {
            if (i == stepIndex) {
                fillCircle(i);
            } else if (completedMeasurements[i]) {
                showVCircle(i);
            } else {
                emptyCircle(i);
            }
        }

        markMeasurementText(stepIndex);
    }

    private void markMeasurementText(int markStepIndex) {
        for (int i = 0; i < measurementStepTexts.length; i++) {
            // The marked step is drawn at full opacity in bold sans-serif, and every other step at
            // half opacity in regular sans-serif.
            if (i == markStepIndex) {
                measurementStepTexts[i].setAlpha(1f);
                measurementStepTexts[i].setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            } else {
                measurementStepTexts[i].setAlpha(0.5f);
                measurementStepTexts[i].setTypeface(Typeface.SANS_SERIF);
            }
        }
    }

    private void showVCircle(int index) {
        VCircles[index].setVisibility(VISIBLE);
        pinkCircles[index].setVisibility(INVISIBLE);
    }

    private void fillCircle(int index) {
        VCircles[index].setVisibility(INVISIBLE);
        pinkCircles[index].setVisibility(VISIBLE);
    }

    private void emptyCircle(int index) {
        VCircles[index].setVisibility(INVISIBLE);
        pinkCircles[index].setVisibility(INVISIBLE);
    }
}
