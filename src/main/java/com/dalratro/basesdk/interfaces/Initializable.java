package com.dalratro.basesdk.interfaces;

import android.content.Context;

/**
 * Set up with a context plus the SDK key and secret.
 */
public interface Initializable {
    /**
     * Initializes the implementing component.
     *
     * @param context Provided application context.
     * @param apiKey    Provided SDK key.
     * @param apiSecret Provided SDK secret.
     */
    void initialize(Context context, String apiKey, String apiSecret);
}
