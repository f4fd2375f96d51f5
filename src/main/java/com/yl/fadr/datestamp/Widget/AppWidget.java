/*
 * onUpdate turns each widget id into RemoteViews built from that id's Widget row and
 * TimeAgoFormatter's output. scheduleDailyUpdate sets a repeating alarm whose broadcast returns to
 * this provider as a standard update. That update carries the ids known when the alarm was set.
 */
package com.yl.fadr.datestamp.Widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

import app.datestamp.ui.StampDatabase;
import app.stamp.time.TimeAgoFormatter;

import com.lixin.lefa_c071.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A home screen widget shows the stamp of its Widget row: title and elapsed time on the stamp's
 * colour. It keeps no state; the screens call onUpdate on a new instance whenever they reload.
 */
public class AppWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        StampDatabase database = new StampDatabase(context.getApplicationContext());
        for (int appWidgetId : appWidgetIds) {
            ArrayList<ArrayList<String>> rows = database.cursorToStamps(database.database.query("Widget", null,
                    "id = ?", new String[]{String.valueOf(appWidgetId)}, null, null, null));
            // A widget without a Widget row, e.g. one whose configure screen was backed out of, is
            // skipped and keeps its old view.
            if (rows.isEmpty()) {
                continue;
            }
            ArrayList<String> widget = rows.get(0);
            ArrayList<String> time = new TimeAgoFormatter(context).describeDifference(widget.get(2), widget.get(1));
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
            views.setTextViewText(R.id.widget_title, widget.get(1));
            views.setTextViewText(R.id.widget_time, time.get(0) + " " + time.get(1));
            // Color.parseColor throws on an unparsable Color text, which would end the loop for
            // the remaining widgets.
            views.setInt(R.id.widget_root, "setBackgroundColor", Color.parseColor(widget.get(3)));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /** Updates all the widgets once a day from the next midnight on, so their elapsed time moves on. */
    public void scheduleDailyUpdate(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Intent intent = new Intent(context, AppWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The ids are read now, so a widget placed later is included only once this method runs
        // again, as WidgetConfigureActivity does after each pick.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                appWidgetManager.getAppWidgetIds(new ComponentName(context, AppWidget.class)));
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on each call,
        // updated with the new ids. setRepeating with it then replaces the earlier alarm rather
        // than adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // E.g. when called at 15:30, the first update fires at 00:00 the next day and then once
        // every day.
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device; a missed update is delivered when the device next wakes.
        alarmManager.setRepeating(AlarmManager.RTC, midnight.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
