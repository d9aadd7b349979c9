/*
 * Runs the app's main screen, which switches between three states: a greeting with measure and
 * skip buttons, a tutorials (measurement progress) fragment, and a retailers fragment. The two
 * nullable fragment fields record which of those is showing, and onResume, openDrawer and
 * onRetailersLoaded read that pattern through wasSDKOpen and wasRetailersOpen. Child screens (user
 * details, welcome back, profile, congratulations, measurement) are started through
 * ActivityResultLaunchers registered as fields, and their result callbacks send control back into
 * openRetailersFragment, openTutorialsFragment or openUserDetailsActivity. User data comes from
 * the UserManager singleton, and pending push navigation comes from static state in
 * MySizeIDNotificationManager, handled on resume and on new intents.
 */
package com.dalratro.mysizeid.view.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.dalratro.enginesdk.MySizeIDSDKEngine;
import com.dalratro.mysizeid.BuildConfig;
import com.dalratro.mysizeid.MySizeIDConstants;
import com.dalratro.mysizeid.MySizeIDSharedPreferences;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.caches.GarmentCategoryCache;
import com.dalratro.mysizeid.model.caches.MeasurementsCache;
import com.dalratro.mysizeid.model.caches.RetailerCache;
import com.dalratro.mysizeid.model.caches.SizeChartCache;
import com.dalratro.mysizeid.model.caches.UserCache;
import com.dalratro.mysizeid.model.interfaces.OnAnimationFinishedListener;
import com.dalratro.mysizeid.model.interfaces.RetailersFragmentListener;
import com.dalratro.mysizeid.model.managers.DialogManager;
import com.dalratro.mysizeid.model.managers.FirebaseManager;
import com.dalratro.mysizeid.model.managers.LinkManager;
import com.dalratro.mysizeid.model.managers.LocaleManager;
import com.dalratro.mysizeid.model.managers.MySizeIDNotificationManager;
import com.dalratro.mysizeid.model.managers.ReportManager;
import com.dalratro.mysizeid.model.managers.RequestManager;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.models.MeasurementType;
import com.dalratro.mysizeid.model.models.Retailer;
import com.dalratro.mysizeid.model.models.User;
import com.dalratro.mysizeid.model.parsers.AlgVersionParser;
import com.dalratro.mysizeid.model.utils.LastRetailersStorage;
import com.dalratro.mysizeid.view.activities.abs.BaseActivity;
import com.dalratro.mysizeid.view.custom_views.MySizeIDProgressBar;
import com.dalratro.mysizeid.view.custom_views.MySizeIDTopBar;
import com.dalratro.mysizeid.view.custom_views.UndoneMeasurementsPopup;
import com.dalratro.mysizeid.view.dialogs.FamilyAccountsDialog;
import com.dalratro.mysizeid.view.fragments.RetailersFragment;
import com.dalratro.mysizeid.view.fragments.TutorialsFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements RetailersFragmentListener so the retailers fragment can report load success, load
 * errors and connection errors back here, where they drive the undone-measurements popup and error
 * dialogs.
 */
public class HomeActivity extends BaseActivity implements RetailersFragmentListener {

    private MySizeIDTopBar topBar;
    private DrawerLayout drawerLayout;
    private TextView menuUserName;
    private TextView menuHeaderSwitchAddUserButton;
    private View menuMeasurementsOption;
    private TextView measureButton;
    private TextView centeredLabelUsername;
    private TextView skipAndGoShoppingButton;
    private View skipAndGoShoppingButtonSection;
    private TextView versionText;
    private View centeredLabel;
    private ImageView backgroundImage;
    private View skipButtonsFrame;
    MySizeIDProgressBar progressBar;
    /**
     * At most one of these two fields is non-null after openRetailersFragment or
     * openTutorialsFragment; both null means the greeting screen, or that removeActiveFragments or
     * openUserDetailsActivity ran last.
     */
    private RetailersFragment retailersFragment = null;
    private TutorialsFragment tutorialsFragment = null;
    private UndoneMeasurementsPopup undoneMeasurementsPopup;
    /**
     * Bound to the whole screen view, not a separate overlay; it is made clickable and faded in
     * behind the undone-measurements popup and hidden again when the popup closes.
     */
    View undoneMeasurementsPopupBackground;
    private ImageView skipToShoesButtonArrowImage;
    private ImageView skipAndGoShoppingButtonArrowImage;
    private TextView skipToShoesButton;
    /**
     * Cleared by onNewIntent so that the onResume which follows does not handle the same
     * notification a second time; performNotificationNavigation sets it back to true.
     */
    private boolean appDidNotDisplayNotificationPopupYet = true;
    /**
     * Written to and read from the saved instance state under the key "tabToOpen".
     */
    private int tabToOpenInRetailersScreen = 0;
    private View skipToShoesButtonSection;
    private TextView privacyPolicyText;

    /**
     * Runs checkForChildUser whatever result code comes back, so any return from user details
     * re-checks the age threshold.
     */
    private final ActivityResultLauncher<Intent> userDetailsResultLauncher =  registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> checkForChildUser());

    private final ActivityResultLauncher<Intent> addAgeResultLauncher =  registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // Only RESULT_ADD_AGE leads on, reopening user details flagged as an
                        // older-version user; any other result leaves the screen as it is.
                        if (result.getResultCode() == MySizeIDConstants.RESULT_ADD_AGE) {
                            Intent intent = getUserDetailsActivityIntent().putExtra("oldVersionUser", true);
                            userDetailsResultLauncher.launch(intent);
                        }
                    });

    private final ActivityResultLauncher<Intent> profileResultLauncher =   registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Result codes other than these three are ignored and the current screen stays.
                switch (result.getResultCode()) {
                    case MySizeIDConstants.RESULT_FOOT_FLOW_COMPLETED_OPEN_RETAILERS:
                        removeActiveFragments();
                        openRetailersFragment();
                    break;
                    case MySizeIDConstants.RESULT_MEASURE_AGAIN:
                        // The retailers container is hidden right away; openTutorialsFragment
                        // replaces only the tutorials container and clears the retailersFragment
                        // field, so it does not remove the retailers fragment.
                        findViewById(R.id.homeActivityRetailersFragmentContainer).setVisibility(View.INVISIBLE);
                        openTutorialsFragment();
                    break;
                    // Reset returns to a bare screen: both containers hidden, all fragments
                    // removed, skip-to-shoes hidden, and then the user details flow starts again
                    // as for a new user.
                    case MySizeIDConstants.RESULT_RESET_USER:
                        findViewById(R.id.homeActivityRetailersFragmentContainer).setVisibility(View.INVISIBLE);
                        findViewById(R.id.homeActivityTutorialsFragmentContainer).setVisibility(View.INVISIBLE);
                        removeActiveFragments();
                        skipToShoesButtonSection.setVisibility(View.GONE);
                        openUserDetailsActivity();
                    break;
                }
        });

    /**
     * Used both when a child user is created and when the tutorials report every measurement done;
     * only the open-retailers result switches screens.
     */
    private final ActivityResultLauncher<Intent> congratulationsResultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == MySizeIDConstants.RESULT_COMPLETED_ALL_MEASUREMENTS_OPEN_RETAILERS) {
                            removeActiveFragments();
                            openRetailersFragment();
                        }
                    });

    /**
     * Shows the skip-to-shoes button on the tutorials screen while the foot flow is undone; its
     * end opens the foot variant of CongratulationsActivity, which answers 7642.
     */
    private final TutorialsFragment.FootFlowListener footFlowListener = new TutorialsFragment.FootFlowListener() {
        @Override
        public void displaySkipToShoesButton() {
            skipToShoesButtonSection.setVisibility(View.VISIBLE);
        }

        @Override
        public void displayFinishShoeSizeButton() {
            skipToShoesButtonSection.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideButton() {
            skipToShoesButtonSection.setVisibility(View.GONE);
        }

        @Override
        public void onFootFlowFinish() {
            footFlowResultLauncher.launch(new Intent(HomeActivity.this, CongratulationsActivity.class).putExtra("completedFavoriteShoe", true));
        }
    };

    /**
     * Declared after footFlowListener even though that listener launches it; this compiles because
     * the anonymous class reads the field only when onFootFlowFinish runs, after construction.
     */
    private final ActivityResultLauncher<Intent> footFlowResultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // If the result is not the open-retailers code but the user has finished
                        // the foot flow, the foot congratulations screen is launched again, so
                        // leaving it any other way brings it back.
                        if (result.getResultCode() == MySizeIDConstants.RESULT_FOOT_FLOW_COMPLETED_OPEN_RETAILERS) {
                            removeActiveFragments();
                            openRetailersFragment();
                        } else if (UserManager.getInstance().hasCompletedFootFlow()) {
                            footFlowListener.onFootFlowFinish();
                        }
                    });

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The popup flag is set before any screen is built so the undone-measurements popup may
        // show the first time retailers load.
        ReportManager.getInstance().reportEvent(this, "main_screen_loaded");
        UserManager.getInstance().setShowUndoneMeasurementsPopup(true);
        // initUI has to run before setUIForHomeScreen, which uses the views bound there.
        initUI();
        setUIForHomeScreen();
        // SignInActivity sends a user with measurements here with "openRetailers" set.
        if (getIntent().getBooleanExtra("openRetailers", false)) {
            openRetailersFragment();
        }
        // A new user goes to user details; an existing user with no age measurement goes to the
        // welcome-back screen instead. This may start on top of the retailers fragment opened just
        // above.
        if (UserManager.getInstance().isNewUser()) {
            openUserDetailsActivity();
        }
        else if (UserManager.getInstance().hasNoAgeMeasurement()) {
            openWelcomeBackActivity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the undone-measurements popup so it is not left open when the activity comes
        // back.
        undoneMeasurementsPopup.close();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // For an activity that is already running, Android calls onNewIntent before onResume, so
        // clearing the flag here stops onResume's own notification check.
        appDidNotDisplayNotificationPopupYet = false;

        // If no notification data is stored yet, the manager reads it from the new intent first
        // and calls back; the popup check only runs if that produced data.
        if (!MySizeIDNotificationManager.gotNotification()) {
            MySizeIDNotificationManager.performNotificationNavigation(intent, () -> {
                if (MySizeIDNotificationManager.gotNotification()) {
                    checkDisplayNotificationPopupCondition();
                }
            });
        } else {
            checkDisplayNotificationPopupCondition();
        }
    }

    private void openWelcomeBackActivity() {
        addAgeResultLauncher.launch(new Intent(this, WelcomeBackActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu header is refreshed on every resume because the user or name may have changed
        // in a child activity.
        this.loadProfileDetails();
        undoneMeasurementsPopup.reloadThumbnails();

        // Returning to tutorials only re-applies its UI and keeps the existing fragment; returning
        // to retailers builds a new retailers fragment; with neither set, the greeting layout for
        // a child or regular user is applied.
        if (wasSDKOpen()) {
            setUIForTutorialsScreen();
        }
        else if (wasRetailersOpen()) {
            openRetailersFragment();
        } else {
            checkForChildUserUI();
        }

        // Handle pending notification data that has not been acted on yet
        if (MySizeIDNotificationManager.gotNotification() && appDidNotDisplayNotificationPopupYet) {
            checkDisplayNotificationPopupCondition();
        }

    }

    private void checkDisplayNotificationPopupCondition() {
        // When a popup is required, the dialog is shown only if there is a target (measurements,
        // retailers, or a retailer id other than -1), and confirming it runs
        // performNotificationNavigation; with a popup required and no target nothing happens.
        // Without a popup, navigation runs at once.
        if (MySizeIDNotificationManager.shouldDisplayPopupForNotification()) {
            if (MySizeIDNotificationManager.shouldOpenMeasurementsFromNotification() || MySizeIDNotificationManager.shouldOpenRetailersFromNotification() || MySizeIDNotificationManager.getRetailerIdFromNotification() != -1) {
                DialogManager.showNotificationDialog(this, this::performNotificationNavigation);
            }
        } else {
            performNotificationNavigation();
        }
    }

    private void performNotificationNavigation() {
        // Measurements take priority over retailers; that data is reset at once so the same
        // notification does not open tutorials again.
        if(MySizeIDNotificationManager.shouldOpenMeasurementsFromNotification()){
            openTutorialsFragment();
            MySizeIDNotificationManager.resetNotificationData();
        }else if(MySizeIDNotificationManager.shouldOpenRetailersFromNotification() || MySizeIDNotificationManager.shouldOpenRetailerByIdFromNotification()){
            // For a specific retailer id the notification data is not reset here, so the retailer
            // id stays stored; only the general retailers case resets it.
            MySizeIDNotificationManager.setOpenSpecificRetailer(true);
            openRetailersFragment();
            if(MySizeIDNotificationManager.shouldOpenRetailersFromNotification())
                MySizeIDNotificationManager.resetNotificationData();
        }
        appDidNotDisplayNotificationPopupYet = true;
    }

    /**
     * True only when the retailers fragment field alone is set, so after removeActiveFragments
     * both of these checks return false.
     */
    private boolean wasRetailersOpen() {
        return retailersFragment != null && tutorialsFragment == null;
    }

    private boolean wasSDKOpen() {
        return retailersFragment == null && tutorialsFragment != null;
    }

    /**
     * Restores the home top bar: no title or right button, and a white menu icon over the photo
     * background where the other screens use black.
     */
    private void setTopBarForHomeScreen() {
        topBar.hideCenterText();
        topBar.hideRightButton();
        topBar.showLeftButton();
        topBar.getLeftButton().setColorFilter(getResources().getColor(R.color.white));
        topBar.setLeftButtonClickListener(view -> openDrawer());
    }

    /**
     * Undoes the tutorials look as well: the skip button goes back from half-opacity black to
     * fully opaque white, and both fragment containers are hidden.
     */
    private void setUIForHomeScreen() {
        centeredLabel.setVisibility(View.VISIBLE);
        backgroundImage.setVisibility(View.VISIBLE);
        measureButton.setVisibility(View.VISIBLE);
        skipButtonsFrame.setVisibility(View.VISIBLE);
        skipAndGoShoppingButtonSection.setVisibility(View.VISIBLE);
        skipAndGoShoppingButton.setTextColor(getResources().getColor(R.color.white));
        skipAndGoShoppingButtonArrowImage.setColorFilter(getResources().getColor(R.color.white));
        skipAndGoShoppingButton.setAlpha(1);
        skipAndGoShoppingButtonArrowImage.setAlpha(1);
        findViewById(R.id.homeActivityTutorialsFragmentContainer).setVisibility(View.INVISIBLE);
        findViewById(R.id.homeActivityRetailersFragmentContainer).setVisibility(View.INVISIBLE);
        // The background photo follows the current user's gender, so it changes when the user is
        // swapped.
        if (UserManager.getInstance().isMale()) {
            backgroundImage.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.home_screen_background_male_image, null));
        } else {
            backgroundImage.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.home_screen_background_female_image, null));
        }
        setHomeScreenButtonsUI();
        setTopBarForHomeScreen();
    }

    private void initUI() {
        skipAndGoShoppingButtonArrowImage = findViewById(R.id.homeActivitySkipAndGoShoppingButtonArrowImage);
        skipToShoesButtonArrowImage = findViewById(R.id.homeActivitySkipToShoesButtonArrowImage);
        skipAndGoShoppingButton = findViewById(R.id.homeActivitySkipAndGoShoppingButton);
        skipToShoesButtonSection = findViewById(R.id.homeActivitySkipToShoesButtonSection);
        skipAndGoShoppingButtonSection = findViewById(R.id.homeActivitySkipAndGoShoppingButtonSection);
        skipToShoesButton = findViewById(R.id.homeActivitySkipToShoesButton);
        // Skip-to-shoes reports the click and then starts the foot measurement flow directly,
        // bypassing the tutorials list.
        skipToShoesButton.setOnClickListener(view -> {
            ReportManager.getInstance().reportEvent(HomeActivity.this, ReportManager.PROGRESS_SKIP_TO_SHOES_CLICK);
            startFootFlow();
        });
        backgroundImage = findViewById(R.id.homeActivityBackgroundImage);
        progressBar = findViewById(R.id.homeActivityProgressBar);
        measureButton = findViewById(R.id.homeActivityMeasureButton);
        undoneMeasurementsPopupBackground = findViewById(R.id.homeActivityScreen);
        undoneMeasurementsPopup = findViewById(R.id.homeActivityUndoneUserMeasurementsPopup);
        centeredLabelUsername = findViewById(R.id.homeActivityCenteredLabelUserName);
        centeredLabel = findViewById(R.id.homeActivityCenteredLabel);
        skipButtonsFrame = findViewById(R.id.homeActivitySkipButtonsFrame);
        // Undoes showUndoneMeasurementsPopup: the drawer is unlocked again and the screen-wide
        // backdrop stops taking clicks and is hidden.
        undoneMeasurementsPopup.setCloseButtonClickListener(() -> {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            undoneMeasurementsPopupBackground.setClickable(false);
            undoneMeasurementsPopupBackground.setVisibility(View.INVISIBLE);
        });
        undoneMeasurementsPopup.setCompleteMeasurementsButtonClickListener(this::openTutorialsFragment);
        initTopBar();
        initMenu();
    }

    private void initTopBar() {
        topBar = findViewById(R.id.homeActivityTopBar);
        topBar.setLeftButtonImage(R.drawable.menu_top_bar_button);
        topBar.setLeftButtonClickListener(view -> openDrawer());
    }

    private void requestBodyAlgSdkVersion() {
        // The no-argument Handler binds to the calling thread's Looper, here the main thread
        // through onCreate, so the SDK callbacks post their text updates back to it.
        final Handler handler = new Handler();
        MySizeIDSDKEngine.getInstance().getAlgVersion(
                successVersion -> handler.post(() -> {
                    // The parsed version is stored in UserManager and then read back, so the menu
                    // shows the app version name, a dot, and the stored algorithm version; on
                    // failure the suffix is "0.0" and nothing is stored.
                    UserManager.getInstance().setAlgVersion(AlgVersionParser.parseAlgorithmVersion(successVersion));
                    versionText.setText(String.format("%s.%s", BuildConfig.VERSION_NAME, UserManager.getInstance().getBodyAlgSDKVersion()));
                }),
                failureError  -> handler.post(() -> versionText.setText(String.format("%s.%s", BuildConfig.VERSION_NAME, "0.0"))));
    }

    private void loadBodyAlgSDKVersion() {
        String bodyAlgSDKVersion = UserManager.getInstance().getBodyAlgSDKVersion();
        // A stored version is shown without asking the SDK; only a null or empty value triggers
        // the request.
        if (bodyAlgSDKVersion == null || bodyAlgSDKVersion.equals("")) {
            requestBodyAlgSdkVersion();
        } else {
            versionText.setText(String.format("%s.%s", BuildConfig.VERSION_NAME, bodyAlgSDKVersion));
        }
    }

    private void initMenu() {
        drawerLayout = findViewById(R.id.homeActivityMenuDrawerLayout);
        menuUserName = findViewById(R.id.menuHeaderLayoutUserName);
        menuHeaderSwitchAddUserButton = findViewById(R.id.menuHeaderLayoutSwitchAddUserButton);
        privacyPolicyText = findViewById(R.id.menuLayoutPrivacyPolicyText);
        versionText = findViewById(R.id.menuLayoutVersionText);
        // Also calls loadProfileDetails, so the menu header is filled from onCreate before the
        // first onResume fills it again.
        drawerLayout.setScrollBarFadeDuration(100);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerLayout.setFocusableInTouchMode(false);
        this.loadProfileDetails();
        loadBodyAlgSDKVersion();
        // The analytics event depends on whether the switch or the add variant of the button is
        // showing, the same test loadProfileDetails uses for its label.
        menuHeaderSwitchAddUserButton.setOnClickListener(view -> {
            if(mainUserHasChildren())
                ReportManager.getInstance().reportEvent(HomeActivity.this, "menu_switchmember_click");
            else
                ReportManager.getInstance().reportEvent(HomeActivity.this, "menu_addmember_click");

            FamilyAccountsDialog.FamilyAccountsDialogListener familyAccountsListener = new FamilyAccountsDialog.FamilyAccountsDialogListener() {
                @Override
                public void onAddNewChildUserRequestInitiated() {
                    closeDrawer();
                    progressBar.start();
                }

                @Override
                public void onAddNewChildUserRequestSuccess(User user) {
                    // Dialog callbacks may arrive off the main thread, so progress bar changes are
                    // posted with runOnUiThread.
                    runOnUiThread(() -> progressBar.stop());
                    MySizeIDSharedPreferences.cleanData(HomeActivity.this, Arrays.asList("previousHeight", "previousWeight", "previousAge", "previousGender", "previousMeasurementSystem"));
                    // isMetric is read before swapUser, so the stored previous measurement system
                    // is the outgoing user's, after the other previous-value keys were cleared.
                    MySizeIDSharedPreferences.setPreviousMeasurementSystem(HomeActivity.this, UserManager.getInstance().isMetric());
                    swapUser(user);
                    runOnUiThread(HomeActivity.this::showWelcomeScreen);
                    // The new child becomes current and the greeting screen is rebuilt before user
                    // details opens, so the child's details are collected first.
                    openUserDetailsActivity();
                }

                @Override
                public void onAddChildUserError(String errorMessage) {
                    runOnUiThread(() -> progressBar.stop());
                    // Only this exact server message gets the duplicate-name dialog; any other
                    // error, including null, gets the general error dialog.
                    if ("User user name already exists for this account".equals(errorMessage)) {
                        DialogManager.showChildUserAlreadyExistsDialog(HomeActivity.this);
                    } else {
                        DialogManager.showGeneralErrorDialog(HomeActivity.this);
                    }
                }

                @Override
                public void onSwapUser(User user) {
                    closeDrawer();
                    progressBar.start();

                    // The user object from the dialog list is refreshed with the fetched JSON,
                    // age, measurements and gender before it becomes current, so screens built
                    // next use fresh data.
                    RequestManager.getInstance().getUser(HomeActivity.this, user.getToken(), fetchedUser -> runOnUiThread(() -> {
                        progressBar.stop();
                        user.setUserJson(fetchedUser.getUserJson());
                        user.setAge(fetchedUser.getAge());
                        user.setMeasurements(fetchedUser.getMeasurementsList());
                        user.setGender(fetchedUser.getGender());
                        swapUser(user);
                        loadProfileDetails();
                        showWelcomeScreen();
                        checkForChildUserUI();
                    }), failure -> {

                        runOnUiThread(() -> progressBar.stop());
                        DialogManager.showGeneralErrorDialog(HomeActivity.this);

                    }, null, null);
                }

                @Override
                public void onDeleteChildUser(User user) {
                    // If the deleted child is the current user, the parent becomes current first,
                    // and then the child is removed from the family.
                    if (user.equals(UserManager.getInstance().getCurrentUser())) {
                        swapUser(UserManager.getInstance().getParentUser());
                        showWelcomeScreen();
                        checkForChildUserUI();
                    }
                    UserManager.getInstance().removeChildUser(user);
                    loadProfileDetails();
                }

                @Override
                public void onScanForSharedUser(User user) {
                }

                @Override
                public void onDeleteSharedUser(User user) {
                }
            };
            // The dialog list always starts with the account owner: the current user when not a
            // family member, otherwise the parent, followed by that owner's children.
            List <User> list = new ArrayList <>();
            if(UserManager.getInstance().isNotFamilyMember()) {
                list.add(UserManager.getInstance().getCurrentUser());
                if (!UserManager.getInstance().getChildren().isEmpty())
                    list.addAll(UserManager.getInstance().getChildren());
            }
            else {
                User parent = UserManager.getInstance().getParentUser();
                list.add(parent);
                if (!parent.getChildren().isEmpty())
                    list.addAll(parent.getChildren());
            }
            DialogManager.showFamilyAccountsDialog(this, list, familyAccountsListener);
        });

        String privacyLink = "https://privacy.example/app/language_redirect.html?language=" + LocaleManager.getCurrentLocale(this) + "&source=privacy";
        // Turns the privacy policy text into a link whose address carries the current locale as a
        // query parameter, and reports the click.
        LinkManager.assignLink(this, privacyPolicyText, privacyPolicyText.getText().toString(), privacyLink,
                () -> ReportManager.getInstance().reportEvent(HomeActivity.this, "menu_privacy_click"));
        View profileOption = findViewById(R.id.menuBodyLayoutProfileOption);
        profileOption.setOnClickListener(view -> {
            ReportManager.getInstance().reportEvent(HomeActivity.this, "menu_profile_click");
            closeDrawer();
            // The profile screen opens 150 ms after the drawer is told to close, not in the same
            // click callback.
            new Handler().postDelayed(this::openUserProfileActivity, 150);
        });
        menuMeasurementsOption = findViewById(R.id.menuBodyLayoutMeasurementsOption);
        menuMeasurementsOption.setOnClickListener(view -> {
            Map<String , Object> reportParams = new HashMap< >();
            // The analytics event carries the user's measurement percentage under the key "%
            // measurements".
            reportParams.put("% measurements", UserManager.getInstance().getMeasurementPercentage());
            ReportManager.getInstance().reportEvent(HomeActivity.this, "menu_measurements_click", reportParams);
            closeDrawer();
            openTutorialsFragment();
        });
        findViewById(R.id.menuBodyLayoutGoShoppingOption).setOnClickListener(view -> {
            closeDrawer();
            // Sets the popup flag again so the undone-measurements popup can show once more when
            // the retailers finish loading.
            UserManager.getInstance().setShowUndoneMeasurementsPopup(true);
            openRetailersFragment();
        });
        findViewById(R.id.menuBodyLayoutCalibrationOption).setOnClickListener(view -> {
            ReportManager.getInstance().reportEvent(HomeActivity.this, "menu_calibration_click");
            closeDrawer();
            openPreCalibrationActivity();
        });
        findViewById(R.id.menuBodyLayoutSignOutOption).setOnClickListener(view -> {
            ReportManager.getInstance().reportEvent(HomeActivity.this, "menu_signout_click");
            signOut();
        });
    }

    /**
     * Child users get the reduced greeting layout; everyone else gets the full home screen again.
     */
    final void checkForChildUserUI() {
        if (UserManager.getInstance().isChildUser()) {
            setUIForChildUser();
        }
        else {
            setUIForRegularUser();
        }
    }

    /**
     * Removes any hosted fragment first so the fragment fields are null and the greeting layout is
     * not covered.
     */
    final void showWelcomeScreen() {
        removeActiveFragments();
        setUIForHomeScreen();
    }

    /**
     * The last retailer search is stored per app, not per user, so it is cleared whenever the
     * current user changes.
     */
    final void swapUser(User user) {
        UserManager.getInstance().setCurrentUser(user);
        MySizeIDSharedPreferences.cleanData(HomeActivity.this, Collections.singletonList("LastSearchRetail"));
    }

    private void openUserProfileActivity() {
        Intent intent = new Intent(this, UserProfileActivity.class);
        profileResultLauncher.launch(intent);
        overridePendingTransition(R.anim.fade_in_anim, R.anim.fade_out_anim);
    }

    /**
     * A new fragment instance replaces whatever the container holds on every call;
     * commitAllowingStateLoss lets this run from result callbacks or onResume even after state was
     * saved.
     */
    private void openRetailersFragment() {
        setUIForRetailersScreen();
        retailersFragment = new RetailersFragment();
        tutorialsFragment = null;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.homeActivityRetailersFragmentContainer, retailersFragment)
                .commitAllowingStateLoss();
    }

    private void openPreCalibrationActivity() {
        Intent intent = new Intent(this, PreCalibrationActivity.class);
        startActivity(intent);
    }

    final void loadProfileDetails() {
        TextView userIcon = findViewById(R.id.menuHeaderLayoutUserIcon);
        // The icon shows the first letter of the name; for an empty name the icon keeps its
        // previous text.
        if (!UserManager.getInstance().getUserName().isEmpty()) {
            userIcon.setText(String.valueOf(UserManager.getInstance().getUserName().charAt(0)));
        }
        menuUserName.setText(UserManager.getInstance().getUserName());
        // Button label and icon both show "switch member" when the family has more than one user,
        // and "add members" otherwise.
        menuHeaderSwitchAddUserButton.setText(getString(mainUserHasChildren() ?
                R.string.mysizeid_menu_header_layout_switch_member_button_text :
                R.string.mysizeid_menu_header_layout_add_members_button_text));
        menuHeaderSwitchAddUserButton.setCompoundDrawablesWithIntrinsicBounds(
                mainUserHasChildren() ? R.drawable.family_account_switch_member : R.drawable.family_account_add_member,
        0,0,0);
        centeredLabelUsername.setText(getString(R.string.mysizeid_home_activity_centered_label_greeting_text, UserManager.getInstance().getUserName()));
    }

    /**
     * A family member account always counts as having family to switch to; otherwise it depends on
     * whether the user has children.
     */
    private boolean mainUserHasChildren() {
        if(UserManager.getInstance().isFamilyMember())
            return true;
        else
            return UserManager.getInstance().hasChildren();
    }

    /**
     * Looks fragments up by container id rather than trusting the fields, so fragments left after
     * a field was cleared are removed too; both fields are cleared at the end.
     */
    private void removeActiveFragments() {
        Fragment activeTutorialsFragment = getSupportFragmentManager().findFragmentById(R.id.homeActivityTutorialsFragmentContainer);
        Fragment activeRetailersFragment = getSupportFragmentManager().findFragmentById(R.id.homeActivityRetailersFragmentContainer);
        if (activeTutorialsFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(activeTutorialsFragment).commitAllowingStateLoss();
        }
        if (activeRetailersFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(activeRetailersFragment).commitAllowingStateLoss();
        }
        tutorialsFragment = null;
        retailersFragment = null;
    }

    private void openDrawer() {
        // The menu click is reported only from the tutorials or retailers screen; opening it from
        // the greeting screen reports nothing.
        if (wasSDKOpen()) {
            ReportManager.getInstance().reportEvent(this, "progress_menu_click");
        }
        else if (wasRetailersOpen()) {
            ReportManager.getInstance().reportEvent(this, "retailer_menu_click");
        }
        drawerLayout.openDrawer(Gravity.START);
    }

    final void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.START);
    }

    private boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.START);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; otherwise the exit dialog is shown and finish runs
        // only if the user confirms.
        if (isDrawerOpen()) {
            closeDrawer();
        }
        else {
            DialogManager.showExitDialog(this, this::finish);
        }
    }

    private void signOut() {
        // The sign-out dialog must be confirmed; local data is cleared only in the sign-out
        // callback, and the sign-in screen starts after that, with this activity finishing.
        DialogManager.showSignOutDialog(this, () -> {
            closeDrawer();
            progressBar.start();
            FirebaseManager.getInstance().signOut(this, () -> {
                cleanDataOnSignOut(this);
                clearAllLastRetailSearch();
                LastRetailersStorage.setRetailersList(this, new ArrayList<>());
                progressBar.stop();
                startActivity(new Intent(this, SignInActivity.class));
                finish();
            });
        });
    }

    /**
     * Clears user state and every model cache so the next signed-in user starts with nothing
     * cached.
     */
    private void cleanDataOnSignOut(Context context) {
        UserManager.getInstance().cleanDataOnSignOut(context);
        SizeChartCache.getInstance().clear();
        RetailerCache.getInstance().clear();
        GarmentCategoryCache.getInstance().clear();
        MeasurementsCache.getInstance().clear();
        UserCache.getInstance().clear();
    }

    private void clearAllLastRetailSearch() {
        // Stores an empty last search in the app's preferences file and clears the last-searched
        // mark on every retailer the cache holds at that moment.
        SharedPreferences sharedPreferences = getSharedPreferences(MySizeIDSharedPreferences.getSharedPreferencesFileName(this), MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("LastSearchRetail", "").apply();
        for (Retailer retailer: RetailerCache.getInstance().getAllObjects()) {
            retailer.setLastSearched(false);
        }
    }

    @Override
    public void onRetailersLoaded() {
        // All five conditions must hold: retailers showing, not a child user, body measurements
        // incomplete, popup flag set, and the first retailers tab (index 0) selected.
        if (wasRetailersOpen() && !UserManager.getInstance().isChildUser() && UserManager.getInstance().hasNotDoneAllMeasurements() && UserManager.getInstance().shouldShowUndoneMeasurementsPopup() && MySizeIDSharedPreferences.getCurrentRetailersTabIndex(this) == 0) {
            showUndoneMeasurementsPopup();
        }
    }

    @Override
    public void onRetailerLoadError(String error) {
        DialogManager.showGeneralErrorPopup(this, error);
        Log.d("RETAILERS", "execute: Fail to getRetailerById -->" + error);
    }

    @Override
    public void onInternetConnectionError() {
        // A connection error closes the popup without unlocking the drawer or hiding the backdrop,
        // which only the popup's close button does.
        undoneMeasurementsPopup.close();
    }

    private void showUndoneMeasurementsPopup() {
        // The drawer is locked shut while the popup is up; the close-button listener in initUI
        // unlocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        undoneMeasurementsPopup.show(() -> {
            // After the popup shows, the backdrop fades in over 400 ms and is set VISIBLE when the
            // fade ends; the flag is cleared so the popup appears once until a go-shopping action
            // sets it again.
            undoneMeasurementsPopupBackground.setClickable(true);
            Animation fadeInAnimation = new AlphaAnimation(0, 1);
            fadeInAnimation.setDuration(400);
            fadeInAnimation.setAnimationListener(new OnAnimationFinishedListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    undoneMeasurementsPopupBackground.setVisibility(View.VISIBLE);
                }
            });

            undoneMeasurementsPopupBackground.startAnimation(fadeInAnimation);
            UserManager.getInstance().setShowUndoneMeasurementsPopup(false);
        });
    }

    private void openCongratulationsActivity(boolean isChildUserCreated) {
        Intent intent = new Intent(this, CongratulationsActivity.class).putExtra("isChildUserCreated", isChildUserCreated);
        congratulationsResultLauncher.launch(intent);
    }

    private void setHomeScreenButtonsUI() {
        skipToShoesButtonSection.setVisibility(View.GONE);
        // Chooses the buttons by undone body measurement count: 0 means all done, a count equal to
        // USER_BODY_MEASUREMENTS_COUNT means none done, and anything in between counts as partial.
        switch (UserManager.getInstance().getUndoneBodyMeasurementsCount()) {
            case 0: {
                setCompleteProfileButtonUI();
                break;
            }
            case MySizeIDConstants.USER_BODY_MEASUREMENTS_COUNT: {
                setNoMeasurementsProfileButtonsUI();
                break;
            }
            default: {
                setPartialProfileButtonsUI();
                break;
            }
        }
    }

    /**
     * With no measurements the measure button starts tutorials and the skip button goes to
     * retailers with the popup flag set.
     */
    private void setNoMeasurementsProfileButtonsUI() {
        measureButton.setText(R.string.mysizeid_home_activity_measure_button_no_measurements_text);
        measureButton.setOnClickListener(view -> {
            ReportManager.getInstance().reportEvent(HomeActivity.this, "home_measure_click");
            openTutorialsFragment();
        });
        skipAndGoShoppingButton.setText(R.string.mysizeid_home_activity_skip_button_not_all_measurements_done_text);
        skipAndGoShoppingButton.setOnClickListener(view -> {
            ReportManager.getInstance().reportEvent(HomeActivity.this, "home_skip_click");
            UserManager.getInstance().setShowUndoneMeasurementsPopup(true);
            openRetailersFragment();
        });
    }

    /**
     * Same actions as the no-measurements case, but the measure button reads as continuing and
     * reports a different event.
     */
    private void setPartialProfileButtonsUI() {
        measureButton.setText(R.string.mysizeid_home_activity_measure_button_not_all_measurements_done_text);
        measureButton.setOnClickListener(view -> {
            ReportManager.getInstance().reportEvent(HomeActivity.this, "home_continue_measure");
            openTutorialsFragment();
        });
        skipAndGoShoppingButton.setText(R.string.mysizeid_home_activity_skip_button_not_all_measurements_done_text);
        skipAndGoShoppingButton.setOnClickListener(view -> {
            ReportManager.getInstance().reportEvent(HomeActivity.this, "home_skip_click");
            UserManager.getInstance().setShowUndoneMeasurementsPopup(true);
            openRetailersFragment();
        });
    }
    
    /**
     * With everything measured the two roles swap: the main button goes shopping and the secondary
     * button measures again.
     */
    private void setCompleteProfileButtonUI() {
        measureButton.setText(R.string.mysizeid_home_activity_measure_button_all_measurements_done_text);
        measureButton.setOnClickListener(view -> {
            ReportManager.getInstance().reportEvent(HomeActivity.this, "home_go_shopping");
            UserManager.getInstance().setShowUndoneMeasurementsPopup(true);
            openRetailersFragment();
        });
        skipAndGoShoppingButton.setText(R.string.mysizeid_home_activity_skip_button_all_measurements_done_text);
        skipAndGoShoppingButton.setOnClickListener(view -> {
            ReportManager.getInstance().reportEvent(HomeActivity.this, "home_measure_again");
            openTutorialsFragment();
        });
    }

    /**
     * The top bar here keeps the menu listener from earlier and only turns the icon black; both
     * skip buttons are dimmed to half-opacity black over the white tutorials background.
     */
    private void setUIForTutorialsScreen() {
        setTopBarForTutorialsScreen();
        centeredLabel.setVisibility(View.GONE);
        backgroundImage.setVisibility(View.INVISIBLE);
        measureButton.setVisibility(View.INVISIBLE);
        skipButtonsFrame.setVisibility(View.VISIBLE);
        skipAndGoShoppingButtonSection.setVisibility(View.VISIBLE);
        // The click is checked later, when tutorialsFragment has been set, so skipping from
        // tutorials reports the progress event.
        skipAndGoShoppingButton.setOnClickListener(v -> {
            if (wasSDKOpen()) {
                ReportManager.getInstance().reportEvent(this, "progress_skip_click");
            }
            UserManager.getInstance().setShowUndoneMeasurementsPopup(true);
            openRetailersFragment();
        });
        skipAndGoShoppingButton.setText(R.string.mysizeid_home_activity_skip_button_not_all_measurements_done_text);

        skipToShoesButton.setTextColor(getResources().getColor(R.color.black));
        skipToShoesButton.setAlpha(0.5f);
        skipToShoesButtonArrowImage.setAlpha(0.5f);
        skipToShoesButtonArrowImage.setColorFilter(getResources().getColor(R.color.black));

        skipAndGoShoppingButton.setTextColor(getResources().getColor(R.color.black));
        skipAndGoShoppingButton.setAlpha(0.5f);
        skipAndGoShoppingButtonArrowImage.setAlpha(0.5f);
        skipAndGoShoppingButtonArrowImage.setColorFilter(getResources().getColor(R.color.black));

        findViewById(R.id.homeActivityTutorialsFragmentContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.homeActivityRetailersFragmentContainer).setVisibility(View.INVISIBLE);
    }

    /**
     * Child users lose the measurements menu entry and both skip sections, leaving only the
     * go-shopping main button.
     */
    private void setUIForChildUser() {
        menuMeasurementsOption.setVisibility(View.GONE);
        setCompleteProfileButtonUI();

        skipAndGoShoppingButtonSection.setVisibility(View.GONE);
        skipToShoesButtonSection.setVisibility(View.GONE);
    }

    /**
     * Shows the measurements menu entry again, for example after switching back from a child user.
     */
    private void setUIForRegularUser() {
        menuMeasurementsOption.setVisibility(View.VISIBLE);
        setUIForHomeScreen();
    }

    private void setTopBarForTutorialsScreen() {
        topBar.hideCenterText();
        topBar.hideRightButton();
        topBar.showLeftButton();
        topBar.getLeftButton().setColorFilter(getResources().getColor(R.color.black));
    }

    /**
     * The skip buttons frame is removed from layout, and the retailers container fades in over 400
     * ms and becomes VISIBLE when the fade ends.
     */
    private void setUIForRetailersScreen() {
        setTopBarForRetailersScreen();
        centeredLabel.setVisibility(View.GONE);
        backgroundImage.setVisibility(View.INVISIBLE);
        measureButton.setVisibility(View.INVISIBLE);
        skipButtonsFrame.setVisibility(View.GONE);
        findViewById(R.id.homeActivityTutorialsFragmentContainer).setVisibility(View.INVISIBLE);
        Animation fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(400);
        fadeInAnimation.setAnimationListener(new OnAnimationFinishedListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.homeActivityRetailersFragmentContainer).setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.homeActivityRetailersFragmentContainer).startAnimation(fadeInAnimation);
    }

    private void setTopBarForRetailersScreen() {
        // Unlike the other screens, this top bar shows a title and the right button, and sets the
        // menu icon and its listener again.
        topBar.show();
        topBar.getLeftButton().setColorFilter(getResources().getColor(R.color.black));
        topBar.setCenterText(getString(R.string.mysizeid_retailers_fragment_top_bar_text));
        topBar.setLeftButtonImage(R.drawable.menu_top_bar_button);
        topBar.setLeftButtonClickListener(view -> openDrawer());
        topBar.showRightButton();
    }

    /**
     * Both fragment fields are cleared, so the onResume after user details returns applies the
     * greeting layout instead of restoring a fragment.
     */
    final void openUserDetailsActivity() {
        retailersFragment = null;
        tutorialsFragment = null;
        findViewById(R.id.homeActivityRetailersFragmentContainer).setVisibility(View.INVISIBLE);
        Intent intent = getUserDetailsActivityIntent();
        userDetailsResultLauncher.launch(intent);
    }

    private Intent getUserDetailsActivityIntent() {
        // Every user-details launch passes "disableBackButton" as true, including the
        // older-version path through addAgeResultLauncher.
        return new Intent(this, UserDetailsActivity.class).putExtra("disableBackButton", true);
    }

    private void checkForChildUser() {
        // Below CHILD_USER_AGE_THRESHOLD the user is handled as a child: the measurements menu
        // entry is hidden and the congratulations screen opens flagged as a new child user.
        if (UserManager.getInstance().getAge() < MySizeIDConstants.CHILD_USER_AGE_THRESHOLD) {
            menuMeasurementsOption.setVisibility(View.GONE);
            Intent intent = new Intent(this, CongratulationsActivity.class).putExtra("isChildUserCreated", true);
            congratulationsResultLauncher.launch(intent);
        }
    }

    private void startFootFlow() {
        // The completed-measurement set is refreshed before the checks. ARM is picked only when
        // foot length is done and arm is not, so with neither done, or both done, the flow starts
        // at FOOT_LENGTH.
        UserManager.getInstance().populateCompletedMeasurements();
        MeasurementType measurementTypeToPerform;
        if(
                UserManager.getInstance().hasNotCompletedMeasurement(MeasurementType.ARM) &&
                        UserManager.getInstance().hasCompletedMeasurement(MeasurementType.FOOT_LENGTH)) {
            measurementTypeToPerform = MeasurementType.ARM;
        } else {
            measurementTypeToPerform = MeasurementType.FOOT_LENGTH;
        }
        // Tutorial name and brief images both follow the current user's gender.
        String tutorialName = (UserManager.getInstance().isMale()) ?
                measurementTypeToPerform.getMaleTutorialName() : measurementTypeToPerform.getFemaleTutorialName();
        int[] tutorialBriefImageResources = (UserManager.getInstance().isMale()) ? measurementTypeToPerform.getMaleTutorialBriefImageResources() : measurementTypeToPerform.getFemaleTutorialBriefImageResources();
            Intent intent = new Intent(HomeActivity.this, MeasurementActivity.class);
                intent.putExtra("measurementTypeName", measurementTypeToPerform);
                intent.putExtra("tutorialName", tutorialName);
                intent.putExtra("tutorialBriefImageResources", tutorialBriefImageResources);
                intent.putExtra("startedFootFlow", true);
            // The "startedFootFlow" extra marks this measurement as part of the foot flow, and its
            // result goes to footFlowResultLauncher.
            footFlowResultLauncher.launch(intent);
        }

    private void openTutorialsFragment() {
        setUIForTutorialsScreen();
        tutorialsFragment = new TutorialsFragment();
        retailersFragment = null;
        // When all measurements are done the tutorials run in measure-again mode with no foot flow
        // listener and a no-op all-done callback; otherwise finishing opens congratulations and
        // the foot flow listener controls the skip-to-shoes button.
        if (UserManager.getInstance().hasDoneAllMeasurements()) {
            tutorialsFragment.setIsMeasuringAgainListener(() -> true);
            skipToShoesButtonSection.setVisibility(View.GONE);
            tutorialsFragment.setAllDoneListener(() -> {});
        }
        else {
            tutorialsFragment.setIsMeasuringAgainListener(() -> false);
            tutorialsFragment.setAllDoneListener(() -> openCongratulationsActivity(false));
            tutorialsFragment.setFootFlowListener(footFlowListener);
        }
        // This transaction uses commit(), unlike the retailers ones, so it needs the activity
        // state not yet saved.
        undoneMeasurementsPopup.close();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.homeActivityTutorialsFragmentContainer, tutorialsFragment)
                .commit();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        // Only the retailers tab index is written, under the key "tabToOpen".
        outState.putInt("tabToOpen", tabToOpenInRetailersScreen);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the tab index written by onSaveInstanceState, defaulting to 0 when the key is
        // absent.
        tabToOpenInRetailersScreen = savedInstanceState.getInt("tabToOpen");
    }
}
