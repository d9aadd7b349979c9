/*
 * Paged list of all retailers shown in one tab: scrolling asks for the next page, each page is
 * appended to the adapter, and paging stops on a short page or on an error. After a load it tells
 * the listener and, if a notification pointed at a retailer, opens that retailer once it appears
 * among the loaded rows. On view creation it may also show the feedback dialog once the user has
 * clicked enough retailers.
 */
package com.dalratro.mysizeid.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.dalratro.mysizeid.MySizeIDConstants;
import com.dalratro.mysizeid.MySizeIDSharedPreferences;
import com.dalratro.mysizeid.model.interfaces.AllRetailersListScrollListener;
import com.dalratro.mysizeid.model.managers.DialogManager;
import com.dalratro.mysizeid.model.managers.MySizeIDNotificationManager;
import com.dalratro.mysizeid.model.managers.RequestManager;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.models.Retailer;
import com.dalratro.mysizeid.view.fragments.abs.TilesListFragment;

public class AllTilesFragment extends TilesListFragment
    {
        /**
         * Stays -1 unless the arguments carry retailerById; when arguments exist without that key,
         * Bundle.getInt yields 0.
         */
        private int retailerId = -1;

        public static AllTilesFragment newInstance(final int retailerId)
            {
                AllTilesFragment fragment = new AllTilesFragment();
                Bundle args = new Bundle();
                args.putInt("retailerById", retailerId);
                fragment.setArguments(args);
                return fragment;
            }

        @Override
        public void onCreate(Bundle savedInstanceState)
            {
                super.onCreate(savedInstanceState);
                // Retained across configuration changes, so fields such as retailerId and
                // pageNumber keep their values when the activity is recreated.
                setRetainInstance(true);
                final Bundle args = getArguments();
                if (args != null)
                    {
                        retailerId = args.getInt("retailerById");
                    }
            }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
            {
                View view = super.onCreateView(inflater, container, savedInstanceState);
                if (shouldDisplayFeedbackDialog())
                    {
                        DialogManager.showFeedBackDialog(getActivity());
                    }

                return view;
            }

        /**
         * True only when the stored click count has reached the configured threshold and the
         * not-shown flag is still set. AbstractFeedbackDialog's close button clears that flag.
         */
        private boolean shouldDisplayFeedbackDialog()
            {
                return MySizeIDSharedPreferences.getRetailerClicksCounter(getActivity()) >= MySizeIDConstants.RETAILER_CLICKS_UNTIL_FEEDBACK_DIALOG_DISPLAY &&
                    MySizeIDSharedPreferences.hasFeedbackDialogNotShownBefore(getActivity());
            }

        @Override
        public void setRecyclerViewScrollListener()
            {
                allRetailersListScrollListener = new AllRetailersListScrollListener(layoutManager, pageSize)
                {
                    // Records the page the scroll listener asked for before loading it.
                    // onDataHunger is left empty, so only requestData triggers loads.
                    @Override
                    protected void requestData(final int pageNumber, final int pageSize)
                        {
                            AllTilesFragment.this.pageNumber = pageNumber;
                            AllTilesFragment.this.loadData(pageNumber, pageSize);
                        }

                    @Override
                    protected void onDataHunger()
                        {
                        }
                };
                recyclerView.addOnScrollListener(allRetailersListScrollListener);
            }

        @Override
        public void loadData(final int pageNumber, final int pageSize)
            {
                noFavoritesFrame.setVisibility(View.INVISIBLE);
                progressBar.start();
                RequestManager.getInstance().getRetailers((AppCompatActivity) getActivity(), pageNumber, pageSize, retailers ->
                    {
                        // Pages are appended to the adapter, while UserManager receives only this
                        // page's list.
                        retailersAdapter.addRetailers(retailers);
                        UserManager.getInstance().setRetailers(retailers);
                        allRetailersListScrollListener.notifyDataLoaded();
                        progressBar.stop();

                        // A page smaller than requested is the last one: with pageSize 20 and 13
                        // rows returned, the scroll listener stops asking for more.
                        if (retailers.size() < pageSize)
                            {
                                allRetailersListScrollListener.setHaveMoreData(false);
                            }

                        if (listener != null)
                            {
                                listener.onRetailersLoaded();
                                // Checked only when a listener is set; -1 means no retailer came
                                // from a notification.
                                if (MySizeIDNotificationManager.getRetailerIdFromNotification() != -1 && MySizeIDNotificationManager.shouldOpenSpecificRetailer())
                                    {
                                        navigateToRetailerById();
                                    }
                            }
                    }, error ->
                    {
                        // An error ends paging for this list instead of retrying the same page on
                        // the next scroll.
                        allRetailersListScrollListener.notifyDataLoaded();
                        allRetailersListScrollListener.setHaveMoreData(false);
                        progressBar.stop();
                    }, () -> progressBar.stop());
            }

        private void navigateToRetailerById()
            {
                // Searches every loaded row in order. The notification data is reset only on a
                // match, so when the retailer is not loaded yet, the next page's load searches
                // again.
                for (Retailer retailer : retailersAdapter.getRetailers())
                    {
                        if (retailer.getId().longValue() == MySizeIDNotificationManager.getRetailerIdFromNotification())
                            {
                                onRetailerClicked(retailer);
                                MySizeIDNotificationManager.resetNotificationData();
                                break;
                            }
                    }
            }

    }
