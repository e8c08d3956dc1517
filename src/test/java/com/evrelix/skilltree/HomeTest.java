/*
 * Drives HomeActivity under Robolectric against TestSupport.SERVER. The server's requests list
 * records each path asked for, and its dropped and storeVersion fields shape its answers. Each
 * test starts signed in as u0 on a device prepared by TestSupport. The tests cover the first page,
 * sort order and paging of the fellow list, the filter and search dialogs, the navigation drawer,
 * the cached filter lists, the offline dialog, the settings screen and the store update prompt.
 * Waits use TestSupport.idleUntil with a condition, or advance the main looper by a fixed time
 * where delayed work must run first.
 */
package com.evrelix.skilltree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrelix.skilltree.network.model.UserModel;
import com.evrelix.skilltree.ui.HomeActivity;
import com.evrelix.skilltree.ui.ProfileActivity;
import com.evrelix.skilltree.ui.views.MainSettingsView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Runs before each test, so every test gets a fresh device setup and a signed-in user with id
     * u0, which the drawer test checks.
     */
    @Before
    public void setUp() {
        TestSupport.setUpDevice();
        TestSupport.signIn("u0");
    }

    @After
    public void tearDown() {
        // Removes every Timber tree planted during the test, so logging trees do not pile up
        // across tests in one process.
        Timber.uprootAll();
    }

    /**
     * Keeps the names in list order, so that order can be compared with a sorted copy.
     */
    private static List<String> names(List<UserModel> users) {
        List<String> names = new ArrayList<>();
        for (UserModel user : users) {
            names.add(user.getName());
        }
        return names;
    }

    /**
     * Waits until the fellow count differs from its value before the scroll, that is, until a page
     * load has changed the list, rather than for any particular size.
     */
    private static void scrollToEnd(HomeActivity home) throws Exception {
        RecyclerView list = (RecyclerView) home.findViewById(R.id.rv_item_list);
        int size = home.fellowsArrayList.size();
        // 100000 pixels is far more than the loaded rows take, so the scroll stops at the last
        // row.
        list.scrollBy(0, 100000);
        TestSupport.idleUntil(() -> home.fellowsArrayList.size() != size);
    }

    @Test
    public void fellowListShowsFirstPageSortedAndPagesOnScroll() throws Exception {
        HomeActivity home = TestSupport.startHome();
        // The fellow role id is known once the home screen has started. The same r1 appears as
        // role_ids in the search request of filtersApplyWhileLevelsFailedToLoad.
        assertEquals("r1", HomeActivity.fellowRoleId);
        assertTrue(TestSupport.requested("/api/v1/users?page=1&limit=30&statuses=active"));
        List<String> names = names(home.fellowsArrayList);
        List<String> sorted = new ArrayList<>(names);
        Collections.sort(sorted);
        // The first page holds exactly the limit of 30 and arrives sorted by UserModel.compareTo,
        // which is what Collections.sort uses for the copy.
        assertEquals(30, names.size());
        assertEquals(sorted, names);

        RecyclerView list = (RecyclerView) home.findViewById(R.id.rv_item_list);
        View row = list.getLayoutManager().findViewByPosition(0);
        UserModel first = home.fellowsArrayList.get(0);
        assertEquals(first.getName(), ((TextView) row.findViewById(R.id.item_fellow_name)).getText().toString());
        // The level line is the first word of the level name, a dash, and the progress rounded to
        // a whole percent. For example, level D0 Apprentice with progress 42.6 reads D0 - 43%.
        assertEquals(first.getLevel().getName().split(" ")[0] + " - " + Math.round(first.getProgress()) + "%",
                ((TextView) row.findViewById(R.id.item_fellow_lvl)).getText().toString());
        assertEquals(first.getOrganisation().getName(),
                ((TextView) row.findViewById(R.id.item_fellow_org)).getText().toString());
        // A separately created holder is bound twice, first to row 0 and then to the named fellow.
        // Its organisation text must come out empty, so nothing from the first bind survives the
        // second.
        RecyclerView.ViewHolder recycled = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(recycled, 0);
        list.getAdapter().bindViewHolder(recycled, names.indexOf("Lola Hassan"));
        assertEquals("", ((TextView) recycled.itemView.findViewById(R.id.item_fellow_org)).getText().toString());

        // Clicking a row opens ProfileActivity with the whole UserModel as the serializable extra
        // fellow; only its id is compared.
        row.performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(first.getId(), ((UserModel) profile.getSerializableExtra("fellow")).getId());

        // From here on, the recorded requests hold only what the paging scrolls cause.
        TestSupport.SERVER.requests.clear();
        View progress = home.findViewById(R.id.load_progress);
        // Scrolling to the end and then back by 10 pixels gives a further scroll event near the
        // end. The page-2 load must take the list from 30 to 38 fellows.
        list.scrollBy(0, 100000);
        list.scrollBy(0, -10);
        TestSupport.idleUntil(() -> home.fellowsArrayList.size() == 38);
        // Reaching the end again asks for page 3, and the progress view hiding shows that the load
        // has finished.
        list.scrollBy(0, 100000);
        TestSupport.idleUntil(() -> progress.getVisibility() == View.GONE);
        // One more small scroll up and down at the end must start no further load, so exactly page
        // 2 and page 3 are recorded.
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
        TestSupport.idleUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals(Arrays.asList("/api/v1/users?page=2&limit=30&statuses=active",
                "/api/v1/users?page=3&limit=30&statuses=active"), TestSupport.SERVER.requests);
    }

    @Test
    public void refusedPagesAndFiltersLeaveTheListUsable() throws Exception {
        HomeActivity home = TestSupport.startHome();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.rv_item_list);
        View progress = home.findViewById(R.id.load_progress);
        // With the token expired, the page-2 load must end with the progress view hidden and the
        // list still at 30.
        TestSupport.expireToken();
        list.scrollBy(0, 100000);
        TestSupport.idleUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals(30, home.fellowsArrayList.size());

        // Signing in again gives a valid token for the cohort filter, where position 2 is Cohort 2
        // and yields 13 fellows.
        TestSupport.signIn("u0");
        Dialog dialog = openFilterDialog(home);
        ((Spinner) dialog.findViewById(R.id.dialog_spr_cohort)).setSelection(2);
        dialog.findViewById(R.id.dialog_btn_apply).performClick();
        TestSupport.idleUntil(() -> home.fellowsArrayList.size() == 13);
        // Advancing the main looper by one second lets delayed main-thread work from the filtered
        // load run before the next scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A refused page 2 of the filtered list also leaves its 13 fellows in place.
        TestSupport.expireToken();
        list.scrollBy(0, 100000);
        TestSupport.idleUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals(13, home.fellowsArrayList.size());

        // Applying the filter with the expired token must show an alert with the network failure
        // text while the fellow list stays visible.
        openFilterDialog(home).findViewById(R.id.dialog_btn_apply).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_message_network_failure),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_list_fellows).getVisibility());
    }

    @Test
    public void filtersApplyWhileLevelsFailedToLoad() throws Exception {
        // Listing the levels path in dropped makes the server fail that request, so the levels
        // never load.
        TestSupport.SERVER.dropped.add("/api/v1/levels");
        HomeActivity home = TestSupport.startHome();
        // The home screen and the search view each show that the levels can't be had.
        TestSupport.idleUntil(() -> ShadowDialog.getShownDialogs().size() == 2);
        Dialog dialog = openFilterDialog(home);
        // The apply button must still become enabled even though the levels failed.
        TestSupport.idleUntil(() -> dialog.findViewById(R.id.dialog_btn_apply).isEnabled());
        ((Spinner) dialog.findViewById(R.id.dialog_spr_cohort)).setSelection(2);
        dialog.findViewById(R.id.dialog_btn_apply).performClick();
        // Cohort position 2 filters by c2 on page 1.
        TestSupport.idleUntil(() -> TestSupport.requested("/api/v1/users?cohort_ids=c2&page=1&limit=30"));

        // The search view has its own filter dialog, where cohort position 1 is c1.
        home.searchView.mBtnFilterSearch.performClick();
        Dialog searchFilter = ShadowDialog.getLatestDialog();
        TestSupport.idleUntil(() -> searchFilter.findViewById(R.id.dialog_btn_apply).isEnabled());
        ((Spinner) searchFilter.findViewById(R.id.dialog_spr_cohort)).setSelection(1);
        home.searchView.mTxtSearch.setText("Ada");
        searchFilter.findViewById(R.id.dialog_btn_apply).performClick();
        // Search sends the typed name, a limit of 1000, the chosen cohort and the fellow role id
        // r1 in one request.
        TestSupport.idleUntil(() -> TestSupport.requested("/api/v1/users?name=Ada&limit=1000&cohort_ids=c1&role_ids=r1"));
    }

    @Test
    public void drawerShowsOwnEmailAndOpensOwnProfile() throws Exception {
        HomeActivity home = TestSupport.startHome();
        NavigationView nav = (NavigationView) home.findViewById(R.id.nv_nav_view);
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.dl_drawer_layout);
        // The drawer header shows the signed-in user's email.
        assertEquals("tundeadmin@evrelix.example",
                ((TextView) nav.getHeaderView(0).findViewById(R.id.nav_email)).getText().toString());

        // Opening without animation and then idling a second leaves the drawer fully open before a
        // menu item is picked.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Picking Home must close the drawer.
        nav.getMenu().performIdentifierAction(R.id.nav_home, 0);
        // 30 frames of 50 ms each give the closing drawer 1.5 seconds of looper time.
        for (int frame = 0; frame < 30; frame++) {
            // Nothing draws here, so the drawer's settling is driven by hand, a frame at a time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // The own-profile item opens ProfileActivity for the signed-in user, whose id is u0.
        nav.getMenu().performIdentifierAction(R.id.nav_own_profile, 0);
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u0", ((UserModel) profile.getSerializableExtra("fellow")).getId());
    }

    /**
     * Returns the latest dialog shown, which is the filter dialog only if nothing else opened
     * after the menu pick.
     */
    private static Dialog openFilterDialog(HomeActivity home) {
        TestSupport.pickMenuItem(home, R.id.action_filter);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void filterAppliesResetsAndCancels() throws Exception {
        HomeActivity home = TestSupport.startHome();
        Dialog dialog = openFilterDialog(home);
        Spinner cohorts = (Spinner) dialog.findViewById(R.id.dialog_spr_cohort);
        // Position 0 of the cohort spinner is All, so position 2 is the second cohort, Cohort 2.
        // The location spinner holds four rows.
        assertEquals("All", cohorts.getAdapter().getItem(0));
        assertEquals("Cohort 2", cohorts.getAdapter().getItem(2));
        assertEquals(4, ((Spinner) dialog.findViewById(R.id.dialog_spr_location)).getAdapter().getCount());
        assertTrue(dialog.findViewById(R.id.dialog_btn_apply).isEnabled());

        // Cancel closes the dialog without reloading, so the list keeps its 30 fellows.
        dialog.findViewById(R.id.dialog_btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(30, home.fellowsArrayList.size());

        TestSupport.SERVER.requests.clear();
        dialog = openFilterDialog(home);
        ((Spinner) dialog.findViewById(R.id.dialog_spr_cohort)).setSelection(2);
        dialog.findViewById(R.id.dialog_btn_apply).performClick();
        // Waiting for fewer than 30 fellows catches the filtered reload, which asks for page 1
        // with cohort_ids=c2 and holds 13 fellows.
        TestSupport.idleUntil(() -> home.fellowsArrayList.size() < 30);
        assertTrue(TestSupport.requested("/api/v1/users?cohort_ids=c2&page=1&limit=30&statuses=active"));
        assertEquals(13, home.fellowsArrayList.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((RecyclerView) home.findViewById(R.id.rv_item_list)).scrollBy(0, 100000);
        // The next page keeps the cohort filter.
        TestSupport.idleUntil(() -> TestSupport.requested("/api/v1/users?cohort_ids=c2&page=2&limit=30"));

        TestSupport.SERVER.requests.clear();
        // Refresh reloads page 1 with the cohort filter still applied.
        TestSupport.pickMenuItem(home, R.id.action_refesh);
        TestSupport.idleUntil(() -> home.fellowsArrayList.size() == 13);
        assertTrue(TestSupport.requested("/api/v1/users?cohort_ids=c2&page=1&limit=30"));

        dialog = openFilterDialog(home);
        // Reset drops the filter and reloads the unfiltered first page of 30 with statuses=active.
        dialog.findViewById(R.id.dialog_btn_reset).performClick();
        TestSupport.idleUntil(() -> home.fellowsArrayList.size() == 30);
        assertTrue(TestSupport.requested("/api/v1/users?page=1&limit=30&statuses=active"));
    }

    @Test
    public void refreshReloadsFirstPage() throws Exception {
        HomeActivity home = TestSupport.startHome();
        TestSupport.SERVER.requests.clear();
        // After a refresh, the next scroll to the end must ask for page 2 exactly once, so paging
        // restarts from the first page.
        TestSupport.pickMenuItem(home, R.id.action_refesh);
        TestSupport.idleUntil(() -> home.fellowsArrayList.size() == 30);
        assertTrue(TestSupport.requested("/api/v1/users?page=1&limit=30&statuses=active"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.SERVER.requests.clear();
        scrollToEnd(home);
        TestSupport.idleUntil(() -> home.findViewById(R.id.load_progress).getVisibility() == View.GONE);
        assertEquals(Collections.singletonList("/api/v1/users?page=2&limit=30&statuses=active"), TestSupport.SERVER.requests);
    }

    @Test
    public void filterListsAreCachedForTheNextLaunch() throws Exception {
        // The first launch fetches the clients. The second launch in the same test must take
        // clients and placement statuses from the cache, fetch cohorts exactly once, and still
        // list D0 Apprentice after All in the level spinner.
        TestSupport.startHome();
        assertTrue(TestSupport.requested("/api/v1/pulse/clients"));
        TestSupport.SERVER.requests.clear();

        HomeActivity second = TestSupport.startHome();
        assertFalse(TestSupport.requested("/api/v1/pulse/clients"));
        assertFalse(TestSupport.requested("/api/v1/placements/status"));
        assertEquals(1, Collections.frequency(TestSupport.SERVER.requests, "/api/v1/cohorts"));
        Spinner levels = (Spinner) openFilterDialog(second).findViewById(R.id.dialog_spr_level);
        assertEquals("D0 Apprentice", levels.getAdapter().getItem(1));
    }

    @Test
    public void offlineShowsNoNetworkDialogAndLoadsNoFellows() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, starting the screen must show the no-network alert and request
        // neither the roles nor the users.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.setupActivity(HomeActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_message_no_network),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(TestSupport.requested("/api/v1/roles"));
        assertFalse(TestSupport.requested("/api/v1/users"));
    }

    @Test
    public void settingsOpensTitledScreenWithUpNavigation() throws Exception {
        HomeActivity home = TestSupport.startHome();
        TestSupport.pickMenuItem(home, R.id.action_settings);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainSettingsView.class.getName(), next.getComponent().getClassName());

        // Building the activity from the started intent runs its onCreate, which sets the title
        // and the up flag checked next.
        MainSettingsView settings = Robolectric.buildActivity(MainSettingsView.class, next).setup().get();
        assertEquals("Settings", settings.getTitle().toString());
        assertTrue((settings.getSupportActionBar().getDisplayOptions()
                & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Up finishes the activity.
        settings.onSupportNavigateUp();
        assertTrue(settings.isFinishing());
    }

    /**
     * Starts the home screen, waits until the store page for the app id has been requested, then
     * pauses and idles the main looper so the answer is handled. Returns the dialog if one is
     * showing, otherwise null.
     */
    private static AlertDialog updateDialogAfterStart() throws Exception {
        HomeActivity home = TestSupport.startHome();
        TestSupport.idleUntil(() -> TestSupport.requested("/store?id=com.evrelix.skilltree"));
        // A short real-time pause gives the store answer time to arrive before the looper is
        // idled.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    @Test
    public void newerStoreVersionOffersUpdate() throws Exception {
        // A store version of 1.1 makes the check offer an update titled Update available.
        TestSupport.SERVER.storeVersion = "1.1";
        TestSupport.startHome();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update available", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // The positive button's view intent is read from the application's started activities and
        // must carry the Play Store address.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.play_store_address),
                store.getDataString());
        // The negative button closes the dialog without opening anything.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sameVersionOrUnreachableStoreShowsNoUpdate() throws Exception {
        // With the server's default store version, no dialog appears.
        assertNull(updateDialogAfterStart());
        String store = System.getProperty("skilltree.store");
        // Port 1 on localhost gives a store address where the connection fails, and the check must
        // then show no dialog either. The property is restored afterwards so later tests use the
        // test store again.
        System.setProperty("skilltree.store", "https://localhost:1/store?id=");
        try {
            HomeActivity home = TestSupport.startHome();
            // A fixed wait takes the place of a request condition, since a failed connection never
            // reaches the server's request list.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("skilltree.store", store);
        }
    }
}
