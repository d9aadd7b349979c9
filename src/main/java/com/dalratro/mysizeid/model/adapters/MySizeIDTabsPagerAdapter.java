package com.dalratro.mysizeid.model.adapters;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class MySizeIDTabsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Static, so every constructor overwrites it, and all instances return the fragments of the
     * most recently constructed adapter.
     */
    public static Fragment[] FRAGMENTS;

    private int[] tabTitlesResources = null;
    private Context context = null;

    public MySizeIDTabsPagerAdapter(Context activityContext, FragmentManager fragmentManager, @StringRes int[] tabTitlesResources, Fragment... fragments) {
        super(fragmentManager);
        this.context = activityContext;
        this.tabTitlesResources = tabTitlesResources;
        FRAGMENTS = fragments;
    }

    /**
     * Without title resources, getPageTitle returns null for every position.
     */
    public MySizeIDTabsPagerAdapter(FragmentManager fragmentManager, Fragment... fragments) {
        super(fragmentManager);
        FRAGMENTS = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return FRAGMENTS[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String tabName = null;
        if (tabTitlesResources != null) {
            // tabTitlesResources must have an entry for every page position.
            tabName = context.getString(tabTitlesResources[position]);
        }
        return tabName;
    }

    @Override
    public int getCount() {
        return FRAGMENTS.length;
    }
}
