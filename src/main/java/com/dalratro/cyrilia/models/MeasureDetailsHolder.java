/*
 * Mutable holder for the parameters of a pending measurement: type, sex, height and weight. Until
 * the setters are called, the defaults are ChestBreadth, isMale false, and zero height and weight.
 * getMeasurementTypeCode delegates to the enum, so with the default type it returns "1".
 */
package com.dalratro.cyrilia.models;

public class MeasureDetailsHolder {

    private SDKMeasurementType measurementType = SDKMeasurementType.ChestBreadth;
    private boolean isMale = false;
    private float height = 0;
    private float weight = 0;

    public float getHeight() {
        return height;
    }

    public SDKMeasurementType getMeasurementType() {
        return measurementType;
    }

    public String getMeasurementTypeCode() {
        return measurementType.getMeasurementTypeCode();
    }

    public float getWeight() {
        return weight;
    }

    public boolean isMale() {
        return isMale;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setIsMale(boolean male) {
        isMale = male;
    }

    public void setMeasureType(SDKMeasurementType measureType) {
        this.measurementType = measureType;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }
}
