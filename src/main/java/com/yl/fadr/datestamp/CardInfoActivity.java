/*
 * Shows one stamp's details on a full card and lets the user tint and share it. onCreate reads
 * title, date, description, unit, suffix and id from the launching intent, builds the elapsed-time
 * text through TimeAgoFormatter, looks up the stamp's tag string in the Stamp table by id and
 * inflates one chip per tag. The share button renders the card view to a cached JPEG and offers it
 * through a chooser. The RGB seek bars preview a color in colorDisplay, while the picker's open,
 * cancel and OK buttons are handled by listener classes given this activity. applyTextColor uses
 * view fields assigned in onCreate, so it needs onCreate to have run first.
 */
package com.yl.fadr.datestamp;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.core.graphics.ColorUtils;

import app.datestamp.ui.ColorPickerClickListener;
import app.datestamp.ui.ColorPickerCancelListener;
import app.datestamp.ui.ColorPickerOkListener;
import app.datestamp.ui.StampDatabaseHelper;

import app.stamp.time.TimeAgoFormatter;

import com.lixin.lefa_c071.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Views are kept in public fields that onCreate assigns; they are null until then.
 */
public class CardInfoActivity extends AppCompatActivity {
    public Toolbar toolbar;
    public ConstraintLayout cardLayout;
    public TextView timeText, timeUnitText, timeSuffixText, timeDetailText, titleText, dateText, descriptionText;
    public ImageView titleImage, dateImage, descriptionImage, shareButton;

    public LinearLayout colorPickerLayout;
    public SeekBar redSeekBar, greenSeekBar, blueSeekBar;
    public ImageView colorDisplay;

    /**
     * Relative luminance, on a 0 to 1 scale, below which applyTextColor switches texts and icons
     * to white.
     */
    public final double brightnessThreshold = 0.3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        setContentView(R.layout.activity_card_info_bar);

        setVisible(true);

        redSeekBar = findViewById(R.id.colorPicker_r);
        greenSeekBar = findViewById(R.id.colorPicker_g);
        blueSeekBar = findViewById(R.id.colorPicker_b);
        colorDisplay = findViewById(R.id.colorPicker_display);

        cardLayout = findViewById(R.id.cardInfo_CL);
        titleImage = findViewById(R.id.cardInfo_title_img);
        dateImage = findViewById(R.id.cardInfo_date_img);
        descriptionImage = findViewById(R.id.cardInfo_description_img);

        Context context = getApplicationContext();
        // Opens Stamp.db at version 1; the handle is used only for the tag query below.
        StampDatabaseHelper SDH = new StampDatabaseHelper(context, "Stamp.db", null, 1);
        final SQLiteDatabase db = SDH.getWritableDatabase();

        final RelativeLayout wholeCardInfo = findViewById(R.id.cardInfo_whole);

        String title, date, description, time_unit, time_suffix;

        // Stays null when there are no extras, so the id comparison in the tag query then matches
        // no row.
        String id = null;
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            title = extra.getString("Title", "");
            date = extra.getString("Date", "");
            description = extra.getString("Description", "");
            time_unit = extra.getString("Unit", "");
            time_suffix = extra.getString("Suffix", "");
            id = extra.getString("id", null);
            Log.i("CardInfoActivity", "onCreate: " + extra);
        } else {
            // finish() does not end onCreate, so every string gets an empty value and the rest of
            // setup still runs on those values.
            finish();
            title = date = description = time_unit = time_suffix = "";
        }

        // Strips slashes, colons and spaces before the date goes to the formatter, e.g. "12/34
        // 56:78" becomes "12345678".
        String T = date.replace("/", "")
                .replace(":", "")
                .replace(" ", "");
        ArrayList<String> time = new TimeAgoFormatter(getApplicationContext()).describeDifference(T, title);
        String time_detail = "";
        String t;

        // On success, indices 0, 1, 2 and 4 give the number, unit, suffix and detail, replacing
        // the unit and suffix from the extras; "ERROR" at index 0 hides the date icon and date
        // text and leaves t empty.
        if (!time.get(0).equals("ERROR")) {
            t = time.get(0);
            time_unit = time.get(1);
            time_suffix = time.get(2);
            time_detail = time.get(4);
        } else {
            t = "";
            dateImage.setVisibility(View.GONE);
            TextView d_f = findViewById(R.id.cardInfo_date);
            d_f.setVisibility(View.GONE);
        }

        titleText = findViewById(R.id.cardInfo_title);
        LinearLayout t_ly = findViewById(R.id.cardInfo_title_LL);
        // Empty sections use INVISIBLE rather than GONE, so they still keep their space in the
        // layout.
        if (!title.equals("")) {
            t_ly.setVisibility(View.VISIBLE);
            titleText.setText(title);
        } else {
            t_ly.setVisibility(View.INVISIBLE);
        }

        dateText = findViewById(R.id.cardInfo_date);
        LinearLayout d_ly = findViewById(R.id.cardInfo_date_LL);
        if (!date.equals("")) {
            d_ly.setVisibility(View.VISIBLE);
            // Spaces are doubled only for display; the stripped copy is the one that went to the
            // formatter.
            dateText.setText(date.replace(" ", "  "));
        } else {
            d_ly.setVisibility(View.INVISIBLE);
        }

        descriptionText = findViewById(R.id.cardInfo_description);
        LinearLayout des_ly = findViewById(R.id.cardInfo_description_LL);
        if (!description.equals("")) {
            des_ly.setVisibility(View.VISIBLE);
            descriptionText.setText(description);
        } else {
            des_ly.setVisibility(View.INVISIBLE);
        }

        timeText = findViewById(R.id.cardInfo_time);
        timeUnitText = findViewById(R.id.cardInfo_time_unit);
        timeSuffixText = findViewById(R.id.cardInfo_time_suffix);
        timeDetailText = findViewById(R.id.cardInfo_time_detail);
        LinearLayout t_d_ly = findViewById(R.id.cardInfo_time_LL);

        // When t equals this fixed sentinel, the whole time block is hidden. An empty t from the
        // error path does not match, so the block stays visible with an empty number.
        if (!t.equals("\uD83D\uDE48")) {
            t_d_ly.setVisibility(View.VISIBLE);
            timeText.setText(t);
            timeUnitText.setText(time_unit);
            timeSuffixText.setText(time_suffix);

            timeDetailText.setVisibility(View.VISIBLE);
            timeDetailText.setText(time_detail);
        } else {
            t_d_ly.setVisibility(View.INVISIBLE);
            timeDetailText.setVisibility(View.INVISIBLE);
        }

        final LinearLayout tag_ly = findViewById(R.id.cardInfo_tag);
        // Reads the tag string of this stamp; no matching row leaves it null
        try {
            List<String> tags  = new ArrayList<>();
            Cursor cursor = db.query("Stamp", new String[]{"id", "Tag"}, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    // Every row is read and the ids are compared in Java; with id null, no row
                    // matches.
                    if (cursor.getString(cursor.getColumnIndex("id")).equals(id)) {
                        String str = cursor.getString(cursor.getColumnIndex("Tag"));
                        tags.add(str);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            // A null Tag column becomes the text "null", so after a match T is never null.
            for (int i = 0; i < tags.size(); i++)
                if (tags.get(i) == null)
                    tags.set(i, "null");
            // On an empty list, get(0) throws IndexOutOfBoundsException, a RuntimeException, which
            // is how the catch below yields null.
            T = tags.get(0);
        } catch (RuntimeException e) {
            e.printStackTrace();
            T = null;
        }

        if (T != null) {
            tag_ly.setVisibility(View.VISIBLE);
            // A tag string also forces the description row visible, even when the description was
            // empty.
            des_ly.setVisibility(View.VISIBLE);

            // Splits on both the ASCII and the full-width hash: "work #home ＃urgent" gives ["work
            // ", "home ", "urgent"], so the chips are "#home" and "#urgent". The text "null" gives
            // one element and no chips, but the row stays visible.
            String[] T_S = T.split("[#＃]");
            LayoutInflater li = LayoutInflater.from(getApplicationContext());

            // Drops any chips already in the layout before the new ones are added.
            tag_ly.removeAllViews();

            // The part before the first '#' is not a tag
            for (int i = 1; i < T_S.length; i++) {
                String s = "#" + T_S[i].trim();
                // Inflated with attachToRoot false so that tag_ly supplies the layout params; the
                // view is then added explicitly.
                View v = li.inflate(R.layout.tag_layout_v1, tag_ly, false);
                TextView t_l = v.findViewById(R.id.tag_text);
                t_l.setText(s);
                tag_ly.addView(v);
            }
        } else {
            tag_ly.setVisibility(View.GONE);
        }

        toolbar = findViewById(R.id.cardInfo_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final ImageView colorPicker = findViewById(R.id.cardInfo_colorPicker);
        shareButton = findViewById(R.id.cardInfo_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the picker icon, the picker panel and the share button so they are not in
                // the captured image; INVISIBLE keeps the share button's space so the layout does
                // not shift.
                colorPicker.setVisibility(View.GONE);
                colorPickerLayout.setVisibility(View.GONE);
                shareButton.setVisibility(View.INVISIBLE);

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpg");
                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // The same cache file name is used every time, so each share overwrites the
                // previous image.
                File file = new File(getApplicationContext().getCacheDir(), "share_stamp.jpg");
                Log.d(getClass().getSimpleName(), file.getAbsolutePath());
                // The authority must match a FileProvider the app declares, or getUriForFile
                // throws IllegalArgumentException; the URI is built before the file is written.
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.yl.fadr.datestamp.CardInfoActivity",
                        file);

                // Renders the whole card into the cached JPEG that is shared
                try {
                    wholeCardInfo.setDrawingCacheEnabled(true);

                    // createBitmap copies the cache, so the bitmap stays valid after the cache is
                    // turned off on the next line.
                    Bitmap bitmap = Bitmap.createBitmap(wholeCardInfo.getDrawingCache());
                    wholeCardInfo.setDrawingCacheEnabled(false);

                    FileOutputStream outputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();
                } catch (Throwable tr) {
                    // A failed write is only logged; the chooser still opens with the URI.
                    tr.printStackTrace();
                }

                share.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(share, getString(R.string.share_via)));

                // startActivity returns without waiting for the chooser, so these controls come
                // back at once; the picker panel stays hidden.
                colorPicker.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
            }
        });

        // Assigned after the share listener is built; that listener reads the field only when it
        // is clicked.
        colorPickerLayout = findViewById(R.id.colorPicker_ll);
        ImageView colorPickerClick = findViewById(R.id.cardInfo_colorPicker);
        colorPickerClick.setOnClickListener(new ColorPickerClickListener(CardInfoActivity.this));

        redSeekBar.setOnSeekBarChangeListener(colorChangeListener);
        greenSeekBar.setOnSeekBarChangeListener(colorChangeListener);
        blueSeekBar.setOnSeekBarChangeListener(colorChangeListener);

        Button cancel = findViewById(R.id.colorPicker_cancel);
        cancel.setOnClickListener(new ColorPickerCancelListener(CardInfoActivity.this));

        Button ok = findViewById(R.id.colorPicker_ok);
        ok.setOnClickListener(new ColorPickerOkListener(CardInfoActivity.this));
    }

    /**
     * Only drags by the user recompute the preview; setProgress calls made from code leave
     * colorDisplay unchanged.
     */
    public SeekBar.OnSeekBarChangeListener colorChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Seek bars run 0..100 and are scaled to a 0..255 channel each
                int color = Color.parseColor(new StringBuilder("#")
                        .append(String.format("%02X", (255 * redSeekBar.getProgress()) / 100))
                        .append(String.format("%02X", (255 * greenSeekBar.getProgress()) / 100))
                        .append(String.format("%02X", (255 * blueSeekBar.getProgress()) / 100))
                        .toString());
                // With red 100, green 50 and blue 0, the channels are 255, 127 and 0, giving
                // #FF7F00; multiplying before dividing keeps 50 from becoming 0 through integer
                // division.
                colorDisplay.setColorFilter(color);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Picks black or white from the background's relative luminance and applies it to every card
     * text, the icons, the share tint, the toolbar title and the back arrow. Pure red (0.2126) and
     * pure blue (0.0722) give white, and pure green (0.7152) gives black.
     */
    public final void applyTextColor(int colorInt) {
        // White text on dark backgrounds, black text on light ones
        int c = Color.BLACK;
        if (ColorUtils.calculateLuminance(colorInt) < brightnessThreshold) {
            c = Color.WHITE;
        }

        timeText.setTextColor(c);
        timeUnitText.setTextColor(c);
        timeSuffixText.setTextColor(c);
        timeDetailText.setTextColor(c);
        descriptionText.setTextColor(c);
        titleText.setTextColor(c);
        dateText.setTextColor(c);

        titleImage.setColorFilter(c);
        dateImage.setColorFilter(c);
        descriptionImage.setColorFilter(c);
        shareButton.setImageTintList(ColorStateList.valueOf(c));

        toolbar.setTitleTextColor(c);
        Drawable backButton = getResources().getDrawable(R.drawable.ic_back);
        backButton.setColorFilter(c, PorterDuff.Mode.SRC_ATOP);
        // getSupportActionBar() is non-null only because onCreate called setSupportActionBar.
        getSupportActionBar().setHomeAsUpIndicator(backButton);
    }
}
