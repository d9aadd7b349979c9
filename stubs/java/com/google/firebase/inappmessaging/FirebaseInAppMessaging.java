// Stand-in for com.google.firebase.inappmessaging.FirebaseInAppMessaging (Firebase In-App Messaging
// is not served here). It shows no messages: it keeps the triggered event names for tests to read.
package com.google.firebase.inappmessaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseInAppMessaging {
    private static final FirebaseInAppMessaging instance = new FirebaseInAppMessaging();

    /** The event names triggered so far, oldest first. */
    public final List<String> triggeredEvents = Collections.synchronizedList(new ArrayList<>());

    public static FirebaseInAppMessaging getInstance() {
        return instance;
    }

    public void triggerEvent(String eventName) {
        triggeredEvents.add(eventName);
    }
}
