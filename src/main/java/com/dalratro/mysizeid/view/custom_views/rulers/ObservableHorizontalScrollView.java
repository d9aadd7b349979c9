package com.dalratro.mysizeid.view.custom_views.rulers;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * <p>
 * The observable horizontal scroll view.
 * </p>
 *
 */
final class ObservableHorizontalScrollView extends HorizontalScrollView {

    /**
     * The Constant NEW_CHECK_DURATION, the interval of time between two different checks that force the activity to
     * determine that a touch-and-fling action with the carousel has reached the end.
     */
    private static final long NEW_CHECK_DURATION = 100;
    /**
     * The last time the scroller was updated (milliseconds).
     */
    private long lastScrollUpdateMills = -1;
    private boolean scrolledLeft = false;
    private boolean hasScrollChangedFromOffsetCorrection = false;
    /**
     * The scrollerTask, a runnable triggered every time the scroller stopped scrolling with a new touch.
     */

    private Runnable scrollerTask = new Runnable() {
        // Stop is reported only after more than 100 ms pass with no scroll change. Otherwise the
        // task checks again 100 ms later.
        public void run() {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - lastScrollUpdateMills) > NEW_CHECK_DURATION) {
                // Resetting to -1 lets the next scroll burst post a fresh check.
                lastScrollUpdateMills = -1;
                // The listener is non-null here because the task is only posted after the null
                // check in onScrollChanged.
                scrollChangedListener.onHorizontalScrollStopped();
            } else {
                postDelayed(this, NEW_CHECK_DURATION);
            }
        }
    };
    /**
     * The scroll changed listener.
     */
    private ScrollChangedListener scrollChangedListener;

    /**
     * Instantiates a new observable horizontal scroll view.
     *
     * @param context
     *            the context
     * @param scrollChangedListener
     *            a listener for the scrollChanged events, can be null
     */

    public ObservableHorizontalScrollView(Context context, ScrollChangedListener scrollChangedListener) {
        super(context);
        this.scrollChangedListener = scrollChangedListener;
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Without a listener, no stop detection runs at all.
        if (scrollChangedListener == null)
            return;

        scrollChangedListener.onHorizontalScrollChanged();

        // -1 means no check is pending. Only the first change of a burst posts the task, so at
        // most one is queued. Later changes just push the timestamp forward.
        if (lastScrollUpdateMills == -1) {
            postDelayed(scrollerTask, NEW_CHECK_DURATION);
        }
        lastScrollUpdateMills = System.currentTimeMillis();
    }


    interface ScrollChangedListener {
        void onHorizontalScrollChanged();

        void onHorizontalScrollStopped();
    }
}
