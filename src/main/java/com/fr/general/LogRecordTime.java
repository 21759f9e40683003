package com.fr.general;

import java.util.Date;
import java.util.logging.LogRecord;

/**
 * A log record with the time it was made, as it is kept for the users who read the server's log.
 */
public class LogRecordTime {

    /**
     * Kept beside the record's own time; this is the date LogUtils writes.
     */
    private Date date;
    private LogRecord logRecord;

    public LogRecordTime(Date date, LogRecord logRecord) {
        this.date = date;
        this.logRecord = logRecord;
    }

    public Date getDate() {
        return date;
    }

    public LogRecord getLogRecord() {
        return logRecord;
    }
}
