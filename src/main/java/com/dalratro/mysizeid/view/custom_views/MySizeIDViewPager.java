/*
 * Pager that moves only when code tells it to, by default ignoring swipes. goToNextPage and
 * goToPreviousPage step a locally tracked position, and stepping one past the last page calls the
 * finish listener instead of moving. setScrollDuration replaces the pager's internal scroller
 * through reflection so every animated page change takes a fixed duration.
 */
package com.dalratro.mysizeid.view.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class MySizeIDViewPager extends ViewPager {

    public interface MySizeIDViewPagerListener {
        void onFinish();
    }

    /**
     * False by default, so touches are ignored until setPagingEnabled(true) is called.
     */
    private boolean swipeScrollEnabled;
    private int currentPagePosition = 0;
    private MySizeIDViewPagerListener listener;

    public MySizeIDViewPager(Context context) {
        super(context);
    }

    public MySizeIDViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public void setOnFinishListener(MySizeIDViewPagerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short-circuit evaluation means the superclass never sees the event while paging is
        // disabled.
        return swipeScrollEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipeScrollEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {
        this.swipeScrollEnabled = enabled;
    }

    /**
     * ViewPager keeps its scroller in a private field, so it is replaced by reflection; if the
     * field cannot be found or set, the exception is printed and the default scroller stays in
     * use.
     */
    public void setScrollDuration(int durationScrollMillis){
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new CustomSmoothDurationScroller(getContext(), durationScrollMillis));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class CustomSmoothDurationScroller extends Scroller {

        private int durationScrollMillis;

        public CustomSmoothDurationScroller(Context context, int durationScrollMillis) {
            super(context, new DecelerateInterpolator());
            this.durationScrollMillis = durationScrollMillis;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration requested by ViewPager is ignored and the fixed duration is used for
            // every scroll.
            super.startScroll(startX, startY, dx, dy, durationScrollMillis);
        }

    }

    /**
     * Example with 3 pages at position 2: page 3 is out of range, so the position stays 2, and
     * because 3 equals the page count onFinish fires. Page -1, reached from position 0, does
     * nothing.
     */
    private void moveToPage(int page) {
        if (page >= 0 && getAdapter() != null && page <= getAdapter().getCount() - 1) {
            currentPagePosition = page;
            setCurrentItem(page, true);
        }

        if (getAdapter() != null) {
            if (page == getAdapter().getCount()) {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        }
    }

    /**
     * The position used here changes only through these two methods; a page reached by swiping,
     * when enabled, is not reflected in it.
     */
    public void goToPreviousPage() {
        int newPagePosition = currentPagePosition - 1;
        moveToPage(newPagePosition);
    }
    public void goToNextPage() {
        int newPagePosition = currentPagePosition + 1;
        moveToPage(newPagePosition);
    }

}
