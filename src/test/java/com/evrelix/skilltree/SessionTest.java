/*
 * Runs sign-in, token expiry checks, the authorization header, the stored login flag and every
 * sign-out path against the API server replacement. signInWith supplies a Google ID token through
 * a system property, taps sign-in and waits until login finishes or a dialog appears. Failed
 * sign-ins must show a dialog, keep login open and leave no token or login flag. assertSignedOut
 * checks that the screen finishes, both stored values are gone and login starts in a fresh task.
 */
package com.evrelix.skilltree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;

import com.evrelix.skilltree.authentication.TokenValidator;
import com.evrelix.skilltree.network.interfaces.SkillTreeApi;
import com.evrelix.skilltree.ui.HomeActivity;
import com.evrelix.skilltree.ui.LoginActivity;
import com.evrelix.skilltree.ui.ProfileActivity;
import com.evrelix.skilltree.util.SharedPreferenceManager;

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
public class SessionTest {

    private SharedPreferenceManager preferences;

    @Before
    public void setUp() {
        TestSupport.setUpDevice();
        // A separate manager over the application context reads back what the app itself stored.
        preferences = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Timber.uprootAll();
    }

    private LoginActivity signInWith(String googleToken) throws Exception {
        System.setProperty("skilltree.google_id_token", googleToken);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.btn_sign_in).performClick();
        // Finishing means success, and a dialog means failure, so one wait covers both outcomes.
        TestSupport.idleUntil(() -> login.isFinishing() || ShadowDialog.getLatestDialog() != null);
        return login;
    }

    private void assertErrorShownAndNothingSaved(Activity login) {
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        assertNull(preferences.getToken());
        assertFalse(preferences.isUserLoggedIn());
    }

    @Test
    public void signInExchangesGoogleTokenAndOpensHome() throws Exception {
        LoginActivity login = signInWith("google-id-token-tunde");

        // The Google token must reach /token as a query parameter. The saved token must pass
        // validation, the flag must be set and a positive timestamp stored.
        assertTrue(TestSupport.requested("/token?google_token=google-id-token-tunde"));
        assertTrue(TokenValidator.isTokenValid(preferences.getToken()));
        assertTrue(preferences.isUserLoggedIn());
        assertTrue(preferences.getDateTimeInstance() > 0);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownAccountShowsErrorAndSavesNothing() throws Exception {
        assertErrorShownAndNothingSaved(signInWith("google-id-token-stranger"));
    }

    @Test
    public void unreachableServerShowsErrorAndSavesNothing() throws Exception {
        String api = System.getProperty("skilltree.api");
        // Points the API where sign-in can't reach the server. The finally block restores the old
        // base so later tests still reach it.
        System.setProperty("skilltree.api", "https://localhost:1/");
        try {
            assertErrorShownAndNothingSaved(signInWith("google-id-token-tunde"));
        } finally {
            System.setProperty("skilltree.api", api);
        }
    }

    @Test
    public void tokenIsValidOnlyUntilItsExpiry() {
        // A positive lifetime gives a valid token and a negative one an expired one. Null, a
        // string with no dots, a middle part that isn't base64 and a well-formed but unusable
        // middle part must all be rejected.
        assertTrue(TokenValidator.isTokenValid(TestSupport.SERVER.issueToken("u0", 60)));
        assertFalse(TokenValidator.isTokenValid(TestSupport.SERVER.issueToken("u0", -60)));
        assertFalse(TokenValidator.isTokenValid(null));
        assertFalse(TokenValidator.isTokenValid("not-a-jwt"));
        assertFalse(TokenValidator.isTokenValid("a.%%%.c"));
        assertFalse(TokenValidator.isTokenValid("a.bm90IGpzb24.c"));
    }

    @Test
    public void authorizationHeaderIsSentOnlyWhileTheTokenIsValid() throws Exception {
        SkillTreeApi api = SkillTreeApplication.getSkillTreeApplication()
                .getSkillTreeApiClient(RuntimeEnvironment.getApplication());
        // setUp signs nobody in, so the first call gets 401, as does one with an expired token.
        // Only a freshly issued token gives 200.
        assertEquals(401, api.getRoles().execute().code());
        TestSupport.expireToken();
        assertEquals(401, api.getRoles().execute().code());
        preferences.saveToken(TestSupport.SERVER.issueToken("u0", 60));
        assertEquals(200, api.getRoles().execute().code());
    }

    @Test
    public void loginFlagIsReadUnderTheKeyItIsSavedUnder() {
        preferences.saveLoginState(true);
        // A new manager instance must read the flag back, so save and read have to use one key.
        assertTrue(new SharedPreferenceManager(RuntimeEnvironment.getApplication()).isUserLoggedIn());
    }

    private void assertSignedOut(Activity activity) {
        assertTrue(activity.isFinishing());
        assertNull(preferences.getToken());
        assertFalse(preferences.isUserLoggedIn());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, so login opens as a new task with
        // nothing behind it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void expiredTokenSignsOutOnResume() {
        TestSupport.expireToken();
        preferences.saveLoginState(true);
        // setupActivity runs through onResume, where an expired token with the flag set must sign
        // out.
        assertSignedOut(Robolectric.setupActivity(HomeActivity.class));
    }

    @Test
    public void signOutFromToolbarDrawerAndProfileMenus() throws Exception {
        // Each sign-out clears the token and flag, so every path signs in and starts home again
        // first.
        TestSupport.signIn("u0");
        HomeActivity home = TestSupport.startHome();
        TestSupport.pickMenuItem(home, R.id.logout);
        assertSignedOut(home);

        TestSupport.signIn("u0");
        home = TestSupport.startHome();
        ((NavigationView) home.findViewById(R.id.nv_nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_logout, 0);
        assertSignedOut(home);

        TestSupport.signIn("u0");
        home = TestSupport.startHome();
        // The profile opens for the first loaded fellow so its own logout menu item can be picked.
        Intent profileIntent = new Intent(home, ProfileActivity.class)
                .putExtra("fellow", home.fellowsArrayList.get(0));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, profileIntent).setup().get();
        TestSupport.pickMenuItem(profile, R.id.profile_logout);
        assertSignedOut(profile);
    }
}
