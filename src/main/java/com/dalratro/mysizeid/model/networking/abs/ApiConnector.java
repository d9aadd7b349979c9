/*
 * Handles a failed request by checking connectivity: with no connection it replays the stored
 * request up to three times, 300 ms apart, then shows the connection-error dialog and runs the
 * callbacks; with a connection it passes the result straight to onFail on the UI thread. Activity
 * must be set before a check runs, and request is replayed only when it is not null. The retry
 * counter belongs to the instance, so every request made through one connector shares it.
 */
package com.dalratro.mysizeid.model.networking.abs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.dalratro.basesdk.interfaces.Callback;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.mysizeid.model.managers.DialogManager;

public abstract class ApiConnector {
    protected static final int REQUEST_DELAY_TIME_MILLIS = 300;
    protected static final int NUMBER_OF_INTERNET_CONNECTION_CHECKS = 3;

    /**
     * Last runnable handed to the connector; a retry replays this one, whichever request it was.
     */
    protected Runnable request;
    protected int internetCheckCounter = 0;
    public AppCompatActivity activity;

    /**
     * No active network, or one that is not connected, counts as offline.
     */
    protected boolean hasNoInternetConnection(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo == null || !activeNetworkInfo.isConnected();
    }

    public <T> void checkInternetConnectionError(T result, TCallback<T> onFail, Callback onInternetConnectionError, Callback onCallbackAfterDialogDismissal) {
        //The request is retried a few times before any error message is displayed.
        if (hasNoInternetConnection(activity)) {
            // Example: if every run fails while offline, the counter goes 1, 2, 3 on the first
            // three errors, so the request runs four times before the fourth error reaches the
            // dialog branch below.
            if (internetCheckCounter < NUMBER_OF_INTERNET_CONNECTION_CHECKS) {
                internetCheckCounter++;
                // The retry is posted to the main looper, so request.run() executes on the main
                // thread after the delay.
                new Handler(activity.getMainLooper())
                        .postDelayed(() -> {
                            if (request != null) {
                                request.run();
                            }
                        }, REQUEST_DELAY_TIME_MILLIS);
                return;
            }
        }

        // Reset before the dialog so the next failure starts a fresh round of retries; these
        // callbacks run on the calling thread, not via runOnUiThread.
        if (internetCheckCounter >= NUMBER_OF_INTERNET_CONNECTION_CHECKS) {
            internetCheckCounter = 0;

            if (onCallbackAfterDialogDismissal != null) {
                DialogManager.showInternetConnectionErrorDialog(activity, onCallbackAfterDialogDismissal);
            } else {
                DialogManager.showInternetConnectionErrorDialog(activity);
            }

            if (onInternetConnectionError != null) {
                onInternetConnectionError.execute();
            }

            if (onFail != null) {
                onFail.execute(result);
            }
        } else {
            internetCheckCounter = 0;
            activity.runOnUiThread(() -> {
                if (onFail != null) {
                    onFail.execute(result);
                }
            });
        }
    }

    public <T> void checkInternetConnectionError(T result, TCallback<T> onFail, Callback onInternetConnectionError) {
        checkInternetConnectionError(result, onFail, onInternetConnectionError, null);
    }

    protected <T> void checkInternetConnectionError(T result, TCallback<T> onFail) {
        checkInternetConnectionError(result, onFail, null, null);
    }
}
