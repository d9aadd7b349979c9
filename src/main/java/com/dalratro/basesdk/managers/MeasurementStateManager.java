/*
 * Keeps the current measurement state code, a start time and a screen-init time in one shared
 * instance. Callers either set states directly or step through the three-stage sequence.
 */
package com.dalratro.basesdk.managers;

public class MeasurementStateManager {
    public final static int IDLE = 8;
    public final static int STATE_AWAITING_SERVER = 3;
    public final static int STATE_BEFORE_MEASURE = 0;
    public final static int STATE_CALCULATING = 2;
    public final static int STATE_MEASURING = 1;
    public final static int STATE_MEASURING_1 = 4;
    public final static int STATE_MEASURING_2 = 5;
    public final static int STATE_MEASURING_3 = 6;
    public static MeasurementStateManager instance = null;
    private int currentState = STATE_BEFORE_MEASURE;
    private Long startTime = 0L;
    private long timeFromScreenInit = 0;

    public static MeasurementStateManager getInstance() {
        if (instance == null) {
            instance = new MeasurementStateManager();
        }
        return instance;
    }

    public int getCurrentState() {
        return currentState;
    }

    public Long getStartTime() {
        return startTime;
    }

    public long getTimeFromScreenInit() {
        return timeFromScreenInit;
    }

    /**
     * Advances 4 → 5 → 6 → 8 (IDLE). Any other state, including 8, is left unchanged, so callers
     * must first set STATE_MEASURING_1 themselves.
     */
    public void goToNextOneClickSensorDataCollectionState() {
        if (this.currentState == STATE_MEASURING_1) {
            setCurrentState(STATE_MEASURING_2);
        } else if (this.currentState == STATE_MEASURING_2) {
            setCurrentState(STATE_MEASURING_3);
        } else if (this.currentState == STATE_MEASURING_3) {
            setCurrentState(IDLE);
        }
    }

    /**
     * Only states 1 and 2 count as busy, so STATE_AWAITING_SERVER (3) and the stage states 4 to 6
     * all report idle.
     */
    public boolean isIdle() {
        return this.currentState != STATE_MEASURING && this.currentState != STATE_CALCULATING;
    }

    public void setCurrentState(int value) {
        this.currentState = value;
    }

    public void setStartTime(Long time) {
        this.startTime = time;
    }

    public void setTimeFromScreenInit(long time) {
        this.timeFromScreenInit = time;
    }
}
