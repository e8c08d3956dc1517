package com.evrelix.skilltree.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

import com.evrelix.skilltree.R;
import com.evrelix.skilltree.util.SharedPreferenceManager;

/**
 * Show the spash screen.
 */
public class SplashScreenActivity extends AppCompatActivity {

  private final int RESULT = 197;
  private SharedPreferenceManager mSharedPrefManager;
  private Handler mHandler = new Handler();


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash_screen);
    mSharedPrefManager = new SharedPreferenceManager(this);

    //sets the loading color
    ProgressBar progressBar = findViewById(R.id.splash_loader);
    // The color resource is read as text and parsed back. Color.parseColor throws
    // IllegalArgumentException if that text is not in a form it accepts.
    progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(
        getResources().getString(R.color.colorPrimary)), PorterDuff.Mode.MULTIPLY
    );

    // After 1500 ms, this goes to HomeActivity for a logged-in user and to LoginActivity
    // otherwise. finish() keeps Back from returning to the splash. Closing the splash first
    // cancels the delayed Runnable in onDestroy.
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (mSharedPrefManager.isUserLoggedIn()) {
          Intent intent = new Intent(SplashScreenActivity.this.getApplicationContext(), HomeActivity.class);
            startActivity(intent);
            finish();
        } else {
          Intent intent = new Intent(SplashScreenActivity.this.getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        }
      }
    }, 1500);

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mHandler.removeCallbacksAndMessages(null);
  }
}
