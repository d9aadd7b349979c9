/*
 * Buffers accelerometer and rotation samples in fixed-size windows and runs a native routine from
 * the rest_and_calib library on them. Each sample is written at its sensor's index, which climbs
 * to the last slot and then stays there. When an accelerometer sample lands while both indexes sit
 * on their last slot and init has finished, callRestAlgorithm copies the seven lists to arrays,
 * passes them with the parameter arrays, stores the returned state and hands it to
 * restChangeAction. The indexes then return to 0, and the next window overwrites the old values in
 * place. One shared instance holds all of this state.
 */
package com.dalratro.basesdk.managers;

import com.dalratro.basesdk.BaseSDKHelper;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.basesdk.models.DataModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RestManager {

    private static RestManager instance;
    private static final int BASE_FREQ_ACC = 1000;
    private static final int BASE_SAMPLE_AMOUNT_ACC = 60;

    private static final int BASE_FREQ_ROT = 1000;
    private static final int BASE_SAMPLE_AMOUNT_ROT = 60;
    /**
     * Next slot to write in each accelerometer list; it never passes ACC_ARR_SIZE - 1 through the
     * increment below.
     */
    int accIndex;
    int rotIndex;
    int ACC_ARR_SIZE;
    int ROT_ARR_SIZE;
    public static int CANT_START = 0;
    public static int CAN_START = 2;
    public static int CANT_STOP = 3;
    public static int CAN_STOP = 4;
    private TCallback<Double> restChangeAction;
    double begin_move_trigger;
// dataholder arrays
    private List<Double> drAccXArr = new ArrayList<>();
    private List<Double> drAccYArr = new ArrayList<>();
    private List<Double> drAccZArr = new ArrayList<>();
    private List<Double> drRotXArr = new ArrayList<>();
    private List<Double> drRotYArr = new ArrayList<>();
    private List<Double> drRotZArr = new ArrayList<>();
    private List<Double> drRotTArr = new ArrayList<>();
// algorithm parameters
    private double[] kk = new double[1];
    /**
     * These values sit in one-element arrays, which native code can write into, so any such change
     * carries into the next run until resetParameters restores the starting values.
     */
    private double[] THdiff = new double[1];
    private double[] THstd = new double[1];
    private double[] ti = new double[1];
    private double[] Trest = new double[1];
    private double[] rest = new double[1];
    private boolean hasFinishedInit = false;

    private List<DataModel> ver = new ArrayList<>();
    /**
     * Stays -999 until the first native run.
     */
    private double currentState = -999;

    /**
     * The first call loads the native library, sets the starting parameters and sizes the buffers
     * from the stored sample rates, which are 100 each unless measured. BaseSDKHelper must already
     * hold a context by then.
     */
    public static RestManager getInstance() {
        if (instance == null) {
            System.loadLibrary("rest_and_calib");
            instance = new RestManager();
            instance.resetParameters();
            instance.setAccAndRotArrSizesWithAccSamplesRate(SensorSampleTracker.getAccSampleRate(BaseSDKHelper.getInstance().getContext()), SensorSampleTracker.getRotSampleRate(BaseSDKHelper.getInstance().getContext()));
        }

        return instance;
    }

    /**
     * The next getInstance builds a fresh instance with zeroed buffers and starting parameters;
     * loading an already loaded library again is ignored.
     */
    public static void killInstance() {
        instance = null;
    }

    /**
     * Copies into a new array on each run, so the native call never receives the lists themselves.
     */
    private double[] doubleListToArr(List<Double> list) {
        double[] arr = new double[list.size()];

        for (int i = 0; i < list.size(); i++) {
            arr[i] = list.get(i);
        }
        return arr;
    }
// runs the native rest detection on the buffered samples and notifies the listener
    public double callRestAlgorithm() {

        // 1.8 and 0.008 are passed as GEstd and BufferUpdateTime. The listener runs on the
        // caller's thread before the state is returned.
        currentState = intFromJNI(doubleListToArr(drAccXArr), doubleListToArr(drAccYArr), doubleListToArr(drAccZArr), doubleListToArr(drRotXArr), doubleListToArr(drRotYArr), doubleListToArr(drRotZArr), doubleListToArr(drRotTArr), THdiff, THstd, kk, ti, begin_move_trigger, rest, Trest, 1.8, 0.008);

        if(restChangeAction != null) {
            restChangeAction.execute(currentState);
        }
        return currentState;
    }

    public double getCurrentState() {
        return currentState;
    }

    public double getBeginMoveTrigger() {
        return begin_move_trigger;
    }

    public void resetIndexes() {
        accIndex = 0;
        rotIndex = 0;
    }

    /**
     * The indexes return to 0 but the buffer contents stay. begin_move_trigger drops back to 0
     * until setMeasureStarted.
     */
    public void resetParameters() {
        resetIndexes();

        rest[0] = 0;
// algorithm parameters
        kk[0] = 0;
        THdiff[0] = 1;
        THstd[0] = 1;
        ti[0] = 0;
        Trest[0] = 1;
        begin_move_trigger = 0;

    }

    public void setAccAndRotArrSizesWithAccSamplesRate(int accSampleRate, int rotSampleRate) {
        double proportionAsDecimal = (double) (accSampleRate) / (double) (BASE_FREQ_ACC);
        ACC_ARR_SIZE = (int) (Math.ceil(proportionAsDecimal) * BASE_SAMPLE_AMOUNT_ACC + 1);

        proportionAsDecimal = (double) (rotSampleRate) / (double) (BASE_FREQ_ROT);
        ROT_ARR_SIZE = (int) (Math.ceil(proportionAsDecimal) * BASE_SAMPLE_AMOUNT_ROT + 1);
        // These are the sizes the buffers use: ceil(rate*0.1)+1. For example, 100 Hz gives 11
        // slots and 415 Hz gives 43.
        ACC_ARR_SIZE = (int) Math.ceil(accSampleRate*0.1) +1;
        ROT_ARR_SIZE = (int) Math.ceil(rotSampleRate*0.1) +1;
        // New lists replace the old ones, so buffered samples are dropped. They are pre-filled
        // with zeros because set needs existing slots, and the indexes are left as they are.
        drAccXArr = new ArrayList<>();
        drAccYArr = new ArrayList<>();
        drAccZArr = new ArrayList<>();

        for (int i = 0; i < ACC_ARR_SIZE; i++) {
            drAccXArr.add(0.0d);
            drAccYArr.add(0.0d);
            drAccZArr.add(0.0d);
        }

        drRotXArr = new ArrayList<>();
        drRotYArr = new ArrayList<>();
        drRotZArr = new ArrayList<>();
        drRotTArr = new ArrayList<>();

        for (int i = 0; i < ROT_ARR_SIZE; i++) {
            drRotXArr.add(0.0d);
            drRotYArr.add(0.0d);
            drRotZArr.add(0.0d);
            drRotTArr.add(0.0d);
        }
    }

    /**
     * Declared here and implemented in the library that getInstance loads.
     */
    public native double intFromJNI(double[] dr_acc_x_arr, double[] dr_acc_y_arr, double[] dr_acc_z_arr, double[] dr_rot_x_arr, double[] dr_rot_y_arr, double[] dr_rot_z_arr, double[] dr_rot_t_arr, double[] THdiff, double[] thresholdStd, double[] kFactor, double[] timeInterval, double begin_move_trigger, double[] rest, double[] Trest, double GEstd, double BufferUpdateTime);

    public void addAccelerometerSegmentToDataHolderArray(DataModel model) {
        // triaxial accelometer
        drAccXArr.set(accIndex, model.getX());
        drAccYArr.set(accIndex, model.getY());
        drAccZArr.set(accIndex, model.getZ());


        // Only accelerometer samples start a run. While init is unfinished, both indexes stay on
        // their last slot and each new sample keeps overwriting it.
        if ((accIndex == ACC_ARR_SIZE - 1) && (rotIndex == ROT_ARR_SIZE - 1)&&hasFinishedInit) {
            callRestAlgorithm();
            resetIndexes();
        } else if (accIndex == ACC_ARR_SIZE && rotIndex != ROT_ARR_SIZE) {
            for (int i = ACC_ARR_SIZE; i > 0; i--) {
                drAccXArr.set(i - 1, drAccXArr.get(i));
                drAccYArr.set(i - 1, drAccYArr.get(i));
                drAccZArr.set(i - 1, drAccZArr.get(i));
            }

        } else {
            // The index stops at the last slot. For example, with 11 slots, slot 10 keeps being
            // rewritten until the run condition holds.
            if (accIndex < ACC_ARR_SIZE - 1) {
                accIndex++;
            }
        }
    }

    public void addRotationSegmentToDataHolderArray(DataModel model) {
        drRotXArr.set(rotIndex, model.getX());
        drRotYArr.set(rotIndex, model.getY());
        drRotZArr.set(rotIndex, model.getZ());
        // The arrival time in ms, from which the native run takes the window's duration.
        drRotTArr.set(rotIndex, (double) new Date().getTime());

        if (rotIndex == ROT_ARR_SIZE && accIndex != ACC_ARR_SIZE) {
            for (int i = ROT_ARR_SIZE; i > 0; i--) {
                drRotXArr.set(i - 1, drRotXArr.get(i));
                drRotYArr.set(i - 1, drRotYArr.get(i));
                drRotZArr.set(i - 1, drRotZArr.get(i));
                drRotTArr.set(i - 1, (double) new Date().getTime());
            }
        } else if (accIndex == ACC_ARR_SIZE && rotIndex != ROT_ARR_SIZE) {
            for (int i = ACC_ARR_SIZE; i > 0; i--) {
                drAccXArr.set(i - 1, drAccXArr.get(i));
                drAccYArr.set(i - 1, drAccYArr.get(i));
                drAccZArr.set(i - 1, drAccZArr.get(i));
            }
        } else {
            // Climbs like accIndex but never starts a run itself, so a full rotation window waits
            // for the next accelerometer sample.
            if (rotIndex < ROT_ARR_SIZE - 1) {
                rotIndex++;
            }
        }
    }

    public void setRestChangeAction(TCallback<Double> restChangeAction){
        this.restChangeAction = restChangeAction;
    }

    /**
     * Until this is set to true, full windows are never handed to the native call.
     */
    public void setFinishedInit(boolean didFinishInit){
        this.hasFinishedInit = didFinishInit;
    }

    /**
     * begin_move_trigger is passed by value on each run, so this takes effect from the next
     * callRestAlgorithm.
     */
    public void setMeasureStarted() {
        this.begin_move_trigger = 1;
    }
}
