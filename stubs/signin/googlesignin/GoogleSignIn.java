package googlesignin;

import android.content.Context;

/**
 * Stand-in for Google Sign-In, which is not rebuilt here. It hands over the Google ID token of
 * the account set up on this machine, the system property skilltree.google_id_token, or null
 * when no account is set up.
 */
public class GoogleSignIn {

    public static String getIdToken(Context context) {
        return System.getProperty("skilltree.google_id_token");
    }
}
