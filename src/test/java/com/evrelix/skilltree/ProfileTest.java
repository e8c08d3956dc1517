/*
 * Runs the profile screen under Robolectric for fellows taken from the home screen's loaded list,
 * then checks its text, which cards show, the bio and photo toggles and the collapsed title. Each
 * test signs in as u0 and starts home. It then opens ProfileActivity with a UserModel in the
 * "fellow" extra and waits for asynchronous results before asserting. The server's request log is
 * emptied after setup, so the profile's own calls are the first entries in it.
 */
package com.evrelix.skilltree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrelix.skilltree.network.model.UserModel;
import com.evrelix.skilltree.ui.HomeActivity;
import com.evrelix.skilltree.ui.ProfileActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpDevice();
        TestSupport.signIn("u0");
        home = TestSupport.startHome();
        // Emptying the log here drops the calls home made while loading, so requests.get(0) later
        // is the profile's placements call.
        TestSupport.SERVER.requests.clear();
    }

    @After
    public void tearDown() {
        // Timber's planted trees are static, so uprooting them keeps one test's logging out of the
        // next.
        Timber.uprootAll();
    }

    private ProfileActivity openProfile(String userId) throws Exception {
        // If no fellow has the id, the null stays and the activity is built with a null extra.
        // With duplicate ids the last match wins.
        UserModel fellow = null;
        for (UserModel user : home.fellowsArrayList) {
            if (user.getId().equals(userId)) {
                fellow = user;
            }
        }
        Intent intent = new Intent(home, ProfileActivity.class).putExtra("fellow", fellow);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // The pause lets results posted from other threads reach the main looper before idle()
        // drains it.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return profile;
    }

    private static String text(ProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /**
     * Returns one of View.VISIBLE, INVISIBLE or GONE, compared against those constants below.
     */
    private static int visibility(ProfileActivity profile, int id) {
        return profile.findViewById(id).getVisibility();
    }

    @Test
    public void profileShowsFellowWithPlacementsBioAndPicture() throws Exception {
        final ProfileActivity profile = openProfile("u1");
        assertEquals("Lovelace Ada", text(profile, R.id.tx_profile_name));
        assertEquals("43% progress", text(profile, R.id.tx_progress));
        assertEquals("Known as Lovelace", text(profile, R.id.tx_known_as));
        assertEquals("Level: D3 Senior Developer", text(profile, R.id.tx_cohort_level));
        assertEquals("adalovelace@evrelix.example", text(profile, R.id.tx_email_address));
        assertEquals("+234 800 000 0001", text(profile, R.id.tx_contact_address));
        assertEquals("Learning every day", text(profile, R.id.tx_slogan));
        assertEquals("Lagos", text(profile, R.id.tx_location));
        assertEquals("Slack: @ada.lovelace", text(profile, R.id.tx_slack));
        assertEquals(View.VISIBLE, visibility(profile, R.id.ll_contact_phone_number));
        assertEquals(View.VISIBLE, visibility(profile, R.id.cv_bio_card));

        // The engagement card turns visible only once placements have loaded, so the test polls
        // for that before reading the list.
        TestSupport.idleUntil(() -> visibility(profile, R.id.cv_engagement_card) == View.VISIBLE);
        assertEquals("/api/v1/placements?fellow_id=u1", TestSupport.SERVER.requests.get(0));
        RecyclerView engagements = (RecyclerView) profile.findViewById(R.id.rv_item_list);
        assertEquals(2, engagements.getAdapter().getItemCount());
        View row = engagements.getLayoutManager().findViewByPosition(0);
        assertEquals("Northwind", ((TextView) row.findViewById(R.id.tx_engagement_client)).getText().toString());
        assertEquals("Placed", ((TextView) row.findViewById(R.id.tx_engagement_status)).getText().toString());
        assertEquals("2026-02-01 to 2027-01-31",
                ((TextView) row.findViewById(R.id.tx_engagement_dates)).getText().toString());

        TextView bio = (TextView) profile.findViewById(R.id.tx_bio);
        // The See more label toggles. The first click lifts the bio to 100 lines and reads "See
        // less", and the second returns it to 3 lines.
        profile.findViewById(R.id.see_more).performClick();
        assertEquals(100, bio.getMaxLines());
        assertEquals("See less", text(profile, R.id.see_more));
        profile.findViewById(R.id.see_more).performClick();
        assertEquals(3, bio.getMaxLines());
        assertEquals("See more", text(profile, R.id.see_more));

        // Tapping the photo shows the expanded image overlay. Tapping that image hides it only
        // after a delay, hence the one-second idle before checking GONE.
        profile.findViewById(R.id.civ_profile_photo).performClick();
        assertEquals(View.VISIBLE, visibility(profile, R.id.rl_image_layout));
        profile.findViewById(R.id.iv_expanded_image).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, visibility(profile, R.id.rl_image_layout));

        ((AppBarLayout) profile.findViewById(R.id.main_appbar)).setExpanded(false, false);
        // Collapsing without animation and then idling lets the collapsing toolbar take the
        // profile name as its title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Lovelace Ada",
                ((CollapsingToolbarLayout) profile.findViewById(R.id.main_collapsing)).getTitle().toString());
    }

    @Test
    public void placementsOnlyForFellowsAndCardsOnlyWithContent() throws Exception {
        // u0's profile must make no placements request and keep the engagement card hidden.
        ProfileActivity admin = openProfile("u0");
        assertFalse(TestSupport.requested("/api/v1/placements"));
        assertEquals(View.GONE, visibility(admin, R.id.cv_engagement_card));

        ProfileActivity grace = openProfile("u2");
        // For u2 the request is made but nothing shows. Waiting for the request, then sleeping and
        // idling, lets the response be handled first, so GONE is checked after the data arrived
        // and not only in the initial state.
        TestSupport.idleUntil(() -> TestSupport.requested("/api/v1/placements?fellow_id=u2"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, visibility(grace, R.id.cv_engagement_card));
        assertEquals(View.GONE, visibility(grace, R.id.cv_bio_card));
        assertEquals(View.GONE, visibility(grace, R.id.ll_contact_phone_number));
    }
}
