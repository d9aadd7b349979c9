/*
 * Lets the user search retailers by name and open one. With an empty query the list shows recently
 * opened retailers from LastRetailersStorage. Typed text sends a remote search whose results
 * replace the list, and the list falls back to the recent retailers on error. Tapping an item
 * fetches the retailer and then its size-chart categories, caches it in UserManager, moves it to
 * the front of the recent list, and opens either the multi-option screen or the web wrapper with
 * its details as intent extras. UserManager's search-empty flag is kept in step with the text
 * field.
 */
package com.dalratro.mysizeid.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.mysizeid.MySizeIDApplication;
import com.dalratro.mysizeid.MySizeIDSharedPreferences;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.adapters.MultiTypeAdapter;
import com.dalratro.mysizeid.model.adapters.SearchRetailerAdapter;
import com.dalratro.mysizeid.model.managers.DialogManager;
import com.dalratro.mysizeid.model.managers.ReportManager;
import com.dalratro.mysizeid.model.managers.RequestManager;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.models.Retailer;
import com.dalratro.mysizeid.model.utils.LastRetailersStorage;
import com.dalratro.mysizeid.view.activities.abs.BaseActivity;
import com.dalratro.mysizeid.view.custom_views.MySizeIDProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchRetailerActivity extends BaseActivity {

    private EditText searchEdit;

    private ImageView backButton;
    private ImageView clearBtn;

    private LinearLayout lastSearch;

    /**
     * In-memory copy of the recent list. It is replaced whenever a tapped retailer is added first,
     * and it is shown whenever the query is empty or a search fails.
     */
    private List<Retailer> retailersSaved = new ArrayList<>();

    private RecyclerView recyclerView;

    private SearchRetailerAdapter searchRetailerAdapter;

    private MultiTypeAdapter.Section<Retailer> retailerListSection;

    private MySizeIDProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUi();

        searchEdit.requestFocus();

    }

    private void initUi() {

        backButton = findViewById(R.id.searchRetailerActivityBackButton);
        backButton.setOnClickListener(v -> onBackPressed());

        clearBtn = findViewById(R.id.searchRetailerActivityClearSearchButton);
        lastSearch = findViewById(R.id.searchRetailerActivityLastSearchTitleLayout);

        searchEdit = findViewById(R.id.searchRetailerActivitySearchTextField);

        progressBar = findViewById(R.id.searchRetailerActivityProgressBar);

        // Loaded before initRecyclerView, which displays this list.
        retailersSaved = LastRetailersStorage.getRetailersList(SearchRetailerActivity.this);

        clearBtn.setOnClickListener(v -> clearSearch());
        clearBtn.setVisibility(View.INVISIBLE);

        setSearchEditTextWatcher();
        initRecyclerView();

        // The field starts empty, and the watcher only updates this flag on later edits.
        UserManager.getInstance().setSearchTextEmpty(true);
    }

    /**
     * Builds a new adapter on every call. This is how the list is reset to the recent retailers
     * when the query becomes empty or the screen resumes.
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.searchRetailerActivitySearchResultList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        searchRetailerAdapter = new SearchRetailerAdapter(
                //onItemClick
                retailerId -> {
                    getRetailerById(retailerId, retailer -> {
                        // Reports search_tile_click only when the tap came from search results,
                        // that is while the query is non-empty.
                        if (searchEdit != null && !searchEdit.getText().toString().equals("")) {
                            Map<String, Object> additionalProperties = new HashMap<>();
                            additionalProperties.put("retailer_name", retailer.getBrandName());
                            ReportManager.getInstance().reportEvent(MySizeIDApplication.getContext(), "search_tile_click", additionalProperties);
                        }
                        fetchRetailerCategoriesFromBackend(retailer);
                        // addAsFirst returns the updated stored list, so the in-memory copy
                        // reflects the tap before the category request finishes.
                        retailersSaved = LastRetailersStorage.addAsFirst(SearchRetailerActivity.this, retailer);
                        MySizeIDSharedPreferences.setLastViewRetailerId(SearchRetailerActivity.this, retailerId);
                        // The logo URL is read from UserManager's cached retailer for this id, not
                        // from the retailer just fetched.
                        MySizeIDSharedPreferences.setLastViewRetailerLogoUrl(SearchRetailerActivity.this, UserManager.getInstance().getRetailerById(retailerId).getLogoUrl());
                    }, errorMessage -> {
                        Log.d("ERROR=MESSAGE", "ERROR");
                        DialogManager.showGeneralErrorPopup(SearchRetailerActivity.this, errorMessage);
                    });
                }
        );
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(searchRetailerAdapter);
        // The last-search title is hidden when there is nothing recent to show.
        if (retailersSaved.isEmpty()) {
            findViewById(R.id.searchRetailerActivityLastSearchTitle).setVisibility(View.GONE);
        } else {
            findViewById(R.id.searchRetailerActivityLastSearchTitle).setVisibility(View.VISIBLE);
        }
        addRetailersSavedToRecyclerView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds only when the query is empty. A retailer opened from here then appears first in
        // the recent list on return, while live search results are left alone.
        if(searchEdit.getText().toString().isEmpty()) {
            initRecyclerView();
        }
    }

    private void setRecyclerViewData(List<Retailer> data) {
        // The adapter holds a single untitled section, and clearing it first keeps results from
        // piling up across searches.
        searchRetailerAdapter.clear();
        retailerListSection = new MultiTypeAdapter.Section<>("", data);
        searchRetailerAdapter.addSection(retailerListSection);
    }

    private void setSearchEditTextWatcher() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit that leaves text sends a new search. Clearing the field restores the
                // recent list, shows the last-search title and hides the clear button.
                if (!searchEdit.getText().toString().isEmpty()) {
                    UserManager.getInstance().setSearchTextEmpty(false);
                    lastSearch.setVisibility(View.GONE);
                    clearBtn.setVisibility(View.VISIBLE);
                    getRetailerBySearch(searchEdit.getText().toString());
                } else {
                    UserManager.getInstance().setSearchTextEmpty(true);
                    lastSearch.setVisibility(View.VISIBLE);
                    clearBtn.setVisibility(View.INVISIBLE);
                    initRecyclerView();
                }
            }
        });
    }

    private void getRetailerBySearch(final String query) {
        // Both outcomes are moved onto the UI thread before touching the adapter. A failed search
        // quietly shows the recent retailers instead.
        RequestManager.getInstance().getRetailersFromSearchQuery(SearchRetailerActivity.this, query, retailers -> {
            runOnUiThread(() -> {
                setRecyclerViewData(retailers);
            });
        }, error -> {
            runOnUiThread(() -> {
                setRecyclerViewData(retailersSaved);
            });
        }, null);
    }

    private void clearSearch() {
        // Setting empty text fires the watcher, which does the actual reset.
        searchEdit.setText("");
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_search_retailer;
    }

    /**
     * The progress bar stays visible from the request until its result. On success the retailer
     * gets its categories and is stored in UserManager's retailer map under its id before the next
     * screen opens.
     */
    private void fetchRetailerCategoriesFromBackend(Retailer retailer) {
        progressBar.start();
        RequestManager.getInstance().getRetailerCategories(this, 0, retailer.getId(), retailerCategoryList -> {
            retailer.setSizeChartCategoryList(retailerCategoryList);
            UserManager.getInstance().getRetailerHashMap().put(retailer.getId(), retailer);
            progressBar.stop();
            openRetailerHandlingActivity(retailer);
        }, error -> {
            progressBar.stop();
            DialogManager.showGeneralErrorPopup(this, error);
        }, null);
    }

    private void openRetailerHandlingActivity(Retailer retailer) {
        Intent intent;
        // A retailer with in-store or profile-barcode support goes to the multi-option screen. For
        // example, a retailer with both flags false opens the web wrapper.
        if (retailer.isInstoreEnabled() || retailer.isProfileBarcodeEnabled()) {
            intent = new Intent(this, RetailerMultiOptionActivity.class);
        } else {
            intent = new Intent(this, RetailerWebWrapperActivity.class);
        }
        populateIntentWithRetailerDetails(retailer, intent);
        startActivity(intent);
    }

    /**
     * These keys must match those RetailerWebWrapperActivity reads back. The website is sent under
     * retailerBrandWebsite and becomes that screen's product URL.
     */
    private void populateIntentWithRetailerDetails(Retailer retailer, Intent intent) {
        intent.putExtra("retailer_id", retailer.getId());
        intent.putExtra("retailerLogoUrl", retailer.getLogoUrl());
        intent.putExtra("retailerBrandName", retailer.getBrandName());
        intent.putExtra("retailerBrandWebsite", retailer.getBrandWebsite());
        intent.putExtra("retailerIsLastSearched", retailer.isLastSearched());
        intent.putExtra("retailerIsFitPreferenceSupported", retailer.isFitPreferenceSupported());
        intent.putExtra("retailerIsWebOnly", retailer.isWebOnly());
        intent.putExtra("retailerIsFavorite", retailer.isFavorite());
        intent.putExtra("retailerIsMaintainedInhouse", retailer.isMaintainedInhouse());
        intent.putExtra("retailerInstoreEnabled", retailer.isInstoreEnabled());
    }
    private void addRetailersSavedToRecyclerView() {
           setRecyclerViewData(retailersSaved);
    }

    /**
     * Wraps the request so that both callbacks run on the main looper after the progress bar
     * stops. Either callback may be null and is then skipped.
     */
    private void getRetailerById(final long id, TCallback<Retailer> onSuccess, TCallback<String> onFailure) {
        progressBar.start();
        RequestManager.getInstance().getRetailerById(SearchRetailerActivity.this, id, retailer -> {
            new Handler(Looper.getMainLooper()).post(() -> {
                progressBar.stop();
                if (onSuccess != null) {
                    onSuccess.execute(retailer);
                }
            });
        }, errorMessage -> {
            new Handler(Looper.getMainLooper()).post(() -> {
                progressBar.stop();
                if (onFailure != null) {
                    onFailure.execute(errorMessage);
                }
            });
        }, null);
    }
}
