/*
 * Filters broadcasts by one action string and passes each match on as a service intent with the
 * same action and all its extras.
 */
package com.yl.fadr.datestamp.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.yl.fadr.datestamp.Service.BackgroundIntentService;

/**
 * Receives a stamp's reminder alarm and hands it, with its extras, to BackgroundIntentService,
 * which posts the notification.
 */
public class AlermReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = "com.yl.fadr.datestamp.Receiver.receiver_notification";
        // The action is accepted either as the intent's action or as its "Target" extra; any other
        // broadcast is ignored.
        if (action.equals(intent.getAction()) || action.equals(intent.getStringExtra("Target"))) {
            Intent service = new Intent(context, BackgroundIntentService.class);
            service.setAction(action);
            service.putExtras(intent);
            // From Android 8 (API 26) a background app must use startForegroundService, and the
            // service must then call startForeground soon after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }
        }
    }
}
