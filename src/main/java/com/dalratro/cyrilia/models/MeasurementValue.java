/*
 * Named measurement result with a value and a tolerance, written by setters and read back only
 * through toString.
 */
package com.dalratro.cyrilia.models;

public class MeasurementValue {
    private String name;
    private double value;
    private double tolerance;

    public void setValue(double value) {
        this.value = value;
    }

    public String toString() {
        return "[" + name + ", value=" + value + ", tolerance=" + tolerance + "]";
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A null Double here fails with a NullPointerException when it is unboxed.
     */
    public void setTolerance(Double tolerance) {
        this.tolerance = tolerance;
    }
}
