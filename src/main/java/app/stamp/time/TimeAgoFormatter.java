package app.stamp.time;

import android.content.Context;

import com.lixin.lefa_c071.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Tells how far a stamp's date lies from now: [0] the amount, [1] its unit, [2] the suffix (past or
 * to come), [3] the stamp's title, [4] the whole difference in days, hours and minutes.
 */
public class TimeAgoFormatter {
    /** Shown in place of an amount when a stamp has no date; CardInfoActivity hides the time then. */
    private static final String NO_DATE = "\uD83D\uDE48";

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private final Context context;

    public TimeAgoFormatter(Context context) {
        this.context = context;
    }

    /**
     * digits is a stored Date: "yyyyMMdd" counts whole days from today, "yyyyMMddHHmm" counts from
     * now in the largest whole unit of days, hours and minutes. "" gives NO_DATE, digits that don't
     * parse give "ERROR".
     */
    public ArrayList<String> describeDifference(String digits, String title) {
        ArrayList<String> result = new ArrayList<>(Collections.nCopies(5, ""));
        result.set(3, title);
        if (digits.isEmpty()) {
            result.set(0, NO_DATE);
            return result;
        }
        SimpleDateFormat format = new SimpleDateFormat(digits.length() == 8 ? "yyyyMMdd" : "yyyyMMddHHmm", Locale.US);
        format.setLenient(false);
        Date date;
        try {
            if (digits.length() != 8 && digits.length() != 12) {
                throw new ParseException(digits, 0);
            }
            date = format.parse(digits);
        } catch (ParseException e) {
            result.set(0, "ERROR");
            return result;
        }

        Calendar now = Calendar.getInstance();
        if (digits.length() == 8) {
            // whole days: today counts from its own midnight
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
        }
        long difference = now.getTimeInMillis() - date.getTime();
        long span = Math.abs(difference);
        if (digits.length() == 8) {
            // whole days, rounded over a daylight saving shift
            span = Math.round((double) span / DAY) * DAY;
        }
        if (digits.length() == 8 || span >= DAY) {
            result.set(0, String.valueOf(span / DAY));
            result.set(1, context.getString(R.string.unit_days));
        } else if (span >= HOUR) {
            result.set(0, String.valueOf(span / HOUR));
            result.set(1, context.getString(R.string.unit_hours));
        } else {
            result.set(0, String.valueOf(span / MINUTE));
            result.set(1, context.getString(R.string.unit_minutes));
        }
        result.set(2, context.getString(difference >= 0 ? R.string.suffix_past : R.string.suffix_future));
        result.set(4, context.getString(R.string.time_detail, span / DAY, span % DAY / HOUR, span % HOUR / MINUTE));
        return result;
    }
}
