/*
 * Walks a new user through four onboarding pages in a view pager and then opens SignInActivity.
 * The next button, the back key and swipes move between pages. currentViewPagerPosition is kept in
 * step both by moveToPage and by the page-change listener, which also moves the step indicator.
 * Pressing next on the last page, or pressing get started, opens sign-in and finishes this
 * activity.
 */
package com.dalratro.mysizeid.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalratro.mysizeid.MySizeIDConstants;
import com.dalratro.mysizeid.MySizeIDSharedPreferences;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.adapters.MySizeIDTabsPagerAdapter;
import com.dalratro.mysizeid.model.interfaces.OnPageSelectedListener;
import com.dalratro.mysizeid.model.managers.ReportManager;
import com.dalratro.mysizeid.view.activities.abs.BaseActivity;
import com.dalratro.mysizeid.view.custom_views.MySizeIDViewPager;
import com.dalratro.mysizeid.view.custom_views.OnBoardingStateProgress;
import com.dalratro.mysizeid.view.fragments.OnBoardingFragment;
import com.dalratro.mysizeid.view.fragments.OnBoardingWelcomeFragment;
import com.dalratro.mysizeid.view.fragments.abs.OnBoardingBaseFragment;

public class OnBoardingActivity extends BaseActivity {

    private static final int FIRST_SCREEN_BACKGROUND_IMAGE_RES = R.drawable.on_boarding_first_screen_image;
    private static final int SECOND_SCREEN_BACKGROUND_IMAGE_RES = R.drawable.on_boarding_second_screen_image;
    private static final int THIRD_SCREEN_BACKGROUND_IMAGE_RES = R.drawable.on_boarding_third_screen_image;
    private static final int FOURTH_SCREEN_BACKGROUND_IMAGE_RES = R.drawable.on_boarding_fourth_screen_image;

    /**
     * The zero-based index of the shown page; it feeds the report event names and the next and
     * back navigation.
     */
    private int currentViewPagerPosition;

    private MySizeIDViewPager viewPager;
    private OnBoardingStateProgress stateProgress;
    private TextView getStartedButton;
    private ImageView nextButton;

    private MySizeIDTabsPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the stored count of camera-permission denials each time onboarding is created.
        MySizeIDSharedPreferences.resetCameraPermissionDenialCount(this);
        initUI();
    }

    private void initUI() {
        currentViewPagerPosition = 0;
        viewPager = findViewById(R.id.onBoardingActivityViewPager);
        stateProgress = findViewById(R.id.onBoardingActivityStateProgress);
        getStartedButton = findViewById(R.id.onBoardingActivityGetStartedButton);
        nextButton = findViewById(R.id.onBoardingActivityNextButton);

        stateProgress.setStep(0);

        nextButton.setOnClickListener((view) -> {
            // The event name uses the 1-based page number: on position 2 this sends
            // "onboarding3_next_click".
            ReportManager.getInstance().reportEvent(OnBoardingActivity.this, "onboarding" + (currentViewPagerPosition + 1) + "_next_click");
            goToNextPage();
        });

        getStartedButton.setOnClickListener((view) -> {
            ReportManager.getInstance().reportEvent(OnBoardingActivity.this, "onboarding" + (currentViewPagerPosition + 1) + "_get_started");
            openSignInActivity();
        });

        initViewPager();
    }

    private void initViewPager() {
        // The first page uses the welcome fragment; only the fourth page is created with the last
        // boolean set to true.
        OnBoardingBaseFragment[] viewPagerFragments = {
                OnBoardingWelcomeFragment.newInstance(getString(R.string.mysizeid_on_boarding_first_fragment_subtext),
                        FIRST_SCREEN_BACKGROUND_IMAGE_RES),
                OnBoardingFragment.newInstance(getString(R.string.mysizeid_on_boarding_second_fragment_headline_text),
                        getString(R.string.mysizeid_on_boarding_second_fragment_subtext), SECOND_SCREEN_BACKGROUND_IMAGE_RES, false),
                OnBoardingFragment.newInstance(getString(R.string.mysizeid_on_boarding_third_fragment_headline_text),
                        getString(R.string.mysizeid_on_boarding_third_fragment_subtext), THIRD_SCREEN_BACKGROUND_IMAGE_RES, false),
                OnBoardingFragment.newInstance(getString(R.string.mysizeid_on_boarding_fourth_fragment_headline_text),
                        getString(R.string.mysizeid_on_boarding_fourth_fragment_subtext), FOURTH_SCREEN_BACKGROUND_IMAGE_RES, true)
        };

        pagerAdapter = new MySizeIDTabsPagerAdapter(getSupportFragmentManager(), viewPagerFragments);

        viewPager.setAdapter(pagerAdapter);
        // Setting the limit to the page count (4) keeps every onboarding fragment alive instead of
        // letting pages be recreated on swipe.
        viewPager.setOffscreenPageLimit(viewPagerFragments.length);
        viewPager.setPagingEnabled(true);
        // Swipes update the position here, so the next and back buttons continue from the page the
        // user swiped to.
        viewPager.addOnPageChangeListener(new OnPageSelectedListener() {
            @Override
            public void onPageSelected(final int position) {
                currentViewPagerPosition = position;
                stateProgress.setStep(position);
            }
        });

        viewPager.setCurrentItem(0, true);
        viewPager.setScrollDuration(MySizeIDConstants.VIEW_PAGER_SCROLL_DURATION);
    }

    private void moveToPage(final int pageIndex) {
        // An in-range index shows that page, for example 0 to 3 for four pages.
        if (pageIndex >= 0 && pageIndex <= pagerAdapter.getCount() - 1) {

            currentViewPagerPosition = pageIndex;
            viewPager.setCurrentItem(currentViewPagerPosition, true);
        }

        // An index one past the last page (4) comes only from pressing next on the last page and
        // opens sign-in; an index of -1, from back on the first page, does nothing.
        if (pageIndex == pagerAdapter.getCount()) {
            openSignInActivity();
        }
    }

    private void goToPreviousPage() {
        moveToPage(currentViewPagerPosition - 1);
    }

    private void goToNextPage() {
        moveToPage(currentViewPagerPosition + 1);
    }

    @Override
    public void onBackPressed() {
        // On the first page, back does nothing, so the user cannot leave onboarding with the back
        // key.
        goToPreviousPage();
    }

    private void openSignInActivity() {
        startActivity(new Intent(OnBoardingActivity.this, SignInActivity.class));
        // Finishing removes onboarding from the back stack, so back from sign-in does not return
        // here.
        finish();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_on_boarding;
    }
}
