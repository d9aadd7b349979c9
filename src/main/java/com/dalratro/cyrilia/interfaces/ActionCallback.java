/*
 * Callback invoked when an action completes; it carries no result data.
 */
package com.dalratro.cyrilia.interfaces;

public interface ActionCallback {
    void onComplete();
}
