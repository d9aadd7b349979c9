/*
 * Shows a retailer's site inside a WebWrapperView, building the Retailer from the launching
 * intent's extras. onCreate loads the retailer, binds the view, and hands both the retailer and a
 * separate product URL to the view. It then reports a screen event with the retailer's id and
 * brand name.
 */
package com.dalratro.mysizeid.view.activities;

import android.content.Intent;
import android.os.Bundle;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.ReportManager;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.models.Retailer;
import com.dalratro.mysizeid.view.activities.abs.BaseActivity;
import com.dalratro.mysizeid.view.custom_views.WebWrapperView;

import java.util.HashMap;
import java.util.Map;

public class RetailerWebWrapperActivity extends BaseActivity {
    private final int RETAILER_NOT_FOUND = -1;
    private WebWrapperView webWrapperView;
    private Retailer currentRetailer;
    private String productUrl;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_retailer_web_display;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters here. The retailer must exist before setRetailer and the report read it,
        // and initUI must bind webWrapperView before setRetailer is called on it.
        loadCurrentRetailer();
        initUI();

        webWrapperView.setRetailer(currentRetailer, productUrl);

        Map<String, Object> additionalProperties = new HashMap<>();
        additionalProperties.put("retailer_id", currentRetailer.getId());
        additionalProperties.put("retailer_name", currentRetailer.getBrandName());
        ReportManager.getInstance().reportEvent(this, "webwrapper_screen", additionalProperties);

    }

    private void initUI() {
        webWrapperView = findViewById(R.id.retailerWebDisplayActivityWebWrapper);
    }

    /**
     * Starts from UserManager's retailer for the id when extras exist, or from a blank Retailer
     * otherwise. In both cases it then overwrites the fields from the extras.
     */
    private void loadCurrentRetailer() {
        long retailerId = getRetailerId();
        if (retailerId == RETAILER_NOT_FOUND) {
            currentRetailer = new Retailer();
        } else {
            currentRetailer = UserManager.getInstance().getRetailerById(retailerId);
        }

        populateCurrentRetailerWithIntentExtras(getIntent());
    }

    //RETAILER ID
    private long getRetailerId() {
        // Bundle.getLong returns 0 when the key is absent, so only an intent with no extras at all
        // yields RETAILER_NOT_FOUND.
        if (getIntent().getExtras() != null) {
            return getIntent().getExtras().getLong("retailer_id");
        }
        return RETAILER_NOT_FOUND;
    }

    /**
     * Every field is overwritten, so a missing boolean extra becomes false and a missing id
     * becomes -1. The website extra goes to productUrl rather than onto the retailer.
     */
    private void populateCurrentRetailerWithIntentExtras(Intent intent) {
        productUrl = intent.getStringExtra("retailerBrandWebsite");
        currentRetailer.setId(intent.getLongExtra("retailer_id", -1L));
        currentRetailer.setLogoUrl(intent.getStringExtra("retailerLogoUrl"));
        currentRetailer.setBrandName(intent.getStringExtra("retailerBrandName"));
        currentRetailer.setLastSearched(intent.getBooleanExtra("retailerIsLastSearched",false));
        currentRetailer.setIsFitPreferenceSupported(intent.getBooleanExtra("retailerIsFitPreferenceSupported",false));
        currentRetailer.setWebOnly(intent.getBooleanExtra("retailerIsWebOnly",false));
        currentRetailer.setFavorite(intent.getBooleanExtra("retailerIsFavorite",false));
        currentRetailer.setMaintainedInhouse(intent.getBooleanExtra("retailerIsMaintainedInhouse",false));
        currentRetailer.setInstoreEnabled(intent.getBooleanExtra("retailerInstoreEnabled",false));
    }
}
