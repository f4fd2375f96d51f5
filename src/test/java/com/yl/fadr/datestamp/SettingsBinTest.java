/*
 * Checks four things: the settings switches reach the main list's search, night mode is applied
 * and restored, binned cards are restored or deleted, and drawer items open their screens. Rows go
 * straight into the database. Each check builds a new MainActivity, so it reads the current rows
 * and saved settings at creation. Swipes are replayed through the list's own ItemTouchHelper
 * callback rather than touch events.
 */
package com.yl.fadr.datestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.datestamp.ui.StampDatabase;

import com.google.android.material.navigation.NavigationView;
import com.lixin.lefa_c071.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsBinTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * No Bin value is given, and these rows still appear in the main list.
     */
    private void insert(String title, String description) {
        ContentValues values = new ContentValues();
        values.put("Title", title);
        values.put("Date", "20200101");
        values.put("Description", description);
        values.put("Color", "#3F51B5");
        new StampDatabase(context).database.insert("Stamp", null, values);
    }

    /**
     * A new main screen is built per query, so search settings changed since the last build take
     * effect. The query is set without submitting, and the count is read from the adapter.
     */
    private int found(String query) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
        return main.adapter.getItemCount();
    }

    /** Swipes the first card of a list as its ItemTouchHelper would. */
    private void swipeFirst(RecyclerView list, int direction) throws Exception {
        // Idling first lets the list lay out, so the view holder at position 0 exists.
        shadowOf(Looper.getMainLooper()).idle();
        // The helper's callback is private. The helper is taken as the list's first item
        // decoration.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0)))
                .onSwiped(list.findViewHolderForAdapterPosition(0), direction);
    }

    @Test
    public void searchFieldTurnedOffIsNotMatched() {
        insert("Walk", "sunny beach");
        assertEquals(1, found("beach"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // This click turns off description search, so "beach" no longer matches, while the title
        // "Walk" still does.
        settings.findViewById(R.id.settings_search_description).performClick();
        assertEquals(0, found("beach"));
        assertEquals(1, found("Walk"));
        // After title, time and tag search are also toggled, the title no longer matches either.
        for (int field : new int[]{R.id.settings_search_title, R.id.settings_search_time, R.id.settings_search_tag}) {
            settings.findViewById(field).performClick();
        }
        assertEquals(0, found("Walk"));
    }

    @Test
    public void nightModeIsAppliedAndKeptForStart() throws Exception {
        // screens of earlier tests are never stopped: AppCompat would recreate them on a new mode
        Field active = AppCompatDelegate.class.getDeclaredField("sActiveDelegates");
        // Emptying the static set leaves only this screen registered for the mode change.
        active.setAccessible(true);
        ((Collection<?>) active.get(null)).clear();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings.get().findViewById(R.id.settings_night_mode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                settings.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        settings.pause().stop().destroy();
        // The in-memory mode is reset before SetUpActivity starts, so reading YES afterwards shows
        // the choice was stored and reloaded at start.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        Robolectric.buildActivity(SetUpActivity.class).setup();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void binnedStampIsRestoredOrDeleted() throws Exception {
        insert("Old", "");
        insert("Older", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each left swipe bins the current first card, so two swipes empty the main list.
        swipeFirst(main.mainView, ItemTouchHelper.LEFT);
        swipeFirst(main.mainView, ItemTouchHelper.LEFT);
        assertEquals(0, main.adapter.getItemCount());

        BinActivity bin = Robolectric.buildActivity(BinActivity.class).setup().get();
        RecyclerView binList = bin.findViewById(R.id.bin_view);
        assertEquals(2, binList.getAdapter().getItemCount());
        // The empty-bin message is hidden while the bin has cards and shown once it is empty.
        assertEquals(View.GONE, bin.findViewById(R.id.bin_words).getVisibility());
        // The right swipe restores "Old", and the left swipe on the new first card deletes
        // "Older", which leaves only "Old" in the table.
        swipeFirst(binList, ItemTouchHelper.RIGHT);
        swipeFirst(binList, ItemTouchHelper.LEFT);
        assertEquals(0, binList.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, bin.findViewById(R.id.bin_words).getVisibility());

        assertEquals(Arrays.asList("Old"), new StampDatabase(context).getColumn("Stamp", "Title"));
        // A new main screen picks up the restored row.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, main.adapter.getItemCount());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_bin, R.id.nav_favorite, R.id.nav_settings};
        Class<?>[] screens = {BinActivity.class, FavoriteActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        FavoriteActivity favorite = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        ((NavigationView) favorite.findViewById(R.id.favorite_nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        // The class name is matched by suffix, so only the screen's simple name is fixed.
        assertTrue(shadowOf(favorite).getNextStartedActivity().getComponent().getClassName().endsWith("MainActivity"));
    }
}
