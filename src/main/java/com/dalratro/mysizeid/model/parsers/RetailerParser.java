/*
 * Fills a Retailer from JSON, reusing the cached instance for the object's id so that repeated
 * parses update one shared object. Each field is written only when present and non-null, so fields
 * missing from a response keep their earlier values on the cached retailer. The website is
 * rewritten into a redirect URL that carries the main user's token.
 */
package com.dalratro.mysizeid.model.parsers;

import android.net.Uri;

import com.dalratro.mysizeid.MySizeIDApplication;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.models.Retailer;
import com.dalratro.mysizeid.model.networking.abs.MySizeIDConnector;
import com.dalratro.mysizeid.model.parsers.abs.GeneralParser;

import org.json.JSONException;
import org.json.JSONObject;

public class RetailerParser extends GeneralParser<Retailer> {
    @Override
    protected Class getType() {
        return Retailer.class;
    }

    @Override
    public Retailer parseSingleObject(JSONObject jsonObject) throws JSONException, IllegalAccessError {
        // Keyed by the JSON "id"; a new retailer is registered in the cache before any of its
        // fields are set.
        Retailer retailer = getObjectFromCache(jsonObject);
        if (has(jsonObject, "brand_name"))
            retailer.setBrandName(safeParseString(jsonObject, "brand_name"));
        if (has(jsonObject, "logo"))
            retailer.setLogoUrl(safeParseString(jsonObject, "logo"));
        if (has(jsonObject, "website")) {
            String brandWebsite = safeParseString(jsonObject, "website");
            // The main user's token is read at parse time and fixed into the stored URL; the
            // website is encoded, so its own query string stays inside shop_url.
            String fullUrl = MySizeIDConnector.getWidgetBaseUrl() + "redirect.html?mysize_token=" + UserManager.getInstance().getMainUserToken(MySizeIDApplication.getContext()) + "&shop_url=" + Uri.encode(brandWebsite);
            // Only the redirect URL is stored here; the raw website is not set separately on the
            // retailer.
            retailer.setBrandWebsite(fullUrl);
        }
        // Each boolean flag falls back to false when its value cannot be read as a boolean.
        if (has(jsonObject, "is_fit_preference_supported"))
            retailer.setIsFitPreferenceSupported(safeParseBoolean(jsonObject, "is_fit_preference_supported"));
        if (has(jsonObject, "is_web_only"))
            retailer.setWebOnly(safeParseBoolean(jsonObject, "is_web_only"));
        if (has(jsonObject, "is_favorite"))
            retailer.setFavorite(safeParseBoolean(jsonObject, "is_favorite"));
        if (has(jsonObject, "is_maintained_inhouse"))
            retailer.setMaintainedInhouse(safeParseBoolean(jsonObject, "is_maintained_inhouse"));
        if (has(jsonObject, "is_instore_enabled")) {
            retailer.setInstoreEnabled(safeParseBoolean(jsonObject, "is_instore_enabled"));
        }
        if (has(jsonObject, "is_profile_barcode_enabled")) {
            retailer.setProfileBarcodeEnabled(safeParseBoolean(jsonObject, "is_profile_barcode_enabled"));
        }
        return retailer;
    }
}
