package com.dalratro.mysizeid.retailers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.mysizeid.AppRunner;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.adapters.RetailersAdapter;
import com.dalratro.mysizeid.view.activities.HomeActivity;
import com.dalratro.mysizeid.view.fragments.AllTilesFragment;
import com.dalratro.mysizeid.view.fragments.RetailersFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;

/**
 * Test set-up shared by the retailer tests: a measured user on the replacement back end whose
 * session the app keeps (as after a sign-in), opened from the launcher into the home screen.
 */
public final class Shopper {

    /** Leaves a measured user signed in, launches the app and returns the home screen it opens. */
    public static HomeActivity home(AppRunner runner) throws Exception {
        AppRunner.signIn("shopper-" + UUID.randomUUID(), "{\"name\":\"Dana\",\"age\":30,\"gender\":1,\"measurement_system\":0,\"measurements\":["
                + "{\"measurement_type_name\":\"height\",\"value\":170},{\"measurement_type_name\":\"weight\",\"value\":60},"
                + "{\"measurement_type_name\":\"chestb\",\"value\":31},{\"measurement_type_name\":\"chestd\",\"value\":24},"
                + "{\"measurement_type_name\":\"hip\",\"value\":45},{\"measurement_type_name\":\"arm\",\"value\":25.5},"
                + "{\"measurement_type_name\":\"foot\",\"value\":25}]}");
        return runner.openHome();
    }

    /** Opens the retailers screen from the drawer; returns the brands grid once its first page is in. */
    public static RecyclerView retailers(AppRunner runner, HomeActivity home) {
        AllTilesFragment before = tab(home, AllTilesFragment.class);
        home.findViewById(R.id.menuBodyLayoutGoShoppingOption).performClick();
        if (!runner.runUntil(() -> tab(home, AllTilesFragment.class) != null && tab(home, AllTilesFragment.class) != before
                && grid(tab(home, AllTilesFragment.class)).getAdapter().getItemCount() >= 10)) {
            throw new IllegalStateException("retailers not loaded");
        }
        return grid(tab(home, AllTilesFragment.class));
    }

    /** The retailers screen's tab of the given type, once the pager has made it. */
    public static <T extends Fragment> T tab(HomeActivity home, Class<T> type) {
        RetailersFragment retailers = (RetailersFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.homeActivityRetailersFragmentContainer);
        for (Fragment f : retailers == null ? List.<Fragment>of() : retailers.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    public static RecyclerView grid(Fragment tab) {
        return tab.requireView().findViewById(R.id.retailerListFragmentRecyclerView);
    }

    /** The tile of a retailer, scrolled into view. */
    public static View tile(AppRunner runner, RecyclerView grid, long retailerId) {
        List<com.dalratro.mysizeid.model.models.Retailer> all = ((RetailersAdapter) grid.getAdapter()).getRetailers();
        int position = 0;
        while (all.get(position).getId() != retailerId) {
            position++;
        }
        grid.scrollToPosition(position);
        int at = position;
        runner.runUntil(() -> grid.findViewHolderForAdapterPosition(at) != null);
        return grid.findViewHolderForAdapterPosition(at).itemView;
    }

    /** The activity the app starts, once it does (the latest); forgets those started before it. */
    public static Intent started(AppRunner runner) {
        runner.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent latest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // started earlier, already handled
        }
        return latest;
    }

    /** Opens the next activity the app starts, once it does. */
    public static Activity open(AppRunner runner) {
        Intent intent = started(runner);
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The shown view with exactly this text, or null. */
    public static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
