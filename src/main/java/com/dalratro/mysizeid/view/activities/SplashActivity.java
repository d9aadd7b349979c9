/*
 * Runs at app launch: it marks the session alive, reports the launch, calls cleanData with the
 * currentTabIndex key and sets ReportManager as the SDK reporter. It also starts an
 * algorithm-version request alongside the routing decision. On first launch it goes to onboarding
 * after 2 seconds. Without a logged-in user it goes to sign-in after 3 seconds. Otherwise it loads
 * the stored user, checking a deep-link token first. A loaded user leads to home, either directly
 * or through notification navigation when the intent has extras. A load failure opens sign-in at
 * once, and a retry reruns the whole routing check.
 */
package com.dalratro.mysizeid.view.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.auth0.android.jwt.DecodeException;
import com.auth0.android.jwt.JWT;
import com.dalratro.basesdk.BaseSDK;
import com.dalratro.basesdk.interfaces.Callback;
import com.dalratro.enginesdk.MySizeIDSDKEngine;
import com.dalratro.mysizeid.MySizeIDSharedPreferences;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.DialogManager;
import com.dalratro.mysizeid.model.managers.MySizeIDNotificationManager;
import com.dalratro.mysizeid.model.managers.ReportManager;
import com.dalratro.mysizeid.model.managers.RequestManager;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.parsers.AlgVersionParser;
import com.dalratro.mysizeid.model.utils.DateUtils;

import java.util.Collections;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";

    /**
     * Passed to getUser as its retry callback. It reruns checkUserStatus from the top, so the
     * first-launch and login checks repeat, not just the user request.
     */
    private final Callback onRetryConnecting = () -> checkUserStatus();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        UserManager.getInstance().setAlive();
        ReportManager.getInstance().reportEvent(this, "app_launch");
        MySizeIDSharedPreferences.cleanData(this, Collections.singletonList("currentTabIndex"));
        setSDKProperties();
        // The version request is not awaited: routing starts right after, and the version may be
        // stored later or never.
        requestCyriLiaVersion();
        checkUserStatus();
    }

    private void requestCyriLiaVersion() {
        // A Handler built without a looper binds to the current thread's looper, the main thread
        // inside onCreate, so the parsed version is stored on that thread. On error, null is
        // stored straight from the callback.
        Handler handler = new Handler();
        MySizeIDSDKEngine.getInstance().getAlgVersion(response -> {
            handler.post(() -> {
                String algVersion = AlgVersionParser.parseAlgorithmVersion(response);
                UserManager.getInstance().setAlgVersion(algVersion);
            });
        }, error -> {
            UserManager.getInstance().setAlgVersion(null);
        });
    }

    private void checkUserStatus() {
        if (MySizeIDSharedPreferences.hasFirstLaunched(this)) {
            ReportManager.getInstance().reportEvent(this, "first_launch");
            openOnBoardingActivity();
        } else {
            if (UserManager.getInstance().isUserLoggedIn(this)) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    // A link token in the query parameter "t" is compared to the stored token by
                    // subject. The mismatch dialog appears only when both subjects exist and
                    // differ. Every other case, a token that is not well formed too, loads the
                    // stored user directly.
                    String incomingToken = uri.getQueryParameter("t");
                    if (incomingToken != null) {
                        JWT incomingTokenJWT;
                        JWT currentTokenJWT;
                        try {
                            incomingTokenJWT = new JWT(incomingToken);
                            currentTokenJWT = new JWT(UserManager.getInstance().getMainUserToken(this));
                        } catch (DecodeException e) {
                            loadUser();
                            return;
                        }
                        if (currentTokenJWT.getSubject() != null && incomingTokenJWT.getSubject() != null) {
                            if (!currentTokenJWT.getSubject().equals(incomingTokenJWT.getSubject())) {
                                // The dialog receives loadUser as its callback, and loadUser
                                // always uses the stored token, never the incoming one.
                                DialogManager.showDifferentUserTokenErrorDialog(this, this::loadUser);
                            } else {
                                loadUser();
                            }
                        } else {
                            loadUser();
                        }
                    } else {
                        loadUser();
                    }
                } else {
                    loadUser();
                }
            } else {
                openSignInActivity(true);
            }
        }
    }

    private void openOnBoardingActivity() {
        // The 2000 ms delay holds the splash layout on screen before onboarding replaces it.
        new Handler().postDelayed(() -> {
            startActivity(new Intent(this, OnBoardingActivity.class));
            finish();
        }, 2000);
    }

    private void openSignInActivity(boolean delay) {
        // The delay is 3000 ms on the not-logged-in path and 0 after a failed user load. Even 0
        // posts to the main looper, so navigation runs after the current message.
        int delayMillis = 0;
        if (delay) {
            delayMillis = 3000;
        }
        new Handler(getMainLooper()).postDelayed(() -> {
            startActivity(new Intent(this, SignInActivity.class));
            finish();
        }, delayMillis);
    }

    private void loadUser() {
        String userToken = UserManager.getInstance().getMainUserToken(this);
        RequestManager.getInstance().getUser(this, userToken,
                user -> {
                    UserManager.getInstance().setCurrentUser(user);

                    if (MySizeIDSharedPreferences.hasNotCheckedForNewUser(this)) {
                        MySizeIDSharedPreferences.setCheckedForNewUser(this, true);
                        MySizeIDSharedPreferences.setUserOld(this, DateUtils.shouldShowNewShoeSizeDialog(user.getCreatedAt()));
                    }

                    Intent intent = getIntent();
                    // Launch extras go to notification navigation, with openHomeActivity as its
                    // callback; without extras, home opens directly.
                    if (intent.getExtras() != null) {
                        MySizeIDNotificationManager.performNotificationNavigation(intent, this::openHomeActivity);
                    } else {
                        openHomeActivity();
                    }
                },
                errorMessage -> {
                    // Any load failure sends the user to sign-in with no delay.
                    openSignInActivity(false);
                },
                null,
                onRetryConnecting);
    }

    private void openHomeActivity() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    private void setSDKProperties() {
        // onCreate calls this before the version request, so the SDK already has ReportManager as
        // its reporter when that request starts.
        BaseSDK.getInstance().setReporter(ReportManager.getInstance());
    }

}
