/*
 * Pairs a new widget id with one stamp. onCreate lists titles in the same order as the stamp rows.
 * A click copies that row's title, date and colour into the Widget table, draws the widget and
 * schedules its daily update.
 */
package com.yl.fadr.datestamp.Widget;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.datestamp.ui.StampDatabase;

import java.util.ArrayList;

/**
 * Opens when a widget is placed: lists the stamps not in the bin by title, and the pick becomes the
 * widget's Widget row.
 */
public class WidgetConfigureActivity extends ListActivity {
    private int appWidgetId;
    private ArrayList<ArrayList<String>> stamps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // backing out leaves no widget
        setResult(RESULT_CANCELED);
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        stamps = new StampDatabase(getApplicationContext()).queryStamps("Stamp", "Bin", "false");
        ArrayList<String> titles = new ArrayList<>();
        for (ArrayList<String> stamp : stamps) {
            titles.add(stamp.get(1));
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        ArrayList<String> stamp = stamps.get(position);
        ContentValues values = new ContentValues();
        // The widget id is the Widget primary key, so replace overwrites the row if this id was
        // already stored.
        values.put("id", appWidgetId);
        values.put("Title", stamp.get(1));
        values.put("Date", stamp.get(2));
        values.put("Color", stamp.get(4));
        new StampDatabase(getApplicationContext()).database.replace("Widget", null, values);

        AppWidget appWidget = new AppWidget();
        // The host does not call onUpdate after a configure screen, so the first view is drawn
        // here.
        appWidget.onUpdate(this, AppWidgetManager.getInstance(this), new int[]{appWidgetId});
        appWidget.scheduleDailyUpdate(this);

        // RESULT_OK with the id tells the host to keep the widget.
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        finish();
    }
}
