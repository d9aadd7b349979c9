/*
 * Describes each body measurement the app knows: a numeric id, a short name key, string resources
 * for its labels, a report name, the SDK measurement type, and male and female tutorial names and
 * brief image arrays. getMeasurementTypeForName turns a short name key back into its constant, so
 * getName and that method round-trip for every constant. AGE, HEIGHT and WEIGHT carry a display
 * label but no SDK type, tutorial or undone-popup label. OTHER, the fallback for unknown keys, has
 * no label resources at all. -1 marks a missing resource, and null marks a missing SDK type,
 * tutorial name or image array.
 */
package com.dalratro.mysizeid.model.models;

import android.content.Context;

import com.dalratro.cyrilia.models.SDKMeasurementType;
import com.dalratro.mysizeid.R;

public enum MeasurementType {
    /**
     * The first argument is the id, which does not follow declaration order: ARM is declared first
     * with id 6, while HEIGHT has id 1. The two image arrays can differ in length per gender; ARM
     * has five male and three female pictures.
     */
    ARM(6, "arm",
            R.string.mysizeid_measurement_type_arm,
            R.string.mysizeid_undone_measurements_popup_arm_measurement_name,
            "arm",
            SDKMeasurementType.ForeArm, "tutorial_fa_male", "tutorial_fa_female",
            new int[]{R.drawable.arm_brief_pic_1_male, R.drawable.arm_brief_pic_2_male, R.drawable.arm_brief_pic_3_male, R.drawable.arm_brief_pic_4_male, R.drawable.arm_brief_pic_5_male},
            new int[]{R.drawable.arm_brief_pic_1_female, R.drawable.arm_brief_pic_2_female, R.drawable.arm_brief_pic_3_female}),
    CHEST_WIDTH(4, "chestb",
            R.string.mysizeid_measurement_type_chest_width,
            R.string.mysizeid_undone_measurements_popup_chest_width_measurement_name,
            "chest width", SDKMeasurementType.ChestBreadth,
            "tutorial_cb_male", "tutorial_cb_female",
            new int[]{R.drawable.chest_width_brief_pic_1_male, R.drawable.chest_width_brief_pic_2_male, R.drawable.chest_width_brief_pic_1_male, R.drawable.chest_width_brief_pic_finish_male},
            new int[]{R.drawable.chest_width_brief_pic_1_female, R.drawable.chest_width_brief_pic_2_female, R.drawable.chest_width_brief_pic_1_female, R.drawable.chest_width_brief_pic_finish_female}),
    CHEST_DEPTH(3, "chestd",
            R.string.mysizeid_measurement_type_chest_depth,
            R.string.mysizeid_undone_measurements_popup_chest_depth_measurement_name,
            "chest depth", SDKMeasurementType.ChestDepth, "tutorial_cd_male", "tutorial_cd_female",
            new int[]{R.drawable.chest_depth_brief_pic_1_male, R.drawable.chest_depth_brief_pic_2_male, R.drawable.chest_depth_brief_pic_1_male, R.drawable.chest_depth_brief_pic_finish_male},
            new int[]{R.drawable.chest_depth_brief_pic_1_female, R.drawable.chest_depth_brief_pic_2_female, R.drawable.chest_depth_brief_pic_1_female, R.drawable.chest_depth_brief_pic_finish_female}),
    HIPS(5, "hip",
            R.string.mysizeid_measurement_type_hips,
            R.string.mysizeid_undone_measurements_popup_hips_measurement_name,
            "hips", SDKMeasurementType.HipsBreadth, "tutorial_hb_male", "tutorial_hb_female",
            new int[]{R.drawable.hips_brief_pic_1_male, R.drawable.hips_brief_pic_2_male, R.drawable.hips_brief_pic_1_male, R.drawable.hips_brief_pic_finish_male},
            new int[]{R.drawable.hips_brief_pic_1_female, R.drawable.hips_brief_pic_2_female, R.drawable.hips_brief_pic_1_female, R.drawable.hips_brief_pic_finish_female}),
    FOOT_LENGTH(100, "foot",
            R.string.mysizeid_measurement_type_foot,
            R.string.mysizeid_undone_measurements_popup_foot_measurement_name,
            "foot", SDKMeasurementType.FootLength, "tutorial_ft_male", "tutorial_ft_female",
            new int[]{R.drawable.foot_brief_pic_1_male, R.drawable.foot_brief_pic_2_male, R.drawable.foot_brief_pic_3_male, R.drawable.foot_brief_pic_4_male, R.drawable.foot_brief_pic_5_male, R.drawable.foot_brief_pic_finish_male},
            new int[]{R.drawable.foot_brief_pic_1_female, R.drawable.foot_brief_pic_2_female, R.drawable.foot_brief_pic_3_female, R.drawable.foot_brief_pic_4_female, R.drawable.foot_brief_pic_5_female, R.drawable.foot_brief_pic_finish_female}),
    /**
     * Types without a scan: -1 for the undone-popup label, and null for the SDK type, tutorial
     * names and image arrays.
     */
    AGE(7, "age",
            R.string.mysizeid_measurement_type_age,
            -1,
            "age", null, null, null, null, null),
    HEIGHT(1, "height",
            R.string.mysizeid_height_title,
            -1,
            "height", null, null, null, null, null),
    WEIGHT(2, "weight",
            R.string.mysizeid_weight_title,
            -1,
            "weight", null, null, null, null, null),
    /**
     * Fallback for getMeasurementTypeForName. With -1 for both label resources, getDisplayName and
     * getUndoneMeasurementsDisplayName pass -1 straight to Context.getString with no check in
     * between.
     */
    OTHER(20000, "other", -1, -1, "other", null, null, null, null, null);

    private final int id;
    /**
     * Short key such as "chestb", separate from Enum.name(): CHEST_WIDTH.getName() returns
     * "chestb" while name() returns "CHEST_WIDTH".
     */
    private final String name;
    private final int displayNameStringRes;
    private final int undoneMeasurementDisplayNameStringRes;
    private final String reportName;
    /**
     * SDK type handed out by getSDKMeasurementType; null for AGE, HEIGHT, WEIGHT and OTHER.
     */
    private final SDKMeasurementType measureMode;

    private final String maleTutorialName;
    private final String femaleTutorialName;
    private final int[] maleTutorialBriefImageResources;
    private final int[] femaleTutorialBriefImageResources;

    MeasurementType(int id,
                    String name, int displayNameStringRes,
                    int undoneMeasurementDisplayNameStringRes,
                    String reportName, SDKMeasurementType measureMode,
                    String maleTutorialName,
                    String femaleTutorialName,
                    int[] maleTutorialBriefImageResources,
                    int[] femaleTutorialBriefImageResources) {
        this.id = id;
        this.name = name;
        this.displayNameStringRes = displayNameStringRes;
        this.reportName = reportName;
        this.undoneMeasurementDisplayNameStringRes = undoneMeasurementDisplayNameStringRes;
        this.measureMode = measureMode;

        this.maleTutorialName = maleTutorialName;
        this.femaleTutorialName = femaleTutorialName;
        this.maleTutorialBriefImageResources = maleTutorialBriefImageResources;
        this.femaleTutorialBriefImageResources = femaleTutorialBriefImageResources;
    }

    public String getName() {
        return name;
    }

    /**
     * Matching is exact and case-sensitive, so any unlisted key, including "Arm" with a capital,
     * falls through to OTHER. A null name throws NullPointerException, as any String switch does.
     */
    public static MeasurementType getMeasurementTypeForName(String name) {
        switch (name) {
            case "arm":
                return ARM;
            case "chestb":
                return CHEST_WIDTH;
            case "chestd":
                return CHEST_DEPTH;
            case "hip":
                return HIPS;
            case "age":
                return AGE;
            case "height":
                return HEIGHT;
            case "weight":
                return WEIGHT;
            case "foot":
                return FOOT_LENGTH;
            default:
                return OTHER;
        }
    }

    public int getId() {
        return id;
    }

    /**
     * Resolves the label against the given Context's resources on every call; OTHER holds -1 here.
     */
    public String getDisplayName(Context context) {
        return context.getString(displayNameStringRes);
    }

    public String getUndoneMeasurementsDisplayName(Context context) {
        return context.getString(undoneMeasurementDisplayNameStringRes);
    }

    /**
     * Exposes the raw id so callers can test for the -1 that AGE, HEIGHT, WEIGHT and OTHER hold
     * without calling getString.
     */
    public int getUndoneMeasurementDisplayNameStringRes() {
        return undoneMeasurementDisplayNameStringRes;
    }

    public String getReportName() {
        return reportName;
    }

    public SDKMeasurementType getSDKMeasurementType() {
        return measureMode;
    }

    public String getMaleTutorialName() {
        return maleTutorialName;
    }

    public String getFemaleTutorialName() {
        return femaleTutorialName;
    }

    /**
     * Returns the constant's own array, not a copy, so writing into it changes it for every later
     * caller. It is null for types without a tutorial.
     */
    public int[] getMaleTutorialBriefImageResources() {
        return maleTutorialBriefImageResources;
    }

    public int[] getFemaleTutorialBriefImageResources() {
        return femaleTutorialBriefImageResources;
    }
}
