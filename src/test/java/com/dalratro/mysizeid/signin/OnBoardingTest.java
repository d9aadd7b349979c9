/*
 * Starts the app from its launcher intent, lets the splash run two simulated seconds, and opens
 * the activity it started, which must be onboarding. The test then walks a four-page pager: next
 * moves forward, back moves one page back, and next on the last page starts sign-in and finishes
 * onboarding. page() idles the main looper before reading the current fragment's texts, so the
 * view reflects the latest click.
 */
package com.dalratro.mysizeid.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalratro.mysizeid.AppRunner;
import com.dalratro.mysizeid.AppTestCase;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.view.activities.OnBoardingActivity;
import com.dalratro.mysizeid.view.activities.SignInActivity;
import com.dalratro.mysizeid.view.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Issue 7, job 2: the four onboarding pages from the first launch to sign-in. */
public class OnBoardingTest extends AppTestCase {

    @Test
    public void nextAndBackMoveThroughTheFourPagesAndTheLastOpensSignIn() {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Gives the splash time to start its next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity onBoarding = new AppRunner().openStartedActivity(splash);
        assertTrue(onBoarding instanceof OnBoardingActivity);
        ViewPager pager = onBoarding.findViewById(R.id.onBoardingActivityViewPager);
        // Pages are indexed 0 to 3, and the first shows the first fragment's subtext.
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(page(pager).contains(app.getString(R.string.mysizeid_on_boarding_first_fragment_subtext)));

        // Three next clicks reach the last page, index 3.
        for (int i = 1; i <= 3; i++) {
            onBoarding.findViewById(R.id.onBoardingActivityNextButton).performClick();
            assertEquals(i, pager.getCurrentItem());
        }
        assertTrue(page(pager).contains(app.getString(R.string.mysizeid_on_boarding_fourth_fragment_headline_text)));
        onBoarding.onBackPressed();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(page(pager).contains(app.getString(R.string.mysizeid_on_boarding_third_fragment_headline_text)));
        onBoarding.findViewById(R.id.onBoardingActivityNextButton).performClick();
        // From the third page, next only turns to the fourth page; nothing is started yet.
        assertEquals(null, shadowOf(onBoarding).peekNextStartedActivity());

        // Next on the last page opens sign-in.
        onBoarding.findViewById(R.id.onBoardingActivityNextButton).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(onBoarding).getNextStartedActivity().getComponent().getClassName());
        assertTrue(onBoarding.isFinishing());
    }

    /** The texts of the page the pager shows. */
    private static String page(ViewPager pager) {
        // Lets pending fragment work finish so the page's view exists before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        return AppRunner.texts(((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView());
    }
}
