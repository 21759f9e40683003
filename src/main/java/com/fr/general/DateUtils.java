package com.fr.general;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as text.
 */
public class DateUtils {

    /** The patterns a date is read in, each tried in turn; the whole text must fit one. */
    private static final String[] PATTERNS = {
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd",
            "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy", "yyyyMMdd", "HH:mm:ss"
    };

    /** A day as one number, e.g. 20170131, for names of files. */
    public static final DateFormat DATEFORMAT1 = new SimpleDateFormat("yyyyMMdd");

    /** A day, e.g. 2017-01-31; a time of day, e.g. 13:05:09; both, e.g. 2017-01-31 13:05:09. */
    public static final DateFormat DATEFORMAT2 = new SimpleDateFormat("yyyy-MM-dd");
    public static final DateFormat TIMEFORMAT = new SimpleDateFormat("HH:mm:ss");
    public static final DateFormat DATETIMEFORMAT2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private DateUtils() {
    }

    /**
     * @param returnNull true to return null for text no pattern fits, false to throw
     * @return the date the text writes, e.g. "2017-01-31" or "01/31/2017"
     * @throws IllegalArgumentException where no pattern fits and returnNull is false
     */
    public static Date string2Date(String text, boolean returnNull) {
        if (text != null) {
            String trimmed = text.trim();
            for (int i = 0; i < PATTERNS.length; i++) {
                // A new SimpleDateFormat for each try, because it keeps parse state and must not
                // be shared across threads.
                SimpleDateFormat format = new SimpleDateFormat(PATTERNS[i]);
                // Non-lenient parsing rejects fields out of range, such as 2017-02-30 or month 13,
                // instead of rolling them over.
                format.setLenient(false);
                ParsePosition position = new ParsePosition(0);
                Date date = format.parse(trimmed, position);
                // The position check rejects text that only starts with a date. Under yyyy-MM-dd,
                // "2017-01-31 13:05" leaves " 13:05" unread and moves on to the next pattern.
                if (date != null && position.getIndex() == trimmed.length()) {
                    return date;
                }
            }
        }
        // Null text also ends here, giving null or the exception.
        if (returnNull) {
            return null;
        }
        throw new IllegalArgumentException("Not a date: " + text);
    }

    /**
     * @return the date written in the SimpleDateFormat pattern
     */
    public static String getDate2Str(String pattern, Date date) {
        // A new format each call, using SimpleDateFormat letters: "yyyyMMdd" gives 20170131. A bad
        // pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(date);
    }
}
