package com.fr.performance.info;

/**
 * The measurements of one export: its format, how long it took and the memory it took.
 */
public interface IExportInfo {

    void setType(String type);

    String getType();

    /**
     * Milliseconds, as the recorder prints them.
     */
    void setExportTime(long millis);

    long getExportTime();

    /**
     * Bytes.
     */
    void setMemory(long bytes);

    long getMemory();
}
