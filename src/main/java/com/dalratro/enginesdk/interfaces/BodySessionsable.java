/*
 * Pairs opening a session from an Android Context with closing it.
 */
package com.dalratro.enginesdk.interfaces;

import android.content.Context;

public interface BodySessionsable {
    void startSession(Context context);
    void stopSession();
}
