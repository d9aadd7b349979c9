package com.dalratro.mysizeid.model.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalratro.mysizeid.MySizeIDApplication;
import com.dalratro.mysizeid.MySizeIDConstants;
import com.dalratro.mysizeid.MySizeIDSharedPreferences;
import com.dalratro.mysizeid.model.caches.BaseCache;
import com.dalratro.mysizeid.model.caches.UserCache;
import com.dalratro.mysizeid.model.models.abs.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model of a user, which can also be a family member of another user. Several getters fall back to
 * values in shared preferences, and the matching setters write back there.
 */
public class User extends BaseModel<User> implements Parcelable {

    private HashMap<String, Measurement> measurements;
    private String fullName;
    private String token;
    private String onefidToken;
    private String email;
    private String gender;
    private String measurementSystem;
    private int measurementPercentage;
    private Integer age;
    private List<User> children;
    private List<User> sharedUsers;
    private JSONObject userJson;
    private String profileBarcode;
    private String createdAt;
    private User parentUser;

    public User() {
    }

    /**
     * Shallow copy. The measurements map, the child and shared-user lists and the JSON object are
     * shared with the source, so a change through either instance shows in both. Only parentUser
     * is copied, recursively up the parent chain.
     */
    public User(User user) {
        this.measurements = user.measurements;
        this.fullName = user.fullName;
        this.token = user.token;
        this.onefidToken = user.onefidToken;
        this.email = user.email;
        this.gender = user.gender;
        this.measurementSystem = user.measurementSystem;
        this.measurementPercentage = user.measurementPercentage;
        this.age = user.age;
        this.children = user.children;
        this.sharedUsers = user.sharedUsers;
        this.userJson = user.userJson;
        this.profileBarcode = user.profileBarcode;
        this.createdAt = user.createdAt;
        this.parentUser = user.parentUser != null ? new User(user.parentUser) : null;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so any change on one side
     * needs the same change on the other. parentUser is not parceled, so an unparceled user never
     * counts as a family member.
     */
    private User (Parcel in) {
        this.measurements = new HashMap<>();
        in.readMap(this.measurements, User.class.getClassLoader());
        this.fullName = in.readString();
        this.token = in.readString();
        this.onefidToken = in.readString();
        this.email = in.readString();
        this.gender = in.readString();
        this.measurementSystem = in.readString();
        this.measurementPercentage = in.readInt();
        // Always non-null after unparceling, because writeToParcel resolves the age through
        // getAge.
        this.age = in.readInt();
        if (this.children != null) {
            in.readList(this.children, User.class.getClassLoader());
        } else {
            this.children = new ArrayList<>();
            in.readList(this.children, User.class.getClassLoader());
        }
        if (this.sharedUsers != null) {
            in.readList(this.sharedUsers, User.class.getClassLoader());
        } else {
            this.sharedUsers = new ArrayList<>();
            in.readList(this.sharedUsers, User.class.getClassLoader());
        }
        // If the string fails to parse, userJson stays null and getUserJson later falls back to
        // shared preferences.
        try {
            this.userJson = new JSONObject(in.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.profileBarcode = in.readString();
        this.createdAt = in.readString();
    }

    /**
     * A user is a family member only when a parent user has been attached.
     */
    public boolean isFamilyMember() {
        return parentUser != null;
    }

    public boolean isNotFamilyMember() {
        return !isFamilyMember();
    }

    /**
     * Under 14 counts as a child. An unset age is first loaded from shared preferences.
     */
    public boolean isChildUser() {
        return getAge() < MySizeIDConstants.CHILD_USER_AGE_THRESHOLD;
    }

    public User getParentUser() {
        return parentUser;
    }

    public void setParentUser(User parentUser) {
        this.parentUser = parentUser;
    }

    /**
     * Grabs measurement system from shared preferences if not already set
     * @return current user's measurement system
     */
    public String getMeasurementSystem() {
        // The preference call takes only the application context, so every User without its own
        // value gets the same stored system.
        if (measurementSystem == null) {
            measurementSystem = MySizeIDSharedPreferences.getCurrentMeasurementSystem(MySizeIDApplication.getContext());
        }
        return measurementSystem;
    }

    /**
     * Sets measurement system for current user and stores it in shared preferences
     * @param measurementSystem system of measurements to set
     */
    public void setMeasurementSystem(String measurementSystem) {
        this.measurementSystem = measurementSystem;
        // This overwrites the single stored value, which is the fallback for every other User
        // instance too.
        MySizeIDSharedPreferences.setCurrentMeasurementSystem(MySizeIDApplication.getContext(), measurementSystem);
    }

    /**
     * Retrieves current user's name, falling back to shared preferences when not set
     * @return current user's name
     */
    public String getFullName() {
        // Unlike the other fallbacks, the stored name is not cached in the field, so each call
        // reads preferences again.
        return fullName == null ? MySizeIDSharedPreferences.getUsername(MySizeIDApplication.getContext()) : fullName;
    }

    /**
     * Sets user's name for current user and stores it in shared preferences
     * @param fullName user's name for current user
     */
    public void setFullName(String fullName) {
        this.fullName = fullName;
        MySizeIDSharedPreferences.setUsername(MySizeIDApplication.getContext(), fullName);
    }

    /**
     * @return current user's email
     */
    public String getEmail() {
        // Never returns null. A missing email is cached as "".
        if (email == null) {
            email = "";
        }
        return email;
    }

    /**
     * Helper method answering whether current user is of male gender
     * @return true if user is of male gender, else false
     */
    public boolean isMale() {
        // The match is case-sensitive, so only the exact string "male" counts.
        return getGender().equals("male");
    }

    /**
     * Sets user's email for current user
     * @param email user's email for current user
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return Map of Measurement types and their specific measurement results
     */
    public HashMap<String, Measurement> getMeasurements() {
        // always initializes measurements if no initialized map exists
        if (measurements == null) {
            measurements = new HashMap<>();
        }
        // Returns the live map, so changes made by the caller alter this user.
        return measurements;
    }

    public List<Measurement> getMeasurementsList() {
        // always initializes measurements if no initialized map exists
        if (measurements == null) {
            measurements = new HashMap<>();
        }
        // filters out measurements of type OTHER
        List<Measurement> measurementsList = new ArrayList<>();

        // Order follows HashMap iteration and is not stable.
        for (Measurement m : measurements.values()) {
            if (m.getMeasurementType() != MeasurementType.OTHER) measurementsList.add(m);
        }

        return measurementsList;
    }

    public List<MeasurementType> getMeasurementTypesList() {
        List<Measurement> measurements = getMeasurementsList();

        List<MeasurementType> measurementTypes = new ArrayList<>();

        for (Measurement m : measurements) {
            measurementTypes.add(m.getMeasurementType());
        }

        return measurementTypes;
    }

    /**
     * Sets measurements map for current user, updating any currently set measurements;
     * an empty list clears the map
     * @param measurements list of measurements to put into measurements map
     * @see MeasurementType
     */
    public void setMeasurements(List<Measurement> measurements) {
        // A non-empty list merges into the existing map. Only an empty list clears it.
        if (this.measurements == null || measurements.isEmpty()) {
            this.measurements = new HashMap<>();
        }
        for (Measurement m : measurements) {
            // Keyed by type name, so a later measurement of the same type replaces an earlier one.
            this.measurements.put(m.getMeasurementType().getName(), m);
        }
    }

    /**
     * Grabs gender from shared preferences if not already set
     * @return current user's gender if set, else null
     */
    public String getGender() {
        if (gender == null) {
            gender = MySizeIDSharedPreferences.getCurrentGender(MySizeIDApplication.getContext());
        }
        return gender;
    }

    /**
     * Initiates measurement map before putting provided measurement object into the measurements map
     * @param measurement measurement to be added to list of measurements
     */
    public void addMeasurementToList(Measurement measurement) {
        // initializes measurements map if missing
        if (this.measurements == null) {
            this.measurements = new HashMap<>();
        }
        // Replaces any measurement already stored under the same type name.
        this.measurements.put(measurement.getMeasurementType().getName(), measurement);
    }

    /**
     * Sets gender for current user and stores it in shared preferences
     * @param gender string representing user's gender
     */
    public void setGender(String gender) {
        this.gender = gender;
        MySizeIDSharedPreferences.setCurrentGender(MySizeIDApplication.getContext(), gender);
    }

    public int getMeasurementPercentage() {
        return measurementPercentage;
    }

    public void setMeasurementPercentage(int measurementPercentage) {
        this.measurementPercentage = measurementPercentage;
    }

    public Integer getAge() {
        if (age == null) {
            age = MySizeIDSharedPreferences.getCurrentAge(MySizeIDApplication.getContext());
        }
        return age;
    }

    public void setAge(int age) {
        this.age = age;
        MySizeIDSharedPreferences.setCurrentAge(MySizeIDApplication.getContext(), age);
    }

    /**
     * Returns 0 when no height measurement exists.
     */
    public double getHeight() {
        for (Measurement m : getMeasurementsList()) {
            if (m.getMeasurementType() == MeasurementType.HEIGHT) return m.getValue();
        }
        return 0;
    }

    /**
     * Returns 0 when no weight measurement exists.
     */
    public double getWeight() {
        for (Measurement m : getMeasurementsList()) {
            if (m.getMeasurementType() == MeasurementType.WEIGHT) return m.getValue();
        }
        return 0;
    }

    @Override
    public BaseCache<User> getInstanceOfCache() {
        return UserCache.getInstance();
    }

    @Override
    protected Class<User> getType() {
        return User.class;
    }

    public List<User> getChildren() {
        if (children == null) {
            children = new ArrayList<>();
        }
        return children;
    }

    public void setChildren(List<User> children) {
        this.children = children;
    }

    public void addChildUser(User user) {
        getChildren().add(user);
    }

    public void removeChildUser(User user) {
        // Matching uses equals, so the child is found by id.
        getChildren().remove(user);
    }

    /**
     * Unlike getChildren, this is not initialised lazily and can return null.
     */
    public List<User> getSharedUsers() {
        return sharedUsers;
    }

    public void setSharedUsers(List<User> sharedUsers) {
        this.sharedUsers = sharedUsers;
    }

    public void removeSharedUser(User user) {
        sharedUsers.remove(user);
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public String getOnefidToken() {
        return onefidToken == null ? MySizeIDSharedPreferences.getUserOnefidToken(MySizeIDApplication.getContext()) : onefidToken;
    }

    public void setOnefidToken(String token) {
        // Preferences are written before the field. The getter reads preferences on every call
        // while the field is null.
        MySizeIDSharedPreferences.setUserOnefidToken(MySizeIDApplication.getContext(), token);
        this.onefidToken = token;
    }

    /**
     * Returns null when the field is unset and the stored JSON cannot be parsed.
     */
    public JSONObject getUserJson() {
        try {
            if (userJson == null) {
                userJson = new JSONObject(MySizeIDSharedPreferences.getCurrentUserJson(MySizeIDApplication.getContext()));
            }
        } catch (JSONException e) { /* not much to do here */ }
        return userJson;
    }

    public void setUserJson(JSONObject userJson) {
        this.userJson = userJson;
        // userJson must be non-null, because its string form is stored.
        MySizeIDSharedPreferences.setCurrentUserJson(MySizeIDApplication.getContext(), userJson.toString());
    }

    public String getProfileBarcode() {
        if (profileBarcode == null) {
            profileBarcode = MySizeIDSharedPreferences.getUserBarcode(MySizeIDApplication.getContext());
        }
        return profileBarcode;
    }

    public void setProfileBarcode(String profileBarcode) {
        this.profileBarcode = profileBarcode;
        MySizeIDSharedPreferences.setUserBarcode(MySizeIDApplication.getContext(), profileBarcode);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by id only, which is what removing children and shared users relies on.
        return obj instanceof User && getId().equals(((User) obj).getId());
    }

    @Override
    public String toString() {
        // Reads the fields directly, so values held only in preferences print as null.
        return "full name = " + fullName + ",\n" +
               "email = " + email + ",\n" +
               "measurement system = " + measurementSystem + ",\n" +
               "gender = " + gender + ",\n" +
               "age = " + age + ",\n" +
               "measurements = " + measurements;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the read order in the Parcel constructor.
        dest.writeMap(this.measurements);
        dest.writeString(this.fullName);
        dest.writeString(this.token);
        dest.writeString(this.onefidToken);
        dest.writeString(this.email);
        dest.writeString(this.gender);
        dest.writeString(this.measurementSystem);
        dest.writeInt(this.measurementPercentage);
        dest.writeInt(this.getAge());
        dest.writeList(this.children);
        dest.writeList(this.sharedUsers);
        // Uses the field rather than getUserJson, which would load the current user's JSON into
        // any user. An unset field is written as "null", which the Parcel constructor fails to
        // parse and so leaves userJson null.
        dest.writeString(String.valueOf(this.userJson));
        dest.writeString(this.profileBarcode);
        dest.writeString(this.createdAt);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
