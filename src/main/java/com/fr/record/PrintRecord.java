package com.fr.record;

import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;

/**
 * The record of a print of a template (kind prt), its message as an execution's, the kind being
 * the way it was printed.
 */
public class PrintRecord extends ExecuteRecord {

    public static final String PRINT = "prt";

    /**
     * @param sessionID the id of the session printed, or the template's path
     */
    public PrintRecord(String sessionID, DeclareRecordType type, ExecuteInfo info) {
        // Only the kind prt sets this record apart; template, message and detail are made as for
        // an execution.
        super(PRINT, sessionID, type, info);
    }
}
