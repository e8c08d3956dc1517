package com.evrelix.skilltree.ui.views.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.evrelix.skilltree.R;

/**
 * This class provides methods to create and run different types of dialogs
 */
public class AlertManager {

  /**
   * The dialog is not cancelable, so back presses and outside taps do not close it. The button,
   * with its null listener, only dismisses it.
   */
  public static void runErrorDialog(Context context, String errorMessage) {
    AlertDialog errorDialog = new AlertDialog.Builder(context)
        .setTitle(R.string.error_dialog_title)
        .setCancelable(false)
        .setPositiveButton(R.string.error_dialog_button_text, null)
        .setMessage(errorMessage)
        .create();

    errorDialog.show();
  }
}
