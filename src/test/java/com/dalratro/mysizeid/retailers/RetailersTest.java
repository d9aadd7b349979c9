package com.dalratro.mysizeid.retailers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.mysizeid.AppRunner;
import com.dalratro.mysizeid.AppTestCase;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.view.activities.HomeActivity;
import com.dalratro.mysizeid.view.fragments.AllTilesFragment;
import com.dalratro.mysizeid.view.fragments.RetailersFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Issue 11: browse retailers, favorites, search, open a retailer, feedback, terms and privacy. */
public class RetailersTest extends AppTestCase {

    private final AppRunner runner = new AppRunner();

    @After
    public void stop() {
        runner.stop();
    }

    /** The tabs fragment's child of the given type, once the pager has made it. */
    static <T extends Fragment> T tab(HomeActivity home, Class<T> type) {
        RetailersFragment retailers = (RetailersFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.homeActivityRetailersFragmentContainer);
        for (Fragment f : retailers == null ? java.util.List.<Fragment>of() : retailers.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    static RecyclerView grid(Fragment tab) {
        return tab.requireView().findViewById(R.id.retailerListFragmentRecyclerView);
    }

    @Test
    public void browseRetailersLoadsTheGridPageByPageWithLogos() throws Exception {
        ShadowLog.clear();
        HomeActivity home = Shopper.home(runner);
        home.findViewById(R.id.menuBodyLayoutGoShoppingOption).performClick();
        assertTrue(runner.runUntil(() -> tab(home, AllTilesFragment.class) != null
                && grid(tab(home, AllTilesFragment.class)).getAdapter().getItemCount() == 12));
        RecyclerView grid = grid(tab(home, AllTilesFragment.class));

        // scrolling to the end asks for no page after the short last one
        grid.scrollToPosition(11);
        runner.run(1000);
        assertEquals(12, grid.getAdapter().getItemCount());
        assertTrue(ShadowLog.getLogsForTag("SCROLL_TEST").stream()
                .anyMatch(l -> l.msg.contains("mHaveMoreData = false")));

        // the logos come from the server through the image loader
        grid.scrollToPosition(0);
        assertTrue(runner.runUntil(() -> {
            RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0);
            return first != null && ((ImageView) first.itemView.findViewById(R.id.retailers_item_icon)).getDrawable() != null;
        }));
        assertNotNull(grid.findViewHolderForAdapterPosition(0));
    }
}
