package com.fr.performance.info;

/**
 * The measurements of one export, as they are given.
 */
public class ExportInfo implements IExportInfo {

    private String type;
    /**
     * This is in milliseconds, as the recorder logs it.
     */
    private long exportTime;
    /**
     * This is in bytes and stays zero until it is set.
     */
    private long memory;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setExportTime(long millis) {
        this.exportTime = millis;
    }

    public long getExportTime() {
        return exportTime;
    }

    public void setMemory(long bytes) {
        this.memory = bytes;
    }

    public long getMemory() {
        return memory;
    }
}
