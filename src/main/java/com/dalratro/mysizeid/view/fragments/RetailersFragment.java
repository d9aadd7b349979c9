/*
 * Hosts the retailers screen as two swipeable tabs, all retailers and favorites, on a ViewPager
 * linked to a TabLayout. The two list fragments are created together and cross-wired so that a
 * favorite change in one refreshes the other lists. The last tab the user tapped is stored in
 * shared preferences and selected again on every resume.
 */
package com.dalratro.mysizeid.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dalratro.mysizeid.MySizeIDSharedPreferences;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.adapters.MySizeIDTabsPagerAdapter;
import com.dalratro.mysizeid.view.fragments.abs.BaseFragment;
import com.dalratro.mysizeid.view.fragments.abs.TilesListFragment;

public class RetailersFragment extends BaseFragment
    {
        /**
         * Tab 0 is handled as the brands tab and tab 1 as the favorites tab; the all-retailers
         * fragment is passed to the adapter before the favorites one.
         */
        public static final int BRANDS_TAB_INDEX = 0;
        public static final int FAVORITES_TAB_INDEX = 1;
        private ViewPager viewPager;
        private TabLayout tabLayout;
        private MySizeIDTabsPagerAdapter mySizeIDTabsPagerAdapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
            {
                View view = super.onCreateView(inflater, container, savedInstanceState);
                initUI(view);

                return view;
            }

        @Override
        public void onResume()
            {
                super.onResume();
                // Runs on each resume, so returning to this screen reopens the tab saved by the
                // tab click handlers; swiping between pages does not update the saved index.
                viewPager.setCurrentItem(MySizeIDSharedPreferences.getCurrentRetailersTabIndex(getActivity()));
            }

        @Override
        protected int getLayoutResource()
            {
                return R.layout.fragment_retailers;
            }

        private void initUI(View view)
            {
                viewPager = view.findViewById(R.id.retailersFragmentViewPager);
                tabLayout = view.findViewById(R.id.retailersFragmentTabsLayout);

                TilesListFragment favoriteTilesFragment = new FavoriteTilesFragment();
                TilesListFragment allTilesFragment = new AllTilesFragment();

                mySizeIDTabsPagerAdapter = new MySizeIDTabsPagerAdapter(getChildFragmentManager(), allTilesFragment, favoriteTilesFragment);
                viewPager.setAdapter(mySizeIDTabsPagerAdapter);

                // Rebuilds the tabs from the adapter, so the tabs are fetched and given custom
                // views only after this call.
                tabLayout.setupWithViewPager(viewPager);

                // A change in the all-retailers list reloads favorites only, while a change in
                // favorites reloads both lists.
                allTilesFragment.setFavoriteStatusChangeListener(favoriteTilesFragment::requestData);
                favoriteTilesFragment.setFavoriteStatusChangeListener(() ->
                    {
                        allTilesFragment.requestData();
                        favoriteTilesFragment.requestData();
                    });

                final TabLayout.Tab brandsTab = tabLayout.getTabAt(BRANDS_TAB_INDEX);
                final TabLayout.Tab favoritesTab = tabLayout.getTabAt(FAVORITES_TAB_INDEX);

                // Null when the adapter yields fewer tabs, in which case the custom view is
                // skipped.
                if (brandsTab != null)
                    {
                        View customView = LayoutInflater.from(brandsTab.parent.getContext()).inflate(R.layout.view_brands_tab, tabLayout, false);
                        customView.setBackground(AppCompatResources.getDrawable(requireActivity(), R.drawable.click_ripple_effect));
                        // The custom view takes the tab's clicks, so its handler saves the index
                        // for onResume and then selects the tab itself.
                        customView.setOnClickListener((final View v) ->
                            {
                                MySizeIDSharedPreferences.setCurrentRetailersTabIndex(getActivity(), BRANDS_TAB_INDEX);
                                brandsTab.select();
                            });
                        brandsTab.setCustomView(customView);
                    }

                if (favoritesTab != null)
                    {
                        View customView = LayoutInflater.from(favoritesTab.parent.getContext()).inflate(R.layout.view_favorites_tab, tabLayout, false);
                        customView.setBackground(AppCompatResources.getDrawable(requireActivity(), R.drawable.click_ripple_effect));
                        customView.setOnClickListener((final View v) ->
                            {
                                MySizeIDSharedPreferences.setCurrentRetailersTabIndex(getActivity(), FAVORITES_TAB_INDEX);
                                favoritesTab.select();
                            });
                        favoritesTab.setCustomView(customView);
                    }
            }
    }
