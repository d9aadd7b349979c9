package com.dalratro.basesdk.interfaces;

import android.content.Context;

/**
 * Set up with a context plus doctype and docref values.
 */
public interface Initializable {
    /**
     * Initializes the implementing component.
     *
     * @param context Provided application context.
     * @param doctype Provided doctype.
     * @param docref  Provided docref
     */
    void initialize(Context context, String doctype, String docref);
}
