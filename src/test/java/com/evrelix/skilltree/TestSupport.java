package com.evrelix.skilltree;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.Toolbar;

import apiserver.ApiServer;

import com.evrelix.skilltree.ui.HomeActivity;
import com.evrelix.skilltree.util.SharedPreferenceManager;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the API server replacement on localhost for all tests and points the app at it.
 */
public final class TestSupport {

    public static final ApiServer SERVER = startServer();

    private static ApiServer startServer() {
        try {
            ApiServer server = new ApiServer("stubs");
            String base = server.start();
            System.setProperty("skilltree.api", base);
            System.setProperty("skilltree.store", base + "store?id=");
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Resets the server's record and version, and grants what the manifest asks for. */
    public static void setUpDevice() {
        SERVER.requests.clear();
        SERVER.dropped.clear();
        SERVER.storeVersion = "1.0";
        System.clearProperty("skilltree.google_id_token");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** Saves a valid token of the user and the login flag, as a finished sign-in does. */
    public static void signIn(String userId) {
        SharedPreferenceManager preferences = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        preferences.saveToken(SERVER.issueToken(userId, 3600));
        preferences.saveLoginState(true);
    }

    /** Replaces the saved token with an expired one, so the server refuses the next calls. */
    public static void expireToken() {
        new SharedPreferenceManager(RuntimeEnvironment.getApplication()).saveToken(SERVER.issueToken("u0", -60));
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** Starts HomeActivity and waits for its first page of fellows. */
    public static HomeActivity startHome() throws Exception {
        final HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        idleUntil(() -> home.fellowsArrayList.size() > 0 && requested("/api/v1/users/me"));
        return home;
    }

    /** Picks an item of the activity's toolbar menu, as a tap on it does. */
    public static void pickMenuItem(Activity activity, int itemId) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.tb_toolbar);
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean requested(String pathAndQuery) {
        synchronized (SERVER.requests) {
            for (String request : SERVER.requests) {
                if (request.startsWith(pathAndQuery)) {
                    return true;
                }
            }
        }
        return false;
    }
}
