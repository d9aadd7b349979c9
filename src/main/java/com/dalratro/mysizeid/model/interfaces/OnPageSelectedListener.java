/*
 * Adapter over ViewPager.OnPageChangeListener whose scroll and scroll-state callbacks do nothing,
 * so subclasses implement only onPageSelected, which receives the newly selected position.
 */
package com.dalratro.mysizeid.model.interfaces;

import androidx.viewpager.widget.ViewPager;

public abstract class OnPageSelectedListener implements ViewPager.OnPageChangeListener {

    @Override
    public abstract void onPageSelected(int position);

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

}
