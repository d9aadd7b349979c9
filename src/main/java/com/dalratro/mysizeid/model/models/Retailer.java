/*
 * Holds a retailer's brand name, logo URL and feature flags. The JSON constructor reads them from
 * a JSONObject, and asJSON writes them back under the same eight keys. brandWebsite, the size
 * chart category list and the last-searched and web-only flags are set only through setters and
 * are not part of that JSON, so a round trip through asJSON and the JSON constructor drops them.
 * Equality rests on the id alone, and caching goes through RetailerCache.
 */
package com.dalratro.mysizeid.model.models;

import com.dalratro.mysizeid.model.caches.BaseCache;
import com.dalratro.mysizeid.model.caches.RetailerCache;
import com.dalratro.mysizeid.model.models.abs.BaseModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Retailer extends BaseModel<Retailer> {
    public static final String KEY_ID = "id";
    private static final String KEY_BRAND_NAME = "brand_name";
    private static final String KEY_LOGO_URL = "logo_url";
    private static final String KEY_FIT_PREFERENCE = "fit_preference";
    private static final String KEY_IS_FAVORITE = "is_favorite";
    private static final String KEY_IS_MAINTAINED_INHOUSE = "is_maintained_inhouse";
    private static final String KEY_IS_INSTORE_ENABLED = "is_instore_enabled";
    private static final String KEY_IS_PROFILE_BARCODE_ENABLED = "is_profile_barcode_enabled";


    private String brandName;

    private String logoUrl;
    private boolean isFitPreferenceSupported;
    private boolean isFavorite;
    private boolean isMaintainedInhouse;
    private boolean instoreEnabled;
    private boolean profileBarcodeEnabled;
    private String brandWebsite;
    /**
     * Not filled by the JSON constructor; it stays null until setSizeChartCategoryList is called,
     * and getSizeChartCategories returns that same list.
     */
    private List<SizeChartCategory> sizeChartCategoryList;
    private boolean isLastSearched;
    private boolean isWebOnly;

    public Retailer() {
    }

    public Retailer(JSONObject retailerJson) {
        // Keys are read in order, and the first missing or mistyped one aborts the rest. For
        // example, if is_favorite is absent, the id, brand name, logo URL and fit preference are
        // set, while the favorite, in-house, in-store and barcode flags stay false. The exception
        // is only printed, so the object is still built.
        try {
            setId(retailerJson.getLong(KEY_ID));
            setBrandName(retailerJson.getString(KEY_BRAND_NAME));
            setLogoUrl(retailerJson.getString(KEY_LOGO_URL));
            setIsFitPreferenceSupported(retailerJson.getBoolean(KEY_FIT_PREFERENCE));
            setFavorite(retailerJson.getBoolean(KEY_IS_FAVORITE));
            setMaintainedInhouse(retailerJson.getBoolean(KEY_IS_MAINTAINED_INHOUSE));
            setInstoreEnabled(retailerJson.getBoolean(KEY_IS_INSTORE_ENABLED));
            setProfileBarcodeEnabled(retailerJson.getBoolean(KEY_IS_PROFILE_BARCODE_ENABLED));
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    public void setIsFitPreferenceSupported(boolean isFitPreferenceSupported) {
        this.isFitPreferenceSupported = isFitPreferenceSupported;
    }

    public boolean isFitPreferenceSupported() {
        return isFitPreferenceSupported;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandWebsite() {
        return brandWebsite;
    }

    public void setBrandWebsite(String brandWebsite) {
        this.brandWebsite = brandWebsite;
    }

    /**
     * Returns the logo URL; there is no separate image field.
     */
    public String getImageUrl() {
        return logoUrl;
    }

    public List<SizeChartCategory> getSizeChartCategories() {
        return sizeChartCategoryList;
    }

    public void setSizeChartCategoryList(List<SizeChartCategory> sizeChartCategoryList) {
        this.sizeChartCategoryList = sizeChartCategoryList;
    }

    public boolean isLastSearched() {
        return isLastSearched;
    }

    public void setLastSearched(boolean isLastSearched) {
        this.isLastSearched = isLastSearched;
    }

    public boolean isWebOnly() {
        return isWebOnly;
    }

    public void setWebOnly(boolean isWebOnly) {
        this.isWebOnly = isWebOnly;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public boolean isMaintainedInhouse() {
        return isMaintainedInhouse;
    }

    public void setMaintainedInhouse(boolean isMaintainedInhouse) {
        this.isMaintainedInhouse = isMaintainedInhouse;
    }

    public boolean isInstoreEnabled() {
        return instoreEnabled;
    }

    public void setInstoreEnabled(boolean instoreEnabled) {
        this.instoreEnabled = instoreEnabled;
    }

    public boolean isProfileBarcodeEnabled() {
        return profileBarcodeEnabled;
    }

    public void setProfileBarcodeEnabled(boolean profileBarcodeEnabled) {
        this.profileBarcodeEnabled = profileBarcodeEnabled;
    }

    @Override
    public BaseCache<Retailer> getInstanceOfCache() {
        return RetailerCache.getInstance();
    }

    @Override
    protected Class<Retailer> getType() {
        return Retailer.class;
    }

    @Override
    public JSONObject asJSON() {
        JSONObject retailerJson = new JSONObject();

        // A null brandName or logoUrl leaves its key out, because JSONObject.put drops a key whose
        // value is null. Reading that JSON back then stops at getString for that key.
        try {
            retailerJson.put(KEY_ID, getId());
            retailerJson.put(KEY_BRAND_NAME, brandName);
            retailerJson.put(KEY_LOGO_URL, logoUrl);
            retailerJson.put(KEY_FIT_PREFERENCE, isFitPreferenceSupported);
            retailerJson.put(KEY_IS_FAVORITE, isFavorite);
            retailerJson.put(KEY_IS_MAINTAINED_INHOUSE, isMaintainedInhouse);
            retailerJson.put(KEY_IS_INSTORE_ENABLED, instoreEnabled);
            retailerJson.put(KEY_IS_PROFILE_BARCODE_ENABLED, profileBarcodeEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retailerJson;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Retailer)) {
            return false;
        }

        Retailer other = (Retailer) obj;

        // Only ids are compared, so two Retailer objects with the same id but different brand
        // names or flags are equal.
        return other.getId().equals(getId());
    }
}
