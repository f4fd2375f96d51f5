/*
 * Runs at launch: applies the saved night mode, runs the database helper's upgrade step and stores
 * a version marker, registers the reminder notification channel on Android 8.0 and later, then
 * opens MainActivity.
 */
package com.yl.fadr.datestamp;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import app.datestamp.ui.StampDatabaseHelper;

import com.lixin.lefa_c071.R;

public class SetUpActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide transition for this screen.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        setContentView(R.layout.activity_set_up);

        //设置夜间模式
        SharedPreferences mPref = getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // A missing key reads as 0.
        int mLastVersion = mPref.getInt("version_code", 0);
        boolean nightMode = mPref.getBoolean("night_mode", false);
        // The night mode is set for the whole app before MainActivity starts, so that screen opens
        // in the chosen theme.
        if (nightMode) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        Context context = getApplicationContext();
        StampDatabaseHelper StampDbHelper = new StampDatabaseHelper(context, "Stamp.db", null, 1);
        SQLiteDatabase database = StampDbHelper.getWritableDatabase();

        int mMinVersion = 9;
        // With nothing stored, 0 passes this check; after the first run the stored 9 also passes,
        // because the test is >=.
        if (mMinVersion >= mLastVersion) {
            // Calls onUpgrade directly with 1 → 2 on the database the helper opened at version 1.
            StampDbHelper.onUpgrade(database, 1, 2);
            SharedPreferences.Editor editor = mPref.edit();
            editor.putInt("version_code", mMinVersion);
            editor.apply();
        }
        // The helper is closed once setup is done; MainActivity opens its own helper.
        StampDbHelper.close();

        // Notification channels exist only on API 26 and later, and posting there needs one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.channelName);
            String description = context.getString(R.string.channelDescription);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Notifications posted to the channel ID "Datestamp_remind" use this channel. Creating
            // a channel with an existing ID does not reset the user's settings for it.
            NotificationChannel channel = new NotificationChannel("Datestamp_remind", name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        // Opens the main screen. This activity is not finished here.
        Intent mIntent = new Intent(SetUpActivity.this, MainActivity.class);
        startActivity(mIntent);
    }
}
