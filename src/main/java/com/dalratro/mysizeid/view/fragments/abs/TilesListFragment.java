/*
 * Base for a two-column, paged grid of retailer tiles: subclasses attach the scroll listener and
 * implement loadData, while this class restarts from page 1 on every resume. Tapping a tile
 * reports the click and, when UserManager has no cached copy, fetches the retailer by id. It then
 * loads the retailer's size-chart categories and opens the browser, the multi-option screen or the
 * web wrapper. Load errors go to the host activity if it implements RetailersFragmentListener,
 * favorite toggles reach FavoriteStatusChangeListener on the UI thread, and the search box opens a
 * separate search screen.
 */
package com.dalratro.mysizeid.view.fragments.abs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.mysizeid.MySizeIDSharedPreferences;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.adapters.RetailersAdapter;
import com.dalratro.mysizeid.model.interfaces.AllRetailersListScrollListener;
import com.dalratro.mysizeid.model.interfaces.RetailersFragmentListener;
import com.dalratro.mysizeid.model.managers.ReportManager;
import com.dalratro.mysizeid.model.managers.RequestManager;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.models.Retailer;
import com.dalratro.mysizeid.view.activities.RetailerMultiOptionActivity;
import com.dalratro.mysizeid.view.activities.RetailerWebWrapperActivity;
import com.dalratro.mysizeid.view.activities.SearchRetailerActivity;
import com.dalratro.mysizeid.view.custom_views.MySizeIDProgressBar;
import com.dalratro.mysizeid.view.custom_views.MySizeIDSearchBox;

import java.util.HashMap;
import java.util.Map;

public abstract class TilesListFragment extends BaseFragment implements RetailersAdapter.RetailersAdapterListener {

    /*
     *  Number of records per request
     */
    protected final int pageSize = 10;
    /*
     *   Current loaded page number
     */
    protected int pageNumber = 1;

    protected RecyclerView recyclerView;
    protected GridLayoutManager layoutManager;
    protected AllRetailersListScrollListener allRetailersListScrollListener;
    protected RetailersAdapter retailersAdapter;

    private MySizeIDSearchBox searchBox;

    /**
     * Set only when the host activity implements RetailersFragmentListener, so it can be null and
     * every use checks it.
     */
    protected RetailersFragmentListener listener;

    private FavoriteStatusChangeListener favoriteStatusChangeListener;
    protected MySizeIDProgressBar progressBar;
    protected View listFrame, noFavoritesFrame;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof RetailersFragmentListener) {
            this.listener = (RetailersFragmentListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Empties UserManager's shared retailer map each time the view is created, before any page
        // is loaded.
        UserManager.getInstance().getRetailerHashMap().clear();
        // initRecyclerView calls the subclass's setRecyclerViewScrollListener before initUi binds
        // progressBar, listFrame and noFavoritesFrame, so that hook cannot use those views yet.
        initRecyclerView(view);
        initUi(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from the first page and discards the rows shown before.
        requestData();
    }

    public void setFavoriteStatusChangeListener(FavoriteStatusChangeListener favoriteStatusChangeListener) {
        this.favoriteStatusChangeListener = favoriteStatusChangeListener;
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.retailerListFragmentRecyclerView);
        retailersAdapter = new RetailersAdapter(this);
        // Two columns; the adapter's span size lookup decides how many of them each item fills.
        layoutManager = new GridLayoutManager(view.getContext(), 2);

        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(retailersAdapter.getSpanSizeLookup());

        // With zero spacing the decoration adds no offset to any item.
        int spacingInPixels = 0;
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        recyclerView.setAdapter(retailersAdapter);

        setRecyclerViewScrollListener();
    }

    private void initUi(View view) {
        noFavoritesFrame = view.findViewById(R.id.retailerListFragmentNoRecordsFrame);
        progressBar = view.findViewById(R.id.retailerListFragmentProgressView);
        listFrame = view.findViewById(R.id.retailerListFragmentRetailersList);
        searchBox = view.findViewById(R.id.retailerListFragmentSearchBox);
        searchBox.setOnClickListener(view1 -> openSearchRetailerActivity());
    }

    /**
     * Reports the click with name and id, then adds one to the stored retailer click counter. If
     * UserManager has no retailer under this id, it first fetches and caches the full retailer and
     * then loads its categories. If a cached copy exists, the categories are loaded straight away.
     */
    @Override
    public void onRetailerClicked(Retailer retailer) {

        Map<String, Object> map = new HashMap<>();
        map.put("retailer_name", retailer.getBrandName());
        map.put("retailer_id", retailer.getId());

        ReportManager.getInstance().reportEvent(getActivity(), "retailer_retailer_click", map);
        MySizeIDSharedPreferences.setRetailerClicksCounter(getActivity(), MySizeIDSharedPreferences.getRetailerClicksCounter(getActivity()) + 1);

        if (UserManager.getInstance().getRetailerById(retailer.getId()) == null) {
            getRetailerDataByID(retailer);
        } else {
            getRetailerData(retailer);
        }


    }

    @Override
    public void onRetailerFavoriteClick(Retailer retailer) {
        // The request callback is posted to the UI thread before the listener is told, so the
        // listener may update views.
        RequestManager.getInstance().sendFavoriteRequest((AppCompatActivity) getActivity(), retailer.getId(), () -> requireActivity().runOnUiThread(() -> {
            if (favoriteStatusChangeListener != null) {
                favoriteStatusChangeListener.onFavoriteStatusChanged();
            }
        }));
    }

    /**
     * Checks run in order: web-only retailers open their brand website in a browser even if
     * in-store is enabled. In-store or profile-barcode retailers open RetailerMultiOptionActivity,
     * and all others open RetailerWebWrapperActivity. Nothing starts while the fragment has no
     * activity.
     */
    private void handleRetailer(Retailer retailer) {
        Intent intent = null;
        if (getActivity() != null) {
            if (retailer.isWebOnly()) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(retailer.getBrandWebsite()));
            } else if (retailer.isInstoreEnabled() || retailer.isProfileBarcodeEnabled()) {
                intent = new Intent(getActivity(), RetailerMultiOptionActivity.class);
                populateIntentWithRetailerDetails(retailer, intent);
            } else {
                intent = new Intent(getActivity(), RetailerWebWrapperActivity.class);
                populateIntentWithRetailerDetails(retailer, intent);
            }
            startActivity(intent);
        }
    }

    /**
     * Copies the retailer's id, names, URLs and flags as extras; the loaded size-chart categories
     * are not included.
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

    private void getRetailerData(Retailer retailer) {
        if (getActivity() != null) {
            // Each of the three callbacks stops the progress bar, so it clears whichever outcome
            // the request reports.
            progressBar.start();
            RequestManager.getInstance().getRetailerCategories((AppCompatActivity) getActivity(), 0, retailer.getId(), sizeChartCategoryList -> {
                        progressBar.stop();
                        // Categories are attached to the retailer object before routing, so
                        // handleRetailer sees them.
                        retailer.setSizeChartCategoryList(sizeChartCategoryList);
                        handleRetailer(retailer);
                    }, errorMessage -> {
                        progressBar.stop();
                        if (listener != null) {
                            listener.onRetailerLoadError(errorMessage);
                        }
                    }, () -> progressBar.stop()

            );
        }

    }


    private void getRetailerDataByID(Retailer retailer) {
        progressBar.start();
        RequestManager.getInstance().getRetailerById((AppCompatActivity) getActivity(), retailer.getId(), retailerResult -> {
            progressBar.stop();
            // The fetched retailer is cached and then passed on, so category loading and routing
            // use it rather than the tapped tile's object.
            UserManager.getInstance().setSingleRetailFromSearch(retailerResult);
            getRetailerData(retailerResult);
        }, errorMessage -> {
            progressBar.stop();
            if (listener != null) {
                listener.onRetailerLoadError(errorMessage);
            }
        }, () -> progressBar.stop());
    }


    /*
     *   Reload data from the first page ( pageNumber, pageSize)
     */
    public void requestData() {
        // The adapter exists only after onCreateView, so calls made before the view is created do
        // nothing.
        if (retailersAdapter != null) {
            pageNumber = 1;
            // Clearing first keeps page 1 from being appended below rows that are already shown.
            retailersAdapter.clear();
            loadData(pageNumber, pageSize);
        }
    }

    private void openSearchRetailerActivity() {
        Intent intent = new Intent(getActivity(), SearchRetailerActivity.class);
        startActivity(intent);
    }

    /**
     * Layout
     *
     * @return The layout's id
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_retailers_list;
    }

    /**
     * Called once from initRecyclerView while the view is being created.
     */
    abstract public void setRecyclerViewScrollListener();

    /**
     * requestData calls this with page 1 and pageSize 10.
     */
    abstract public void loadData(final int pageNumber, final int pageSize);


    public interface FavoriteStatusChangeListener {
        void onFavoriteStatusChanged();
    }

    /**
     * Gives every item the same left, right and bottom space, but top space only to layout
     * position 0. With space 8, the first tile gets 8 on all sides and every other tile gets 0 on
     * top, including the second tile of the first grid row.
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;

            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = space;
            } else {
                outRect.top = 0;
            }
        }
    }

}
