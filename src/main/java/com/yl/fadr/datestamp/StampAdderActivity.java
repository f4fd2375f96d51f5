/*
 * Builds the screen for creating a new stamp or editing an existing one, then writes the result to
 * the "Stamp" table and schedules or cancels a reminder alarm. onCreate picks the mode from the
 * "Card Editing" shared preferences, fills the form in edit mode, and wires listeners that share
 * the local views, the calendar `dateTime` and the tag list `TagList`. The save button reads those
 * shared views, inserts or updates the row, and then calls applyNotification. applyNotification
 * sets or cancels an alarm through AlarmManager and records the outcome in the row's
 * "Notification" column.
 */
package com.yl.fadr.datestamp;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.datestamp.ui.StampDatabaseHelper;
import app.datestamp.ui.StampDatabase;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lixin.lefa_c071.R;
import com.yl.fadr.datestamp.Receiver.AlermReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Keeps no fields; all form state lives in final locals captured by the anonymous listeners
 * created in onCreate.
 */
public class StampAdderActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swaps the default activity transition for fade animations while this screen opens.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_stamp_adder_bar);


        //init--------------------
        StampDatabase stampDatabase = new StampDatabase(getApplicationContext());
        // Holds 1 when adding and 2 when editing; the pickers and the save button branch on it,
        // and it is fixed once the shared preferences have been read.
        final int adder_mode;//1 = Add new; 2 = Edit

        //init ui
        final TextView dateStore = findViewById(R.id.stampAdder_date_store);
        dateStore.setText("");

        // A single calendar shared by both pickers: the date listener sets its year, month and
        // day, and the time listener sets its hour and minute on the same instance.
        final Calendar dateTime = Calendar.getInstance(TimeZone.getDefault());

        final Button datePickerButton = findViewById(R.id.stampAdder_datePicker);
        // Underlines the picker buttons by OR-ing the underline flag into their existing paint
        // flags, so the other flags are kept.
        datePickerButton.setPaintFlags(datePickerButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        final TextView timeStore = findViewById(R.id.stampAdder_time_store);
        timeStore.setText("");
        final Button timePickerButton = findViewById(R.id.stampAdder_timePicker);
        timePickerButton.setPaintFlags(timePickerButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        final View colorPreview = findViewById(R.id.stampAdder_colorPicker_viewer);

        final EditText title = findViewById(R.id.stampAdder_title);
        final EditText detail = findViewById(R.id.stampAdder_detail);

        final Switch notificationToggle = findViewById(R.id.stampAdder_notification);
        final LinearLayout notification_ll = findViewById(R.id.stampAdder_notification_ll);
        notification_ll.setVisibility(View.GONE);

        final TextView datetimeCancel = findViewById(R.id.stampAdder_datetime_cancel);

        final Switch favoriteToggle = findViewById(R.id.stampAdder_favorite);
        final ImageView favoriteOff = findViewById(R.id.stampAdder_favorite_off);
        final ImageView favoriteOn = findViewById(R.id.stampAdder_favorite_on);

        final EditText tag = findViewById(R.id.stampAdder_tag);
        final LinearLayout tag_ll = findViewById(R.id.stampAdder_tag_ll);
        final ArrayList<String> TagList = new ArrayList<>();

        //init color picker
        final ArrayList<ImageView> color_dot = new ArrayList<>();
        color_dot.add(findViewById(R.id.stampAdder_color_11));
        color_dot.add(findViewById(R.id.stampAdder_color_12));
        color_dot.add(findViewById(R.id.stampAdder_color_13));
        color_dot.add(findViewById(R.id.stampAdder_color_14));
        color_dot.add(findViewById(R.id.stampAdder_color_15));
        color_dot.add(findViewById(R.id.stampAdder_color_21));
        color_dot.add(findViewById(R.id.stampAdder_color_22));
        color_dot.add(findViewById(R.id.stampAdder_color_23));
        color_dot.add(findViewById(R.id.stampAdder_color_24));
        color_dot.add(findViewById(R.id.stampAdder_color_25));

        //init color dot listener
        final View.OnClickListener color_clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every dot is reset first, so only the tapped one keeps the selected drawable.
                for (ImageView imageView : color_dot) {
                    imageView.setImageResource(R.drawable.show_color_dot);
                }
                ImageView temp = (ImageView)view;
                temp.setImageResource(R.drawable.show_color_pillow);
                colorPreview.setBackgroundColor(temp.getImageTintList().getDefaultColor());
            }
        };

        for (ImageView imageView : color_dot) {
            imageView.setOnClickListener(color_clickListener);
        }

        //init intent date from other cards
        final SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("Card Editing", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();


        final String editDate;
        final String editTitle;
        final String editDscrptn;
        final String editColor;
        final String editId;

        // Edit mode is chosen only when a non-empty "Title" is stored; an empty or missing title
        // means add mode.
        if (!sharedPreferences.getString("Title", "").equals("")) {
            adder_mode = 2;
            editId = sharedPreferences.getString("id", null);
            editTitle = sharedPreferences.getString("Title", "");
            editDscrptn = sharedPreferences.getString("Description", "");
            editDate = sharedPreferences.getString("Date", "");
            editColor = sharedPreferences.getString("Color", "");

            title.setText(editTitle);
            detail.setText(editDscrptn);
            // Stored colors are hex digits without the hash, so '#' is prefixed before parsing.
            colorPreview.setBackgroundColor(Color.parseColor("#" + editColor));

            // Finds the first dot whose tint equals the stored color and marks it selected; if
            // none matches, only the preview shows the color.
            for (ImageView imageView : color_dot) {
                if (imageView.getImageTintList().getDefaultColor() == Color.parseColor("#" + editColor)) {
                    imageView.setImageResource(R.drawable.show_color_pillow);
                    break;
                }
            }

            // Reads the Favorite column of the row with this id and uses the first value returned;
            // the string "true" turns the favorite on.
            if (stampDatabase.getColumnWhere("Stamp","Favorite","id",editId).get(0).equals("true")) {
                favoriteOff.setVisibility(View.GONE);
                favoriteOn.setVisibility(View.VISIBLE);
                favoriteToggle.setChecked(true);
            } else {
                favoriteOff.setVisibility(View.VISIBLE);
                favoriteOn.setVisibility(View.GONE);
                favoriteToggle.setChecked(false);
            }
            // A 10-character value fills only the date; a 16-character value also fills the time
            // from characters 11 to 16 and shows the reminder row, since a reminder needs a time.
            if (editDate.length() == 10) {
                datePickerButton.setText(editDate.substring(0, 10));
                dateStore.setText(editDate.substring(0, 10));
            } else if (editDate.length() == 16) {
                datePickerButton.setText(editDate.substring(0, 10));
                dateStore.setText(editDate.substring(0, 10));
                timePickerButton.setText(editDate.substring(11, 16));
                timeStore.setText(editDate.substring(11, 16));
                notification_ll.setVisibility(View.VISIBLE);
                if (stampDatabase.getColumnWhere("Stamp","Notification","id",editId).get(0).equals("true")) {
                    notificationToggle.setChecked(true);
                } else {
                    notificationToggle.setChecked(false);
                }
            }

            String editTag = stampDatabase.getColumnWhere("Stamp","Tag","id",editId).get(0);
            if (editTag != null) {
                // Splits on either an ASCII or a full-width '#'. For "#a #b" the split gives "",
                // "a " and "b", so the loop starts at index 1 to skip the text before the first
                // hash.
                String[] sArr = editTag.split("[#＃]");
                TagList.clear();
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                String editTags = "";
                tag_ll.removeAllViews();

                if (sArr.length > 1) {
                    for (int i = 1; i < sArr.length; i++) {
                        String TagName = ("#" + sArr[i].trim());
                        editTags = editTags.concat(TagName + " ");
                        if (!TagList.contains(sArr[i].trim())) {
                            View tag_view = inflater.inflate(R.layout.tag_layout_v1, tag_ll, false);

                            TextView textView = tag_view.findViewById(R.id.tag_text);
                            textView.setText(TagName);
                            tag_ll.addView(tag_view);
                            TagList.add(TagName);
                        }
                    }
                }

                // Puts the rebuilt "#tag " text into the tag field, which also fires the text
                // watcher registered later only if it is already attached; here it is not yet
                // attached.
                tag.setText(editTags);
            }





            //reset Card Editing intent
            editor.putString("Title", "");
            // Clears the stored card fields so the next launch of this screen opens in add mode
            // unless new values are written first.
            editor.putString("Description", "");
            editor.putString("Date", "");
            editor.putString("Color", "");
            editor.apply();
        } else {
            adder_mode = 1;
            // Add mode also clears "Title" so the add mode decision is repeated on the next
            // launch.
            editor.putString("Title", "");
            editor.apply();
            // Preselects the first dot and uses its tint as the default color.
            colorPreview.setBackgroundColor(color_dot.get(0).getImageTintList().getDefaultColor());
            color_dot.get(0).setImageResource(R.drawable.show_color_pillow);
            editTitle = "";
            editId = null;
        }



        //init toolbar
        Toolbar toolbar= findViewById(R.id.stampAdder_toolbar);
        setSupportActionBar(toolbar);

        //pick a date
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                dateTime.set(Calendar.YEAR, year);
                dateTime.set(Calendar.MONTH, month);
                dateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                datePickerButton.setText(sdf.format(dateTime.getTime()));
                dateStore.setText(sdf.format(dateTime.getTime()));
            }

        };

        datePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog mDatePickerDialog;
                // In edit mode with a stored date, the dialog opens on that date, parsed from
                // fixed offsets of "yyyy/MM/dd"; the month has 1 subtracted because Calendar
                // months start at 0, so "03" becomes 2.
                if (adder_mode == 1 || dateStore.getText().toString().matches("")) {
                   mDatePickerDialog = new DatePickerDialog(StampAdderActivity.this, date, dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH));
                } else {
                    mDatePickerDialog = new DatePickerDialog(StampAdderActivity.this, date, Integer.parseInt(dateStore.getText().toString().substring(0,4)),Integer.parseInt(dateStore.getText().toString().substring(5,7)) - 1,Integer.parseInt(dateStore.getText().toString().substring(8,10)));
                }

                mDatePickerDialog.show();
            }
        });

        //pick a time
        final TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                dateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                dateTime.set(Calendar.MINUTE, minute);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                timePickerButton.setText(sdf.format(dateTime.getTime()));
                timeStore.setText(sdf.format(dateTime.getTime()));



                notification_ll.setVisibility(View.VISIBLE);

            }
        };

        timePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A time can only be picked after a date exists, because a saved time without a
                // date is discarded.
                if (dateStore.getText().toString().length() != 0) {
                    TimePickerDialog mTimePickerDialog;
                    // Opens the dialog on the stored "HH:mm" in edit mode, reading the hour from
                    // characters 0–2 and the minute from 3–5; otherwise it opens on the calendar's
                    // current time.
                    if (adder_mode == 1 || timeStore.getText().toString().matches("")) {
                        mTimePickerDialog =
                                new TimePickerDialog(StampAdderActivity.this, time,
                                        dateTime.get(Calendar.HOUR_OF_DAY),
                                        dateTime.get(Calendar.MINUTE),
                                        true);
                    } else {
                        mTimePickerDialog =
                                new TimePickerDialog
                                        (StampAdderActivity.this, time,
                                                Integer.parseInt(timeStore.getText().toString().substring(0,2)),Integer.parseInt(timeStore.getText().toString().substring(3,5)),true);
                    }

                    mTimePickerDialog.show();
                } else {
                    Toast.makeText(getApplicationContext(), "Please select date first", Toast.LENGTH_SHORT).show();
                }

            }
        });
        datetimeCancel.setClickable(true);
        // Clears both date and time, restores the button labels, and hides and unchecks the
        // reminder switch; a save after this takes the branch that cancels any earlier alarm.
        datetimeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateStore.setText("");
                timeStore.setText("");
                datePickerButton.setText(getText(R.string.pick_a_date));
                timePickerButton.setText(getText(R.string.pick_a_time));
                notification_ll.setVisibility(View.GONE);
                notificationToggle.setChecked(false);
            }
        });

        //set favorite
        CompoundButton.OnCheckedChangeListener favorite_listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    favoriteOff.setVisibility(View.GONE);
                    favoriteOn.setVisibility(View.VISIBLE);
                } else {
                    favoriteOff.setVisibility(View.VISIBLE);
                    favoriteOn.setVisibility(View.GONE);
                }
            }
        };
        favoriteToggle.setOnCheckedChangeListener(favorite_listener);


        //add tag
        tag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Rebuilds all tag chips from the whole text on every change, keeping up to five
                // distinct uppercase tags. For "#a #b #A" the chips are "#A" and "#B", and the
                // second "#A" is skipped.
                String[] sArr = charSequence.toString().split("[#＃]");
                TagList.clear();
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                int tag_amount = 0;
                // Old chips are removed and the list is cleared first, so deleted text also
                // removes its tag.
                tag_ll.removeAllViews();
                if (sArr.length > 1) {
                    for (int i3 = 1; i3 < sArr.length; i3++) {
                        if (i3 < sArr.length && tag_amount < 5){
                            String TagName = ("#" + sArr[i3].trim().toUpperCase());
                            if (!TagList.contains(TagName)) {
                                View tag_view = inflater.inflate(R.layout.tag_layout_v1, tag_ll, false);

                                TextView textView = tag_view.findViewById(R.id.tag_text);
                                textView.setText(TagName);
                                tag_ll.addView(tag_view);
                                TagList.add(TagName);
                                tag_amount++;
                            }
                        }

                    }
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {}
        });




        //init save key
        final Animation scaleDownAnimation = AnimationUtils.loadAnimation(StampAdderActivity.this, R.anim.scale_down);
        final Animation shake = AnimationUtils.loadAnimation(StampAdderActivity.this, R.anim.shake);
        FloatingActionButton fab_ok = findViewById(R.id.stampAdder_fab_ok);
        fab_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens its own StampDatabase for the write, separate from the one used in
                // onCreate.
                StampDatabase stampDatabase = new StampDatabase(getApplicationContext());
                // An empty title blocks the save, shakes the button and shows a toast instead.
                if (title.getText().toString().length() != 0) {
                    view.startAnimation(scaleDownAnimation);
                    String id = editId;
                    // Strips the separators, so the date becomes 8 digits "yyyyMMdd" and the time
                    // becomes 4 digits "HHmm".
                    String date = dateStore.getText().toString().replace("/","");
                    String time = timeStore.getText().toString().replace(":","");

                    // A time without a date is dropped, so the stored value is either empty, 8
                    // digits, or 12 digits.
                    if (date.length() == 0) {
                        time = "";
                    }


                    // Keeps only the low 24 bits of the preview color, dropping alpha, and formats
                    // them as six uppercase hex digits; for example 0xFF2196F3 becomes "#2196F3".
                    String color = String.format("#%06X", (0xFFFFFF & ((ColorDrawable)colorPreview.getBackground()).getColor()));
                    // Collapses any run of two or three '#' to a single one.
                    color = color.replace("###", "#");
                    color = color.replace("##", "#");

                    if (adder_mode == 1) {
                        String title2 = title.getText().toString();
                        String datetime = date.concat(time);
                        String desc = detail.getText().toString();
                        ContentValues values = new ContentValues();
                        values.put("Title", title2);
                        values.put("Date", datetime);
                        values.put("Description", desc);
                        values.put("Color", color);
                        stampDatabase.database.insert("Stamp", null, values);
                        values.clear();
                        // Takes the row with the highest id as the one just inserted and uses its
                        // id for the later column updates and the alarm request code.
                        String sql = "SELECT id from Stamp order by id DESC limit 1";
                        Cursor cursor = stampDatabase.database.rawQuery(sql,null);
                        if (cursor != null && cursor.moveToFirst()){
                            id = cursor.getString(0);
                        }else {
                            id = null;
                        }
                        cursor.close();
                    } else {
                        // In edit mode, the existing row is updated column by column using the id
                        // taken from the shared preferences.
                        stampDatabase.updateRowById("Stamp", id, "Date", date.concat(time));
                        stampDatabase.updateRowById("Stamp", id, "Description", detail.getText().toString());
                        stampDatabase.updateRowById("Stamp", id, "Color", color);
                        stampDatabase.updateRowById("Stamp", id,"Title",title.getText().toString());

                        // Widget rows are matched by the title the card had before editing.
                        if (stampDatabase.recordExists("Widget", "Title", editTitle)) {
                            stampDatabase.updateWhere("Widget", "Title", editTitle, "Date", date.concat(time));
                            stampDatabase.updateWhere("Widget", "Title", editTitle, "Color", color);
                            // The title is updated last, because the two earlier updates find the
                            // widget rows by the old title and would match nothing after it
                            // changes.
                            stampDatabase.updateWhere("Widget", "Title", editTitle, "Title", title.getText().toString());
                        }
                    }

                    // These updates run in both modes, so the time zone, favorite flag and tags
                    // are always written after the insert or edit.
                    stampDatabase.updateRowById("Stamp", id, "TimeZone", TimeZone.getDefault().getID());


                    stampDatabase.updateRowById("Stamp", id, "Favorite", favoriteToggle.isChecked() ? "true" : "false");

                    // Joins the tags with no separator, such as "#A#B"; splitting on '#' when
                    // loading recovers them.
                    String tagEdit = "";
                    for (String str : TagList) {
                        tagEdit = tagEdit.concat(str);
                    }
                    stampDatabase.updateRowById("Stamp", id, "Tag", tagEdit);

                    // Length 12 means both 8 date digits and 4 time digits are present, which is
                    // the only case in which an alarm time can be built.
                    if ((date + time).length() == 12) {
                        applyNotification(StampAdderActivity.this, title.getText().toString(), date.concat(time), detail.getText().toString(),id);
                    } else if (id != null) {
                        // No date and time left: drop a reminder set on an earlier save.
                        Intent alarm = new Intent(StampAdderActivity.this, AlermReceiver.class).setAction("com.yl.fadr.datestamp.Receiver.receiver_notification");
                        ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(getApplicationContext(), Integer.parseInt(id), alarm, 0));
                        // Marks the row as having no reminder, to match the alarm that was just
                        // cancelled.
                        stampDatabase.updateRowById("Stamp", id, "Notification", "false");
                    }
                    finish();
                } else {
                    view.startAnimation(shake);
                    Toast.makeText(getApplicationContext(), "Title can not be empty.", Toast.LENGTH_SHORT).show();
                }

            }
        });


        //slide the cancel fab in from below
        final FloatingActionButton fab_cancel = findViewById(R.id.stampAdder_fab_cancel);
        // Slides the cancel button from 190 pixels below its place up to its place over 500 ms.
        TranslateAnimation transAni = new TranslateAnimation(0, 0, 190f, 0);
        transAni.setDuration(500);
        fab_cancel.startAnimation(transAni);

        fab_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling only closes the screen; nothing is written to the database.
                view.startAnimation(scaleDownAnimation);
                finish();
            }
        });
    }

    /**
     * Turns a 12-digit "yyyyMMddHHmm" string into an alarm time and, if the reminder switch is on,
     * sets a wake-up alarm for AlermReceiver; otherwise it cancels any alarm for this id. Either
     * way the row's Notification column is updated.
     */
    public static void applyNotification(StampAdderActivity stampAdderActivity, String title , String datetime, String desc, String id) {

        // Reads the reminder switch from the activity passed in, so this method must be called
        // while that activity's layout is set.
        Switch notificationToggle = stampAdderActivity.findViewById(R.id.stampAdder_notification);


        Context context = stampAdderActivity.getApplicationContext();


        // Opens a separate writable connection to "Stamp.db" for the Notification update and
        // closes it at the end.
        SQLiteDatabase mySQLiteDatabase = new StampDatabaseHelper(context, "Stamp.db", null,
                1).getWritableDatabase();

        Intent notificationIntent = new Intent(stampAdderActivity,AlermReceiver.class);
        String receiverAction = "com.yl.fadr.datestamp.Receiver.receiver_notification";
        notificationIntent.setAction(receiverAction);
        // The title, date, description and id travel as extras for the receiver; they do not
        // affect which PendingIntent is matched.
        notificationIntent.putExtra("Target", receiverAction);
        notificationIntent.putExtra("Title", title);
        notificationIntent.putExtra("Date", datetime);
        notificationIntent.putExtra("Description", desc);
        notificationIntent.putExtra("id",id);




        AlarmManager alarmManager = (AlarmManager)stampAdderActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);


        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // Parses the fixed offsets: 0–4 is the year, 4–6 the month minus 1 for Calendar's
        // zero-based months, 6–8 the day, 8–10 the hour and 10–12 the minute.
        calendar.set(Calendar.YEAR,Integer.parseInt(datetime.substring(0,4)));
        calendar.set(Calendar.MONTH,Integer.parseInt(datetime.substring(4,6)) - 1);
        calendar.set(Calendar.DATE,Integer.parseInt(datetime.substring(6,8)));
        calendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(datetime.substring(8,10)));
        calendar.set(Calendar.MINUTE,Integer.parseInt(datetime.substring(10,12)));
        // Seconds are set to 0 and milliseconds to 1, so the alarm fires at the start of the
        // chosen minute instead of carrying over the current seconds.
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,1);
        int code = Integer.valueOf(id);
        // Two PendingIntents match when their request code, action and target component match;
        // extras are ignored. Keeping these the same for one id lets cancel below reach an alarm
        // set on an earlier save; FLAG_UPDATE_CURRENT gives that alarm this save's extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(stampAdderActivity.getApplicationContext(),code , notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Both checks are needed, because the switch stays hidden until a time is set; a checked
        // but hidden switch counts as off.
        if (notificationToggle.isChecked() && notificationToggle.getVisibility() == View.VISIBLE) {
            // Sets a one-shot RTC_WAKEUP alarm at the computed wall-clock time, which can wake the
            // device.
            alarmManager.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),pendingIntent);
            ContentValues values = new ContentValues();
            values.put("Notification","true");
            mySQLiteDatabase.update("Stamp",values,"id = ?",new String[] {id});
            values.clear();

            Toast.makeText(stampAdderActivity.getApplicationContext(),"Notification set!",Toast.LENGTH_SHORT).show();
        } else {
            ContentValues values = new ContentValues();
            values.put("Notification","false");
            mySQLiteDatabase.update("Stamp",values,"id = ?",new String[] {id});
            values.clear();

            // The PendingIntent built above matches any earlier one for this id, so this cancels a
            // reminder set on an earlier save.
            alarmManager.cancel(pendingIntent);
        }
        mySQLiteDatabase.close();

    }

}
