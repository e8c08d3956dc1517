/*
 * Shows an error dialog or an update prompt from one AlertDialog.Builder that is kept and reused
 * between calls. Any setting that a call does not overwrite carries over into the next dialog.
 * Each show call creates a fresh dialog from the builder and stores it as the one that
 * dismissDialog closes.
 */
package com.evrelix.skilltree.ui.views.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.evrelix.skilltree.R;

public class GeneralAlertDialog {

  private Context mContext;
  private AlertDialog.Builder mAlertBuilder;
  /**
   * The most recently shown dialog; each show call replaces it, so an older dialog can no longer
   * be reached through dismissDialog.
   */
  private AlertDialog mAlertDialog;

  public GeneralAlertDialog(Context context) {
    mContext = context;
    mAlertBuilder = new AlertDialog.Builder(context);
  }

  /**
   * Display error message in Dialog.
   * @param errorMessage Message shown in the dialog.
   */
  public void showError(String errorMessage) {
    mAlertBuilder.setTitle(mContext.getString(R.string.error_dialog_title));
    mAlertBuilder.setMessage(errorMessage);
    // Drops the update button that an earlier showUpdateAvailable left on the shared builder.
    mAlertBuilder.setPositiveButton(null, null);
    mAlertBuilder.setNegativeButton(mContext.getString(R.string.error_dialog_button_text),
        new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialogInterface, int which) {
            dismissDialog();
          }
        });

    mAlertDialog = mAlertBuilder.create();
    mAlertDialog.show();
  }
  /**
   * Display Update Dialog to the user.
   */
  public void showUpdateAvailable() {
    // This method sets both buttons, so nothing left by an earlier showError remains.
    mAlertBuilder.setTitle(mContext.getString(R.string.app_update_title));
    mAlertBuilder.setMessage(mContext.getString(R.string.app_update_text));
    mAlertBuilder.setPositiveButton(mContext.getString(R.string.update_positive),
        new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialogInterface, int i) {
            // Opens the address in the play_store_address resource with ACTION_VIEW, and the
            // system chooses which app handles it.
            Intent update = new Intent(Intent.ACTION_VIEW,
                Uri.parse(mContext.getString(R.string.play_store_address)));
            mContext.startActivity(update);
          }
        });

    mAlertBuilder.setNegativeButton(mContext.getString(R.string.update_negative),
        new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialogInterface, int i) {
            dismissDialog();
          }
        });

    mAlertDialog = mAlertBuilder.create();
    mAlertDialog.show();
  }

  /**
   * Dismiss Dialog.
   */
  public void dismissDialog() {
    mAlertDialog.dismiss();
  }
}
