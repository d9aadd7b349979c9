/*
 * The favorites tab loads the user's favorite retailers in a single request, replaces the
 * adapter's content with them and switches between the list and an empty-state frame. Page
 * arguments are ignored and no scroll listener is installed.
 */
package com.dalratro.mysizeid.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.dalratro.mysizeid.model.managers.RequestManager;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.view.fragments.abs.TilesListFragment;

public class FavoriteTilesFragment extends TilesListFragment
    {
        /**
         * Adds nothing to the inherited view creation.
         */
        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
            {
                return super.onCreateView(inflater, container, savedInstanceState);
            }

        @Override
        public void setRecyclerViewScrollListener()
            {
                    // Favorites are loaded at once, so no scroll listener is needed.
            }

        @Override
        public void loadData(final int pageNumber, final int pageSize)
            {
                noFavoritesFrame.setVisibility(View.INVISIBLE);
                progressBar.start();
                RequestManager.getInstance().getFavoriteRetailers((AppCompatActivity) getActivity(), retailers ->
                    {
                        // setRetailers replaces rather than appends, so reloading after a favorite
                        // change does not duplicate rows.
                        retailersAdapter.setRetailers(retailers);
                        UserManager.getInstance().setRetailers(retailers);

                        progressBar.stop();

                        // An empty result hides the list and shows the no-favorites frame;
                        // otherwise the list is shown and that frame is hidden.
                        if (retailers.size() == 0)
                            {
                                displayNoFavoritesScreen();
                            }
                        else
                            {
                                displayRetailersList();
                            }
                        if (listener != null)
                            {
                                listener.onRetailersLoaded();
                            }
                    }, error ->
                    {
                        progressBar.stop();
                        // On failure the empty screen appears only if nothing was loaded before,
                        // so an earlier list stays visible.
                        if (retailersAdapter.hasNoRetailers())
                            {
                                displayNoFavoritesScreen();
                            }
                    }, () -> progressBar.stop());
            }

        /**
         * Uses INVISIBLE, not GONE, so both frames keep their layout space while hidden.
         */
        private void displayNoFavoritesScreen()
            {
                listFrame.setVisibility(View.INVISIBLE);
                noFavoritesFrame.setVisibility(View.VISIBLE);
            }

        private void displayRetailersList()
            {
                listFrame.setVisibility(View.VISIBLE);
                noFavoritesFrame.setVisibility(View.INVISIBLE);
            }

    }
