package com.fr.general;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Which kinds of log records the server keeps: executions of viewed and of filled-in reports,
 * exceptions, prints and errors.
 */
public class LogConfig implements XMLable {

    public static final String XML_TAG = "LogConfig";

    /**
     * Replaced as a whole by registerLogConfig. FRLogger asks for it at each error, so a newly
     * registered config takes effect at once.
     */
    private static LogConfig logConfig = new LogConfig();

    private boolean recordExe4page = true;
    private boolean recordExe4write = true;
    private boolean recordExp = true;
    private boolean recordPrt = true;
    private boolean recordErr = true;

    public static LogConfig getLogConfig() {
        return logConfig;
    }

    public static void registerLogConfig(LogConfig config) {
        logConfig = config;
    }

    public boolean isRecordExe4page() {
        return recordExe4page;
    }

    public void setRecordExe4page(boolean recordExe4page) {
        this.recordExe4page = recordExe4page;
    }

    public boolean isRecordExe4write() {
        return recordExe4write;
    }

    public boolean isRecordExp() {
        return recordExp;
    }

    public void setRecordExp(boolean recordExp) {
        this.recordExp = recordExp;
    }

    public boolean isRecordPrt() {
        return recordPrt;
    }

    public void setRecordPrt(boolean recordPrt) {
        this.recordPrt = recordPrt;
    }

    public boolean isRecordErr() {
        return recordErr;
    }

    public void setRecordErr(boolean recordErr) {
        this.recordErr = recordErr;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing attribute is read as true, like the field defaults, so an element without
            // attributes records everything.
            recordExe4page = reader.getAttrAsBoolean("recordExe4page", true);
            recordExe4write = reader.getAttrAsBoolean("recordExe4write", true);
            recordExp = reader.getAttrAsBoolean("recordExp", true);
            recordPrt = reader.getAttrAsBoolean("recordPrt", true);
            recordErr = reader.getAttrAsBoolean("recordErr", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The attribute names must match those readXML reads; renaming one means changing both.
        writer.startTAG(XML_TAG).attr("recordExe4page", recordExe4page).attr("recordExe4write", recordExe4write)
                .attr("recordExp", recordExp).attr("recordPrt", recordPrt).attr("recordErr", recordErr).end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The shallow copy is independent, since every field is a boolean.
        return super.clone();
    }
}
