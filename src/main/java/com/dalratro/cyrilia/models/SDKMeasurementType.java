/*
 * Lists the measurable body parts, each with a short key, a display label and a string type code;
 * ForeArm, for example, has code "103". The codes do not follow declaration order, so ordinal()
 * cannot replace them.
 */
package com.dalratro.cyrilia.models;

public enum SDKMeasurementType {

    ChestBreadth("chestb", "Chest Breadth", "1"),
    ChestDepth("chestd", "Chest Depth", "0"),
    HipsBreadth("hip", "Hips", "3"),
    ForeArm("arm", "Arm", "103"),
    FootLength("foot", "Foot", "104");

    private final String name;
    private final String displayName;
    private final String measurementTypeCode;

    SDKMeasurementType(String name, String displayName, String measurementTypeCode) {
        this.name = name;
        this.displayName = displayName;
        this.measurementTypeCode = measurementTypeCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMeasurementTypeCode() {
        return measurementTypeCode;
    }

    /**
     * Returns the short key, for example "chestb", whereas Enum.name() returns "ChestBreadth".
     */
    public String getName() {
        return name;
    }
}
