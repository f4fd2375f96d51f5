/*
 * Rebuilds reminder alarms and the widget refresh, reading every row of the Stamp table through
 * StampDatabase. For each row whose Notification column is the string "true", it parses the stored
 * Date into a Calendar. It then sets a one-shot alarm that broadcasts to AlermReceiver, with the
 * card's fields as extras. The columns are read as parallel lists, so index i is expected to refer
 * to the same row in each.
 */
package com.yl.fadr.datestamp.Receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.datestamp.ui.StampDatabase;

import com.yl.fadr.datestamp.Widget.AppWidget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        StampDatabase mStampDatabase = new StampDatabase(context);
        final ArrayList<String> Title = mStampDatabase.getColumn("Stamp", "Title");
        final ArrayList<String> Date = mStampDatabase.getColumn("Stamp", "Date");
        final ArrayList<String> Description = mStampDatabase.getColumn("Stamp", "Description");
        final ArrayList<String> Notification = mStampDatabase.getColumn("Stamp", "Notification");
        final ArrayList<String> id = mStampDatabase.getColumn("Stamp", "id");
        // The loop runs over the Notification list, so each other column list must be at least as
        // long or get(i) throws.
        for (int i = 0; i < Notification.size(); i++) {
            if (Notification.get(i).equals("true")){
                String Date_string=Date.get(i);
                String Action_string="com.yl.fadr.datestamp.Receiver.receiver_notification";
                Intent alarmIntent = new Intent(context, AlermReceiver.class);
                alarmIntent.setAction(Action_string);
                alarmIntent.putExtra("Target",Action_string);
                alarmIntent.putExtra("Title", Title.get(i));
                alarmIntent.putExtra("Date", Date_string);
                alarmIntent.putExtra("Description", Description.get(i));
                alarmIntent.putExtra("id", id.get(i));
                AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                Calendar temp = Calendar.getInstance(TimeZone.getDefault());
                // Date is read as twelve leading digits: year, month, day, hour and minute. A
                // shorter or non-numeric string throws here. The month is lowered by one because
                // Calendar months start at zero, so "03" becomes index 2.
                temp.set(Calendar.YEAR, Integer.parseInt(Date_string.substring(0,4)));
                temp.set(Calendar.MONTH, Integer.parseInt(Date_string.substring(4,6))-1);
                temp.set(Calendar.DAY_OF_MONTH, Integer.parseInt(Date_string.substring(6,8)));
                temp.set(Calendar.HOUR_OF_DAY, Integer.parseInt(Date_string.substring(8,10)));
                temp.set(Calendar.MINUTE, Integer.parseInt(Date_string.substring(10,12)));
                temp.set(Calendar.SECOND,0);
                temp.set(Calendar.MILLISECOND,1);
                // The card id is also the request code, so each card gets its own PendingIntent,
                // and setting it again for the same card replaces that card's pending alarm. A
                // non-numeric id throws NumberFormatException.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.valueOf(id.get(i)), alarmIntent, 0);
                // RTC uses wall-clock time and does not wake the device; a due alarm is delivered
                // when the device next wakes.
                alarmManager.set(AlarmManager.RTC, temp.getTimeInMillis(), pendingIntent);
            }
        }
        // The daily widget update is scheduled only when at least one widget is recorded in the
        // database.
        if (mStampDatabase.getWidgets().size()>=1) {
            AppWidget appWidget = new AppWidget();
            appWidget.scheduleDailyUpdate(context);
        }
    }
}
