/*
 * Runs the search overlay in HomeActivity under Robolectric: suggestions, submitted searches,
 * history, filters, errors and closing. setUp keeps the activity controller so a test can stop and
 * restart home. It waits for the fellow list to load, opens search from the toolbar menu and
 * empties the server request log. submit types a query, fires the IME search action and waits
 * until either the results list or an AlertDialog shows. clickRow clicks a row and returns the
 * intent it started, which fellowId checks targets ProfileActivity before reading the fellow id.
 */
package com.evrelix.skilltree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrelix.skilltree.network.model.UserModel;
import com.evrelix.skilltree.ui.HomeActivity;
import com.evrelix.skilltree.ui.ProfileActivity;
import com.evrelix.skilltree.ui.models.SearchHistory;
import com.evrelix.skilltree.ui.views.MaterialSearchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Kept so a test can pause and stop this activity to check what gets saved.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private MaterialSearchView search;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpDevice();
        TestSupport.signIn("u0");
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // Suggestions and fellow history entries come from this list, so it must be filled first.
        TestSupport.idleUntil(() -> home.fellowsArrayList.size() > 0);
        search = home.searchView;
        TestSupport.pickMenuItem(home, R.id.action_search);
        TestSupport.SERVER.requests.clear();
    }

    @After
    public void tearDown() {
        Timber.uprootAll();
    }

    private void submit(String query) throws Exception {
        search.mTxtSearch.setText(query);
        search.mTxtSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The wait ends on either outcome, a visible result list or a showing error dialog, so
        // failing searches can be asserted too.
        TestSupport.idleUntil(() -> search.mSearchResultsListView.getVisibility() == View.VISIBLE
                || (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
    }

    private static Intent clickRow(ListView list, int position) {
        // Builds a fresh row with a null convertView. Lists that use an item click listener get
        // performItemClick with the position as id, otherwise the row handles its own click.
        View row = list.getAdapter().getView(position, null, list);
        if (list.getOnItemClickListener() != null) {
            list.performItemClick(row, position, position);
        } else {
            row.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the started activity from the application's shadow, not from an activity's.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String fellowId(Intent profile) {
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The extra must be a UserModel, or the cast fails the test.
        return ((UserModel) profile.getSerializableExtra("fellow")).getId();
    }

    @Test
    public void suggestionsAndSubmittedSearchOpenProfiles() throws Exception {
        assertEquals(View.VISIBLE, search.mFrmSearchLayout.getVisibility());
        // "lovel" yields exactly one suggestion. Clicking it opens u1 and puts that fellow at the
        // top of history.
        search.mTxtSearch.setText("lovel");
        TestSupport.idleUntil(() -> search.mLstSuggestions.getVisibility() == View.VISIBLE);
        assertEquals(1, search.mLstSuggestions.getAdapter().getCount());
        assertEquals("u1", fellowId(clickRow(search.mLstSuggestions, 0)));
        assertEquals("u1", search.searchHistoryList.get(0).getFellow().getId());

        submit("Ada Lovelace");
        assertEquals("Lovelace Ada", ((UserModel) search.mSearchResultsListView.getAdapter().getItem(0)).getName());
        assertEquals(1, search.mSearchResultsListView.getAdapter().getCount());
        // Two calls are expected: the query as typed, then its words reversed ("Ada Lovelace"
        // becomes "Lovelace Ada"). Both are %20-encoded and limited to role r1 and active status.
        assertEquals("/api/v1/users?name=Ada%20Lovelace&limit=1000&role_ids=r1&statuses=active",
                TestSupport.SERVER.requests.get(0));
        assertEquals("/api/v1/users?name=Lovelace%20Ada&limit=1000&role_ids=r1&statuses=active",
                TestSupport.SERVER.requests.get(1));
        assertEquals("u1", fellowId(clickRow(search.mSearchResultsListView, 0)));
        assertEquals("Ada Lovelace", search.searchHistoryList.get(0).getSearchQuery());
    }

    @Test
    public void slackHandlesAreSearchedLastThenNotFound() throws Exception {
        submit("gracie");
        // "gracie" takes three calls. The third drops name and role and lists all active users,
        // and the Slack handle match there gives Grace Hopper.
        assertEquals(3, TestSupport.SERVER.requests.size());
        assertEquals("/api/v1/users?limit=1000&statuses=active", TestSupport.SERVER.requests.get(2));
        assertEquals("Grace Hopper", ((UserModel) search.mSearchResultsListView.getAdapter().getItem(0)).getName());

        // Results must be hidden first, or submit's wait would return at once on the still-visible
        // list.
        search.dismissSearchResults();
        submit("nobody");
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("No fellow found for nobody",
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void recycledResultRowShowsOnlyItsOwnFellow() throws Exception {
        submit("Hassan");
        ListAdapter results = search.mSearchResultsListView.getAdapter();
        // Passing row back as convertView recycles the position-0 row for position 1. The checks
        // prove it shows only the second fellow: its name, the default level string and an empty
        // org.
        View row = results.getView(0, null, search.mSearchResultsListView);
        results.getView(1, row, search.mSearchResultsListView);
        assertEquals("Lola Hassan", ((TextView) row.findViewById(R.id.item_fellow_name)).getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fellow_level),
                ((TextView) row.findViewById(R.id.item_fellow_lvl)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.item_fellow_org)).getText().toString());
    }

    private static void assertErrorAndNoProgress(int message) {
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(message),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // No shown ProgressDialog may still be showing once the error appears.
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        // Dismissing keeps the next submit's wait from returning on this stale dialog.
        error.dismiss();
    }

    @Test
    public void refusedOrLostSearchShowsAnErrorAndClosesTheProgress() throws Exception {
        // An expired token gives the network-failure message. Signing in again restores a valid
        // token, and the dropped users path then gives the unreachable-server message.
        TestSupport.expireToken();
        submit("Ada");
        assertErrorAndNoProgress(R.string.error_message_network_failure);

        TestSupport.signIn("u0");
        TestSupport.SERVER.dropped.add("/api/v1/users");
        submit("Ada");
        assertErrorAndNoProgress(R.string.error_server_unreachable);
    }

    @Test
    public void historyKeepsTenNewestOnceAndIsSavedOnStop() throws Exception {
        // After queries 0 to 11, re-adding "query 5" moves it up instead of copying it. The same
        // fellow added twice keeps one entry. Newest first the list is fellow, query 5, 11, 10, 9,
        // 8, 7, 6, 4, 3: ten items, with queries 0 to 2 dropped.
        for (int i = 0; i < 12; i++) {
            search.addToSearchHistory(new SearchHistory("query " + i));
        }
        search.addToSearchHistory(new SearchHistory("query 5"));
        search.addToSearchHistory(new SearchHistory(home.fellowsArrayList.get(0)));
        search.addToSearchHistory(new SearchHistory(home.fellowsArrayList.get(0)));
        assertEquals(10, search.searchHistoryList.size());
        assertEquals(home.fellowsArrayList.get(0).getId(), search.searchHistoryList.get(0).getFellow().getId());
        assertEquals("query 5", search.searchHistoryList.get(1).getSearchQuery());
        assertEquals("query 11", search.searchHistoryList.get(2).getSearchQuery());
        assertEquals("query 3", search.searchHistoryList.get(9).getSearchQuery());

        // Stopping saves the history, and the new HomeActivity must load the same ten entries.
        controller.pause().stop();
        ActivityController<HomeActivity> next = Robolectric.buildActivity(HomeActivity.class).setup();
        TestSupport.idleUntil(() -> next.get().fellowsArrayList.size() > 0);
        MaterialSearchView reloaded = next.get().searchView;
        assertEquals(10, reloaded.searchHistoryList.size());
        // Row 0 is a fellow entry and opens the profile directly.
        assertEquals(home.fellowsArrayList.get(0).getId(), fellowId(clickRow(reloaded.mLstSearchHistory, 0)));

        TestSupport.SERVER.requests.clear();
        // Row 1 is a query entry and reruns the search for "query 5".
        clickRow(reloaded.mLstSearchHistory, 1);
        TestSupport.idleUntil(() -> TestSupport.requested("/api/v1/users?name=query%205"));
    }

    @Test
    public void searchFilterAppliesToTheNextSearch() throws Exception {
        search.mBtnFilterSearch.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner cohorts = (Spinner) dialog.findViewById(R.id.dialog_spr_cohort);
        // The cohort spinner holds "All" plus three cohorts. Choosing cohort index 1 and location
        // index 2 should add cohort_ids=c1 and location_ids=l2 to the next request.
        assertEquals("All", cohorts.getAdapter().getItem(0));
        assertEquals(4, cohorts.getAdapter().getCount());
        cohorts.setSelection(1);
        ((Spinner) dialog.findViewById(R.id.dialog_spr_location)).setSelection(2);
        dialog.findViewById(R.id.dialog_btn_apply).performClick();
        assertFalse(dialog.isShowing());

        submit("Ada");
        assertEquals("/api/v1/users?name=Ada&limit=1000&location_ids=l2&cohort_ids=c1&role_ids=r1&statuses=active",
                TestSupport.SERVER.requests.get(0));

        shadowOf(Looper.getMainLooper()).idle();
        search.mBtnFilterSearch.performClick();
        // Reset clears both filters, so the next request carries only role and status.
        dialog.findViewById(R.id.dialog_btn_reset).performClick();
        TestSupport.SERVER.requests.clear();
        submit("Ada");
        assertEquals("/api/v1/users?name=Ada&limit=1000&role_ids=r1&statuses=active",
                TestSupport.SERVER.requests.get(0));
    }

    @Test
    public void upButtonAndOverlayCloseTheSearch() {
        search.mTxtSearch.setText("Ada");
        // The up button hides the search layout and clears the text. Tapping the transparent
        // overlay closes search and clears it the same way.
        search.mBtnUp.performClick();
        assertEquals(View.GONE, search.mFrmSearchLayout.getVisibility());
        assertEquals("", search.mTxtSearch.getText().toString());

        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.pickMenuItem(home, R.id.action_search);
        search.mTxtSearch.setText("Ada");
        search.mViewTransparent.performClick();
        assertFalse(search.isSearchOpen());
        assertEquals("", search.mTxtSearch.getText().toString());
    }
}
