/*
 * Turns a reminder intent into a visible notification and marks that card as already notified. On
 * Android O and later, onStartCommand first puts the service in the foreground. IntentService then
 * hands each intent to onHandleIntent on a worker thread, which ignores any action other than the
 * reminder action BootReceiver puts on its alarms. The extras carry the card's Title, raw Date,
 * Description and id, and tapping the notification opens CardInfoActivity with them. Afterwards
 * the card's Notification column is set to "false", so a later boot does not schedule its alarm
 * again.
 */
package com.yl.fadr.datestamp.Service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import app.datestamp.ui.StampDatabaseHelper;

import com.lixin.lefa_c071.R;
import com.yl.fadr.datestamp.CardInfoActivity;

public class BackgroundIntentService extends IntentService {

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.yl.fadr.datestamp.Receiver.receiver_notification" .equals(action)) {
                // A new helper is opened for each intent and closed at the end of this branch, so
                // no database handle outlives one intent.
                StampDatabaseHelper mStampDatabaseHelper = new StampDatabaseHelper(this, "Stamp.db", null, 1);
                final SQLiteDatabase db = mStampDatabaseHelper.getWritableDatabase();
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String notif_title = extras.getString("Title", "");
                    String notif_date_origin = extras.getString("Date", "");
                    // Reformats the twelve-digit raw date as year/month/day hour:minute by slicing
                    // characters 0-4, 4-6, 6-8, 8-10 and 10-12. A Date shorter than twelve
                    // characters, including the empty default, throws
                    // StringIndexOutOfBoundsException.
                    String notif_date = notif_date_origin.substring(0,4) + "/"
                            + notif_date_origin.substring(4,6) + "/"
                            + notif_date_origin.substring(6,8) + " "
                            + notif_date_origin.substring(8,10) + ":"
                            + notif_date_origin.substring(10,12);
                    String notif_description = extras.getString("Description", "");
                    // The id defaults to null and is later the selection argument of the database
                    // update.
                    String notif_cardId = extras.getString("id", null);
                    Intent CardInfoActivity_intent=new Intent(this, CardInfoActivity.class);
                    CardInfoActivity_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    CardInfoActivity_intent.putExtra("Title",notif_title);
                    CardInfoActivity_intent.putExtra("Date",notif_date);
                    CardInfoActivity_intent.putExtra("Description",notif_description);
                    CardInfoActivity_intent.putExtra("id",notif_cardId);
                    NotificationManager notifyManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                    // With the fixed request code 999 and FLAG_UPDATE_CURRENT, each new reminder
                    // overwrites the extras of one shared content PendingIntent. The activity
                    // therefore receives the most recent reminder's fields.
                    NotificationCompat.Builder mNotif = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_notification_icon).setContentTitle(notif_title).setContentText(notif_date)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                            .setContentIntent(PendingIntent.getActivity(this, 999 ,CardInfoActivity_intent , PendingIntent.FLAG_UPDATE_CURRENT)).setTicker(notif_title);
                    // The expanded big-text view, showing date and description, is added only when
                    // there is a description. Otherwise only the title and date show.
                    if (!notif_description.equals("")){
                        NotificationCompat.BigTextStyle mBigTextStyle = new NotificationCompat.BigTextStyle().bigText(notif_date + "\n" + notif_description);
                        mNotif.setStyle(mBigTextStyle);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //判断是否使用VERSION.SDK_INT >= 26
                        mNotif.setChannelId("Datestamp_remind");
                    }
                    // The fixed notification id 0 makes a new reminder replace one still on screen
                    // rather than stack beside it.
                    notifyManager.notify(0, mNotif.build());
                    ContentValues values = new ContentValues();
                    values.put("Notification","false");
                    // Clears the flag for this card only, matched by its id, so BootReceiver skips
                    // it from now on.
                    db.update("Stamp",values,"id = ?",new String[] {notif_cardId});
                    values.clear();
                }
                mStampDatabaseHelper.close();
            }
        }
        // IntentService stops itself once no intent is left in its queue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Leaves the foreground state entered in onStartCommand and removes its ongoing
            // notification.
            stopForeground(true);
        }
    }

    public BackgroundIntentService() {
        super("BackgroundIntentService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later a started background service has to enter the foreground promptly. A
            // minimal ongoing notification on the same channel is therefore posted before the
            // intent is queued for the worker thread.
            startForeground(1111111111, new Notification.Builder(this)
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setChannelId("Datestamp_remind")
                    .build());
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
