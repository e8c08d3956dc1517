/*
 * Checks on a background thread whether the store lists a version different from the installed
 * one, then passes the answer to a callback on the main thread. doInBackground fetches the store
 * page for the caller's package, takes the text of the softwareVersion element and compares it
 * with the installed versionName. onPostExecute forwards the result to the delegate.
 */
package com.evrelix.skilltree.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.io.IOException;

import org.jsoup.Jsoup;

public class VersionUpdateTask extends AsyncTask<Activity, Void, Boolean> {

  public interface AsyncResponse {
    void processFinish(Boolean updateAvailable);
  }

  public AsyncResponse delegate = null;

  public VersionUpdateTask(AsyncResponse delegate) {
    this.delegate = delegate;
  }

  @Override
  protected Boolean doInBackground(Activity... caller) {
    boolean updateAvailable = false;

    try {
      // The store address can be overridden with the skilltree.store system property; the 30000
      // timeout is in milliseconds.
      String newVersion = Jsoup.connect(
              System.getProperty("skilltree.store", "https://play.google.com/store/apps/details?id=")
                      + caller[0].getPackageName() + "&hl=it").timeout(30000)
              .referrer("http://www.google.com")
              .get()
              .select("div[itemprop=softwareVersion]")
              .first()
              .ownText();

      if (newVersion != null && !newVersion.isEmpty()) {
        String currentVersion = caller[0].getPackageManager().getPackageInfo(caller[0].getPackageName(), 0).versionName;

        // Any difference counts, so an installed version newer than the store's also reports an
        // update.
        if (!currentVersion.equals(newVersion)) {
          updateAvailable = true;
        }
      }
    } catch (IOException e) {
      // Each caught failure leaves updateAvailable false.
      e.printStackTrace();
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    return updateAvailable;
  }

  @Override
  protected void onPostExecute(Boolean updateAvailable) {
    super.onPostExecute(updateAvailable);
    delegate.processFinish(updateAvailable);
  }

}
