/*
 * Binds five switches to boolean keys of the "Settings" preferences. Each switch starts from its
 * stored value and writes it back on every change, and the night mode switch also changes the
 * theme at once.
 */
package com.yl.fadr.datestamp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.lixin.lefa_c071.R;

/**
 * Edits the "Settings" preferences: night mode, which SetUpActivity applies at start, and the
 * fields that MainActivity's search matches on.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.settings_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final SharedPreferences pref = getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // ids and keys pair up by index, so both arrays must keep the same order and length.
        int[] ids = {R.id.settings_night_mode, R.id.settings_search_title, R.id.settings_search_time,
                R.id.settings_search_description, R.id.settings_search_tag};
        final String[] keys = {"night_mode", "search_title", "search_time", "search_description", "search_tag"};
        for (int i = 0; i < ids.length; i++) {
            // The listener gets a final copy of the key, since the loop index changes.
            final String key = keys[i];
            Switch setting = findViewById(ids[i]);
            // night mode is off unless turned on; every search field is on unless turned off
            setting.setChecked(pref.getBoolean(key, !key.equals("night_mode")));
            setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // apply writes asynchronously: the new value is readable at once and reaches
                    // disk later.
                    pref.edit().putBoolean(key, isChecked).apply();
                    if (key.equals("night_mode")) {
                        // setDefaultNightMode recreates running AppCompat activities, so the new
                        // theme shows without a restart.
                        AppCompatDelegate.setDefaultNightMode(isChecked
                                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
                    }
                }
            });
        }
    }
}
