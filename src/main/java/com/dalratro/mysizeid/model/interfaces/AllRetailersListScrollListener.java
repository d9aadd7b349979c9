package com.dalratro.mysizeid.model.interfaces;

import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Requests the next page once scrolling comes within a threshold of the list end. Subclasses load
 * the data and must call notifyDataLoaded afterwards.
 */
public abstract class AllRetailersListScrollListener extends RecyclerView.OnScrollListener {

    private boolean isPendingData = false;
    private boolean mHaveMoreData = true;

    //region Fields
    private GridLayoutManager mLayoutManager;
    private int mItemsThreshold;
    private int mPageSize;
    //endregion

    //region Constructor
    public AllRetailersListScrollListener(GridLayoutManager layoutManager, int pageSize) {
        mLayoutManager = layoutManager;
        // The threshold is five rows ahead. With 2 spans, a fetch starts once 10 or fewer items
        // remain after the last visible one.
        mItemsThreshold = mLayoutManager.getSpanCount() * 5;
        mPageSize = pageSize;
    }
    //endregion

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = mLayoutManager.getItemCount();
        int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

        Log.d("SCROLL_TEST", "onScrolled: mHaveMoreData = " + mHaveMoreData + ", isPendingData = " + isPendingData + ", lastVisibleItem + mItemsThreshold >= totalItemCount = " + (lastVisibleItem + mItemsThreshold >= totalItemCount));

        // Checking if there are more data to be downloaded from the server, then the total item count hits the last visible item in the list, and no pending data request
        if (mHaveMoreData && !isPendingData && lastVisibleItem + mItemsThreshold >= totalItemCount) {
            // When the total item count hits the last visible item in the list, then new page should be requested from the server
            int currentPage = totalItemCount / mPageSize + 1;
            // Pages are 1-based: 40 loaded items with a page size of 20 requests page 3.
            requestData(currentPage, mPageSize);

            // Indicate that a request for the next page was sent
            isPendingData = true;
        }

        // When the last visible item in the list is the last item
        if (mHaveMoreData && (totalItemCount == lastVisibleItem + 1)) {
            // This fires on every scroll event while the last item is visible, even when a request
            // is already pending.
            onDataHunger();
        }
    }

    /**
     * Passing false stops both requestData and onDataHunger from being called.
     */
    public void setHaveMoreData(boolean haveMoreData) {
        mHaveMoreData = haveMoreData;
    }

    /**
     * Call this after each request finishes. Until then, no further page is requested.
     */
    public void notifyDataLoaded() {
        isPendingData = false;
    }

    protected abstract void requestData(int page, int pageSize);

    protected abstract void onDataHunger();

}
