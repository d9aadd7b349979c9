package com.dalratro.mysizeid.model.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * The tabs adapter without tab titles, for pagers that show no tabs, such as the onboarding pages.
 */
public class MySizeIDPagerAdapter extends MySizeIDTabsPagerAdapter {

    public MySizeIDPagerAdapter(FragmentManager fragmentManager, Fragment... fragments) {
        super(fragmentManager, fragments);
    }
}
