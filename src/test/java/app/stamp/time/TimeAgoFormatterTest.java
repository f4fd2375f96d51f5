/*
 * Checks how the formatter splits a digit-string date into an amount, a unit, an ago or to-go
 * suffix, the passed-through tag and a days-hours-minutes breakdown. The pieces are joined with
 * "|" so each case compares as one string. Dates are built relative to now, so the expected values
 * hold on any day.
 */
package app.stamp.time;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeAgoFormatterTest {
    static String shown(String digits) {
        return String.join("|", new TimeAgoFormatter(RuntimeEnvironment.getApplication()).describeDifference(digits, "T"));
    }

    /**
     * Locale.US keeps the digits ASCII. The minute pattern drops the current seconds, so now plus
     * 2 days and 61 minutes formats to a gap just under that, which is expected as 1 hour and 0
     * minutes.
     */
    static String from(int minutes, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }

    @Test
    public void amountUnitAndSuffixFromNow() {
        int day = 24 * 60;
        // a date alone: whole days from today
        assertEquals("3|days|ago|T|3 days 0 hours 0 minutes", shown(from(-3 * day, "yyyyMMdd")));
        assertEquals("2|days|to go|T|2 days 0 hours 0 minutes", shown(from(2 * day, "yyyyMMdd")));
        // a date with a time takes the largest whole unit
        assertEquals("2|days|to go|T|2 days 1 hours 0 minutes", shown(from(2 * day + 61, "yyyyMMddHHmm")));
        assertEquals("5|hours|ago|T|0 days 5 hours 0 minutes", shown(from(-5 * 60, "yyyyMMddHHmm")));
        assertEquals("10|minutes|ago|T|0 days 0 hours 10 minutes", shown(from(-10, "yyyyMMddHHmm")));
    }

    @Test
    public void noDateAndBadDigits() {
        assertEquals("\uD83D\uDE48|||T|", shown(""));
        // Month 13 is rejected, and so are 11 digits, which fit neither the 8-digit date form nor
        // the 12-digit date-time form.
        assertEquals("ERROR|||T|", shown("20191324"));
        assertEquals("ERROR|||T|", shown("20191024083"));
    }
}
