package com.dalratro.basesdk.interfaces;

import android.content.Context;

import java.util.Map;

/**
 * Reports named events with extra data, and reports the name of the current screen.
 */
public interface Reporter {

    /**
     * Reports an event.
     *
     * @param context   Provided application context.
     * @param eventName Provided event name.
     * @param eventData Additional event data.
     */
    public void report(Context context, String eventName, Map<String, Object> eventData);

    /**
     * Reports the current screen.
     *
     * @param screenName Provided screen name.
     */
    public void reportScreen(String screenName);

}
