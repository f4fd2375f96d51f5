/*
 * Runs the reminder, boot, widget and quick-settings paths through real activities, receivers and
 * services under Robolectric. Rows are written straight into the Stamp and Widget tables, and
 * results are read back from shadows of alarms, notifications and started components. Every test
 * shares one Application, a StampDatabase over it and the AlarmManager shadow, so alarms set by
 * any component are visible to the assertions. Clicks that save are followed by idling the main
 * looper so posted work runs, and the service path idles every looper.
 */
package com.yl.fadr.datestamp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.service.quicksettings.Tile;
import android.view.View;
import android.widget.*;

import app.datestamp.ui.StampDatabase;

import com.lixin.lefa_c071.R;
import com.yl.fadr.datestamp.Receiver.AlermReceiver;
import com.yl.fadr.datestamp.Service.BackgroundIntentService;
import com.yl.fadr.datestamp.Service.QSTile;
import com.yl.fadr.datestamp.Widget.AppWidget;
import com.yl.fadr.datestamp.Widget.WidgetConfigureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ReminderWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StampDatabase db = new StampDatabase(app);
    /**
     * The shadow records each alarm that is set, with its trigger time, interval and
     * PendingIntent, so tests can inspect what was scheduled or cancelled.
     */
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    private static void idle() {
        // With Robolectric's paused looper, tasks posted to the main thread run only when the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Bypasses the adder screen. Notification and Bin are stored as the text "true" or "false",
     * and Date is stored as digits. Returns the new row id, which callers turn into a string to
     * match the id column.
     */
    private long stamp(String title, String date, String notification, String bin) {
        ContentValues v = new ContentValues();
        v.put("Title", title);
        v.put("Date", date);
        v.put("Description", "d");
        v.put("Color", "#3366CC");
        v.put("Notification", notification);
        v.put("Bin", bin);
        return db.database.insert("Stamp", null, v);
    }

    private String column(String column, String id) {
        // get(0) throws if no row has that id, so a missing row fails loudly.
        return db.getColumnWhere("Stamp", column, "id", id).get(0);
    }

    /** Delivers the intent to each manifest receiver it resolves to, built from its class name as Android does. */
    private void broadcast(Intent intent) throws Exception {
        List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Guards against a test that passes because nothing received the intent.
        assertFalse(found.isEmpty());
        for (ResolveInfo r : found) {
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
        }
    }

    /** Opens the adder in edit mode the way a swipe on a card does. */
    private StampAdderActivity edit(String id, String title, String date) {
        // commit is synchronous, so the adder sees these values when it is built on the next line.
        // The date is in the "yyyy/MM/dd HH:mm" display form, and the colour has no leading '#'
        // even though rows store one.
        app.getSharedPreferences("Card Editing", Context.MODE_PRIVATE).edit().putString("id", id)
                .putString("Title", title).putString("Description", "d").putString("Date", date)
                .putString("Color", "3366CC").commit();
        return Robolectric.buildActivity(StampAdderActivity.class).setup().get();
    }

    private static void save(Activity a) {
        // The idle lets the save's posted work, such as setting alarms, finish before any
        // assertion.
        a.findViewById(R.id.stampAdder_fab_ok).performClick();
        idle();
    }

    @Test
    public void reminderSavedInAdderFiresNotificationThatOpensTheCard() throws Exception {
        StampAdderActivity a = Robolectric.buildActivity(StampAdderActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.stampAdder_title)).setText("Dentist");
        ((EditText) a.findViewById(R.id.stampAdder_detail)).setText("d");
        // Each picker is confirmed through its positive button, then the looper is idled so the
        // choice reaches the form before the next step.
        a.findViewById(R.id.stampAdder_datePicker).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2030, Calendar.MARCH, 4);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        a.findViewById(R.id.stampAdder_timePicker).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A single click turns the reminder switch on, which the row later shows as Notification
        // "true".
        a.findViewById(R.id.stampAdder_notification).performClick();
        save(a);

        String id = db.getColumnWhere("Stamp", "id", "Title", "Dentist").get(0);
        // The picked date and time are stored as yyyyMMddHHmm digits.
        assertEquals("203003040930", column("Date", id));
        assertEquals("true", column("Notification", id));
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        // The alarm is expected at the picked local time with seconds zeroed and the millisecond
        // field set to 1.
        at.set(2030, Calendar.MARCH, 4, 9, 30, 0);
        at.set(Calendar.MILLISECOND, 1);
        assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlermReceiver.class.getName(), fired.getComponent().getClassName());

        // AlermReceiver only hands off to BackgroundIntentService, which is started explicitly
        // below from the recorded intent.
        broadcast(fired);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(BackgroundIntentService.class, started).create().startCommand(0, 1);
        // The notification may be posted from a looper other than the main one, so every looper is
        // drained.
        for (Looper l : ShadowLooper.getAllLoopers()) {
            shadowOf(l).idle();
        }
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Dentist", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification text and the open intent use the slash display form of the stored
        // digits.
        assertEquals("2030/03/04 09:30", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CardInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Dentist", open.getStringExtra("Title"));
        assertEquals("2030/03/04 09:30", open.getStringExtra("Date"));
        assertEquals("d", open.getStringExtra("Description"));
        assertEquals(id, open.getStringExtra("id"));
        // Once posted, the reminder is disarmed in the row, so a later boot does not set it again.
        assertEquals("false", column("Notification", id));
    }

    @Test
    public void resavedReminderCarriesTheEditedTitle() {
        String id = String.valueOf(stamp("Dentist", "203003040930", "true", "false"));
        // The same id is saved twice, first unchanged and then renamed. The scheduled alarm must
        // then carry the second title.
        for (String title : new String[]{"Dentist", "Orthodontist"}) {
            StampAdderActivity a = edit(id, "Dentist", "2030/03/04 09:30");
            ((EditText) a.findViewById(R.id.stampAdder_title)).setText(title);
            ((Switch) a.findViewById(R.id.stampAdder_notification)).setChecked(true);
            save(a);
        }
        Intent fired = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("Orthodontist", fired.getStringExtra("Title"));
    }

    @Test
    public void twoQueuedRemindersAreBothPostedAndTheLastOneOpens() {
        String[] ids = {String.valueOf(stamp("Dentist", "203003040930", "true", "false")),
                String.valueOf(stamp("Gym", "203003050800", "true", "false"))};
        // One service instance gets two commands, with start ids 1 and 2, before any looper runs,
        // so both are queued together.
        ServiceController<BackgroundIntentService> service = Robolectric.buildService(BackgroundIntentService.class).create();
        for (int i = 0; i < 2; i++) {
            service.withIntent(new Intent(app, BackgroundIntentService.class)
                    .setAction("com.yl.fadr.datestamp.Receiver.receiver_notification")
                    .putExtra("Title", column("Title", ids[i])).putExtra("Date", column("Date", ids[i]))
                    .putExtra("id", ids[i])).startCommand(0, i + 1);
        }
        for (Looper l : ShadowLooper.getAllLoopers()) {
            shadowOf(l).idle();
        }
        // Only checks that no stopService call was recorded on the application.
        assertNull(shadowOf(app).getNextStoppedService());
        assertEquals(Arrays.asList("false", "false"), db.getColumn("Stamp", "Notification"));
        // Both reminders post under notification id 0, so the shadow holds the later one, whose
        // open intent names the second row.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals(ids[1], shadowOf(n.contentIntent).getSavedIntent().getStringExtra("id"));
    }

    @Test
    public void switchOffOrClearedDateCancelsTheReminder() {
        String id = String.valueOf(stamp("Dentist", "203003040930", "true", "false"));
        // Each pass arms the reminder and then reopens the card. It then either clicks the switch
        // off or clears the date. Either way the save must cancel the alarm and store Notification
        // "false".
        for (int breaker : new int[]{R.id.stampAdder_notification, R.id.stampAdder_datetime_cancel}) {
            StampAdderActivity a = edit(id, "Dentist", "2030/03/04 09:30");
            ((Switch) a.findViewById(R.id.stampAdder_notification)).setChecked(true);
            save(a);
            assertEquals(1, alarms.getScheduledAlarms().size());
            a = edit(id, "Dentist", "2030/03/04 09:30");
            a.findViewById(breaker).performClick();
            save(a);
            // The resource entry name is the failure message, so a failure names which control
            // broke.
            assertEquals(a.getResources().getResourceEntryName(breaker), 0, alarms.getScheduledAlarms().size());
            assertEquals("false", column("Notification", id));
        }
    }

    @Test
    public void bootRearmsOnlyArmedRemindersAndTheWidgetUpdate() throws Exception {
        long armed = stamp("Dentist", "203003040930", "true", "false");
        stamp("Gym", "203003050800", "false", "false");
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        broadcast(boot);
        List<ScheduledAlarm> set = alarms.getScheduledAlarms();
        assertEquals(1, set.size());
        // The request code is the row id, which keeps each stamp's PendingIntent distinct.
        assertEquals((int) armed, shadowOf(set.get(0).operation).getRequestCode());
        assertEquals("Dentist", shadowOf(set.get(0).operation).getSavedIntent().getStringExtra("Title"));

        // Adding a Widget row makes the next boot also schedule the widget refresh. Two alarms in
        // total means the reminder was set again in place, not doubled.
        ContentValues w = new ContentValues();
        w.put("id", 7);
        w.put("Title", "Dentist");
        db.database.insert("Widget", null, w);
        broadcast(boot);
        set = alarms.getScheduledAlarms();
        assertEquals(2, set.size());
        // The shadow's alarm order is not relied on, so the repeating one is picked by its
        // positive interval.
        ScheduledAlarm daily = set.get(0).interval > 0 ? set.get(0) : set.get(1);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        assertEquals(AppWidget.class.getName(), shadowOf(daily.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void configuredWidgetShowsPickedStampAndFollowsItsRename() {
        // "Old" is binned, so the configure list offers only Gym and Trip, in that order, and
        // position 1 is Trip. Trip is dated three days back, so the widget is expected to show "3
        // days".
        stamp("Old", "20200101", "false", "true");
        stamp("Gym", "20200102", "false", "false");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -3);
        String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
        String id = String.valueOf(stamp("Trip", date, "false", "false"));
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AppWidget.class, R.layout.app_widget);

        WidgetConfigureActivity a = Robolectric.buildActivity(WidgetConfigureActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget)).setup().get();
        ListView list = a.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // Clicking position 1 with item id 1 stands in for a tap on the Trip row.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(widget, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // A widget row holds the widget id, title, date digits and colour.
        assertEquals(Arrays.asList(String.valueOf(widget), "Trip", date, "#3366CC"), db.getWidgets().get(0));
        View view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
        assertEquals("Trip", ((TextView) view.findViewById(R.id.widget_title)).getText().toString());
        assertEquals("3 " + app.getString(R.string.unit_days),
                ((TextView) view.findViewById(R.id.widget_time)).getText().toString());

        // The stored yyyyMMdd digits are re-cut into the yyyy/MM/dd form that the edit preferences
        // use.
        StampAdderActivity edit = edit(id, "Trip", date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6));
        ((EditText) edit.findViewById(R.id.stampAdder_title)).setText("Voyage");
        save(edit);
        // Renaming the stamp also renames the widget row that was made from it.
        assertEquals("Voyage", db.getWidgets().get(0).get(1));
    }

    @Test
    public void quickSettingsTileIsAnInactiveShortcutToTheAdder() {
        QSTile tile = Robolectric.buildService(QSTile.class).create().get();
        // The tile is first set active, so reading it back as inactive shows that onStartListening
        // resets it.
        tile.getQsTile().setState(Tile.STATE_ACTIVE);
        tile.onStartListening();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        assertEquals(R.drawable.ic_fab_add, tile.getQsTile().getIcon().getResId());
        tile.onClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StampAdderActivity.class.getName(), started.getComponent().getClassName());
        // The activity is started from a service context, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
