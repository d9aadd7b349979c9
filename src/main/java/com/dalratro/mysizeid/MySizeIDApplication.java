package com.dalratro.mysizeid;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dalratro.enginesdk.MySizeIDSDKEngine;
import com.dalratro.mysizeid.model.managers.ReportManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's Application: keeps the context for getContext(), sets up the image loader and the
 * measuring SDK, and follows the process lifecycle through MySizeIDApplication_LifecycleAdapter.
 */
public class MySizeIDApplication extends Application implements LifecycleObserver {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        MySizeIDSDKEngine.getInstance().initialize(this, getString(R.string.sdk_api_key), getString(R.string.sdk_api_secret));
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    void onMoveToForeground() {
        ReportManager.getInstance().reportEvent(this, ReportManager.APP_LAUNCH);
    }

    void onMoveToBackground() {
        // Nothing is kept open while the app is not on screen.
    }
}
