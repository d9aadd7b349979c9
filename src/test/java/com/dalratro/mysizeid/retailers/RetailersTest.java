/*
 * Drives the retailer screens of the app under Robolectric, from the signed-in home screen through
 * the brands grid, favorites, search, the retailer web wrapper, the feedback dialogs and the terms
 * and privacy links. Each test follows the same path: Shopper.home signs in a measured user and
 * opens the home screen, Shopper.retailers opens the grid, tile finds a retailer's tile by its id,
 * and a click is followed by started, which reads the intent the app launched, or open, which also
 * builds that activity. The shared AppRunner advances the app with run and waits on conditions
 * with runUntil. The private helpers finish the tutorial, list live thread pools, look up a shown
 * feedback dialog and pick a link out of a text.
 */
package com.dalratro.mysizeid.retailers;

import static com.dalratro.mysizeid.retailers.Shopper.grid;
import static com.dalratro.mysizeid.retailers.Shopper.started;
import static com.dalratro.mysizeid.retailers.Shopper.tab;
import static com.dalratro.mysizeid.retailers.Shopper.tile;
import static com.dalratro.mysizeid.retailers.Shopper.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.mysizeid.AppRunner;
import com.dalratro.mysizeid.AppTestCase;
import com.dalratro.mysizeid.MySizeIDSharedPreferences;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.models.Retailer;
import com.dalratro.mysizeid.model.utils.LastRetailersStorage;
import com.dalratro.mysizeid.view.activities.HomeActivity;
import com.dalratro.mysizeid.view.activities.RetailerWebWrapperActivity;
import com.dalratro.mysizeid.view.activities.SearchRetailerActivity;
import com.dalratro.mysizeid.view.activities.SignInActivity;
import com.dalratro.mysizeid.view.fragments.AllTilesFragment;
import com.dalratro.mysizeid.view.fragments.FavoriteTilesFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Issue 11: browse retailers, favorites, search, open a retailer, feedback, terms and privacy. */
public class RetailersTest extends AppTestCase {

    /**
     * JUnit builds a new test-class instance for every test, so each test gets its own runner.
     */
    private final AppRunner runner = new AppRunner();

    @After
    public void stop() {
        // Runs after every test, whether it passed or failed, so a runner is never left running
        // once its test ends.
        runner.stop();
    }

    @Test
    public void browseRetailersLoadsTheGridPageByPageWithLogos() throws Exception {
        // Clears the captured log so that the check on the SCROLL_TEST tag below sees only
        // messages logged during this test.
        ShadowLog.clear();
        HomeActivity home = Shopper.home(runner);
        RecyclerView grid = Shopper.retailers(runner, home);
        // Shopper.retailers returns once at least 10 tiles are in; this waits for the full count
        // of 12.
        assertTrue(runner.runUntil(() -> grid.getAdapter().getItemCount() == 12));

        // the last page is short: scrolling to the end asks for no further page
        grid.scrollToPosition(11);
        // Lets the scroll handling run. The count being unchanged afterwards shows that no further
        // page was requested.
        runner.run(500);
        assertEquals(12, grid.getAdapter().getItemCount());
        assertTrue(ShadowLog.getLogsForTag("SCROLL_TEST").stream().anyMatch(l -> l.msg.contains("mHaveMoreData = false")));

        // the logos come from the server through the image loader
        View first = tile(runner, grid, 1);
        // The drawable is set only once the image has loaded, so the test polls until it is
        // non-null.
        assertTrue(runner.runUntil(() -> ((ImageView) first.findViewById(R.id.retailers_item_icon)).getDrawable() != null));
    }

    @Test
    public void theHeartTogglesAFavoriteBothWays() throws Exception {
        HomeActivity home = Shopper.home(runner);
        RecyclerView brands = Shopper.retailers(runner, home);
        // The Favorites tab's no-records frame is shown while the user has no favorites.
        View empty = tab(home, FavoriteTilesFragment.class).requireView().findViewById(R.id.retailerListFragmentNoRecordsFrame);
        assertTrue(runner.runUntil(() -> empty.getVisibility() == View.VISIBLE));

        // Tiles are found by retailer id, not grid position, so 5 here is the id of the retailer
        // being favorited.
        tile(runner, brands, 5).findViewById(R.id.retailerItemFavorite).performClick();
        // Both parts must hold together: one favorite listed and the empty frame hidden.
        assertTrue(runner.runUntil(() -> grid(tab(home, FavoriteTilesFragment.class)).getAdapter().getItemCount() == 1
                && empty.getVisibility() != View.VISIBLE));

        // the heart on the Favorites tab takes it off again
        tile(runner, grid(tab(home, FavoriteTilesFragment.class)), 5).findViewById(R.id.retailerItemFavorite).performClick();
        assertTrue(runner.runUntil(() -> empty.getVisibility() == View.VISIBLE));
        // The Favorites grid is looked up through tab each time instead of being kept in a
        // variable.
        assertEquals(0, grid(tab(home, FavoriteTilesFragment.class)).getAdapter().getItemCount());
    }

    @Test
    public void searchShowsResultsOpensOneAndKeepsItAsRecent() throws Exception {
        HomeActivity home = Shopper.home(runner);
        Shopper.retailers(runner, home);
        // Tapping the search box starts SearchRetailerActivity; Shopper.open builds that activity
        // from the intent the app started.
        tab(home, AllTilesFragment.class).requireView().findViewById(R.id.mySizeIDSearchBoxSearchBox).performClick();
        Activity search = Shopper.open(runner);
        assertTrue(search instanceof SearchRetailerActivity);
        View list = search.findViewById(R.id.searchRetailerActivitySearchResultList);

        ((EditText) search.findViewById(R.id.searchRetailerActivitySearchTextField)).setText("lum");
        // "lum" must match Lumen Basics but not Harbor Denim. withText matches only shown views
        // with exactly this text.
        assertTrue(runner.runUntil(() -> withText(list, "Lumen Basics") != null));
        assertNull(withText(list, "Harbor Denim"));
        withText(list, "Lumen Basics").performClick();
        // started returns the latest started intent and drops any earlier ones still queued.
        Intent opened = started(runner);
        assertEquals(RetailerWebWrapperActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Lumen Basics", opened.getStringExtra("retailerBrandName"));

        // an empty field lists the recent retailers
        ((EditText) search.findViewById(R.id.searchRetailerActivitySearchTextField)).setText("");
        // Waits a fixed time rather than polling, since the recent list may show as soon as the
        // field is cleared.
        runner.run(200);
        // Lumen Basics was opened at the click above, so it now appears among the recent
        // retailers.
        assertNotNull(withText(list, "Lumen Basics"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.searchRetailerActivityLastSearchTitle).getVisibility());
    }

    @Test
    public void aRecentRetailerTheServerNoLongerHasShowsAnError() throws Exception {
        HomeActivity home = Shopper.home(runner);
        Shopper.retailers(runner, home);
        // The id 999 matches no retailer the server returns, so opening this entry fails on the
        // server side.
        Retailer closed = new Retailer();
        closed.setId(999L);
        closed.setBrandName("Closed Shop");
        // Writes the retailer straight into recent storage, first in the list, without going
        // through a search.
        LastRetailersStorage.addAsFirst(home, closed);
        tab(home, AllTilesFragment.class).requireView().findViewById(R.id.mySizeIDSearchBoxSearchBox).performClick();
        Activity search = Shopper.open(runner);

        // The search field is empty when the screen opens, so the recent list shows and Closed
        // Shop can be clicked without typing.
        withText(search.findViewById(R.id.searchRetailerActivitySearchResultList), "Closed Shop").performClick();
        // The error dialog is looked up by its tag on the search activity's platform fragment
        // manager.
        assertTrue(runner.runUntil(() -> search.getFragmentManager().findFragmentByTag("GeneralErrorDialog") != null));
    }

    @Test
    public void openingARetailerShowsItsSiteWithSizesOrTheBrowser() throws Exception {
        HomeActivity home = Shopper.home(runner);
        RecyclerView grid = Shopper.retailers(runner, home);

        // web-only: the browser
        tile(runner, grid, 2).performClick();
        // Retailer 2 is web-only. Its click starts an ACTION_VIEW intent whose data carries the
        // shop's address in the shop_url query parameter.
        Intent browser = started(runner);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://bluebird.shop.test/", Uri.parse(browser.getDataString()).getQueryParameter("shop_url"));

        // any other: the web wrapper with the widget page, the tutorial first, then the sizes
        tile(runner, grid, 3).performClick();
        Activity wrapper = Shopper.open(runner);
        // The signed-in user's token is read from preferences so the test can check that the
        // widget URL carries it.
        String token = MySizeIDSharedPreferences.getFirebaseUserToken(wrapper);
        WebView web = wrapper.findViewById(R.id.webView);
        // The widget page must load from the server base given in the mysizeid.server system
        // property.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(System.getProperty("mysizeid.server") + "/widget/"));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("mysize_token=" + token));
        View tutorial = wrapper.findViewById(R.id.webWrapperTutorialSection);
        // This is the first wrapper opened in this test, so the tutorial is showing.
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        wrapper.findViewById(R.id.webWrapperViewTutorialMessageCloseImage).performClick();
        assertTrue(runner.runUntil(() -> tutorial.getVisibility() == View.GONE));
        // Once the tutorial has closed, the top bar's right button responds to taps.
        assertTrue(wrapper.findViewById(R.id.mySizeIDTopBarRightButton).isClickable());

        View sizes = wrapper.findViewById(R.id.garmentSizesList);
        // The snapshot is taken before the category click. The wait below passes once every pool
        // with a live thread was already live here, meaning the pools started for the size
        // requests have no threads left.
        Set<String> pools = threadPools();
        withText(wrapper.findViewById(R.id.categoriesList), "Jackets").performClick();
        assertTrue(runner.runUntil(() -> sizes.getVisibility() == View.VISIBLE && withText(sizes, "M") != null));
        // the threads that sent the size requests end
        assertTrue(runner.runUntil(() -> pools.containsAll(threadPools())));
        // arm 25.5 cm lies within 1 cm of M's limit: the double-size bubble
        sizes.findViewById(R.id.garmentSizeListItemInfoButton).performClick();
        // The double-size bubble appears only for the size whose limit lies near the user's
        // measurement.
        assertEquals(View.VISIBLE, wrapper.findViewById(R.id.webWrapperViewInfoBubbleSection).getVisibility());
        assertEquals(wrapper.getString(R.string.mysizeid_retailer_web_display_activity_web_wrapper_double_size_bubble_message_text),
                ((TextView) wrapper.findViewById(R.id.webWrapperViewInfoBubbleText)).getText().toString());
        wrapper.findViewById(R.id.webWrapperViewInfoBubbleCloseImage).performClick();

        // "go to website": the shop's address with its own query string
        wrapper.findViewById(R.id.mySizeIDTopBarRightButton).performClick();
        // getQueryParameter returns the shop's whole address, including its own "&lang=en", so
        // that inner & must not have been read as a separator of the outer query.
        assertEquals("https://cedar.shop.test/?ref=msid&lang=en", Uri.parse(started(runner).getDataString()).getQueryParameter("shop_url"));

        // a retailer keeping its own sizes: the in-house bubble, and no tutorial the second time
        tile(runner, grid, 6).performClick();
        // Retailer 6 keeps its own sizes. Its tutorial stays hidden because the tutorial was
        // already closed earlier in this test.
        Activity inHouse = Shopper.open(runner);
        assertEquals(View.GONE, inHouse.findViewById(R.id.webWrapperTutorialSection).getVisibility());
        // The generic-sizes info button in the top bar shows the in-house text in the same bubble
        // view used above.
        inHouse.findViewById(R.id.mySizeIDTopBarGenericSizesInfoButton).performClick();
        assertEquals(inHouse.getString(R.string.mysizeid_retailer_web_display_activity_web_wrapper_generic_sizes_bubble_message_text),
                ((TextView) inHouse.findViewById(R.id.webWrapperViewInfoBubbleText)).getText().toString());
    }

    @Test
    public void aCategoryOpenedAfterAnotherShowsNoneOfItsSizesBeforeTheyCome() throws Exception {
        HomeActivity home = Shopper.home(runner);
        // Retailer 1 opens a multi-option screen first; its start-shopping button then opens the
        // web wrapper.
        tile(runner, Shopper.retailers(runner, home), 1).performClick();
        Shopper.open(runner).findViewById(R.id.retailerMultiOptionActivityStartShoppingButton).performClick();
        Activity wrapper = Shopper.open(runner);
        View tutorial = wrapper.findViewById(R.id.webWrapperTutorialSection);
        // The tutorial covers the screen, so it is closed before the categories are used.
        wrapper.findViewById(R.id.webWrapperViewTutorialMessageCloseImage).performClick();
        assertTrue(runner.runUntil(() -> tutorial.getVisibility() == View.GONE));

        View categories = wrapper.findViewById(R.id.categoriesList);
        RecyclerView sizes = wrapper.findViewById(R.id.garmentSizesList);
        withText(categories, "Tops").performClick();
        // Also waits for the back arrow to get its listener, since the click on it below would
        // otherwise do nothing.
        assertTrue(runner.runUntil(() -> withText(sizes, "M") != null && wrapper.findViewById(R.id.backArrowImage).hasOnClickListeners()));
        wrapper.findViewById(R.id.backArrowImage).performClick();
        assertTrue(runner.runUntil(() -> withText(categories, "Bottoms") != null));
        withText(categories, "Bottoms").performClick();
        // Measures and lays out the list by hand right after the click, before the runner
        // advances. This binds position 0 while Bottoms' sizes are still on their way.
        sizes.measure(0, 0);
        sizes.layout(0, 0, 1000, 200);
        View trousers = sizes.findViewHolderForAdapterPosition(0).itemView;
        // The row must show an empty size and a spinner, not the "M" left over from Tops.
        assertEquals("", ((TextView) trousers.findViewById(R.id.garmentSizeListItemSize)).getText().toString());
        assertEquals(View.VISIBLE, trousers.findViewById(R.id.garmentSizeListItemProgressBar).getVisibility());
    }

    @Test
    public void finishingTheTutorialLeavesTheScreenWorking() throws Exception {
        HomeActivity home = Shopper.home(runner);
        RecyclerView grid = Shopper.retailers(runner, home);

        // a retailer without size charts: the third step opens no category
        tile(runner, grid, 5).performClick();
        Activity plain = Shopper.open(runner);
        finishTutorial(plain);
        assertTrue(plain.findViewById(R.id.mySizeIDTopBarRightButton).isClickable());

        // one keeping its own sizes, with size charts: after the tutorial, the in-house bubble comes
        // and goes, and the title still opens the sizes panel
        MySizeIDSharedPreferences.setShowWebWrapperTutorial(home, true);
        tile(runner, grid, 3).performClick();
        // Takes the intent the tile click started and adds the in-house flag to it. The activity
        // is then built directly rather than through Shopper.open.
        Intent intent = started(runner).putExtra("retailerIsMaintainedInhouse", true);
        Activity inHouse = Robolectric.buildActivity(RetailerWebWrapperActivity.class, intent).setup().get();
        finishTutorial(inHouse);
        inHouse.findViewById(R.id.mySizeIDTopBarGenericSizesInfoButton).performClick();
        inHouse.findViewById(R.id.webWrapperViewInfoBubbleCloseImage).performClick();
        // The sizes title must still have its click listener after the bubble has opened and
        // closed.
        assertTrue(inHouse.findViewById(R.id.sizesTitle).hasOnClickListeners());
    }

    /** Steps through the web wrapper's tutorial to its end, as the user does with "next". */
    private void finishTutorial(Activity wrapper) {
        // The tutorial must be showing when this starts; otherwise the assert fails.
        View tutorial = wrapper.findViewById(R.id.webWrapperTutorialSection);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        // Three "next" clicks, with 800 ms of run time after each, step through the tutorial to
        // its end.
        for (int step = 1; step <= 3; step++) {
            wrapper.findViewById(R.id.nextButton).performClick();
            runner.run(800);
        }
        // Waits until the tutorial section is gone, then runs a little longer so that any
        // remaining work settles.
        assertTrue(runner.runUntil(() -> tutorial.getVisibility() == View.GONE));
        runner.run(800);
    }

    /** The numbers of the thread pools with a live thread, read from the pools' default thread names. */
    private static Set<String> threadPools() {
        Set<String> pools = new HashSet<>();
        // Checks every thread the JVM reports, taking only live ones.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Executors' default thread factory names threads "pool-N-thread-M", where N numbers
            // the pool. Any other name does not match and is skipped.
            Matcher name = Pattern.compile("pool-(\\d+)-thread-\\d+").matcher(thread.getName());
            if (thread.isAlive() && name.matches()) {
                // Collects the pool numbers, so pool-3-thread-1 and pool-3-thread-2 both add "3".
                pools.add(name.group(1));
            }
        }
        return pools;
    }

    @Test
    public void feedbackIsOfferedFromTheThirdRetailerClick() throws Exception {
        HomeActivity home = Shopper.home(runner);
        RecyclerView grid = Shopper.retailers(runner, home);
        // Clicks the web-only retailer 2 three times. started empties the queue of browser intents
        // after each click.
        for (int click = 1; click <= 3; click++) {
            tile(runner, grid, 2).performClick();
            started(runner);
            // From the second click on, the retailers screen is reopened and the grid replaced.
            // The dialog must be absent after click 2 and present after click 3.
            if (click >= 2) {
                grid = Shopper.retailers(runner, home);
                assertEquals(click == 3, feedback(home, "feedbackDialog") != null);
            }
        }

        // "love it" → "rate us" opens the store page
        feedback(home, "feedbackDialog").getDialog().findViewById(R.id.dialogWithImageLayoutRightButton).performClick();
        runner.run(100);
        feedback(home, "positiveFeedbackDialog").getDialog().findViewById(R.id.dialogWithImageLayoutRightButton).performClick();
        // The store link must name this app's own package.
        assertEquals("https://play.google.com/store/apps/details?id=" + home.getPackageName(), started(runner).getDataString());

        // as before any answer: "not a fan" → "e-mail us" opens the mail chooser
        MySizeIDSharedPreferences.setHasFeedbackDialogNotShownBefore(home, true);
        Shopper.retailers(runner, home);
        // The left button is "not a fan"; it leads to the negative dialog.
        feedback(home, "feedbackDialog").getDialog().findViewById(R.id.dialogWithImageLayoutLeftButton).performClick();
        runner.run(100);
        feedback(home, "negativeFeedbackDialog").getDialog().findViewById(R.id.dialogWithImageLayoutRightButton).performClick();
        Intent mail = started(runner);
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        // The chooser wraps the mail intent in EXTRA_INTENT; the test checks the first recipient
        // there.
        assertEquals("support@feedback.example", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    private DialogFragment feedback(HomeActivity home, String tag) {
        // Gives the dialog 100 ms to appear before looking it up.
        runner.run(100);
        DialogFragment dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag(tag);
        // A fragment that is found but no longer added counts as no dialog, so a dismissed dialog
        // reads as null.
        return dialog != null && dialog.isAdded() ? dialog : null;
    }

    @Test
    public void termsAndPrivacyOpenInTheBrowserInTheAppsLanguage() throws Exception {
        HomeActivity home = Shopper.home(runner);
        TextView drawerLink = home.findViewById(R.id.menuLayoutPrivacyPolicyText);
        // Calls the drawer text's first link directly instead of tapping its text.
        link(drawerLink, 0).onClick(drawerLink);
        assertEquals("https://privacy.example/app/language_redirect.html?language=en&source=privacy", started(runner).getDataString());

        // SignInActivity is built directly, with no intent, since only its terms text is needed.
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        TextView terms = signIn.findViewById(R.id.termsPrivacyViewText);
        // In the sign-in text, link 0 opens the terms (source=tos) and link 1 opens the privacy
        // page.
        link(terms, 0).onClick(terms);
        assertEquals("https://privacy.example/app/language_redirect.html?language=en&source=tos", started(runner).getDataString());
        link(terms, 1).onClick(terms);
        assertEquals("https://privacy.example/app/language_redirect.html?language=en&source=privacy", started(runner).getDataString());
    }

    /** The n-th link of a text, in reading order. */
    private static ClickableSpan link(TextView view, int n) {
        Spanned text = (Spanned) view.getText();
        // Collects every clickable span over the whole text.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Sorts the spans by their start, so n counts links as they appear in the text whatever
        // order getSpans returns them in.
        java.util.Arrays.sort(links, java.util.Comparator.comparingInt(text::getSpanStart));
        // An n past the last link throws ArrayIndexOutOfBoundsException.
        return links[n];
    }
}
