/*
 * Sends app usage events to AppsFlyer and Firebase through one shared instance and holds the event
 * names and parameter keys used across the app. Each reportEvent call logs the event to both
 * services, triggers Firebase In-App Messaging with the same name, and then rewrites the Firebase
 * user properties from the current user held by UserManager. Firebase events carry the user's
 * name, gender, age, unit system and email beside the caller's values, while AppsFlyer gets only
 * the caller's map. The report method is the Reporter interface's way into the same path.
 */
package com.dalratro.mysizeid.model.managers;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.dalratro.basesdk.interfaces.Reporter;
import com.dalratro.mysizeid.model.models.Measurement;
import com.dalratro.mysizeid.model.models.MeasurementType;
import com.dalratro.mysizeid.model.models.User;

import java.util.Map;

/**
 * This class reports application usage events to AppsFlyer and Firebase
 */

public final class ReportManager implements Reporter
{
    /**
     * Each String constant below is passed verbatim as an event name or a parameter key. Changing
     * one makes both services record a different name from then on rather than renaming what was
     * already sent.
     */
    public static final String MEASUREMENT_PERCENTAGE = "% measurements";
    //sign in screen
    public final static String SIGN_IN_SIGN_UP_CLICK = "signin_signup_click";
    public final static String SIGN_IN_CONNECT_FACEBOOK_CLICK = "signin_connect_fb";
    public final static String SIGN_IN_CONNECT_APPLE_CLICK = "signin_connect_apple";
    public final static String SIGN_IN_CONNECT_GOOGLE_CLICK = "signin_connect_google";
    public final static String SIGN_IN_CONNECT_EMAIL_CLICK = "signin_connect_email";
    public final static String SIGN_IN_WITH_EMAIL_SIGN_IN_CLICK = "signin_email_signin";
    public final static String SIGN_IN_WITH_EMAIL_FORGOT_PASSWORD_CLICK = "signin_email_forgotpassword";
    public final static String SIGN_IN_TERMS_OF_SERVICE_CLICK = "signin_terms_click";
    public final static String SIGN_IN_PRIVACY_CLICK = "signin_privacy_click";
    //home screen
    public final static String HOME_MAIN_SCREEN_LOADED = "main_screen_loaded";
    public final static String APP_LAUNCH = "app_launch";
    public final static String FIRST_LAUNCH = "first_launch";
    /**
     * The prefix has no trailing underscore and the two suffixes have a leading one, so prefix
     * plus suffix gives names such as onboarding_get_started and onboarding_next_click. The
     * suffixes are not complete event names by themselves.
     */
    public final static String ON_BOARDING_PREFIX = "onboarding";
    public final static String ON_BOARDING_GET_STARTED_CLICK = "_get_started";
    public final static String ON_BOARDING_NEXT_CLICK = "_next_click";
    public final static String PROGRESS_PLAY_CLICK = "progress_play_click";
    public final static String PROGRESS_SKIP_CLICK = "progress_skip_click";
    public final static String PROGRESS_SKIP_TO_SHOES_CLICK = "progress_skiptoshoes_click";
    public final static String PROGRESS_FINISH_SHOE_SIZE_CLICK = "progress_finishshoesize_click";
    public final static String PROGRESS_CHESTB_CLICK = "progress_chestb_click";
    public final static String PROGRESS_CHESTD_CLICK = "progress_chestd_click";
    public final static String PROGRESS_HIPS_CLICK = "progress_hips_click";
    public final static String PROGRESS_ARM_CLICK = "progress_arm_click";
    public final static String PROGRESS_FOOT_LENGTH_CLICK = "progress_foot-length_click";
    public final static String PROGRESS_MENU_CLICK = "progress_menu_click";
    public final static String FOOT_FLOW_BACK_CLICK = "footflow_back_click";
    public final static String HOME_GO_SHOPPING = "home_go_shopping";
    public final static String HOME_CONTINUE_MEASURE = "home_continue_measure";
    public final static String HOME_SKIP_CLICK = "home_skip_click";
    public final static String HOME_MEASURE_AGAIN = "home_measure_again";
    public final static String HOME_MEASURE_CLICK = "home_measure_click";
    public static final String RETAILER_SEARCH_TILE_CLICK = "search_tile_click";
    public static final String RETAILER_FAVORITE_TILE_CLICK = "tile_heart_click";


    // retailer multi option screen
    public static final String RETAILER_MULTI_OPTION_SCREEN = "retailer_multi_option_screen";
    public static final String RETAILER_MULTI_OPTION_SCAN_CLICK = "multi_option_scan_click";
    public static final String RETAILER_MULTI_OPTION_SHOW_BARCODE_CLICK = "multi_option_show_barcode_click";
    public static final String RETAILER_MULTI_OPTION_GO_SHOPPING_CLICK = "multi_option_go_shopping_click";
    // congratulations screen
    public static final String CONGRATULATIONS_SCREEN_APPEAR = "congrts_screen_appear";
    public static final String CONGRATULATIONS_GO_SHOPPING_CLICK = "congrts_go_shopping";
    // favorite shoe congratulations screen
    public static final String CONGRATULATIONS_FAVORITE_SHOE_GO_SHOPPING_CLICK = "shoe_goshopping_click";
    // feedback dialog
    public static final String FEEDBACK_DIALOG_GOOD_HAPPILY_CLICK = "feedback_goodhappily_click";
    public static final String FEEDBACK_DIALOG_GOOD_NOT_NOW_CLICK = "feedback_goodnotnow_click";
    public static final String FEEDBACK_DIALOG_BAD_NOT_NOW_CLICK = "feedback_badnotnow_click";
    public static final String FEEDBACK_DIALOG_BAD_MAIL_US_CLICK = "feedback_bademailus_click";
    public static final String FEEDBACK_DIALOG_X_CLICK = "feedback_x_click";
    public static final String FEEDBACK_DIALOG_LOVE_IT_CLICK = "feedback_loveit_click";
    public static final String FEEDBACK_DIALOG_NOT_A_FAN_CLICK = "feedback_notafan_click";
    //menu click
    public static final String MENU_ADD_MEMBERS_CLICK = "menu_addmember_click";
    public static final String MENU_SWITCH_MEMBER_CLICK = "menu_switchmember_click";
    public static final String MENU_MEASUREMENTS_CLICK = "menu_measurements_click";
    public static final String MENU_CALIBRATION_CLICK = "menu_calibration_click";
    public static final String  MENU_PRIVACY_CLICK = "menu_privacy_click";
    public static final String  MENU_PROFILE_CLICK = "menu_profile_click";
    public static final String MENU_SIGN_OUT_CLICK = "menu_signout_click";

    //age click
    public static final String AGE_NEXT_CLICK = "age_next_click";
    //calibration screen
    public static final String CALIBRATION_START_CLICK = "calibration_start_click";

    //retailer screen
    public static final String RETAILERS_MENU_CLICK = "retailer_menu_click";
    public static final String RETAILERS_RETAILER_CLICK = "retailer_retailer_click";
    public static final String RETAILERS_UNDONE_MEASUREMENTS_POPUP_CLOSE_CLICK = "retailer_popup_close";
    public static final String RETAILERS_UNDONE_MEASUREMENTS_POPUP_MEASUREMENTS_CLICK = "retailer_popup_go-to-measurements";
    // web wrapper screen
    public static final String WEB_WRAPPER_SCREEN = "webwrapper_screen";
    public static final String WEB_WRAPPER_INHOUSE_CLICK = "webwrapper_inhouse_click";
    public static final String WEB_WRAPPER_DOUBLE_SIZE_CLICK = "webwrapper_doublesize_click";
    public static final String WEB_WRAPPER_GO_TO_WEBSITE_CLICK = "webwrapper_goto_website_click";
    public static final String WEB_WRAPPER_CATEGORY_CLICK = "webwrapper_category_click";
    //measurement screen
    public static final String MEASUREMENTS_MEASURE_CLICK = "measurements_measure_click";
    public static final String MEASUREMENTS_REPLAY_TUTORIAL = "measurements_replay_tutorial";
    public static final String MEASUREMENTS_MEASURE_COMPLETE = "measurements_measure_complete";
    public static final String MEASUREMENTS_MEASURE_AGAIN = "measurements_measure_again";
    public static final String MEASUREMENTS_BACK_CLICK = "measurements_back_click";
    public static final String MEASUREMENTS_SKIP_TUTORIAL = "measurements_skip_tutorial";
    public static final String MEASUREMENTS_COMPLETE_TUTORIAL = "measurements_complete_tutorial";
    public static final String MEASUREMENTS_MEASURE_TIMEOUT = "measurements_timeout";
    public static final String MEASUREMENTS_MEASURE_TIMEOUT_POPUP = "measurements_timeout_popup";
    //profile screen
    public static final String PROFILE_EDIT_NAME_CLICK = "profile_edit_name";
    public static final String PROFILE_EDIT_PERSONAL_CLICK = "profile_edit_personal";
    public static final String GENDER_NEXT_CLICK = "gender_next_click";
    public static final String HEIGHT_NEXT_CLICK = "height_next_click";
    public static final String WEIGHT_NEXT_CLICK = "weight_next_click";
    // retailer attributes
    public final static String RETAILER_ID = "retailer_id";
    public final static String CATEGORY_ID = "category_id";
    public final static String UNIT_OF_MEASUREMENT = "unit_of_measurement";
    public final static String CATEGORY_NAME = "category name";
    public static final String MEASUREMENT = "measurement";
    public static final String RETAILER_NAME = "retailer_name";
    public static final String ELEMENT = "element";
    /**
     * Created eagerly when the class loads and handed out by getInstance.
     */
    public static ReportManager instance = new ReportManager();

    //User attributes
    private static final String MEASUREMENT_HB = "hb_measurement";
    private static final String MEASUREMENT_FA = "fa_measurement";
    private static final String MEASUREMENT_CB = "cb_measurement";
    private static final String MEASUREMENT_CD = "cd_measurement";
    /**
     * NAME, GENDER and AGE serve both as Firebase user property names and as event parameter keys.
     * WEIGHT and HEIGHT are used only as user properties, and EMAIL only as a parameter key.
     */
    public static final String WEIGHT = "weight";
    public static final String HEIGHT = "height";
    public static final String NAME = "name";
    public static final String GENDER = "gender";
    public static final String AGE = "age";
    public final static String EMAIL = "email";

    /**
     * Private, so callers reach the object through getInstance.
     */
    private ReportManager()
    {
    }

    public static ReportManager getInstance()
    {
        return instance;
    }

    /**
     * Both branches give AppsFlyer the caller's map as passed, null included, and give Firebase a
     * Bundle from getBundleFromMap, which always holds the user fields. The in-app messaging
     * trigger and the user property refresh follow on every call. UserManager's getCurrentUser
     * must return a user here, because its fields are read without a null check.
     */
    public void reportEvent(Context context, String eventName,Map<String,Object> values)
    {
        if (values!=null) {
            AppsFlyerLib.getInstance().trackEvent(context, eventName, values);
            FirebaseAnalytics.getInstance(context).logEvent(eventName, getBundleFromMap(values));
        } else{
            AppsFlyerLib.getInstance().trackEvent(context, eventName, null);
            FirebaseAnalytics.getInstance(context).logEvent(eventName, getBundleFromMap(null));
        }
        FirebaseInAppMessaging.getInstance().triggerEvent(eventName);
        setFirebaseAnalyticsUserProperties(context);
    }

    @Override
    public void reportScreen(String screenName) {

    }

    /**
     * The Reporter entry point, which goes through the same steps as reportEvent.
     */
    @Override
    public void report(Context context, String eventName, Map<String, Object> values) {
        reportEvent(context, eventName,values);
    }

    /**
     * For events without parameters; the Firebase event still carries the user fields.
     */
    public void reportEvent(Context context, String eventName)
    {
        reportEvent(context, eventName, null);
    }


    /**
     * Puts the five user fields first and then each map entry as text through string
     * concatenation, so a later put with the same key wins. A caller entry under name or email
     * replaces the user's value, and one under age turns the int into a string. For example,
     * {retailer_id=12, category_id=null} yields retailer_id "12" and category_id "null" beside the
     * user fields. A null user age is sent as 0.
     */
    private static Bundle getBundleFromMap(Map<String, Object> map) {
        Bundle bundle = new Bundle();
        bundle.putString(NAME, UserManager.getInstance().getCurrentUser().getFullName());
        bundle.putString(GENDER, UserManager.getInstance().getCurrentUser().getGender());
        bundle.putInt(AGE, UserManager.getInstance().getCurrentUser().getAge()==null?0:UserManager.getInstance().getCurrentUser().getAge());
        bundle.putString(UNIT_OF_MEASUREMENT,UserManager.getInstance().getCurrentUser().getMeasurementSystem());
        bundle.putString(EMAIL,UserManager.getInstance().getCurrentUser().getEmail());
        if (map!=null) {
            for (String key : map.keySet()) {
                bundle.putString(key,""+map.get(key));
            }
        }
        return bundle;
    }

    /**
     * Rewrites every user property on each call from the current user's profile and measurements
     * map. Measurements are looked up by each MeasurementType's name.
     */
    private static void setFirebaseAnalyticsUserProperties(Context context) {
        User user = UserManager.getInstance().getCurrentUser();

        int age = user.getAge() == null ? 0 : user.getAge();
        String name = user.getFullName();
        String gender = user.getGender();

        // The chest width reading goes to the cb property and the hips reading to hb. A missing
        // entry comes back null and is handled below.
        Measurement heightMeasurement = user.getMeasurements().get(MeasurementType.HEIGHT.getName());
        Measurement weightMeasurement = user.getMeasurements().get(MeasurementType.WEIGHT.getName());
        Measurement chestDepthMeasurement = user.getMeasurements().get(MeasurementType.CHEST_DEPTH.getName());
        Measurement chestBroadMeasurement = user.getMeasurements().get(MeasurementType.CHEST_WIDTH.getName());
        Measurement frontArmMeasurement = user.getMeasurements().get(MeasurementType.ARM.getName());
        Measurement hipsBroadMeasurement = user.getMeasurements().get(MeasurementType.HIPS.getName());

        // A null age is sent as "0", matching the 0 used in event parameters.
        FirebaseAnalytics.getInstance(context).setUserProperty(AGE, String.valueOf(age));
        FirebaseAnalytics.getInstance(context).setUserProperty(NAME,name);
        FirebaseAnalytics.getInstance(context).setUserProperty(GENDER,gender);
        // A missing measurement is written as "0" rather than skipped, so a value left from an
        // earlier user or session is overwritten instead of kept.
        if (heightMeasurement != null) {
            FirebaseAnalytics.getInstance(context).setUserProperty(HEIGHT,String.valueOf(heightMeasurement.getValue()));
        } else {
            FirebaseAnalytics.getInstance(context).setUserProperty(HEIGHT,"0");
        }
        if (weightMeasurement != null) {
            FirebaseAnalytics.getInstance(context).setUserProperty(WEIGHT,String.valueOf(weightMeasurement.getValue()));
        } else {
            FirebaseAnalytics.getInstance(context).setUserProperty(WEIGHT,"0");
        }
        if (chestDepthMeasurement != null) {
            FirebaseAnalytics.getInstance(context).setUserProperty(MEASUREMENT_CD,String.valueOf(chestDepthMeasurement.getValue()));
        } else {
            FirebaseAnalytics.getInstance(context).setUserProperty(MEASUREMENT_CD,"0");
        }
        if (chestBroadMeasurement != null) {
            FirebaseAnalytics.getInstance(context).setUserProperty(MEASUREMENT_CB,String.valueOf(chestBroadMeasurement.getValue()));
        } else {
            FirebaseAnalytics.getInstance(context).setUserProperty(MEASUREMENT_CB,"0");
        }
        if (frontArmMeasurement != null) {
            FirebaseAnalytics.getInstance(context).setUserProperty(MEASUREMENT_FA,String.valueOf(frontArmMeasurement.getValue()));
        } else {
            FirebaseAnalytics.getInstance(context).setUserProperty(MEASUREMENT_FA,"0");
        }
        if (hipsBroadMeasurement != null) {
            FirebaseAnalytics.getInstance(context).setUserProperty(MEASUREMENT_HB,String.valueOf(hipsBroadMeasurement.getValue()));
        } else {
            FirebaseAnalytics.getInstance(context).setUserProperty(MEASUREMENT_HB,"0");
        }
    }

}
