/*
 * Reads and writes a saved token, a stored long time value and a login flag in one private
 * preferences file named after the package. Each key is resolved from a string resource on every
 * call. Writes use apply, so they change memory at once and reach disk asynchronously.
 */
package com.evrelix.skilltree.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrelix.skilltree.R;

public class SharedPreferenceManager {

  private Context mApplicationContext;
  private SharedPreferences mSharedPreferences;
  /**
   * Both constructors use this as the preferences file name.
   */
  private final String mPackageName = "com.evrelix.skilltree";

  public SharedPreferenceManager(Context applicationContext){
    mApplicationContext = applicationContext;
    mSharedPreferences = mApplicationContext.getSharedPreferences(
            mPackageName,
            Context.MODE_PRIVATE);
  }

  public SharedPreferenceManager(Context applicationContext, String token, long datetimeInstance) {
    mApplicationContext = applicationContext;

    mSharedPreferences = mApplicationContext.getSharedPreferences(
            mPackageName,
            Context.MODE_PRIVATE);
  }

  /**
   * Returns null when no token has been saved.
   */
  public String getToken() {
    return mSharedPreferences.getString(mApplicationContext.getString( R.string.saved_token_key), null);
  }

  public void saveToken(String token) {
    mSharedPreferences.edit().putString(mApplicationContext.getString( R.string.saved_token_key), token).apply();
  }

  /**
   * Returns 0 when nothing has been saved.
   */
  public long getDateTimeInstance() {
    return mSharedPreferences.getLong(mApplicationContext.getString( R.string.saved_date_key), 0);
  }

  public void saveDateTimeInstance(long datetimeInstance) {
    mSharedPreferences.edit().putLong(mApplicationContext.getString( R.string.saved_date_key), datetimeInstance).apply();
  }

  /**
   * Defaults to false, so a fresh install reads as logged out.
   */
  public boolean isUserLoggedIn() {
    return mSharedPreferences.getBoolean(mApplicationContext.getString(R.string.saved_login_key), false);
  }

  public void saveLoginState(boolean loginState) {
    SharedPreferences.Editor editor = mSharedPreferences.edit();
    editor.putBoolean(mApplicationContext.getString(R.string.saved_login_key), loginState);
    editor.apply();
  }
}
