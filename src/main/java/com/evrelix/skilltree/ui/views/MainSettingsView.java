package com.evrelix.skilltree.ui.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evrelix.skilltree.R;

/**
 * The settings screen. The app has no settings yet, so it shows only its title and the up button.
 */
public class MainSettingsView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
