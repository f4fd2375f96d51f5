package app.datestamp.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens "Stamp.db": table Stamp holds the stamps, table Widget one row per placed home screen
 * widget with a copy of its stamp's title, date and colour.
 */
public class StampDatabaseHelper extends SQLiteOpenHelper {

    public StampDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Date holds digits only: "", "yyyyMMdd" or "yyyyMMddHHmm". Favorite, Notification and Bin are
     * the texts "true" and "false". A new stamp takes its own id as its place in the own order.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists Stamp ("
                + "id integer primary key autoincrement, "
                + "Title text, "
                + "Date text, "
                + "Description text, "
                + "Color text, "
                + "Favorite text default 'false', "
                + "Notification text default 'false', "
                + "Bin text default 'false', "
                + "Tag text, "
                + "TimeZone text, "
                + "Orders integer)");
        db.execSQL("create trigger if not exists Stamp_order after insert on Stamp when new.Orders is null "
                + "begin update Stamp set Orders = new.id where id = new.id; end");
        db.execSQL("create table if not exists Widget ("
                + "id integer primary key, "
                + "Title text, "
                + "Date text, "
                + "Color text)");
    }

    /** Creates only what is missing, so a current database keeps its rows. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
