package app.datestamp.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and writes the stamps of "Stamp.db". A stamp row comes as all its columns as text, in
 * table order: id, Title, Date, Description, Color, Favorite, Notification, Bin, Tag, TimeZone,
 * Orders.
 */
public class StampDatabase {
    public Context context;
    public SQLiteDatabase database;

    public StampDatabase(Context context) {
        this.context = context;
        database = new StampDatabaseHelper(context, "Stamp.db", null, 1).getWritableDatabase();
    }

    /** The rows where column = value, in the order of the "Sort" preference that MainActivity sets. */
    public ArrayList<ArrayList<String>> queryStamps(String table, String column, String value) {
        String sort = context.getSharedPreferences("StampDatabase", Context.MODE_PRIVATE).getString("Sort", "Orders");
        return cursorToStamps(database.query(table, null, column + " = ?", new String[]{value}, null, null, sort));
    }

    public ArrayList<ArrayList<String>> cursorToStamps(Cursor cursor) {
        ArrayList<ArrayList<String>> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            ArrayList<String> row = new ArrayList<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.add(cursor.getString(i));
            }
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    /** All values of one column, in row order, so that lists of several columns pair up by index. */
    public ArrayList<String> getColumn(String table, String column) {
        return columnOf(database.query(table, new String[]{column}, null, null, null, null, "rowid"));
    }

    public ArrayList<String> getColumnWhere(String table, String column, String whereColumn, String whereValue) {
        return columnOf(database.query(table, new String[]{column}, whereColumn + " = ?", new String[]{whereValue}, null, null, "rowid"));
    }

    private ArrayList<String> columnOf(Cursor cursor) {
        ArrayList<String> values = new ArrayList<>();
        for (ArrayList<String> row : cursorToStamps(cursor)) {
            values.add(row.get(0));
        }
        return values;
    }

    public void updateRowById(String table, String id, String column, String value) {
        updateWhere(table, "id", id, column, value);
    }

    public boolean recordExists(String table, String column, String value) {
        Cursor cursor = database.query(table, new String[]{column}, column + " = ?", new String[]{value}, null, null, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    public void updateWhere(String table, String whereColumn, String whereValue, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        database.update(table, values, whereColumn + " = ?", new String[]{whereValue});
    }

    /** The Widget rows: widget id, Title, Date, Color. */
    public ArrayList<ArrayList<String>> getWidgets() {
        return cursorToStamps(database.query("Widget", null, null, null, null, null, null));
    }
}
