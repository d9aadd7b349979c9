package com.dalratro.mysizeid.view.custom_views.rulers;

import android.content.Context;
import android.widget.ScrollView;

/**
 * <p>
 * The observable scroll view.
 * </p>
 */
public class ObservableVerticalScrollView extends ScrollView {

    /**
     * The Constant NEW_CHECK_DURATION, the interval of time between two different checks that force the activity to
     * determine that a touch-and-fling action has reached the end.
     */
    private static final long NEW_CHECK_DURATION = 100;

    /**
     * The last time the scroller was updated (milliseconds).
     */
    private long mLastScrollUpdateMills = -1;

    /**
     * The mScrollerTask, a runnable triggered every time the scroller stopped scrolling with a new touch.
     */
    private Runnable mScrollerTask = new Runnable() {
        // Same stop detection as the horizontal view: polling every 100 ms until changes have been
        // quiet for more than that long.
        public void run() {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - mLastScrollUpdateMills) > NEW_CHECK_DURATION) {
                // Back to -1 so the next scroll starts a new check.
                mLastScrollUpdateMills = -1;
                // Safe to call, because the task is only posted once a non-null listener has been
                // seen.
                mScrollChangedListener.onVerticalScrollStopped();
            } else {
                postDelayed(this, NEW_CHECK_DURATION);
            }
        }
    };
    /**
     * The scroll changed listener.
     */
    private ScrollChangedListener mScrollChangedListener;

    /**
     * Instantiates a new observable scroll view.
     *
     * @param context
     *            the context
     * @param listener
     *            a listener for the scrollChanged events, can be null
     */
    public ObservableVerticalScrollView(Context context, ScrollChangedListener listener) {
        super(context);
        mScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // A null listener disables both change and stop notifications.
        if (mScrollChangedListener == null)
            return;

        mScrollChangedListener.onVerticalScrollChanged();

        // A single pending check per burst; further changes only refresh the timestamp.
        if (mLastScrollUpdateMills == -1) {
            postDelayed(mScrollerTask, NEW_CHECK_DURATION);
        }
        mLastScrollUpdateMills = System.currentTimeMillis();
    }

    interface ScrollChangedListener {
        void onVerticalScrollChanged();

        void onVerticalScrollStopped();
    }
}
