/*
 * Holds one process-wide user session: the current user, their measurements, retailers and login
 * tokens, for the app's screens to read and update. Most getters delegate to the current User,
 * which is created empty on first use. Tokens, email and the "previous" profile values are kept in
 * shared preferences through a Context. The update methods read the current user's fields and send
 * them through RequestManager, passing results to callbacks. Several checks walk the user's
 * measurement list to tell which of the four body measurements (arm, chest width, chest depth,
 * hips) have a value above zero.
 */
package com.dalratro.mysizeid.model.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.dalratro.basesdk.interfaces.Callback;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.mysizeid.MySizeIDConstants;
import com.dalratro.mysizeid.MySizeIDSharedPreferences;
import com.dalratro.mysizeid.model.exceptions.ImperialBugException;
import com.dalratro.mysizeid.model.models.Measurement;
import com.dalratro.mysizeid.model.models.MeasurementState;
import com.dalratro.mysizeid.model.models.MeasurementType;
import com.dalratro.mysizeid.model.models.Retailer;
import com.dalratro.mysizeid.model.models.User;
import com.dalratro.mysizeid.model.utils.StringUtils;
import com.dalratro.mysizeid.model.utils.UnitConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Instances come only from getInstance; the state lives in fields on one shared object, and
 * nothing here synchronizes access to it.
 */
public class UserManager {

    /**
     * Seven type names counted by getMeasurementsWithValueCount: the four body types plus age,
     * weight and height.
     */
    private static final List<String> userMeasurementsTypes = Arrays.asList(MeasurementType.ARM.getName(), MeasurementType.CHEST_WIDTH.getName(), MeasurementType.CHEST_DEPTH.getName(), MeasurementType.HIPS.getName(), MeasurementType.AGE.getName(), MeasurementType.WEIGHT.getName(), MeasurementType.HEIGHT.getName());
    /**
     * The four body type names that resetMeasurements zeroes, in the order it visits them.
     */
    private static final List<String> bodyMeasurementsTypes = Arrays.asList(MeasurementType.ARM.getName(), MeasurementType.CHEST_WIDTH.getName(), MeasurementType.CHEST_DEPTH.getName(), MeasurementType.HIPS.getName());

    /**
     * Null until set; the getter then reports CHEST_DEPTH.
     */
    private MeasurementType currentBodyMeasurementType;

    /**
     * The holder class is initialized by the JVM on the first getInstance call, so the single
     * instance is built lazily and exactly once.
     */
    private static class SingletonHolder {
        static final UserManager instance = new UserManager();
    }

    private User currentUser;
    /**
     * A Boolean rather than a boolean, so it stays null until setAlive runs. Nothing here sets it
     * back to null or false.
     */
    private Boolean isAlive = null;
    private MeasurementState currentMeasurementState;
    private AccessToken accessToken;
    private boolean isSearchTextEmpty = true;
    private String bodyAlgVersion = "";
    private HashMap<Long, Retailer> retailerHashMap;
    private boolean shouldShowUndoneMeasurementsPopup = false;

    /**
     * Slots in order: chest depth, chest width, hips, arm. They hold whatever
     * populateCompletedMeasurements last computed, not live data.
     */
    private boolean [] completedMeasurements =  {false, false, false, false};

    public static UserManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Never returns null. After cleanDataOnSignOut clears the field, the next call starts a new
     * empty User.
     */
    public User getCurrentUser() {
        if(currentUser == null) {
            currentUser = new User();
        }
        return currentUser;
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }


    public void addMeasurement(Measurement measurement) {
        getCurrentUser().addMeasurementToList(measurement);
    }

    public User getParentUser() {
        return getCurrentUser().getParentUser();
    }

    public void setParentUser(User parentUser) {
        getCurrentUser().setParentUser(parentUser);
    }

    public String getProfileBarcode(){
        return getCurrentUser().getProfileBarcode();
    }

    /**
     * A family member sends their own token from the User object; anyone else sends the main token
     * stored in preferences.
     */
    public String getXAuthToken(Context context){
        return isFamilyMember() ? getUserToken() : getMainUserToken(context);
    }

    public boolean isNotFamilyMember() {
        return getCurrentUser().isNotFamilyMember();
    }

    public boolean isFamilyMember() {
        return getCurrentUser().isFamilyMember();
    }

    public boolean hasChildren() {
        return getCurrentUser().getChildren().size() > 0;
    }

    public boolean isChildUser() {
        return getCurrentUser().isChildUser();
    }

    private boolean measurementNotDone(Measurement measurement) {
        return !measurementDone(measurement);
    }

    /**
     * A missing measurement and one with a value of zero or below both count as not done.
     */
    private boolean measurementDone(Measurement measurement) {
        return measurement != null && measurement.getValue() > 0;
    }

    public MeasurementType getCurrentBodyMeasurementType() {
        // Assigning null through the setter brings this default back.
        return currentBodyMeasurementType == null ? MeasurementType.CHEST_DEPTH : currentBodyMeasurementType;
    }

    public void setCurrentBodyMeasurementType(MeasurementType currentBodyMeasurementType) {
       this.currentBodyMeasurementType = currentBodyMeasurementType;
    }

    public boolean isMetric(){
        return getCurrentUser().getMeasurementSystem().equals(MySizeIDConstants.METRIC);
    }

    public void setMetric(boolean isMetric) {
        getCurrentUser().setMeasurementSystem(isMetric ? MySizeIDConstants.METRIC : MySizeIDConstants.IMPERIAL);
    }

    public MeasurementState getCurrentMeasurementState() {
        return currentMeasurementState;
    }

    public void setCurrentMeasurementState(MeasurementState currentMeasurementState) {
        this.currentMeasurementState = currentMeasurementState;
    }

    /**
     * Only types that are in the list with no positive value are returned. A body type that is
     * absent from the list is not reported.
     */
    public List<MeasurementType> getUndoneBodyMeasurements() {
        List<MeasurementType> list = new ArrayList<>();
        for(Measurement measurement: getCurrentUser().getMeasurementsList()) {
            if(isBodyMeasurement(measurement) && measurementNotDone(measurement)) {
                list.add(measurement.getMeasurementType());
            }
        }
        return list;
    }

    private boolean isBodyMeasurement(Measurement measurement) {
        return measurement.getMeasurementType() == MeasurementType.ARM || measurement.getMeasurementType() == MeasurementType.CHEST_DEPTH || measurement.getMeasurementType() == MeasurementType.CHEST_WIDTH || measurement.getMeasurementType() == MeasurementType.HIPS;
    }

    /**
     * Example: with ARM at 50 and HIPS at 0, and no chest entries, one body measurement is done,
     * so the result is 1 (HIPS alone). The missing chest types are not counted. With no completed
     * body measurement at all, the fixed total comes back instead.
     */
    public int getUndoneBodyMeasurementsCount() {
        if(hasNoBodyMeasurements()) {
            return MySizeIDConstants.USER_BODY_MEASUREMENTS_COUNT;
        } else {
            return getUndoneBodyMeasurements().size();
        }
    }

    public JSONObject getUserJson() {
        return getCurrentUser().getUserJson();
    }

    public void setUserJson(JSONObject userJson) {
        getCurrentUser().setUserJson(userJson);
    }

    public void setAge(int age) {
        getCurrentUser().setAge(age);
    }

    public void setAccessToken(AccessToken accessToken){
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken(){
        return accessToken;
    }

    /**
     * Only the stored main token decides this; the current User object is not consulted.
     */
    public boolean isUserLoggedIn(Context context){
        return getMainUserToken(context) != null;
    }

    /**
     * Callers must handle null, which comes back before setAlive is first called.
     */
    public Boolean isAlive() {return  isAlive;}

    public void setAlive() {isAlive =  true; }

    public void setMale(boolean male) {
        if(male) {
            getCurrentUser().setGender(MySizeIDConstants.MALE);
        } else {
            getCurrentUser().setGender(MySizeIDConstants.FEMALE);
        }
    }

    public boolean isMale() {
        return getCurrentUser().isMale();
    }

    public String getBodyAlgSDKVersion() {
        return  bodyAlgVersion;
    }

    public void setAlgVersion(String version) {
        this.bodyAlgVersion = version;
    }

    public int getMeasurementPercentage() {
        return getCurrentUser().getMeasurementPercentage();
    }

    private boolean hasNoBodyMeasurements() {
        return !hasBodyMeasurements();
     }

    public boolean hasBodyMeasurements() {
        return getCompletedBodyMeasurements().size() > 0;
     }

    /**
     * Counts list entries, not distinct types. If a body type appears twice with values, the count
     * can differ from the number of types done.
     */
    public boolean hasDoneAllMeasurements() {
        return getCompletedBodyMeasurements().size() == MySizeIDConstants.USER_BODY_MEASUREMENTS_COUNT;
     }

    public boolean hasNotDoneAllMeasurements() {
        return !hasDoneAllMeasurements();
     }

    public boolean hasNoAgeMeasurement() {
        // Both a missing age and an age of zero mean no age was given.
        return getAge() == null || getAge() == 0;
     }

    /**
     * Walks the user's measurement map, not the list that the other checks use. Example: HEIGHT
     * 170, WEIGHT 65, ARM 0 and FOOT_LENGTH 25 give 2, because ARM has no value and FOOT_LENGTH is
     * not one of the seven counted types.
     */
    public int getMeasurementsWithValueCount() {
        if(getCurrentUser().getMeasurements().size() == 0) {
            return 0;
        }
        int measurementsWithValueCount = 0;
        for (Measurement measurement : getCurrentUser().getMeasurements().values()) {
            if (measurement.getValue() > 0) {
                if (userMeasurementsTypes.contains(measurement.getMeasurementType().getName())) {
                    measurementsWithValueCount++;
                }
            }
        }
        return measurementsWithValueCount;
    }

    private List<Measurement> getCompletedBodyMeasurements() {
        List<Measurement> list = new ArrayList<>();
        for(Measurement measurement: getCurrentUser().getMeasurementsList()) {
            if(isBodyMeasurement(measurement) && measurementDone(measurement)) {
                list.add(measurement);
            }
        }
        return list;
    }

    public HashMap<Long, Retailer> getRetailerHashMap() {
        // Created on first access so callers always get a map they can write to. getRetailerById
        // reads the field directly and does not create it.
        if(retailerHashMap == null) {
            retailerHashMap = new HashMap<>();
        }
        return retailerHashMap;
    }

    public void setMainUserToken(Context context, String token) {
        MySizeIDSharedPreferences.setFirebaseUserToken(context, token);
    }

    public String getMainUserToken(Context context) {
        return MySizeIDSharedPreferences.getFirebaseUserToken(context);
    }

    public void setMainUserID(Context context, long userId) {
        MySizeIDSharedPreferences.setFirebaseUserID(context, userId);
    }

    public long getMainUserID(Context context) {
        return MySizeIDSharedPreferences.getFirebaseUserID(context);
    }

    public String getUserToken() {
        return getCurrentUser().getToken();
    }

    public void setUserProviderToken(Context context, String token) {
        MySizeIDSharedPreferences.setProviderToken(context, token);
     }

    public String getProviderToken(Context context) {
        return MySizeIDSharedPreferences.getProviderToken(context);
     }

    public Integer getAge() {
        return getCurrentUser().getAge();
     }

    public String getUserName() {
        return StringUtils.capitalize(getCurrentUser().getFullName().trim());
     }

    public void setUserName(String userName) {
        getCurrentUser().setFullName(StringUtils.limitString(userName, MySizeIDConstants.USER_NAME_MAX_LENGTH, false));
     }

    public void setEmail(Context context, String email) {
        MySizeIDSharedPreferences.setUserEmail(context, email);
     }

    public String getEmail(Context context) {
        return MySizeIDSharedPreferences.getUserEmail(context);
     }

    /**
     * Returns null both when no retailers were ever stored and when the id is unknown.
     */
    public Retailer getRetailerById(long retailerId) {
        if(retailerHashMap == null) {
            return null;
        }
        return retailerHashMap.get(retailerId);
     }

    /**
     * Retailers are keyed by id, so a later retailer with the same id replaces the earlier one.
     * Entries from earlier calls stay. A null list throws in the for-each loop.
     */
    public void setRetailers(List<Retailer>  retailers) {
        if(retailerHashMap == null) {
            retailerHashMap = new HashMap<>();
        }
        for(Retailer retailer: retailers) {
            retailerHashMap.put(retailer.getId(), retailer);
        }
    }

    public void setSingleRetailFromSearch(Retailer retailer) {
        getRetailerHashMap().put(retailer.getId(), retailer);
    }

    /**
     * Each of the four body types is zeroed in place if present, otherwise added with value 0.
     * Height, age and weight are left as they are.
     */
    public void resetMeasurements() {
        for(String measurement: bodyMeasurementsTypes) {
            MeasurementType measurementType = MeasurementType.getMeasurementTypeForName(measurement);
            Measurement m = getMeasurementOfType(measurementType);
            if (m != null) {
                m.setValue(0.0);
            } else {
                addMeasurement(new Measurement(measurementType, 0.0));
            }
        }

        // The height check runs after the body values are reset, using the same imperial,
        // 300-or-more condition that crashOnInvalidHeight throws on.
        double height = getHeight();

        if(!isMetric() && height >= 300) {
            // These entries go through addMeasurement. Whether they replace existing height and
            // weight entries depends on User.addMeasurementToList.
            addMeasurement(new Measurement(MeasurementType.HEIGHT, 59.0));
            addMeasurement(new Measurement(MeasurementType.WEIGHT, 110.0));
        }
    }

    private Measurement getMeasurementOfType(MeasurementType measurementType) {
        for (Measurement m : getCurrentUser().getMeasurementsList()) {
            if (m.getMeasurementType() == measurementType) {
                return m;
            }
        }
        return null;
    }

    public double getWeight() {
        return getCurrentUser().getWeight();
    }

    public double getHeight() {
        return getCurrentUser().getHeight();
    }

    /**
     * Only the user, the retailers and the stored preferences are cleared. completedMeasurements,
     * accessToken, the algorithm version and the popup and search flags keep their values.
     */
    public void cleanDataOnSignOut(Context context) {
        currentUser = null;
        retailerHashMap = null;
        MySizeIDSharedPreferences.cleanDataOnSignOut(context);
    }

    public void updateUserName(AppCompatActivity context, Callback callback, Callback callbackNoInternet) {
        // Reads the name through the singleton, which is this same instance, after any earlier
        // setUserName has trimmed it to the maximum length.
        String newName = UserManager.getInstance().getUserName();
        // The success result and the error are both ignored: either way the same callback runs, so
        // callers cannot tell them apart. Nothing here moves it to the main thread.
        RequestManager.getInstance().updateUserName(context, newName, user -> {
            if(callback != null) {
                callback.execute();
            }
        }, error -> {
            if(callback != null) {
                callback.execute();
            }
        }, callbackNoInternet);
    }

    public void updateUserAge(AppCompatActivity context, TCallback<User> callback, TCallback<String> errorCallback) {
        // getAge returns an Integer; unboxing it throws NullPointerException when no age is set.
        // The height check also runs before the request, so no request is sent when either throws.
        int age = getAge();
        crashOnInvalidHeight();
        // Both outcomes are posted to the main looper, so callbacks can touch UI whichever thread
        // RequestManager replies on.
        RequestManager.getInstance().updateUserAge(context, age, user -> new Handler(Looper.getMainLooper()).post(() -> {
            if(callback != null) {
                callback.execute(user);
            }
        }), error -> new Handler(Looper.getMainLooper()).post(() -> {
            if(errorCallback != null) {
                errorCallback.execute(error);
            }
        }));
    }

    public void updateAllData(AppCompatActivity context, TCallback<User>callback, TCallback<String> errorCallback, Callback noInternetCallback) {
        String name = getCurrentUser().getFullName();
        // Gender is sent as 0 for male and 1 otherwise; the measurement system as 0 for metric and
        // 1 for imperial.
        int gender = isMale() ? 0 : 1;
        int measurementSystem = isMetric() ? 0 : 1;
        int age = getAge();
        // The list is read before the request is sent, so the measurements sent are those held at
        // this point.
        List<Measurement> measurements = getCurrentUser().getMeasurementsList();
        crashOnInvalidHeight();
        RequestManager.getInstance().updateUser(context, name, age, gender, measurementSystem, measurements, user -> {
            // The parent is read from the still-current user before the returned user replaces it.
            // Reversing these two lines would copy the new user's own parent instead.
            user.setParentUser(UserManager.getInstance().getParentUser());
            UserManager.getInstance().setCurrentUser(user);
            // Unlike updateUserAge, this callback runs on whatever thread RequestManager uses.
            if(callback != null) {
                callback.execute(user);
            }
        }, error -> {
            if(errorCallback != null) {
                errorCallback.execute(error);
            }
        }, noInternetCallback);
    }

    /**
     * Stops the calling update by throwing when the user is imperial and the stored height is 300
     * or more. Metric users are never stopped here.
     */
    private void crashOnInvalidHeight() {
        double height = getHeight();

        if(!isMetric() && height >= 300) {
            throw new ImperialBugException("The measurement system was swapped to imperial");
        }
    }

    public Measurement getMeasurement(MeasurementType measurementType) {
        for (Measurement m : getCurrentUser().getMeasurementsList()) {
            if (m.getMeasurementType() == measurementType) {
                return m;
            }
        }
        return null;
    }

    public void setSearchTextEmpty(boolean isEmpty) {
        isSearchTextEmpty = isEmpty;
    }

    public boolean isSearchTextEmpty() {
        return isSearchTextEmpty;
    }

    /**
     * A user whose every measurement is zero or below, for example right after resetMeasurements,
     * counts as new just like one with an empty list.
     */
    public boolean isNewUser() {
        return getCurrentUser().getMeasurementsList().size() == 0 || allMeasurementsReset();
    }

    private boolean allMeasurementsReset() {
        for(Measurement measurement: getCurrentUser().getMeasurementsList()) {
            if(measurementDone(measurement)){
                return false;
            }
        }
        return true;
    }

    public int savePreviousHeight(Context context) {
        // For imperial users the stored height goes through cmToInch before rounding; metric
        // values are only rounded. Math.round rounds halves up, so a metric 170.5 is saved and
        // returned as 171.
        int height = (int) Math.round(isMetric() ? getHeight() : UnitConverter.cmToInch(getHeight()));
        MySizeIDSharedPreferences.setPreviousHeight(context, height);
        return height;
    }

    public int savePreviousWeight(Context context) {
        // Same rule as height, using kgToPounds for imperial users.
        int weight = (int) Math.round(isMetric() ? getWeight() : UnitConverter.kgToPounds(getWeight()));
        MySizeIDSharedPreferences.setPreviousWeight(context, weight);
        return weight;
    }

    public int savePreviousAge(Context context) {
        // Unboxing throws NullPointerException when the user has no age, before anything is
        // written.
        int age = getAge();
        MySizeIDSharedPreferences.setPreviousAge(context, age);
        return age;
    }

    public String savePreviousGender(Context context) {
        String gender = getCurrentUser().getGender();
        MySizeIDSharedPreferences.setPreviousGender(context, gender);
        return gender;
    }

    public boolean savePreviousIsMetric(Context context) {
        boolean isMetric = isMetric();
        MySizeIDSharedPreferences.setPreviousMeasurementSystem(context, isMetric);
        return isMetric;
    }

    public boolean shouldShowUndoneMeasurementsPopup() {
        return shouldShowUndoneMeasurementsPopup;
    }

    public void setShowUndoneMeasurementsPopup(boolean shouldShowUndoneMeasurementsPopup) {
        this.shouldShowUndoneMeasurementsPopup = shouldShowUndoneMeasurementsPopup;
    }

    public List<User> getChildren() {
        return getCurrentUser().getChildren();
    }

    public List<User> getSharedUsers() {
        return getCurrentUser().getSharedUsers();
    }

    public void removeChildUser(User user) {
        getCurrentUser().removeChildUser(user);
    }

    /**
     * The foot length, which has no slot, is read from the user's measurements; any other type
     * than the first three reads slot 3, the arm slot. Call populateCompletedMeasurements first
     * for current values.
     */
    public boolean hasCompletedMeasurement(MeasurementType measurementType){
        switch (measurementType){
            case FOOT_LENGTH:
                return measurementDone(getMeasurement(MeasurementType.FOOT_LENGTH));

            case CHEST_DEPTH:
                return completedMeasurements[0];

            case CHEST_WIDTH:
                return completedMeasurements[1];

            case HIPS:
                return completedMeasurements[2];

            default:
                return completedMeasurements[3];
        }
    }

    public boolean hasNotCompletedMeasurement(MeasurementType measurementType){
        return !hasCompletedMeasurement(measurementType);
    }

    /**
     * Refreshes first, then returns the field itself, so a caller's writes to the array change
     * what hasCompletedMeasurement reads.
     */
    public boolean[] getCompletedMeasurements(){
        populateCompletedMeasurements();
        return completedMeasurements;
    }

    /**
     * Clearing first means a measurement that lost its value since the last call turns its slot
     * back to false.
     */
    public void populateCompletedMeasurements(){
        resetCompletedMeasurements();

        for(Measurement measurement: getCurrentUser().getMeasurementsList()) {
            // This test uses value != 0.0, while measurementDone requires a value above zero, so a
            // negative value marks a slot here but is not done elsewhere.
            if(isBodyMeasurement(measurement) && measurement.getValue() != 0.0) {
                switch (measurement.getMeasurementType()){
                    case CHEST_DEPTH:
                        completedMeasurements[0] = true;
                        break;

                    case CHEST_WIDTH:
                        completedMeasurements[1] = true;
                        break;

                    case HIPS:
                        completedMeasurements[2] = true;
                        break;

                    case ARM:
                        completedMeasurements[3] = true;
                        break;
                }
            }
        }
    }

    private void resetCompletedMeasurements(){
        Arrays.fill(completedMeasurements, false);
    }

    /**
     * The foot flow counts as complete only when both foot length and arm have positive values. A
     * missing entry counts as not done.
     */
    public boolean hasCompletedFootFlow() {
        return measurementDone(getMeasurement(MeasurementType.FOOT_LENGTH)) && measurementDone(getMeasurement(MeasurementType.ARM));
     }
}
