/*
 * Holds the app's shared constant values: string keys for passing and storing values, snake_case
 * field names, integer result codes, animation timings, and the ranges and defaults of the
 * user-detail rulers. The class has no methods or instance state, and every member is a static
 * final value. Several public timings are defined through three private base values, so editing a
 * base changes every alias built on it. The Java compiler inlines primitive and String constants
 * that have constant initializers, so classes reading these values keep the old ones until they
 * are recompiled.
 */
package com.dalratro.mysizeid;

public final class MySizeIDConstants {

    /**
     * Shares the value 20 with USER_NAME_MAX_LENGTH, but the two are separate constants, so
     * changing one leaves the other as it is.
     */
    public static final int WEB_WRAPPER_TOP_BAR_TITLE_SIZE_LIMIT = 20;

    /**
     * Private base feeding only WEB_WRAPPER_HIDE_GARMENT_LIST_ANIMATIONS_DURATION; the show-delay
     * and display-duration values on the next lines also equal 400 but are literals, so editing
     * this base does not move them.
     */
    private static final int WEB_WRAPPER_HORIZONTAL_LIST_ANIMATION_DURATION = 400;

    public static final int WEB_WRAPPER_SHOW_SIZE_CHARTS_LIST_ANIMATION_DELAY = 400;
    public static final int WEB_WRAPPER_DISPLAY_GARMENT_LIST_ANIMATIONS_DURATION = 400;

    /**
     * Private base copied into the title fade-out and fade-in delays;
     * WEB_WRAPPER_HIDE_SIZE_CHARTS_LIST_ANIMATION_DELAY is also 300 but is a separate literal and
     * does not follow this value.
     */
    private static final int WEB_WRAPPER_ANIMATION_DELAY = 300;
    /**
     * Private base of 700 reused by every tutorial, title, category-list and category-click
     * duration below, so one edit here retimes all of them together.
     */
    private static final int WEB_WRAPPER_ANIMATIONS_DURATION = 700;

    /**
     * Key text must stay unique among keys that share one store, since two constants with equal
     * text would read and write the same entry.
     */
    public static final String ARG_DISABLE_BACK_BUTTON = "disableBackButton";
    public static final String ARG_VOLUME_SET_FROM_VOLUME_CONFIG = "volumeSetFromVolumeConfig";
    public static final String ARG_STARTED_FOOT_FLOW = "startedFootFlow";

    public static final int VIEW_PAGER_SCROLL_DURATION = 500;
    /**
     * With BRIEF_IMAGE_ANIMATION_DELAY of 500 before it, an animation that applies both values
     * ends 500 + 800 = 1300 after it is triggered.
     */
    public static final int BRIEF_IMAGE_ANIMATION_DURATION = 800;
    public static final int BRIEF_IMAGE_ANIMATION_DELAY = 500;

    public static final String ARG_SHOULD_DISPLAY_NEW_SHOE_BANNER = "shouldDisplayNewShoeBanner";
    public static final String ARG_SHOULD_GET_NEW_SHOE_SIZE_POPUP = "shouldGetNewShoeSizePopup";
    public static final String ARG_COMPLETED_FAVORITE_SHOE = "completedFavoriteShoe";
    public static final String ARG_HAS_CHECKED_NEW_USER = "hasCheckedNewUser";
    public static final String ARG_FIRST_LAUNCH = "firstLaunch";
    public static final String ARG_FEEDBACK_DIALOG_SHOWN_BEFORE = "feedbackDialogShownBefore";

    public static final String ARG_BACKGROUND_IMAGE_KEY = "backgroundImageResource";
    public static final String ARG_IS_STRETCHED_KEY = "isStretched";
    public static final String ARG_OPEN_RETAILERS_KEY = "openRetailers";
    public static final String ARG_FIREBASE_USER_TOKEN = "firebaseUserTokenKey";
    public static final String ARG_PROVIDER_TOKEN = "providerTokenKey";
    public static final String ARG_FIREBASE_USER_ID = "firebaseUserIDKey";
    public static final String ARG_HEADLINE_TEXT_KEY = "headlineText";
    public static final String ARG_DID_SHOW_WEB_WRAPPER_TUTORIAL = "didShowWebWrapperTutorial";
    public static final String ARG_SUBTEXT_TEXT_KEY = "subtext";
    public static final String ARG_BUTTON_TEXT = "buttonText";
    public static final String ARG_HEADLINE = "headline";
    public static final String ARG_HIDE_HEADLINE = "show_headline";
    public static final String ARG_MESSAGE = "message";
    public static final String ARG_SPLASH_MESSAGE = "isSplashMessage";
    public static final String ARG_TUTORIAL_BRIEF_IMAGE_RESOURCES = "tutorialBriefImageResources";
    public static final String ARG_TUTORIAL_NAME = "tutorialName";

    public static final String ARG_USER_ONEFID_TOKEN = "UserOnefidTokenKey";
    public static final String ARG_EMAIL = "emailKey";
    public static final String ARG_USER_NAME = "UserNameKey";

    public static final String ARG_RESPONSE = "response";

    /**
     * Upper-case unlike the other ARG_ texts, and distinct from ARG_CODE_SCAN_RESULT, whose text
     * is qrCodeScanResult.
     */
    public static final String ARG_SCAN_CODE_RESULT = "SCAN_RESULT";

    /* Volume config */
    public static final int RESULT_CORRECT_VOLUME = 2189;

    /* Share measurements */
    public static final int RESULT_ADD_AGE = 21323;

    /* My Measurements */
    public static final int RESULT_MEASURE_AGAIN = 6523;
    /**
     * The RESULT_ codes in this class (2189, 21323, 6523, 11984, 3256, 11084, 7642 and 7652) are
     * all different, so a code compared against them matches at most one.
     */
    public static final int RESULT_NEW_CODE_SCAN = 11984;

    /* User details */
    public static final int RESULT_RESET_USER = 3256;

    /**
     * Held as exact text; an equality test against it fails on any difference in wording, case or
     * spacing.
     */
    public static final String CHILD_USER_ALREADY_EXISTS_BE_MESSAGE = "User user name already exists for this account";

    /**
     * Lower-case texts; String.equals is case-sensitive, so a value such as Metric would match
     * neither METRIC nor IMPERIAL.
     */
    public static final String METRIC = "metric";
    public static final String IMPERIAL = "imperial";

    public static final String MALE = "male";
    public static final String FEMALE = "female";

    /* Responses from MySizeID web to MySizeID */
    public static final int RESULT_OPEN_WEB_WRAPPER = 11084;

    /* Communication between retailers and user details */
    public static final String ARG_CHILD_USERS = "childrenUsers";
    public static final String ARG_CURRENT_USER_JSON = "currentUserJson";
    public static final String ARG_OLD_VERSION_USER = "oldVersionUser";
    /**
     * CURRENT_ and PREV_ keys pair up for age, gender and measurement system, while height and
     * weight have only a PREV_ key.
     */
    public static final String ARG_CURRENT_AGE = "currentAge";
    public static final String ARG_CURRENT_GENDER = "currentGender";
    public static final String ARG_CURRENT_MEASUREMENT_SYSTEM = "currentMeasurementSystem";
    public static final String ARG_PREV_AGE = "previousAge";
    public static final String ARG_PREV_GENDER = "previousGender";
    public static final String ARG_PREV_HEIGHT = "previousHeight";
    public static final String ARG_PREV_WEIGHT = "previousWeight";
    public static final String ARG_PREV_MEASUREMENT_SYSTEM = "previousMeasurementSystem";
    public static final String ARG_IS_CHILD_USER_CREATED = "isChildUserCreated";

    /* Instant app launch measurements argument */
    public static final String ARG_SYSTEM_FONT = "systemFont";
    public static final String ARG_IS_MEASURING_AGAIN = "isMeasuringAgain";
    public static final String ARG_PROFILE_BARCODE = "profileBarcode";

    /* User details*/
    public static final String ARG_MEASUREMENT_TYPE = "measurementTypeName";

    /**
     * Same value, 14, as USER_DETAILS_HEIGHT_RULER_CHILD_AGE_THRESHOLD, but the two are
     * independent constants, so raising one does not raise the other.
     */
    public static final int CHILD_USER_AGE_THRESHOLD = 14;

    public static final int USER_NAME_MAX_LENGTH = 20;
    /**
     * The only long and the only timing with a unit in its name; the other timings in this class
     * are int with no unit stated.
     */
    public static final long MEASUREMENT_SYSTEM_SWITCH_DELAY_TIME_INTERVAL_MILLIS = 600;
    public static final int USER_BODY_MEASUREMENTS_COUNT = 4;

    /**
     * KEY_ texts are snake_case field names except KEY_USER_ONEFID_TOKEN and
     * KEY_USER_BARCODE_CONTENT, which are camelCase, and KEY_EMAIL differs in text from ARG_EMAIL
     * (email versus emailKey).
     */
    public static final String KEY_ERROR_CODE = "code";

    public static final String KEY_NAME = "name";
    public static final String KEY_VALUE = "value";
    public static final String KEY_ID = "id";
    public static final String KEY_FULL_NAME = "full_name";
    public static final String KEY_LOGO = "logo";
    public static final String KEY_WEBSITE = "website";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_AGE = "age";
    public static final String KEY_USER_TOKEN = "token";
    public static final String KEY_USER_ONEFID_TOKEN = "onefidToken";
    public static final String KEY_MEASUREMENT_TYPE = "measurement_type";
    public static final String KEY_MEASUREMENT_SYSTEM = "measurement_system";
    public static final String KEY_MEASUREMENT_PERCENTAGE = "measurement_percentage";
    public static final String KEY_ALG_VERSION = "alg_version";
    public static final String KEY_IS_DOUBLE_SIZE = "is_doublesize";
    public static final String KEY_APP_SIZE_CHARTS = "app_size_charts";
    public static final String KEY_MEASUREMENTS = "measurements";
    public static final String KEY_ONE_FID_CATEGORIES = "onefid_category";
    public static final String KEY_BRAND_NAME = "brand_name";
    public static final String KEY_LOGO_URL = "logo_url";
    public static final String KEY_SIZE = "size";
    public static final String KEY_FIT_PREFERENCE = "fit_preference";
    public static final String KEY_IS_FAVORITE = "is_favorite";
    public static final String KEY_IS_INSTORE_ENABLED = "is_instore_enabled";
    public static final String KEY_IS_PRODUCT_BARCODE_ENABLED = "is_profile_barcode_enabled";
    public static final String KEY_CREATED_AT = "created_at";
    public static final String KEY_USER_CHILDREN = "child_users";
    public static final String KEY_USER_SHARED = "shared_profile_shares";

    // Shared profile keys
    public static final String KEY_USER_BARCODE_CONTENT = "userBarcodeContent";
    public static final String KEY_IS_FIT_PREFERENCE_SUPPORTED = "is_fit_preference_supported";
    public static final String KEY_PROFILE_BARCODE = "profile_barcode";
    public static final String KEY_PRODUCT_URL = "product_url";
    public static final String KEY_IS_MAINTAINED_INHOUSE = "is_maintained_inhouse";
    public static final String KEY_WEB_ONLY = "is_web_only";

    // Code scan results keys
    public static final String ALG_REQUEST_ERROR = "AlgRequestError";
    /**
     * The three code-scan keys share the qrCodeScan prefix and differ only in their last word, so
     * each must be read with the key it was written under.
     */
    public static final String ARG_CODE_SCAN_RESULT = "qrCodeScanResult";
    public static final String ARG_CODE_SCAN_ERROR_CODE = "qrCodeScanError";
    public static final String ARG_CODE_SCAN_PRODUCT_URL = "qrCodeScanProductUrl";

    // Retailer keys
    public static final String ARG_RETAILERS_FRAGMENT_TAB_TO_OPEN = "tabToOpen";
    public static final String ARG_LAST_RETAILERS_LIST_SP = "LastSearchRetail";
    public static final String ARG_RETAILER_ID = "retailer_id";
    public static final String ARG_RETAILER_BY_ID = "retailerById";
    public static final String ARG_RETAILER_BRAND_NAME = "retailerBrandName";
    public static final String ARG_RETAILER_BRAND_WEBSITE = "retailerBrandWebsite";
    public static final String ARG_RETAILER_IMAGE = "retailerImage";
    public static final String ARG_RETAILER_IS_FAVORITE = "retailerIsFavorite";
    public static final String ARG_RETAILER_INSTORE_ENABLED = "retailerInstoreEnabled";
    public static final String ARG_RETAILER_IS_LAST_SEARCHED = "retailerIsLastSearched";
    public static final String ARG_RETAILER_IS_WEB_ONLY = "retailerIsWebOnly";
    public static final String ARG_LAST_VIEWED_RETAILER_ID = "last_view_retailer_id";
    public static final String ARG_LAST_VIEWED_RETAILER_URL ="last_view_retailer_logo_url";
    public static final String ARG_RETAILER_LOGO_URL = "retailerLogoUrl";
    public static final String ARG_RETAILER_IS_MAINTAINED_INHOUSE = "retailerIsMaintainedInhouse";
    public static final String ARG_RETAILER_IS_FIT_PREFERENCE_SUPPORTED = "retailerIsFitPreferenceSupported";

    // Retailer clicks counter keys
    public static final String ARG_RETAILER_CLICKS_COUNTER = "retailerClicksCountId";
    /**
     * The value 3 is a plain count, so whether the feedback display comes on the third or fourth
     * click depends on where counting starts and which comparison is used.
     */
    public static final int RETAILER_CLICKS_UNTIL_FEEDBACK_DIALOG_DISPLAY = 3;

    public static final int RETAILER_TILE_IMAGE_SIZE = 290;

    public static final int RESULT_FOOT_FLOW_COMPLETED_OPEN_RETAILERS = 7642;
    public static final int RESULT_COMPLETED_ALL_MEASUREMENTS_OPEN_RETAILERS = 7652;

    // notifications keys
    public static final String ARG_NOTIFICATION_TITLE_KEY = "message_title";
    public static final String ARG_NOTIFICATION_BODY_KEY = "message_body";

    /* Instant app launch arguments */
    public static final String ARG_INSTANT_APP_TOKEN_PARAM_KEY = "t";

    /**
     * The action texts below are compared with whatever value is stored under this key.
     */
    public static final String ARG_NOTIFICATION_ACTION_KEY = "action";
    public static final String ARG_NOTIFICATION_ACTION_OPEN_RETAILERS = "retailers";
    /**
     * Starts with the text of ARG_NOTIFICATION_ACTION_OPEN_RETAILERS: an equals test on retailers
     * rejects retailers/42, while a startsWith test on retailers accepts both, so the choice of
     * test decides which action such a value selects.
     */
    public static final String ARG_NOTIFICATION_ACTION_OPEN_RETAILER_DETAILS_PREFIX = "retailers/";

    public static final String ARG_NOTIFICATION_ACTION_OPEN_MEASUREMENTS = "measurement";

    // User details
    public static final int USER_DETAILS_HEIGHT_RULER_CHILD_AGE_THRESHOLD = 14;

    public static final String ARG_CURRENT_TAB_INDEX = "currentTabIndex";

    public static final String ARG_CAMERA_PERMISSION_DENIAL_COUNT = "cameraPermissionDenialCount";

    //Tutorial Indications
    public static final int WEB_WRAPPER_TUTORIAL_UPPER_MESSAGE_TRANSLATE_UP_ANIMATION_DURATION = WEB_WRAPPER_ANIMATIONS_DURATION;
    /**
     * Left and right arrow moves both take the 700 base, so a left move followed by a right move
     * takes 1400.
     */
    public static final int WEB_WRAPPER_TUTORIAL_WHITE_ARROW_TRANSLATE_LEFT_ANIMATION_DURATION = WEB_WRAPPER_ANIMATIONS_DURATION;
    public static final int WEB_WRAPPER_TUTORIAL_WHITE_ARROW_TRANSLATE_RIGHT_ANIMATION_DURATION =WEB_WRAPPER_ANIMATIONS_DURATION;

    public static final int WEB_WRAPPER_HIDE_TUTORIAL_ANIMATION_DURATION = WEB_WRAPPER_ANIMATIONS_DURATION;
    // title section animations
    public static final int WEB_WRAPPER_TITLE_SECTION_TRANSLATE_UP_ANIMATION_DURATION = WEB_WRAPPER_ANIMATIONS_DURATION;
    public static final int WEB_WRAPPER_TITLE_FADE_OUT_ANIMATION_DURATION = WEB_WRAPPER_ANIMATIONS_DURATION;
    /**
     * Fade-out and fade-in each wait the 300 base delay and then run the 700 base duration, so
     * each fade ends 1000 after it is scheduled, while the translates run 700 with no delay.
     */
    public static final int WEB_WRAPPER_TITLE_FADE_OUT_ANIMATION_DELAY = WEB_WRAPPER_ANIMATION_DELAY;
    public static final int WEB_WRAPPER_TITLE_SECTION_TRANSLATE_DOWN_ANIMATION_DURATION =  WEB_WRAPPER_ANIMATIONS_DURATION;
    public static final int WEB_WRAPPER_TITLE_FADE_IN_ANIMATION_DURATION =  WEB_WRAPPER_ANIMATIONS_DURATION;
    public static final int WEB_WRAPPER_TITLE_FADE_IN_ANIMATION_DELAY =  WEB_WRAPPER_ANIMATION_DELAY;
    // title section animations
    // category list animations
    public static final int WEB_WRAPPER_CATEGORY_LIST_TRANSLATE_LEFT_ANIMATION_DURATION = WEB_WRAPPER_ANIMATIONS_DURATION;
    public static final int WEB_WRAPPER_CATEGORY_LIST_TRANSLATE_RIGHT_ANIMATION_DURATION = WEB_WRAPPER_ANIMATIONS_DURATION;
    // category list animations

    // size charts list animations
    public static final int WEB_WRAPPER_HIDE_GARMENT_LIST_ANIMATIONS_DURATION = WEB_WRAPPER_HORIZONTAL_LIST_ANIMATION_DURATION;
    public static final int WEB_WRAPPER_BACK_TO_CATEGORIES_CLICK_ANIMATION_DURATION = WEB_WRAPPER_ANIMATIONS_DURATION;
    public static final int WEB_WRAPPER_INTO_CATEGORY_CLICK_ANIMATION_DURATION = WEB_WRAPPER_ANIMATIONS_DURATION;

    /**
     * Literal 300, not tied to WEB_WRAPPER_ANIMATION_DELAY; its show counterpart
     * WEB_WRAPPER_SHOW_SIZE_CHARTS_LIST_ANIMATION_DELAY is 400.
     */
    public static final int WEB_WRAPPER_HIDE_SIZE_CHARTS_LIST_ANIMATION_DELAY = 300;
    // size chart list animations

    public static final int CONGRATULATIONS_TROPHY_ANIMATION_DURATION = 1000;
    /**
     * Delay 500 plus duration 1000 gives 1500 from trigger to end when both are applied.
     */
    public static final int CONGRATULATIONS_TROPHY_ANIMATION_DELAY = 500;


    // ruler constants
    /**
     * data in cm units
     **/
    public static final int USER_DETAILS_HEIGHT_RULER_CM_MAX_VALUE = 220;
    /**
     * Adult centimetre range is 130 to 220, and the inch range is these bounds divided by 2.54 and
     * rounded: 130 / 2.54 = 51.18 gives 51, and 220 / 2.54 = 86.6 gives 87.
     */
    public static final int USER_DETAILS_HEIGHT_RULER_CM_MIN_VALUE = 130;
    public static final int USER_DETAILS_HEIGHT_RULER_CM_CHILD_MAX_VALUE = 190;
    /**
     * Child centimetre range is 30 to 190, which overlaps the adult range from 130 to 190; in
     * inches, 30 / 2.54 = 11.8 gives 12 and 190 / 2.54 = 74.8 gives 75, matching the child inch
     * bounds.
     */
    public static final int USER_DETAILS_HEIGHT_RULER_CM_CHILD_MIN_VALUE = 30;
    //units will be in kg
    public static final int USER_DETAILS_WEIGHT_RULER_KG_MAX_VALUE = 200;
    /**
     * Adult kilogram bounds times 2.2 give the pound bounds: 30 × 2.2 = 66 and 200 × 2.2 = 440.
     */
    public static final int USER_DETAILS_WEIGHT_RULER_KG_MIN_VALUE = 30;
    public static final int USER_DETAILS_WEIGHT_RULER_KG_CHILD_MAX_VALUE = 100;
    /**
     * Child kilogram bounds give the pound bounds as 1 × 2.2 = 2.2, kept as 2, and 100 × 2.2 =
     * 220.
     */
    public static final int USER_DETAILS_WEIGHT_RULER_KG_CHILD_MIN_VALUE = 1;
    //units will be in lb
    public static final int USER_DETAILS_WEIGHT_RULER_LB_MAX_VALUE = 440;
    /**
     * The pound bounds are literals, so editing a kilogram bound leaves these unchanged until they
     * are recomputed by hand.
     */
    public static final int USER_DETAILS_WEIGHT_RULER_LB_MIN_VALUE = 66;
    public static final int USER_DETAILS_WEIGHT_RULER_LB_CHILD_MAX_VALUE = 220;
    public static final int USER_DETAILS_WEIGHT_RULER_LB_CHILD_MIN_VALUE = 2;
    //units will be in inches
    public static final int USER_DETAILS_HEIGHT_RULER_IN_MAX_VALUE = 87;
    /**
     * Inch bounds are literals derived from the centimetre bounds, so each side must be updated by
     * hand when the other changes.
     */
    public static final int USER_DETAILS_HEIGHT_RULER_IN_MIN_VALUE = 51;
    public static final int USER_DETAILS_HEIGHT_RULER_IN_CHILD_MAX_VALUE = 75;
    public static final int USER_DETAILS_HEIGHT_RULER_IN_CHILD_MIN_VALUE = 12;
    public static final int USER_DETAILS_AGE_RULER_MAX_VALUE = 120;
    /**
     * Age range is 1 to 120, and the default of 30 lies inside it.
     */
    public static final int USER_DETAILS_AGE_RULER_MIN_VALUE = 1;

    /**
     * 150 / 2.54 = 59.06, kept as 59; because this is a literal, a change to
     * USER_DETAILS_HEIGHT_RULER_CM_DEFAULT_VALUE needs it recomputed by hand.
     */
    public static final int USER_DETAILS_HEIGHT_RULER_IN_DEFAULT_VALUE = 59;  // cm / 2.54 in
    /**
     * Lies inside the adult range of 130 to 220.
     */
    public static final int USER_DETAILS_HEIGHT_RULER_CM_DEFAULT_VALUE = 150;
    /**
     * Lies inside the child range of 30 to 190, and also inside the adult range.
     */
    public static final int USER_DETAILS_HEIGHT_RULER_CM_CHILD_DEFAULT_VALUE = 140;
    /**
     * 140 / 2.54 = 55.12, kept as 55, which lies inside the child inch range of 12 to 75.
     */
    public static final int USER_DETAILS_HEIGHT_RULER_IN_CHILD_DEFAULT_VALUE = 55;  // cm / 2.54 in

    /**
     * Lies inside the adult range of 30 to 200, and the child default of 40 lies inside 1 to 100.
     */
    public static final int USER_DETAILS_WEIGHT_RULER_KG_DEFAULT_VALUE = 50;
    public static final int USER_DETAILS_WEIGHT_RULER_KG_CHILD_DEFAULT_VALUE = 40;
    /**
     * 50 × 2.2 = 110, which lies inside the adult pound range of 66 to 440.
     */
    public static final int USER_DETAILS_WEIGHT_RULER_LB_DEFAULT_VALUE = 110; // kg * 2.2 lb
    /**
     * 40 × 2.2 = 88, which lies inside the child pound range of 2 to 220.
     */
    public static final int USER_DETAILS_WEIGHT_RULER_LB_CHILD_DEFAULT_VALUE = 88; // kg * 2.2 lb

    public static final int USER_DETAILS_AGE_RULER_DEFAULT_VALUE = 30;
}
