/*
 * Routes the app's backend and sign-in requests through one shared object. Backend calls are
 * forwarded to a new Api helper built around the caller's activity for each request, while
 * authentication and password-reset calls go to the FirebaseManager singleton. Results come back
 * through the supplied callbacks rather than return values; the only exception is the Google
 * sign-in intent. Three entry points (getFirebaseUserToken, connectWithApple and getGoogleClients)
 * first check connectivity through hasInternetConnection. When offline they skip the request,
 * optionally show an error dialog and run the finish callback so the caller can end its loading
 * state.
 */
package com.dalratro.mysizeid.model.managers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.dalratro.basesdk.interfaces.Callback;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.mysizeid.model.models.InstoreProductResponse;
import com.dalratro.mysizeid.model.models.Measurement;
import com.dalratro.mysizeid.model.models.Retailer;
import com.dalratro.mysizeid.model.models.Size;
import com.dalratro.mysizeid.model.models.SizeChartCategory;
import com.dalratro.mysizeid.model.models.User;
import com.dalratro.mysizeid.model.networking.api.ApiCreateUser;
import com.dalratro.mysizeid.model.networking.api.ApiGetProductSize;
import com.dalratro.mysizeid.model.networking.api.ApiGetRetailers;
import com.dalratro.mysizeid.model.networking.api.ApiGetUser;
import com.dalratro.mysizeid.model.networking.api.ApiUpdateDatastore;
import com.dalratro.mysizeid.model.networking.api.ApiUpdateUser;

import java.util.List;

/**
 * Holds no per-request state: each method builds its own helper as a local variable, so requests
 * started from different screens never share an Api object.
 */
public class RequestManager {

    /**
     * Created eagerly when the class is initialised; together with the private constructor it
     * stays the only instance, reached through getInstance.
     */
    private static final RequestManager instance = new RequestManager();

    private RequestManager() {}

    public static RequestManager getInstance() {
        return instance;
    }

    // User calls
    public void updateUserAge(AppCompatActivity activity, int age, TCallback<User> successCallback, TCallback<String> errorCallback) {
        ApiUpdateUser apiUpdateUser = new ApiUpdateUser(activity);
        apiUpdateUser.updateAge(age, successCallback, errorCallback);
    }

    public void updateDatastore(AppCompatActivity activity) {
        // No callbacks are passed, so the caller gets no signal when this request completes or
        // fails.
        ApiUpdateDatastore apiUpdateDatastore = new ApiUpdateDatastore(activity);
        apiUpdateDatastore.updateDatastore();
    }

    // Retailer calls
    public void getRetailerById(AppCompatActivity activity, long retailerId, TCallback<Retailer> successCallback,
                                TCallback<String> errorCallback, Callback finishCallback) {
        // The retailer lookups below share one pattern: a fresh ApiGetRetailers is built for the
        // activity and all three callbacks are forwarded unchanged.
        ApiGetRetailers apiGetRetailers = new ApiGetRetailers(activity);
        apiGetRetailers.getRetailerById(retailerId, successCallback, errorCallback, finishCallback);
    }

    public void getRetailerCategories(AppCompatActivity activity, int categoryType, long retailerId,
                                      TCallback<List<SizeChartCategory>> successCallback, TCallback<String> errorCallback, Callback finishCallback) {
        ApiGetRetailers apiGetRetailers = new ApiGetRetailers(activity);
        apiGetRetailers.getRetailerCategories(categoryType, retailerId, successCallback, errorCallback, finishCallback);
    }

    public void getSizeChart(AppCompatActivity activity, long retailerId, long sizeChartId, TCallback<Size> successCallback,
                             TCallback<String> errorCallback, Callback finishCallback) {
        ApiGetRetailers apiGetRetailers = new ApiGetRetailers(activity);
        apiGetRetailers.getSizeChart(retailerId, sizeChartId, successCallback, errorCallback, finishCallback);
    }

    public void getRetailersFromSearchQuery(AppCompatActivity activity, String searchText,
                                            TCallback<List<Retailer>> successCallback,
                                            TCallback<String> errorCallback, Callback finishCallback) {
        ApiGetRetailers apiGetRetailers = new ApiGetRetailers(activity);
        apiGetRetailers.getRetailersFromSearchQuery(searchText, successCallback, errorCallback, finishCallback);
    }

    public void getRetailers(AppCompatActivity activity, Integer page, int pageSize, TCallback<List<Retailer>> successCallback,
                             TCallback<String> errorCallback, Callback finishCallback) {
        // page is a boxed Integer, so callers may pass null; it is forwarded as-is together with
        // pageSize, and ApiGetRetailers decides how it is used.
        ApiGetRetailers apiGetRetailers = new ApiGetRetailers(activity);
        apiGetRetailers.getRetailers(page, pageSize, successCallback, errorCallback, finishCallback);
    }

    public void getFavoriteRetailers(AppCompatActivity activity, TCallback<List<Retailer>> successCallback,
                                     TCallback<String> errorCallback, Callback finishCallback) {
        ApiGetRetailers apiGetRetailers = new ApiGetRetailers(activity);
        apiGetRetailers.getFavoriteRetailers(successCallback, errorCallback, finishCallback);
    }

    // User calls
    public void getUser(AppCompatActivity activity, String userToken, TCallback<User> successCallback,
                        TCallback<String> errorCallback, Callback finishCallback, Callback noUserFoundCallback) {
        ApiGetUser apiGetUser = new ApiGetUser(activity);
        // Besides errorCallback, a separate noUserFoundCallback is forwarded; ApiGetUser decides
        // which of them fires for a given response.
        apiGetUser.getUser(userToken, successCallback, errorCallback, finishCallback, noUserFoundCallback);
    }

    public void updateUserName(AppCompatActivity activity, String name, TCallback<User> successCallback,
                               TCallback<String> errorCallback, Callback finishCallback) {
        ApiUpdateUser apiUpdateUser = new ApiUpdateUser(activity);
        apiUpdateUser.updateName(name, successCallback, errorCallback, finishCallback);
    }

    public void updateUser(AppCompatActivity activity, String name, int age, int gender, int measurementSystem, List<Measurement> measurements,
                           TCallback<User> successCallback, TCallback<String> errorCallback, Callback finishCallback) {
        ApiUpdateUser apiUpdateUser = new ApiUpdateUser(activity);
        // Sends all profile fields in a single call; gender and measurementSystem are plain int
        // codes passed through without any checking here.
        apiUpdateUser.updateUser(name, age, gender, measurementSystem, measurements, successCallback, errorCallback, finishCallback);
    }

    public void createUser(AppCompatActivity activity, String uid, String email, String name, Integer countryId, Integer gender,
                           TCallback<User> successCallback, TCallback<String> errorCallback, Callback finishCallback) {
        ApiCreateUser apiCreateUser = new ApiCreateUser(activity);
        // countryId and gender are boxed, so callers may pass null for them; they reach
        // ApiCreateUser unchanged.
        apiCreateUser.createUser(uid, email, name, countryId, gender, successCallback, errorCallback, finishCallback);
    }

    // FirebaseManager Auth
    public void emailPasswordLoginWithFirebase(AppCompatActivity activity, String email, String password,
                                               TCallback<String> successCallback, TCallback<String> errorCallback,
                                               Callback finishCallback) {
        // There is no connectivity check here, unlike getFirebaseUserToken, so offline failures
        // are left for FirebaseManager to report.
        FirebaseManager.getInstance().loginWithEmailAndPassword(activity, email, password,
                successCallback, errorCallback, finishCallback);
    }

    public void emailPasswordSignUpWithFirebase(AppCompatActivity activity, String email, String password,
                                                TCallback<FirebaseUser> successCallback,
                                                TCallback<String> errorCallback, Callback finishCallback) {
        FirebaseManager.getInstance().signUpWithEmailAndPassword(activity, email, password, successCallback, errorCallback, finishCallback);
    }

    public void getFirebaseUserToken(Context context, boolean isLoadingCancelable,
                                     TCallback<String> successCallback, TCallback<String> errorCallback,
                                     Callback finishCallback) {
        // When offline, getUserToken is never called, so neither successCallback nor errorCallback
        // fires; only finishCallback runs, inside hasInternetConnection. When online,
        // finishCallback is not passed on, so this method never runs it on that path.
        if (hasInternetConnection(context, finishCallback, isLoadingCancelable)) {
            FirebaseManager.getInstance().getUserToken(successCallback, errorCallback);
        }
    }

    public void connectToFacebook(AppCompatActivity activity,
                                  TCallback<FirebaseManager.AuthWithProviderResult> successCallback,
                                  TCallback<String> facebookErrorCallback,
                                  TCallback<String> firebaseErrorCallback, Callback finishCallback) {
        // The two error callbacks are passed through unchanged and kept distinct; FirebaseManager
        // decides which one fires.
        FirebaseManager.getInstance().firebaseAuthWithFacebook(activity, successCallback, facebookErrorCallback,
                firebaseErrorCallback, finishCallback);
    }

    public void connectToGoogle(AppCompatActivity activity, Intent data,
                                TCallback<FirebaseManager.AuthWithProviderResult> successCallback,
                                TCallback<String> errorCallback, Callback finishCallback) {
        FirebaseManager.getInstance().firebaseAuthWithGoogle(activity, data, successCallback, errorCallback, finishCallback);
    }

    public void connectWithApple(AppCompatActivity activity, TCallback<AuthResult> successCallback,
                                 TCallback<String> errorCallback, Callback finishCallback) {
        // Always passes true for isLoadingCancelable, so the connection-error dialog is always
        // shown when offline. finishCallback is used only on that offline path, because
        // firebaseAuthWithApple does not receive it.
        if (hasInternetConnection(activity, finishCallback, true)) {
            FirebaseManager.getInstance().firebaseAuthWithApple(activity, successCallback, errorCallback);
        }
    }

    // Send emails methods
    public void sendResetPasswordRequest(AppCompatActivity activity, String email, TCallback<String> successCallback) {
        // Only a success callback is accepted; no error or finish callback is given, so callers
        // learn nothing here about a failed reset request.
        FirebaseManager.getInstance().forgotPasswordAnswer(activity, email, successCallback);
    }

    // Codescan
    public void getSizeFromCodeScan(AppCompatActivity activity, long scannedRetailerId, String codeScan,
                                    TCallback<InstoreProductResponse> successCallback,
                                    TCallback<InstoreProductResponse> errorCallback, Callback finishCallback) {
        ApiGetProductSize apiGetProductSize = new ApiGetProductSize(activity);
        // Unlike the other requests, errorCallback receives an InstoreProductResponse rather than
        // a String message.
        apiGetProductSize.getSizeFromCodeScan(scannedRetailerId, codeScan, successCallback, errorCallback, finishCallback);
    }

    // Google sign in
    public Intent getGoogleClients(AppCompatActivity activity, boolean isLoadingCancelable, Callback finishCallback) {
        // Returns null when offline, so callers need to check for null before launching the
        // returned intent.
        if (hasInternetConnection(activity, finishCallback, isLoadingCancelable)) {
            return FirebaseManager.getInstance().getSignInWithGoogleIntent(activity);
        }

        return null;
    }

    public void deleteChildUser(AppCompatActivity activity, long childUserId,TCallback<User> successCallback,
                                TCallback<String> errorCallback, Callback finishCallback) {
        ApiUpdateUser apiUpdateUser = new ApiUpdateUser(activity);
        // Follows the same forwarding pattern as the other ApiUpdateUser calls; childUserId
        // identifies which child user the request targets.
        apiUpdateUser.deleteChildUser(childUserId, successCallback, errorCallback, finishCallback);
    }

    public void sendNewChildUserName(AppCompatActivity activity, String name, TCallback<User> successCallback,
                                     TCallback<String> errorCallback, Callback finishCallback) {
        ApiUpdateUser apiUpdateUser = new ApiUpdateUser(activity);
        apiUpdateUser.addNewChildUser(name, successCallback, errorCallback, finishCallback);
    }

    // Favorite.
    public void sendFavoriteRequest(AppCompatActivity activity, Long retailerId) {
        // The shorter overloads fill every omitted callback with null and delegate to the full
        // form, so all three paths build the same ApiUpdateUser request.
        sendFavoriteRequest(activity, retailerId, null, null, null);
    }

    public void sendFavoriteRequest(AppCompatActivity activity, Long retailerId, Callback successCallback) {
        sendFavoriteRequest(activity, retailerId, successCallback, null, null);
    }

    public void sendFavoriteRequest(AppCompatActivity activity, Long retailerId, Callback successCallback,
                                    TCallback<String> errorCallback, Callback finishCallback) {
        ApiUpdateUser apiUpdateUser = new ApiUpdateUser(activity);
        apiUpdateUser.sendFavoriteRequest(retailerId, successCallback, errorCallback, finishCallback);
    }

    // Utils
    private boolean hasInternetConnection(Context context, Callback finishCallback, boolean isLoadingCancelable) {
        // Shared connectivity guard. It returns true when the active network reports it is
        // connected. Otherwise it shows the error dialog only when isLoadingCancelable is true,
        // runs finishCallback if one was given, and returns false so the caller skips its request.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and that case counts
        // as offline.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        if (!isConnected) {
            if (isLoadingCancelable) {
                DialogManager.showInternetConnectionErrorDialog(context);
            }

            // This runs whether or not the dialog was shown, so a non-cancelable loading state can
            // still be ended by the caller.
            if (finishCallback != null) {
                finishCallback.execute();
            }
        }

        return isConnected;
    }
}
