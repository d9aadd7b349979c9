// Stand-in for com.appsflyer.AppsFlyerLib (the served AppsFlyer SDK 6.x has no trackEvent). An
// attribution service, so it sends nothing: it keeps the tracked events for tests to read.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** The events tracked so far, oldest first. */
    public final List<Event> trackedEvents = Collections.synchronizedList(new ArrayList<>());

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        trackedEvents.add(new Event(eventName, eventValues != null ? new HashMap<>(eventValues) : null));
    }

    public static class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }
}
