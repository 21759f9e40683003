package com.fr.general;

import com.fr.record.DBRecord;
import com.fr.record.RecordManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The program's logger. An error it logs is also kept as a log record (see {@link RecordManager})
 * where the log settings record errors.
 */
public class FRLogger {

    private static final FRLogger LOGGER = new FRLogger();

    private final Logger logger = Logger.getLogger("com.fr");
    private final RecordManager recordManager = new RecordManager();
    /** Set while an error is being recorded, so that errors in recording are not recorded in turn. */
    private final ThreadLocal<Boolean> recording = new ThreadLocal<Boolean>();
    private final ThreadLocal<String> threadUser = new ThreadLocal<String>();
    /** The most records kept for a user: one who does not read them keeps the newest. */
    private static final int MAX_USER_RECORDS = 1000;
    /** The records kept for each user who reads the server's log, by the user's id. */
    private final java.util.concurrent.ConcurrentHashMap<String, List<LogRecordTime>> userRecords =
            new java.util.concurrent.ConcurrentHashMap<String, List<LogRecordTime>>();

    public static FRLogger getLogger() {
        return LOGGER;
    }

    /**
     * @return the parameters as the log shows them, "name=value" joined by ", " in the map's order
     * (e.g. "customer=Mei Chen, year=2017"); "" for none
     */
    public static String createParamString(Map parameters) {
        StringBuilder sb = new StringBuilder();
        if (parameters != null) {
            for (Object o : parameters.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                // The key is shown as it is; the value goes through objectToString, so null shows
                // as "" and 2.0 as "2".
                sb.append(sb.length() == 0 ? "" : ", ").append(entry.getKey()).append('=')
                        .append(GeneralUtils.objectToString(entry.getValue()));
            }
        }
        return sb.toString();
    }

    public void info(String message) {
        log(Level.INFO, message);
    }

    public void debug(String message) {
        log(Level.FINE, message);
    }

    public void error(String message) {
        log(Level.SEVERE, message);
        // Recorded even where the logger's level hides SEVERE; only the log settings decide.
        recordError(message, null);
    }

    public void error(String message, Throwable e) {
        log(Level.SEVERE, message, e);
        recordError(message, e);
    }

    public void log(Level level, String message) {
        log(level, message, null);
    }

    /**
     * Logs the message, and keeps it for the users who read the server's log where it is logged.
     */
    public void log(Level level, String message, Throwable e) {
        logger.log(level, message, e);
        // No record is built where no user reads the log, and records below the logger's level are
        // never kept for users.
        if (!userRecords.isEmpty() && logger.isLoggable(level)) {
            keepForUsers(new LogRecordTime(new java.util.Date(), new java.util.logging.LogRecord(level, message)));
        }
    }

    public boolean isLoggable(Level level) {
        return logger.isLoggable(level);
    }

    /**
     * Sets the level below which nothing is logged.
     */
    public void setLogLevel(Level level) {
        logger.setLevel(level);
    }

    /**
     * @return the log records the server keeps
     */
    public RecordManager getRecordManager() {
        return recordManager;
    }

    /**
     * @return true where log records can be kept
     */
    public boolean isRecordOK() {
        return recordManager.isOK();
    }

    /**
     * Keeps the log records added from now on for the user (or logger) of the id, until they are
     * read and cleared.
     */
    public void registLoggger(String id) {
        // putIfAbsent keeps the records of an id that is already registered.
        userRecords.putIfAbsent(id, new java.util.concurrent.CopyOnWriteArrayList<LogRecordTime>());
    }

    /**
     * Adds the record to those kept for every registered user; a severe one is also recorded as an
     * error record where the log settings record errors.
     *
     * @param loggerName the name of the logger the record comes from
     */
    public void addRecordToUsers(String loggerName, LogRecordTime record) {
        keepForUsers(record);
        // Compared by intValue, so any level at or above SEVERE counts.
        if (record.getLogRecord().getLevel().intValue() >= Level.SEVERE.intValue()) {
            recordError(record.getLogRecord().getMessage(), null);
        }
    }

    /**
     * Keeps the record for the user the current thread works for, else for every registered user.
     */
    private void keepForUsers(LogRecordTime record) {
        // A thread named for an id that is not registered falls back to every registered user.
        List<LogRecordTime> own = threadUser.get() == null ? null : userRecords.get(threadUser.get());
        for (List<LogRecordTime> records : own == null ? userRecords.values() : Collections.singletonList(own)) {
            records.add(record);
            // At most MAX_USER_RECORDS are kept, dropping the oldest. The list is copy-on-write,
            // so each add and each remove copies it.
            if (records.size() > MAX_USER_RECORDS) {
                records.remove(0);
            }
        }
    }

    /**
     * @return the records kept for the id, oldest first; none where it is not registered
     */
    public List getUserLogRecords(String id) {
        List<LogRecordTime> records = id == null ? null : userRecords.get(id);
        // A copy is returned, so the caller can go through it while records are added.
        return records == null ? new ArrayList() : new ArrayList(records);
    }

    /**
     * Forgets the records kept for the id that have been read.
     */
    public void clearPrintedLogRecords(String id) {
        List<LogRecordTime> records = id == null ? null : userRecords.get(id);
        if (records != null) {
            records.clear();
        }
    }

    private void recordError(String message, Throwable e) {
        // The flag stops recording on the same thread from recording its own errors.
        if (!LogConfig.getLogConfig().isRecordErr() || recording.get() != null) {
            return;
        }
        recording.set(Boolean.TRUE);
        try {
            String detail = null;
            if (e != null) {
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                detail = trace.toString();
            }
            recordManager.recordInfo(new DBRecord(DBRecord.ERROR, Level.SEVERE.getName(), null, message, detail));
        } catch (Exception ex) {
            // Logged through the Java logger directly, so this failure is neither recorded nor
            // kept for users.
            logger.log(Level.WARNING, "The error could not be recorded: " + ex.getMessage());
        } finally {
            // Cleared in finally, so a failed recording never leaves the flag set.
            recording.remove();
        }
    }

    /**
     * Names the user (or logger) of the id the current thread works for: the records added from
     * this thread are kept for that user alone while it is registered.
     */
    public void setThreadLocal(String id) {
        // Stays set on the thread until set again; null brings back keeping for every user.
        threadUser.set(id);
    }

    /**
     * Stops keeping records for the id.
     */
    public void unRegistLogger(String id) {
        removeLogAppender(id);
    }

    /**
     * Forgets the records kept for the id and keeps none for it any more.
     */
    public void removeLogAppender(String id) {
        if (id != null) {
            userRecords.remove(id);
        }
    }
}
