package com.evrelix.skilltree.authentication;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.evrelix.skilltree.ui.LoginActivity;
import com.evrelix.skilltree.util.SharedPreferenceManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * Checks the app's token, a JWT, and ends the session.
 */
public class TokenValidator {

    /**
     * A token is valid while the expiry ("exp", in seconds) of its payload lies ahead. Null or
     * malformed tokens are invalid.
     */
    public static boolean isTokenValid(String token) {
        if (token == null) {
            return false;
        }
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return false;
        }
        try {
            String payload = new String(Base64.decode(parts[1],
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8);
            JsonObject claims = JsonParser.parseString(payload).getAsJsonObject();
            return claims.has("exp")
                    && claims.get("exp").getAsLong() * 1000 > System.currentTimeMillis();
        } catch (IllegalArgumentException | IllegalStateException | JsonParseException e) {
            return false;
        }
    }

    /**
     * Clears the token and the login flag, and opens LoginActivity as a new task, so Back does not
     * return to the signed-in screens.
     */
    public static void logOut(Activity activity) {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(activity);
        sharedPreferenceManager.saveToken(null);
        sharedPreferenceManager.saveLoginState(false);

        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
