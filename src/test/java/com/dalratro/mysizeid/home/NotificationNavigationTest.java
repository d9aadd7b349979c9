/*
 * Posts notifications through the app's notification manager, takes the intent each one would fire
 * when tapped and delivers it to a running home. The tests check that home shows a dialog for it
 * and that confirming opens the retailer web screen for the retailer named in the "action" extra.
 * A first notification is declined before the second, so the second's dialog and navigation must
 * come from its own extras. tap holds the post, inspect and deliver steps and returns the visible
 * dialog; the test stops its runner itself at the end.
 */
package com.dalratro.mysizeid.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.dalratro.mysizeid.AppRunner;
import com.dalratro.mysizeid.AppTestCase;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.MySizeIDNotificationManager;
import com.dalratro.mysizeid.view.activities.HomeActivity;
import com.dalratro.mysizeid.view.activities.RetailerWebWrapperActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A notification tapped while home is open leads to the retailer it names (issue 14, J29), and one
 * declined with "Not now" does not stand in for the next (issue 20).
 */
public class NotificationNavigationTest extends AppTestCase {

    @Test
    public void tappedNotificationOpensTheRetailerItNames() throws Exception {
        AppRunner runner = new AppRunner();
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                HomeScreenTest.launchSignedIn(runner, "notified")).setup();
        // The manifest must declare home singleTop. A notification aimed at HomeActivity then
        // reaches the running instance through onNewIntent instead of creating a new one, which is
        // what home.newIntent imitates below.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager()
                .getActivityInfo(new ComponentName(app, HomeActivity.class), 0).launchMode);

        // A first notification declined with "Not now" leaves nothing behind for the next one.
        DialogFragment declined = tap(home, runner, "retailers/1", "Old news", "Shirts on sale");
        // The left button is the decline; the short run lets the dismissal and any cleanup on it
        // finish before the next notification.
        declined.getView().findViewById(R.id.dialogLayoutLeftButton).performClick();
        runner.run(50);

        // The second notification names retailer 3, so a navigation to retailer 1 would show state
        // left from the first.
        DialogFragment popup = tap(home, runner, "retailers/3", "New at Cedar & Co", "Jackets in your size");
        // The dialog must show this notification's body, not the declined one's.
        assertTrue(AppRunner.texts(popup.getView()).contains("Jackets in your size"));
        popup.getView().findViewById(R.id.dialogLayoutRightButton).performClick();

        // The retailer screen is started after asynchronous work, so the test polls for it.
        assertTrue(runner.runUntil(() -> shadowOf(home.get()).peekNextStartedActivity() != null));
        Intent retailer = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(RetailerWebWrapperActivity.class.getName(), retailer.getComponent().getClassName());
        // The "retailers/3" action must become retailer_id 3. The default of -1 makes a missing
        // extra fail the check.
        assertEquals(3L, retailer.getLongExtra("retailer_id", -1));
        runner.stop();
    }

    /** Posts a notification, taps it while home runs and returns the dialog home shows for it. */
    private static DialogFragment tap(ActivityController<HomeActivity> home, AppRunner runner, String action, String title, String body) {
        Context app = RuntimeEnvironment.getApplication();
        // The extras copy a push payload: "action" names the target, and the title and body fill
        // the dialog.
        Bundle extras = new Bundle();
        extras.putString("action", action);
        extras.putString("message_title", title);
        extras.putString("message_body", body);
        MySizeIDNotificationManager.displayNotification(app, title, body, extras);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        java.util.List<Notification> all = shadowOf(manager).getAllNotifications();
        // Notifications from earlier taps stay in the list, so the newest one, at the end, is the
        // one just posted.
        Notification notification = all.get(all.size() - 1);
        assertEquals("FCM_NOTIFICATIONS", notification.getChannelId());
        // getSavedIntent unwraps the notification's PendingIntent into the intent a tap would
        // fire.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tapped.getComponent().getClassName());
        // The action must survive into the tap intent, because home reads it from there.
        assertEquals(action, tapped.getStringExtra("action"));

        // Delivering the tapped intent as a new intent imitates a tap while home runs; the
        // following run lets home put up its dialog.
        home.newIntent(tapped);
        runner.run(100);
        // The dialog is found by the tag home gives it.
        DialogFragment popup = (DialogFragment) home.get().getFragmentManager().findFragmentByTag("notificationDialog");
        assertTrue(popup.isVisible());
        return popup;
    }
}
