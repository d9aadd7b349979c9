/*
 * Builds requests against a subclass-supplied base URL and runs them on a shared thread pool. get,
 * post and delete join the base URL and path, set the HTTP method and append the same query
 * parameters describing the app, device, SDK and language; execute records the runnable so
 * ApiConnector can replay it on a retry.
 */
package com.dalratro.mysizeid.model.networking.abs;

import android.os.Build;

import com.dalratro.basesdk.network.Param;
import com.dalratro.mysizeid.BuildConfig;
import com.dalratro.mysizeid.model.managers.LocaleManager;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.networking.HTTPMethod;
import com.dalratro.mysizeid.model.networking.MySizeIDRequest;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A helper parent class for the API connector classes.
 * It adds the values shared by all requests.
 */
public abstract class MySizeApiConnector extends ApiConnector{
    /**
     * Static, so connectors of every subclass share these ten threads.
     */
    protected static ExecutorService executorService = Executors.newFixedThreadPool(10);

    public abstract String getBaseUrl();

    protected void execute(Runnable runnable) {
        // Stored before submission so a later connectivity failure can rerun this exact runnable.
        this.request = runnable;
        executorService.execute(runnable);
    }

    protected MySizeIDRequest.MySizeIDRequestBuilder get(String urlPattern) {
        return attachSharedParametersToRequest(new MySizeIDRequest.MySizeIDRequestBuilder(getBaseUrl() + urlPattern, HTTPMethod.GET));
    }

    protected MySizeIDRequest.MySizeIDRequestBuilder post(String urlPattern) {
        return attachSharedParametersToRequest(new MySizeIDRequest.MySizeIDRequestBuilder(getBaseUrl() + urlPattern, HTTPMethod.POST));
    }

    protected MySizeIDRequest.MySizeIDRequestBuilder delete(String urlPattern) {
        return attachSharedParametersToRequest(new MySizeIDRequest.MySizeIDRequestBuilder(getBaseUrl() + urlPattern, HTTPMethod.DELETE));
    }

    /**
     * Shared values go in as query parameters for every method, POST and DELETE included.
     */
    private MySizeIDRequest.MySizeIDRequestBuilder attachSharedParametersToRequest(MySizeIDRequest.MySizeIDRequestBuilder requestBuilder) {
        for (Param sharedParameter : getSharedParameters()) {
            requestBuilder.addQueryParameter(sharedParameter.getKey(), sharedParameter.getValue());
        }
        return requestBuilder;
    }

    /**
     * Rebuilt on each call, so a changed locale or SDK version shows up in the next request;
     * os_type is fixed at 1 and a null SDK version becomes an empty string.
     */
    private List<Param> getSharedParameters() {
        return Arrays.asList(
                new Param("os_type", String.valueOf(1)),
                new Param("app_version", BuildConfig.VERSION_NAME),
                new Param("device_type", Build.MODEL),
                new Param("os_version", String.valueOf(Build.VERSION.SDK_INT)),
                new Param("sdk_version", UserManager.getInstance().getBodyAlgSDKVersion() != null ? UserManager.getInstance().getBodyAlgSDKVersion() : ""),
                new Param("language", LocaleManager.getCurrentLocale(this.activity)));
    }
}
