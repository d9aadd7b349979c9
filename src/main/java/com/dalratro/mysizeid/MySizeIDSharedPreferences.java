/*
 * Persists app and user settings as typed key-value pairs in one private SharedPreferences file
 * named by the app_name string resource. Each accessor opens that file through
 * getSharedPreferences and either reads one key with a fixed default or writes one key through an
 * editor and apply. apply updates the in-memory values at once and saves to disk in the
 * background. setUserOld drives two flags with one value, and cleanDataOnSignOut passes a fixed
 * key list to cleanData to drop per-user values while keeping the rest.
 */
package com.dalratro.mysizeid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

public class MySizeIDSharedPreferences {

    /**
     * Opens the file on each call; the name comes from a string resource, so changing that
     * resource points every accessor at a different file with none of the old values.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(getSharedPreferencesFileName(context), Context.MODE_PRIVATE);
    }

    public static String getSharedPreferencesFileName(Context context) {
        return context.getString(R.string.app_name);
    }

    /**
     * Reads the flag stored under didShowWebWrapperTutorial and returns true when it was never
     * written, so a fresh install or a sign-out reset yields true.
     */
    public static boolean didNotShowWebWrapperTutorial(Context context) {
        return getSharedPreferences(context).getBoolean("didShowWebWrapperTutorial", true);
    }

    /**
     * Writes the same key that didNotShowWebWrapperTutorial reads, storing the argument exactly as
     * given.
     */
    public static void setShowWebWrapperTutorial(Context context, boolean didShowTutorial) {
        getSharedPreferences(context).edit().putBoolean("didShowWebWrapperTutorial", didShowTutorial).apply();
    }

    /**
     * Negates the stored hasCheckedNewUser flag; with no stored value the default false makes this
     * return true.
     */
    public static boolean hasNotCheckedForNewUser(Context context) {
        return !getSharedPreferences(context).getBoolean("hasCheckedNewUser", false);
    }

    public static void setCheckedForNewUser(Context context, boolean didCheck) {
        getSharedPreferences(context).edit().putBoolean("hasCheckedNewUser", didCheck).apply();
    }

    /**
     * Writes one value to both the popup flag and the banner flag, so passing true turns both on
     * and false turns both off.
     */
    public static void setUserOld(Context context, boolean isOld) {
        setShouldShowNewShoeSizePopup(context, isOld);
        setShouldDisplayNewShoeBanner(context, isOld);
    }

    public static boolean shouldShowNewShoeSizePopup(Context context) {
        return getSharedPreferences(context).getBoolean("shouldGetNewShoeSizePopup", false);
    }

    public static void setShouldShowNewShoeSizePopup(Context context, boolean should) {
        getSharedPreferences(context).edit().putBoolean("shouldGetNewShoeSizePopup", should).apply();
    }

    public static boolean shouldDisplayNewShoeBanner(Context context) {
        return getSharedPreferences(context).getBoolean("shouldDisplayNewShoeBanner", false);
    }

    public static void setShouldDisplayNewShoeBanner(Context context, boolean isOld) {
        getSharedPreferences(context).edit().putBoolean("shouldDisplayNewShoeBanner", isOld).apply();
    }

    /**
     * Returns an empty string, not null, when no name is stored; most string getters here follow
     * the same rule.
     */
    public static String getUsername(Context context) {
        return getSharedPreferences(context).getString("UserNameKey", "");
    }

    public static void setUsername(Context context, String username) {
        getSharedPreferences(context).edit()
                .putString("UserNameKey", username).apply();
    }

    public static String getUserOnefidToken(Context context) {
        return getSharedPreferences(context).getString("UserOnefidTokenKey", "");
    }

    public static void setUserOnefidToken(Context context, String userOnefidToken) {
        getSharedPreferences(context).edit()
                .putString("UserOnefidTokenKey", userOnefidToken).apply();
    }

    public static void setUserBarcode(Context context, String barcode) {
        getSharedPreferences(context).edit().putString("profileBarcode", barcode).apply();
    }

    public static String getUserBarcode(Context context) {
        return getSharedPreferences(context).getString("profileBarcode", "");
    }

    public static void setCurrentRetailersTabIndex(Context context, int tabIndex) {
        getSharedPreferences(context).edit().putInt("currentTabIndex", tabIndex).apply();
    }

    public static int getCurrentRetailersTabIndex(Context context) {
        return getSharedPreferences(context).getInt("currentTabIndex", 0);
    }

    public static void setCameraPermissionDenialCount(Context context, int denialCount) {
        getSharedPreferences(context).edit().putInt("cameraPermissionDenialCount", denialCount).apply();
    }

    /**
     * Resetting writes 0 rather than removing the key, and sign-out cleanup leaves this count in
     * place.
     */
    public static void resetCameraPermissionDenialCount(Context context) {
        setCameraPermissionDenialCount(context, 0);
    }

    public static int getCurrentAge(Context context) {
        return getSharedPreferences(context).getInt("currentAge", 0);
    }

    public static void setCurrentAge(Context context, int age) {
        getSharedPreferences(context).edit().putInt("currentAge", age).apply();
    }

    public static String getCurrentMeasurementSystem(Context context) {
        return getSharedPreferences(context).getString("currentMeasurementSystem", "");
    }

    public static void setCurrentMeasurementSystem(Context context, String currentMeasurementSystem) {
        getSharedPreferences(context).edit()
                .putString("currentMeasurementSystem", currentMeasurementSystem).apply();
    }

    public static String getCurrentGender(Context context) {
        return getSharedPreferences(context).getString("currentGender", "");
    }

    public static void setCurrentGender(Context context, String currentGender) {
        getSharedPreferences(context).edit().putString("currentGender", currentGender).apply();
    }

    public static String getCurrentUserJson(Context context) {
        return getSharedPreferences(context).getString("currentUserJson", "");
    }

    public static void setCurrentUserJson(Context context, String currentUserJson) {
        getSharedPreferences(context).edit().putString("currentUserJson", currentUserJson).apply();
    }

    public static void setLastViewRetailerId(Context context, long retailerId) {
        getSharedPreferences(context).edit().putLong("last_view_retailer_id", retailerId).apply();
    }

    public static void setLastViewRetailerLogoUrl(Context context, String retailerLogoUrl) {
        getSharedPreferences(context).edit().putString("last_view_retailer_logo_url", retailerLogoUrl).apply();
    }

    // The stored counter wraps around, cycling from 0 to 3
    public static void setRetailerClicksCounter(Context context, int counter) {
        // Java's remainder keeps the sign of the dividend: 6 stores 2, while -5 stores -1, so only
        // non-negative counters land in 0 to 3.
        getSharedPreferences(context).edit()
                .putInt("retailerClicksCountId", counter % 4).apply();
    }

    public static int getRetailerClicksCounter(Context context) {
        return getSharedPreferences(context).getInt("retailerClicksCountId", 0);
    }

    /**
     * Reads key feedbackDialogShownBefore and returns true when it was never written; the setter
     * below stores its argument under that key unchanged.
     */
    public static boolean hasFeedbackDialogNotShownBefore(Context context) {
        return getSharedPreferences(context).getBoolean("feedbackDialogShownBefore", true);
    }

    public static void setHasFeedbackDialogNotShownBefore(Context context, boolean hasNotShownBefore) {
        getSharedPreferences(context).edit().putBoolean("feedbackDialogShownBefore", hasNotShownBefore).apply();
    }

    public static String getLastRetailersListJson(Context context) {
        return getSharedPreferences(context).getString("LastSearchRetail", "");
    }

    public static void setLastRetailersListJson(Context context, String retailersList) {
        getSharedPreferences(context).edit().putString("LastSearchRetail", retailersList).apply();
    }

    /**
     * Returns -1 when no scale is stored, a value a real font scale does not take, so callers can
     * tell unset from set.
     */
    public static float getSystemFont(Context context) {
        return getSharedPreferences(context).getFloat("systemFont", -1);
    }

    public static void setSystemFont(Context context, float fontScale) {
        getSharedPreferences(context).edit().putFloat("systemFont", fontScale).apply();
    }

    public static void setPreviousHeight(Context context, int height) {
        getSharedPreferences(context).edit().putInt("previousHeight", height).apply();
    }

    /**
     * Previous height, weight and age all default to -1 when never stored or after sign-out
     * cleanup.
     */
    public static int getPreviousHeight(Context context) {
        return getSharedPreferences(context).getInt("previousHeight", -1);
    }

    public static void setPreviousWeight(Context context, int weight) {
        getSharedPreferences(context).edit().putInt("previousWeight", weight).apply();
    }

    public static int getPreviousWeight(Context context) {
        return getSharedPreferences(context).getInt("previousWeight", -1);
    }

    public static void setPreviousAge(Context context, int age) {
        getSharedPreferences(context).edit().putInt("previousAge", age).apply();
    }

    public static int getPreviousAge(Context context) {
        return getSharedPreferences(context).getInt("previousAge", -1);
    }

    public static void setPreviousGender(Context context, String gender) {
        getSharedPreferences(context).edit().putString("previousGender", gender).apply();
    }

    /**
     * Defaults to the literal string default rather than empty, unlike the current gender getter.
     */
    public static String getPreviousGender(Context context) {
        return getSharedPreferences(context).getString("previousGender", "default");
    }

    public static void setPreviousMeasurementSystem(Context context, boolean measurementSystem) {
        getSharedPreferences(context).edit().putBoolean("previousMeasurementSystem", measurementSystem).apply();
    }

    public static boolean getPreviousMeasurementSystem(Context context) {
        return getSharedPreferences(context).getBoolean("previousMeasurementSystem", false);
    }

    public static void setFirstLaunched(Context context, boolean hasFirstLaunched) {
        getSharedPreferences(context).edit().putBoolean("firstLaunch", hasFirstLaunched).apply();
    }

    /**
     * Returns true until setFirstLaunched writes a value; sign-out cleanup keeps this key.
     */
    public static boolean hasFirstLaunched(Context context) {
        return getSharedPreferences(context).getBoolean("firstLaunch", true);
    }

    public static void setFirebaseUserToken(Context context, String firebaseUserToken) {
        getSharedPreferences(context).edit()
                .putString("firebaseUserTokenKey", firebaseUserToken).apply();
    }

    /**
     * The only string getter here whose default is null, so callers must treat a missing token as
     * null rather than empty.
     */
    public static String getFirebaseUserToken(Context context) {
        return getSharedPreferences(context).getString("firebaseUserTokenKey", null);
    }

    /**
     * -1 marks an absent ID; this key also survives sign-out cleanup.
     */
    public static long getFirebaseUserID(Context context) {
        return getSharedPreferences(context).getLong("firebaseUserIDKey", -1);
    }

    public static void setFirebaseUserID(Context context, long firebaseUserID) {
        getSharedPreferences(context).edit().putLong("firebaseUserIDKey", firebaseUserID).apply();
    }

    public static void setProviderToken(Context context, String providerToken) {
        getSharedPreferences(context).edit().putString("providerTokenKey", providerToken).apply();
    }

    public static String getProviderToken(Context context) {
        return getSharedPreferences(context).getString("providerTokenKey", "");
    }

    public static void setUserEmail(Context context, String email) {
        getSharedPreferences(context).edit().putString("emailKey", email).apply();
    }

    public static String getUserEmail(Context context) {
        return getSharedPreferences(context).getString("emailKey", "");
    }

    /**
     * Removes a fixed set of per-user keys so their getters fall back to defaults; for example
     * didNotShowWebWrapperTutorial and hasNotCheckedForNewUser both return true again. Keys left
     * untouched include UserNameKey, UserOnefidTokenKey, firebaseUserIDKey, the retailer click
     * counter, the feedback and first-launch flags, the system font and the last viewed retailer
     * entries. currentGender appears twice; removing a key twice has no further effect.
     */
    public static void cleanDataOnSignOut(Context context) {
        List<String> keys = Arrays.asList(
                "currentAge",
                "profileBarcode",
                "currentGender",
                "firebaseUserTokenKey",
                "LastSearchRetail",
                "providerTokenKey",
                "emailKey",
                "previousGender",
                "previousAge",
                "previousHeight",
                "previousWeight",
                "previousMeasurementSystem",
                "currentGender",
                "currentMeasurementSystem",
                "currentUserJson",
                "currentTabIndex",
                "shouldDisplayNewShoeBanner",
                "shouldGetNewShoeSizePopup",
                "hasCheckedNewUser",
                "didShowWebWrapperTutorial"
        );
        MySizeIDSharedPreferences.cleanData(context, keys);
    }

    /**
     * Batches every removal in one editor and applies once, so the keys disappear together from
     * the in-memory view; an empty list applies an edit with no changes, and removing an absent
     * key does nothing.
     */
    public static void cleanData(Context context, List<String> keys) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
