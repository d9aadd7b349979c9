package com.dalratro.cyrilia;

/**
 * Process-wide holder of the current measurement's id. startMeasure stores it, and the calculation
 * request sends it back as its token.
 */
public class MeasurementDataStore {

    private static MeasurementDataStore instance;

    private String measureId;

    private MeasurementDataStore() {
    }

    public static synchronized MeasurementDataStore getInstance() {
        if (instance == null)
            instance = new MeasurementDataStore();

        return instance;
    }

    public void setMeasureId(String measureId) {
        this.measureId = measureId;
    }

    /**
     * Returns the id last stored, or null before the first measurement.
     */
    public String getMeasurementData() {
        return measureId;
    }
}
