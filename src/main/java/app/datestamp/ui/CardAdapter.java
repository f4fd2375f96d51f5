/*
 * Binds stamp rows, each a list of column texts in table order, to card views. onBindViewHolder
 * reads the title, date, description, colour and tag by index and asks TimeAgoFormatter for the
 * amount, unit and suffix. It then gives each card a click listener that starts CardInfoActivity
 * with those values. The stamps list is public and shared with the swipe callbacks, which read and
 * swap it directly; setStamps appends, so callers clear first.
 */
package app.datestamp.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.stamp.time.TimeAgoFormatter;

import com.lixin.lefa_c071.R;
import com.yl.fadr.datestamp.CardInfoActivity;

import java.util.ArrayList;

/**
 * Shows stamp rows (as StampDatabase gives them) as cards; a tap opens the stamp in
 * CardInfoActivity. The small card leaves out the description and the tags.
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardHolder> {
    /**
     * The outer index is the card position and each inner list is one stamp row. So get(0) is the
     * id, get(2) the Date digits, get(4) a colour text such as "#3F51B5" and get(8) the Tag text.
     */
    public ArrayList<ArrayList<String>> stamps = new ArrayList<>();

    private final Activity activity;
    private final int layoutId;
    /**
     * True for the small layout, whose cards lack the description and tag views, so binding leaves
     * those out.
     */
    private final boolean small;

    public CardAdapter(Activity activity, int layoutId) {
        this(activity, layoutId, false);
    }

    public CardAdapter(Activity activity, int layoutId, boolean small) {
        this.activity = activity;
        this.layoutId = layoutId;
        this.small = small;
    }

    public void clearStamps() {
        stamps.clear();
        notifyDataSetChanged();
    }

    public void setStamps(ArrayList<ArrayList<String>> list) {
        stamps.addAll(list);
        notifyDataSetChanged();
    }

    /** Stored digits "yyyyMMdd" or "yyyyMMddHHmm" as "yyyy/MM/dd" or "yyyy/MM/dd HH:mm". */
    public static String formatDate(String digits) {
        // Short input such as "" (a stamp without a date) comes back unchanged. Nine to eleven
        // digits give the date part only, e.g. "201910241" gives "2019/10/24".
        if (digits.length() < 8) {
            return digits;
        }
        String date = digits.substring(0, 4) + "/" + digits.substring(4, 6) + "/" + digits.substring(6, 8);
        if (digits.length() >= 12) {
            date = date + " " + digits.substring(8, 10) + ":" + digits.substring(10, 12);
        }
        return date;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(activity).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        final ArrayList<String> stamp = stamps.get(position);
        final String date = formatDate(stamp.get(2));
        // Works from the raw digits, not the formatted date; the returned list holds the amount,
        // unit and suffix at indexes 0 to 2.
        final ArrayList<String> time = new TimeAgoFormatter(activity).describeDifference(stamp.get(2), stamp.get(1));

        holder.title.setText(stamp.get(1));
        holder.time.setText(time.get(0));
        holder.unit.setText(time.get(1) + " " + time.get(2));
        holder.date.setText(date);
        // Color.parseColor throws on text it can't parse, so the Color column must hold a colour
        // string.
        holder.color.setBackgroundColor(Color.parseColor(stamp.get(4)));
        if (!small) {
            holder.description.setText(stamp.get(3));
            // A recycled holder still carries the previous stamp's tag views.
            holder.tags.removeAllViews();
            String tag = stamp.get(8) == null ? "" : stamp.get(8);
            // Splits on both the ASCII and the full-width number sign, e.g. "#work ＃ home" gives
            // ["", "work ", " home"]. The loop starts at 1, so any text before the first sign is
            // dropped, leaving "#work" and "#home".
            String[] tags = tag.split("[#＃]");
            for (int i = 1; i < tags.length; i++) {
                TextView tagView = (TextView) LayoutInflater.from(activity).inflate(R.layout.tag_layout_v1, holder.tags, false);
                tagView.setText("#" + tags[i].trim());
                holder.tags.addView(tagView);
            }
        }
        // The listener captures this bind's stamp, date and time, so the extras match what the
        // card shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CardInfoActivity.class);
                intent.putExtra("Title", stamp.get(1));
                intent.putExtra("Date", date);
                intent.putExtra("Description", stamp.get(3));
                intent.putExtra("Unit", time.get(1));
                intent.putExtra("Suffix", time.get(2));
                intent.putExtra("id", stamp.get(0));
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return stamps.size();
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        TextView title, time, unit, date, description;
        View color;
        LinearLayout tags;

        CardHolder(View view) {
            super(view);
            title = view.findViewById(R.id.card_title);
            time = view.findViewById(R.id.card_time);
            unit = view.findViewById(R.id.card_time_unit);
            date = view.findViewById(R.id.card_date);
            color = view.findViewById(R.id.card_color);
            description = view.findViewById(R.id.card_description);
            tags = view.findViewById(R.id.card_tag);
        }
    }
}
