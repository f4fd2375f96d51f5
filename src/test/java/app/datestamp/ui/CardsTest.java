/*
 * Robolectric tests that insert stamps straight into Stamp.db. They then drive MainActivity,
 * CardInfoActivity, StampAdderActivity and the adapters through clicks, menu items and synthetic
 * touch gestures. The helpers date stamps from the current clock, idle the main looper so posted
 * work runs, and read the card texts as one "|"-joined string. Stamps get ids 1 and 2 in insert
 * order, which the tests rely on.
 */
package app.datestamp.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.TextView;
import androidx.recyclerview.widget.*;
import com.lixin.lefa_c071.R;
import com.yl.fadr.datestamp.*;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    /** Inserts a stamp dated amount units from now; returns its date as shown. */
    static String stamp(String title, int unit, int amount, String pattern, String tag) {
        Calendar c = Calendar.getInstance();
        c.add(unit, amount);
        ContentValues v = new ContentValues();
        v.put("Title", title);
        // Removing non-word characters turns the shown pattern into the stored one, e.g.
        // "yyyy/MM/dd HH:mm" into "yyyyMMddHHmm". So the same moment is stored as digits and
        // returned as displayed.
        v.put("Date", new SimpleDateFormat(pattern.replaceAll("\\W", ""), Locale.US).format(c.getTime()));
        v.put("Description", title + " text");
        v.put("Color", "#3F51B5");
        v.put("Tag", tag);
        new StampDatabase(RuntimeEnvironment.getApplication()).database.insert("Stamp", null, v);
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }

    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup runs the activity to resume, and two seconds of idling let posted layout and
        // loading work finish before cards are read.
        idle();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static View card(MainActivity main, int position) {
        // findViewHolderForAdapterPosition returns null for a card that is not laid out, so the
        // position must be on screen.
        return main.mainView.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            // Each text is followed by '|', e.g. "Trip|3|days ago|".
            texts.append(((TextView) root.findViewById(id)).getText()).append('|');
        }
        return texts.toString();
    }

    static String shown(View card) {
        return text(card, R.id.card_title, R.id.card_time, R.id.card_time_unit);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A finger moves the card by (dx, dy): a swipe, or a drag after a long press. */
    static void gesture(MainActivity main, int position, float dx, float dy, boolean drag) {
        RecyclerView list = main.mainView;
        View card = card(main, position);
        // Starts at the list's horizontal centre and the card's vertical middle, in list
        // coordinates.
        float x = list.getWidth() / 2f, y = card.getTop() + card.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        if (drag) {
            // Holding still for one second outlasts the long-press timeout, so ItemTouchHelper
            // starts a drag instead of a swipe.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // no idling while the finger is down: the drag's edge auto-scroll would repost every frame
        touch(list, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(list, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(list, MotionEvent.ACTION_UP, x + dx, y + dy);
        idle();
    }

    @Test
    public void cardsListAndOpenInCardInfo() {
        stamp("Trip", Calendar.DAY_OF_MONTH, -3, "yyyy/MM/dd", null);
        String date = stamp("Call", Calendar.HOUR_OF_DAY, -5, "yyyy/MM/dd HH:mm", "#work ＃ home");
        MainActivity main = main();
        // Trip holds date digits only and counts whole days; Call holds hours and minutes and is
        // under a day old, so it shows hours.
        assertEquals("Trip|3|days ago|", shown(card(main, 0)));
        View second = card(main, 1);
        assertEquals("Call|5|hours ago|", shown(second));

        second.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CardInfoActivity.class.getName(), intent.getComponent().getClassName());
        // Call is the second insert, so its id is "2"; the card showed "hours ago" joined, while
        // the extras carry "hours" and "ago" apart.
        assertEquals("Call|" + date + "|Call text|hours|ago|2", String.join("|", intent.getStringExtra("Title"),
                intent.getStringExtra("Date"), intent.getStringExtra("Description"), intent.getStringExtra("Unit"),
                intent.getStringExtra("Suffix"), intent.getStringExtra("id")));

        CardInfoActivity info = Robolectric.buildActivity(CardInfoActivity.class, intent).setup().get();
        // CardInfoActivity shows the date with its space doubled.
        assertEquals("Call|" + date.replace(" ", "  ") + "|Call text|5|hours|ago|", text(info.getWindow().getDecorView(),
                R.id.cardInfo_title, R.id.cardInfo_date, R.id.cardInfo_description, R.id.cardInfo_time,
                R.id.cardInfo_time_unit, R.id.cardInfo_time_suffix));
        assertTrue(info.timeDetailText.getText().toString().startsWith("0 days 5 hours "));
        ViewGroup tags = info.findViewById(R.id.cardInfo_tag);
        assertEquals(2, tags.getChildCount());
        // Both number signs in "#work ＃ home" start a tag, giving two tag views.
        assertEquals("#work|#home|", text(tags.getChildAt(0), R.id.tag_text) + text(tags.getChildAt(1), R.id.tag_text));
    }

    @Test
    public void dragKeepsOrderSwipeRightEditsSwipeLeftBins() {
        stamp("Trip", Calendar.DAY_OF_MONTH, -3, "yyyy/MM/dd", null);
        String date = stamp("Call", Calendar.HOUR_OF_DAY, -5, "yyyy/MM/dd HH:mm", "#work");
        MainActivity main = main();
        // Dragging the first card down one and a half card heights moves it past the second.
        gesture(main, 0, 0, card(main, 0).getHeight() * 1.5f, true);

        // A fresh MainActivity reads the database again, so Call coming first proves the Orders
        // rewrite was stored.
        main = main();
        assertEquals("Call|Trip|", text(card(main, 0), R.id.card_title) + text(card(main, 1), R.id.card_title));

        // A rightward swipe across 80% of the width opens the edit screen filled with the stamp's
        // fields.
        gesture(main, 0, main.mainView.getWidth() * 0.8f, 0, false);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(StampAdderActivity.class.getName(), intent.getComponent().getClassName());
        View adder = Robolectric.buildActivity(StampAdderActivity.class, intent).setup().get()
                .getWindow().getDecorView();
        assertEquals("Call|Call text|" + date.replace(' ', '|') + "|#work |", text(adder, R.id.stampAdder_title,
                R.id.stampAdder_detail, R.id.stampAdder_datePicker, R.id.stampAdder_timePicker, R.id.stampAdder_tag));
        // The colour, handed over without its sign, shows as the same colour on the viewer.
        assertEquals(Color.parseColor("#3F51B5"), ((ColorDrawable) adder.findViewById(
                R.id.stampAdder_colorPicker_viewer).getBackground()).getColor());
        // The card returns after the edit swipe, so both cards remain.
        assertEquals(2, main.mainView.getAdapter().getItemCount());

        gesture(main, 0, -main.mainView.getWidth() * 0.8f, 0, false);
        // Call, id 2, is now at position 0; swiping it left sets its Bin to "true" and drops it
        // from the list.
        assertEquals("[true]", new StampDatabase(main).getColumnWhere("Stamp", "Bin", "id", "2").toString());
        assertEquals(1, main.mainView.getAdapter().getItemCount());
        assertEquals("Trip|", text(card(main, 0), R.id.card_title));
    }

    @Test
    public void smallLayoutFromMenu() {
        stamp("Trip", Calendar.DAY_OF_MONTH, -3, "yyyy/MM/dd", "#a");
        MainActivity main = main();
        assertNotNull(card(main, 0).findViewById(R.id.card_description));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_layout_small));
        idle();
        // The small choice swaps in a grid and the small card layout, which has no description
        // view.
        assertTrue(main.mainView.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("Trip|", text(card(main, 0), R.id.card_title));
        assertNull(card(main, 0).findViewById(R.id.card_description));
        // A new MainActivity also starts in the grid, so the choice is kept.
        assertTrue(main().mainView.getLayoutManager() instanceof GridLayoutManager);
    }

    static CardInfoActivity info() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardInfoActivity.class)
                .putExtra("Title", "Trip").putExtra("Date", "2019/10/24").putExtra("Description", "Sea");
        return Robolectric.buildActivity(CardInfoActivity.class, intent).setup().get();
    }

    static void pick(CardInfoActivity info, int red, int green, int blue, int button) {
        info.findViewById(R.id.cardInfo_colorPicker).performClick();
        assertEquals(View.VISIBLE, info.colorPickerLayout.getVisibility());
        info.redSeekBar.setProgress(red);
        info.greenSeekBar.setProgress(green);
        info.blueSeekBar.setProgress(blue);
        info.findViewById(button).performClick();
        assertEquals(View.GONE, info.colorPickerLayout.getVisibility());
    }

    @Test
    public void colorPickerTintsOrCancels() {
        CardInfoActivity info = info();
        // Progress 100 on each bar scales to 255, giving white, and the light card gets black
        // text.
        pick(info, 100, 100, 100, R.id.colorPicker_ok);
        assertEquals(Color.WHITE, ((ColorDrawable) info.cardLayout.getBackground()).getColor());
        assertEquals(Color.BLACK, info.titleText.getCurrentTextColor());

        // Cancel leaves the card white despite the new seek bar values.
        pick(info, 0, 0, 50, R.id.colorPicker_cancel);
        assertEquals(Color.WHITE, ((ColorDrawable) info.cardLayout.getBackground()).getColor());

        pick(info, 0, 0, 50, R.id.colorPicker_ok);
        // Integer division scales 50 to 255 * 50 / 100 = 127; on this dark card every text turns
        // white.
        assertEquals(Color.rgb(0, 0, 127), ((ColorDrawable) info.cardLayout.getBackground()).getColor());
        for (TextView t : new TextView[]{info.titleText, info.dateText, info.descriptionText, info.timeText}) {
            assertEquals(Color.WHITE, t.getCurrentTextColor());
        }
    }

    /**
     * Native graphics mode lets the card draw into a real bitmap, so the written JPEG has real
     * content.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareWritesJpegAndStartsChooser() throws Exception {
        CardInfoActivity info = info();
        info.shareButton.performClick();
        byte[] jpeg = Files.readAllBytes(new File(info.getCacheDir(), "share_stamp.jpg").toPath());
        assertTrue(jpeg.length > 1000);
        // The first two bytes, 0xFF 0xD8, are the JPEG start-of-image marker.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);

        Intent chooser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent whose stream is a content URI under the expected
        // authority.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.yl.fadr.datestamp.CardInfoActivity", uri.getScheme() + "://" + uri.getAuthority());
        assertEquals(View.VISIBLE, info.shareButton.getVisibility());
    }
}
