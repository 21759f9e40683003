package com.fr.general;

/**
 * What the log records of one run of a template: the parameters, and where they are known how long
 * it took, the SQL it ran and the memory its result takes.
 */
public class ExecuteInfo {

    private final String paraString;
    private final long time;
    private final String sql;
    private final long memory;

    /**
     * Of a run whose time is not known, e.g. a print.
     */
    public ExecuteInfo(String paraString) {
        // Time and memory are -1 (not known) and sql is null.
        this(paraString, -1, null, -1);
    }

    public ExecuteInfo(String paraString, long time, String sql) {
        // Memory is -1, not known.
        this(paraString, time, sql, -1);
    }

    /**
     * @param time   the milliseconds it took, -1 where not known
     * @param memory the bytes the result takes, -1 where not known
     */
    public ExecuteInfo(String paraString, long time, String sql, long memory) {
        this.paraString = paraString;
        this.time = time;
        this.sql = sql;
        this.memory = memory;
    }

    public String getParaString() {
        return paraString;
    }

    public long getTime() {
        return time;
    }

    public String getSql() {
        return sql;
    }

    public long getMemory() {
        return memory;
    }
}
