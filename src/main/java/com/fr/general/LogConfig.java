package com.fr.general;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Which kinds of log records the server keeps: template executions, errors and prints.
 */
public class LogConfig implements XMLable {

    public static final String XML_TAG = "LogConfig";

    private static LogConfig logConfig = new LogConfig();

    private boolean recordExe = true;
    private boolean recordExp = true;
    private boolean recordPrt = true;

    public static LogConfig getLogConfig() {
        return logConfig;
    }

    public static void registerLogConfig(LogConfig config) {
        logConfig = config;
    }

    public boolean isRecordExe() {
        return recordExe;
    }

    public void setRecordExe(boolean recordExe) {
        this.recordExe = recordExe;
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

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            recordExe = reader.getAttrAsBoolean("recordExe", true);
            recordExp = reader.getAttrAsBoolean("recordExp", true);
            recordPrt = reader.getAttrAsBoolean("recordPrt", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("recordExe", recordExe).attr("recordExp", recordExp)
                .attr("recordPrt", recordPrt).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
