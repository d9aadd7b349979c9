/*
 * Serves a fixed array of fragments as pager pages, one page per fragment in argument order, with
 * optional tab titles looked up from string resources.
 */
package com.dalratro.mysizeid.model.adapters;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class MySizeIDTabsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Each adapter's own pages, so a second adapter leaves the first one's pages and count alone.
     */
    private final Fragment[] fragments;

    /**
     * Both stay null with the second constructor, which makes getPageTitle return null for every
     * page.
     */
    private int[] tabTitlesResources = null;
    private Context context = null;

    public MySizeIDTabsPagerAdapter(Context activityContext, FragmentManager fragmentManager, @StringRes int[] tabTitlesResources, Fragment... fragments) {
        super(fragmentManager);
        this.context = activityContext;
        this.tabTitlesResources = tabTitlesResources;
        this.fragments = fragments;
    }

    public MySizeIDTabsPagerAdapter(FragmentManager fragmentManager, Fragment... fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String tabName = null;
        if (tabTitlesResources != null) {
            // Title resources are indexed by page position, so this array must be at least as long
            // as the fragment array.
            tabName = context.getString(tabTitlesResources[position]);
        }
        return tabName;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
