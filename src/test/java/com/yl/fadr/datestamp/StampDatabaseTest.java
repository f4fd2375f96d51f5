/*
 * Checks the path from the adder screen and the edit preferences into the Stamp table, and back
 * out to the main list. It also checks the main list's sort menu, that binned rows stay out, and
 * that a repeated setup upgrade keeps rows intact. Rows are inserted directly with a "<title>
 * text" description, and each query opens a new StampDatabase over the same context.
 */
package com.yl.fadr.datestamp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Switch;

import app.datestamp.ui.CardAdapter;
import app.datestamp.ui.StampDatabase;

import com.lixin.lefa_c071.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StampDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void insert(String title, String date, String bin) {
        ContentValues values = new ContentValues();
        values.put("Title", title);
        values.put("Date", date);
        values.put("Description", title + " text");
        values.put("Color", "#3F51B5");
        // A null bin leaves the column to the table's default.
        if (bin != null) {
            values.put("Bin", bin);
        }
        new StampDatabase(context).database.insert("Stamp", null, values);
    }

    private ArrayList<String> listedTitles(MainActivity main) {
        ArrayList<String> titles = new ArrayList<>();
        for (ArrayList<String> stamp : ((CardAdapter) main.adapter).stamps) {
            // Each adapter row is a list of column values with the id first, so index 1 is the
            // title.
            titles.add(stamp.get(1));
        }
        return titles;
    }

    @Test
    public void addedStampLandsAsOneRowAndIsListed() {
        StampAdderActivity adder = Robolectric.buildActivity(StampAdderActivity.class).setup().get();
        ((EditText) adder.findViewById(R.id.stampAdder_title)).setText("Moved in");
        ((EditText) adder.findViewById(R.id.stampAdder_detail)).setText("New flat");
        ((EditText) adder.findViewById(R.id.stampAdder_tag)).setText("#home #city");
        adder.findViewById(R.id.stampAdder_datePicker).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2020, 0, 15);
        // The dialog's onClick is called directly with the positive button, which skips the button
        // lookup.
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        adder.findViewById(R.id.stampAdder_timePicker).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 30);
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
        // The thirteenth colour swatch is stored as "#9C27B0".
        adder.findViewById(R.id.stampAdder_color_13).performClick();
        ((Switch) adder.findViewById(R.id.stampAdder_favorite)).setChecked(true);
        adder.findViewById(R.id.stampAdder_fab_ok).performClick();

        ArrayList<ArrayList<String>> rows = new StampDatabase(context).queryStamps("Stamp", "Bin", "false");
        assertEquals(1, rows.size());
        // subList(1, 9) skips the id. The columns follow in order: title, date digits,
        // description, colour, favourite, notification, bin and tags. The tags are upper-cased
        // with spaces removed, so "#home #city" becomes "#HOME#CITY".
        assertEquals(Arrays.asList("Moved in", "202001150830", "New flat", "#9C27B0", "true", "false", "false", "#HOME#CITY"),
                rows.get(0).subList(1, 9));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("Moved in"), listedTitles(main));
    }

    @Test
    public void sortOrdersListAndBinnedStampsStayOut() {
        insert("March", "20200301", null);
        insert("January", "20200101", null);
        insert("Binned", "20200401", "true");
        // February has a 12-digit date, so the date sorts must order it between the 8-digit
        // January and March dates.
        insert("February", "202002011200", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The default order is insertion order, without the binned row.
        assertEquals(Arrays.asList("March", "January", "February"), listedTitles(main));
        shadowOf(main).clickMenuItem(R.id.action_sort_date);
        assertEquals(Arrays.asList("January", "February", "March"), listedTitles(main));
        shadowOf(main).clickMenuItem(R.id.action_sort_date_descending);
        assertEquals(Arrays.asList("March", "February", "January"), listedTitles(main));
        shadowOf(main).clickMenuItem(R.id.action_sort_default);
        assertEquals(Arrays.asList("March", "January", "February"), listedTitles(main));
    }

    @Test
    public void savingAnEditChangesThatRowOnly() {
        insert("First", "20200101", null);
        insert("Second", "20200202", null);
        // The edit preferences point at id "1", the first row. Its date is given in slash form and
        // must be saved back as the original digits.
        context.getSharedPreferences("Card Editing", Context.MODE_PRIVATE).edit()
                .putString("id", "1").putString("Title", "First").putString("Description", "First text")
                .putString("Date", "2020/01/01").putString("Color", "3F51B5").apply();
        StampAdderActivity adder = Robolectric.buildActivity(StampAdderActivity.class).setup().get();
        assertEquals("First", ((EditText) adder.findViewById(R.id.stampAdder_title)).getText().toString());
        ((EditText) adder.findViewById(R.id.stampAdder_title)).setText("First, renamed");
        adder.findViewById(R.id.stampAdder_fab_ok).performClick();

        StampDatabase database = new StampDatabase(context);
        assertEquals(Arrays.asList("First, renamed", "Second"), database.getColumn("Stamp", "Title"));
        // Only the title changed, and the second row is untouched.
        assertEquals(Arrays.asList("20200101", "20200202"), database.getColumn("Stamp", "Date"));
        assertEquals(Arrays.asList("First text", "Second text"), database.getColumn("Stamp", "Description"));
    }

    @Test
    public void upgradeAtEveryStartKeepsRowsAndColumnsPairUp() {
        insert("Kept", "20200101", null);
        insert("Gone", "20200202", null);
        // A row with an empty date must survive the upgrade too.
        insert("Also kept", "", null);
        StampDatabase database = new StampDatabase(context);
        // Deleting a middle row leaves a gap in the ids, and the upgrade must not close it in a
        // way that mismatches titles.
        database.database.delete("Stamp", "Title = ?", new String[]{"Gone"});
        database.updateWhere("Stamp", "Title", "Kept", "Title", "Kept, edited");

        // Setup runs twice to show that repeating the upgrade at each start is harmless.
        Robolectric.buildActivity(SetUpActivity.class).setup();
        Robolectric.buildActivity(SetUpActivity.class).setup();
        insert("After", "20200303", null);

        database = new StampDatabase(context);
        ArrayList<String> ids = database.getColumn("Stamp", "id");
        ArrayList<String> titles = database.getColumn("Stamp", "Title");
        ArrayList<String> bins = database.getColumn("Stamp", "Bin");
        assertEquals(Arrays.asList("Kept, edited", "Also kept", "After"), titles);
        // Rows inserted without a Bin value, including the one added after the upgrade, read
        // "false".
        assertEquals(Arrays.asList("false", "false", "false"), bins);
        // Each id must map back to the title listed at the same position, so ids and titles stay
        // paired after the gap and the upgrades.
        for (int i = 0; i < ids.size(); i++) {
            assertEquals(titles.get(i), database.getColumnWhere("Stamp", "Title", "id", ids.get(i)).get(0));
        }
    }
}
