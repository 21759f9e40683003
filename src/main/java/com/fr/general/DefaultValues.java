package com.fr.general;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * The formats values are shown in where nothing else sets one.
 */
public class DefaultValues {

    private static final DefaultValues INSTANCE = new DefaultValues();

    private DefaultValues() {
    }

    public static DefaultValues getInstance() {
        return INSTANCE;
    }

    /**
     * @return a new format of a date with its time, e.g. 2017-01-31 13:05:09
     */
    public DateFormat getDateTimeFormat() {
        // A new format each call, because a DateFormat is mutable and not thread-safe. Callers may
        // change or keep it.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }
}
