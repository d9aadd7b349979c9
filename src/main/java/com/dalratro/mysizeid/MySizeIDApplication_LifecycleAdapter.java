/*
 * Routes androidx lifecycle events to the application's foreground and background hooks: ON_START
 * calls onMoveToForeground, ON_STOP calls onMoveToBackground, and every other event does nothing.
 */
package com.dalratro.mysizeid;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MySizeIDApplication_LifecycleAdapter implements GeneratedAdapter {
    final MySizeIDApplication mReceiver;

    MySizeIDApplication_LifecycleAdapter(MySizeIDApplication receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
            boolean onAny, MethodCallsLogger logger) {
        final boolean hasLogger = logger != null;
        // The onAny pass returns at once because no handler for every event is registered here.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // With a logger, the hook runs only if approveCall agrees for this method name;
            // without a logger it always runs.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                mReceiver.onMoveToForeground();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                mReceiver.onMoveToBackground();
            }
            return;
        }
    }
}
