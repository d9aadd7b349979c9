/*
 * Tests the family members dialog opened from the drawer header: adding a child, refusing an empty
 * or existing name, switching members, deleting, keeping the dialog's member list through a parcel
 * round trip, and failing without a server. Each test signs in a parent with openHomeAs, which
 * adds the named children on the server, aged 9, before home opens. openFamilyDialog and
 * openAddChildDialog reach the dialogs through the header button and lay out the list so its rows
 * can be clicked. Row 0 is the parent and the children follow. Network failure is produced by
 * routing HTTP through a closed local port.
 */
package com.dalratro.mysizeid.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.mysizeid.AppRunner;
import com.dalratro.mysizeid.AppTestCase;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.models.User;
import com.dalratro.mysizeid.view.activities.HomeActivity;
import com.dalratro.mysizeid.view.activities.UserDetailsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;

import java.util.HashSet;
import java.util.List;

/** Family accounts (issue 13): from the drawer header's "Add members" / "Switch member". */
public class FamilyAccountsTest extends AppTestCase {

    /**
     * A parent with age, gender, unit system and three measurements; every test signs in with this
     * body.
     */
    private static final String ADULT = "{\"name\":\"Dana\",\"age\":35,\"gender\":\"female\",\"measurement_system\":\"metric\","
            + "\"measurements\":[{\"measurement_type_name\":\"height\",\"value\":170},{\"measurement_type_name\":\"weight\",\"value\":60},"
            + "{\"measurement_type_name\":\"chestd\",\"value\":22}]}";

    private final AppRunner runner = new AppRunner();
    /**
     * The current home activity, set by openHomeAs; one test replaces it with an activity it
     * controls.
     */
    private HomeActivity home;

    @After
    public void stop() {
        runner.stop();
    }

    @Test
    public void addsAChildAndOpensItsDetails() throws Exception {
        // With no children the header button offers to add members.
        String token = openHomeAs("family-add");
        assertEquals("Add members", headerButton().getText().toString());

        DialogFragment addDialog = openAddChildDialog();
        ((TextView) addDialog.getView().findViewById(R.id.dialogEditWithHeadlineLayoutTextField)).setText("Mia");
        addDialog.getView().findViewById(R.id.dialogEditWithHeadlineLayoutRightButton).performClick();

        assertTrue(runner.runUntil(() -> "Mia".equals(UserManager.getInstance().getUserName())));
        // After the new child becomes the current user, home starts the details screen for it.
        assertTrue(runner.runUntil(() -> shadowOf(home).peekNextStartedActivity() != null));
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(UserManager.getInstance().isFamilyMember());
        // The server user is compared as raw text; the parent's record holds the child's name.
        assertTrue(serverUser(token).contains("\"full_name\":\"Mia\""));
    }

    @Test
    public void addingIsRefusedForAnEmptyNameAndAnExistingOne() throws Exception {
        openHomeAs("family-dup", "Mia");
        // A second home is built from the same intent to get a controller that can pause and
        // resume it; later steps act on this one.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class, home.getIntent()).setup();
        home = screen.get();

        DialogFragment addDialog = openAddChildDialog();
        TextView name = addDialog.getView().findViewById(R.id.dialogEditWithHeadlineLayoutTextField);
        View add = addDialog.getView().findViewById(R.id.dialogEditWithHeadlineLayoutRightButton);
        name.setText("  ");
        // A blank name keeps Add unclickable, and a name that is not blank makes it clickable.
        assertFalse(add.isClickable());
        name.setText("Mia");
        assertTrue(add.isClickable());
        // The user leaves the app and comes back to the dialog: the typed name can still be sent.
        screen.pause().resume();
        assertTrue(add.isClickable());
        add.performClick();

        // Adding a name the family already has brings up the general dialog, hides the progress
        // bar and keeps the parent as the current user.
        assertTrue(runner.runUntil(() -> home.getFragmentManager().findFragmentByTag("generalDialog") != null));
        DialogFragment exists = (DialogFragment) home.getFragmentManager().findFragmentByTag("generalDialog");
        assertTrue(AppRunner.texts(exists.getView()).contains("Member already exists"));
        assertEquals(View.GONE, home.findViewById(R.id.homeActivityProgressBar).findViewById(R.id.progressBarFrame).getVisibility());
        assertEquals("Dana", UserManager.getInstance().getUserName());
    }

    @Test
    public void switchesToAChild() throws Exception {
        openHomeAs("family-switch", "Leo");
        // With one child the header button offers to switch instead of add.
        assertEquals("Switch member", headerButton().getText().toString());

        RecyclerView rows = openFamilyDialog().getView().findViewById(R.id.familyAccountsDialogChildrenList);
        // Two rows: the parent and Leo.
        assertEquals(2, rows.getAdapter().getItemCount());
        rows.getChildAt(1).performClick();

        assertTrue(runner.runUntil(() -> "Leo".equals(((TextView) home.findViewById(R.id.menuHeaderLayoutUserName)).getText().toString())));
        assertTrue(UserManager.getInstance().isChildUser());
        // As a child, Leo has no measurements option in the drawer.
        assertEquals(View.GONE, home.findViewById(R.id.menuBodyLayoutMeasurementsOption).getVisibility());
    }

    @Test
    public void deletesTheCurrentChildAndShowsAFailure() throws Exception {
        String token = openHomeAs("family-delete", "Leo", "Ava");
        ((RecyclerView) openFamilyDialog().getView().findViewById(R.id.familyAccountsDialogChildrenList)).getChildAt(1).performClick();
        assertTrue(runner.runUntil(() -> "Leo".equals(UserManager.getInstance().getUserName())));

        RecyclerView rows = openFamilyDialog().getView().findViewById(R.id.familyAccountsDialogChildrenList);
        rows.getChildAt(1).findViewById(R.id.childrenListItemDeleteChildButton).performClick();
        confirm(runner, home, "deleteChildUserDialog");

        assertTrue(runner.runUntil(() -> !serverUser(token).contains("\"Leo\"")));
        // Deleting the current member makes the parent current again.
        assertEquals("Dana", UserManager.getInstance().getUserName());
        assertTrue(UserManager.getInstance().isNotFamilyMember());
        // Three rows less the deleted one leaves two, on the list captured before the deletion.
        assertEquals(2, rows.getAdapter().getItemCount());

        // The other child was deleted elsewhere meanwhile: the server answers an error.
        rows = openFamilyDialog().getView().findViewById(R.id.familyAccountsDialogChildrenList);
        // Removes, on the server alone, the first child the app still lists, so the app's next
        // delete of that row gets an error answer.
        AppRunner.call("DELETE", "users/me/children/" + UserManager.getInstance().getChildren().get(0).getId(), token, null);
        rows.getChildAt(1).findViewById(R.id.childrenListItemDeleteChildButton).performClick();
        confirm(runner, home, "deleteChildUserDialog");
        assertTrue(runner.runUntil(() -> home.getFragmentManager().findFragmentByTag("deleteUserErrorDialog") != null));
    }

    @Test
    public void theCurrentMembersRowSwitchesToNoOneElseAfterAnEarlierRowIsDeleted() throws Exception {
        // With two children the rows are the parent, Leo and Ava; row 2 makes Ava current.
        openHomeAs("family-recycle", "Leo", "Ava");
        ((RecyclerView) openFamilyDialog().getView().findViewById(R.id.familyAccountsDialogChildrenList)).getChildAt(2).performClick();
        assertTrue(runner.runUntil(() -> "Ava".equals(UserManager.getInstance().getUserName())));

        // Ava's row now reuses Leo's.
        RecyclerView rows = openFamilyDialog().getView().findViewById(R.id.familyAccountsDialogChildrenList);
        // Deletes Leo's row, which comes before Ava's.
        rows.getChildAt(1).findViewById(R.id.childrenListItemDeleteChildButton).performClick();
        confirm(runner, home, "deleteChildUserDialog");
        // Measuring and laying out again lets the list rebind its rows after the removal.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        // Ava has moved up to row 1.
        assertEquals("Ava", ((TextView) rows.getChildAt(1).findViewById(R.id.childrenListItemUserName)).getText().toString());
        // Clicking the current member's row switches nothing: the dialog stays and Ava stays
        // current.
        rows.getChildAt(1).performClick();
        runner.run(200);
        assertNotNull(home.getFragmentManager().findFragmentByTag("familyAccountsDialog"));
        assertEquals("Ava", UserManager.getInstance().getUserName());
    }

    @Test
    public void theMembersInTheDialogSurviveItsSavedState() throws Exception {
        openHomeAs("family-saved", "Leo");
        // The dialog's arguments hold the member list that is parcelled when the system saves
        // state.
        Bundle args = openFamilyDialog().getArguments();
        Parcel parcel = Parcel.obtain();
        args.writeToParcel(parcel, 0); // as the system saves it when home stops
        parcel.setDataPosition(0);
        // The arguments are read back from the parcel as a new Bundle, as after a restore.
        Bundle saved = Bundle.CREATOR.createFromParcel(parcel);
        // Without the app's class loader the serialized User list could not be resolved when it is
        // read.
        saved.setClassLoader(User.class.getClassLoader());

        List<User> before = (List<User>) args.getSerializable("childrenUsers");
        List<User> after = (List<User>) saved.getSerializable("childrenUsers");
        assertEquals("Leo", after.get(1).getFullName());
        assertEquals(before.get(0).getMeasurements(), after.get(0).getMeasurements());
        // The measurement lists are compared as sets, so only their contents count, not their
        // order.
        assertEquals(new HashSet<>(before.get(0).getMeasurementsList()), new HashSet<>(after.get(0).getMeasurementsList()));
    }

    @Test
    public void whenTheServerCannotBeReachedDeletingKeepsTheMemberAndAddingSaysSo() throws Exception {
        openHomeAs("family-offline", "Leo");
        RecyclerView rows = openFamilyDialog().getView().findViewById(R.id.familyAccountsDialogChildrenList);
        // While the server cannot be reached, the delete ends in the error dialog and the row
        // count stays 2.
        unreachable(() -> {
            rows.getChildAt(1).findViewById(R.id.childrenListItemDeleteChildButton).performClick();
            confirm(runner, home, "deleteChildUserDialog");
            assertTrue(runner.runUntil(() -> home.getFragmentManager().findFragmentByTag("deleteUserErrorDialog") != null));
        });
        assertEquals(2, rows.getAdapter().getItemCount());

        // The error of a failed connection is no JSON body: the user is still told.
        DialogFragment addDialog = openAddChildDialog();
        ((TextView) addDialog.getView().findViewById(R.id.dialogEditWithHeadlineLayoutTextField)).setText("Mia");
        // An add that cannot connect still shows the general error dialog and hides the progress
        // bar.
        unreachable(() -> {
            addDialog.getView().findViewById(R.id.dialogEditWithHeadlineLayoutRightButton).performClick();
            assertTrue(runner.runUntil(() -> home.getFragmentManager().findFragmentByTag("GeneralErrorDialog") != null));
        });
        assertEquals(View.GONE, home.findViewById(R.id.homeActivityProgressBar).findViewById(R.id.progressBarFrame).getVisibility());
    }

    /** Runs the step while the app's connections go to a closed port, as when the server cannot be reached. */
    private static void unreachable(Runnable step) throws Exception {
        // Binding port 0 takes a free port; closing the socket leaves a port that nothing listens
        // on.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // These properties send the app's HTTP through the closed port; an empty nonProxyHosts
        // stops localhost from bypassing the proxy by default.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed));
        System.setProperty("http.nonProxyHosts", "");
        try {
            step.run();
        } finally {
            // Cleared in finally, so later steps and tests connect directly again even if the step
            // fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
    }

    /** Signs in a new user with children of the given names, aged 9, and opens home through the splash. */
    private String openHomeAs(String name, String... children) throws Exception {
        // The nanoTime suffix keeps each test's parent unique on the server.
        String token = name + "-" + System.nanoTime();
        AppRunner.signIn(token, ADULT);
        for (String child : children) {
            // Each add returns the whole child_users list; the last entry is taken as the child
            // just added, and its own token sets age 9.
            JSONArray all = new JSONObject(AppRunner.call("POST", "users/me/children?name=" + child, token, null)).getJSONArray("child_users");
            AppRunner.call("POST", "users/me", all.getJSONObject(all.length() - 1).getString("token"), "{\"age\":9}");
        }
        // Home is opened after the children exist, so it shows them from the start.
        home = runner.openHome();
        return token;
    }

    /** The user of the token as the replacement server holds it. */
    private static String serverUser(String token) {
        try {
            // Returns the raw response text; callers check it with contains, and IOException
            // becomes unchecked so the method can be used in runUntil conditions.
            return AppRunner.call("GET", "users/me", token, null);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private TextView headerButton() {
        return home.findViewById(R.id.menuHeaderLayoutSwitchAddUserButton);
    }

    /**
     * Opens the member dialog, asserts it is there, and lays out its list, because the list
     * creates no child views for getChildAt until it is measured and laid out.
     */
    private DialogFragment openFamilyDialog() {
        headerButton().performClick();
        runner.run(100);
        DialogFragment dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag("familyAccountsDialog");
        assertNotNull(dialog);
        RecyclerView rows = dialog.getView().findViewById(R.id.familyAccountsDialogChildrenList);
        // Zero specs measure with no size limit; the 1000 × 2000 layout leaves room for every row
        // of these small families.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        return dialog;
    }

    /**
     * The add-member button sits in the member dialog, so that dialog is opened first.
     */
    private DialogFragment openAddChildDialog() {
        openFamilyDialog().getView().findViewById(R.id.familyAccountsDialogAddNewMemberButton).performClick();
        runner.run(100);
        return (DialogFragment) home.getFragmentManager().findFragmentByTag("addNewChildUserDialog");
    }

    /**
     * Runs the loop so the confirmation dialog is added, then presses its right button to confirm.
     */
    static void confirm(AppRunner runner, Activity activity, String tag) {
        runner.run(100);
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getView().findViewById(R.id.dialogNoTitleLayoutRightButton).performClick();
    }
}
