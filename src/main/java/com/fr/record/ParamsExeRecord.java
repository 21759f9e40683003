package com.fr.record;

/**
 * The record (kind exe) of the parameters a template was executed with in a session.
 */
public class ParamsExeRecord extends DBRecord {

    public ParamsExeRecord(String templateID, String sessionID, String parameters) {
        // Kept as kind exe, so it is counted and filtered with the executions.
        super(ExecuteRecord.EXECUTE, "INFO", templateID, "parameters (" + parameters + ") of session " + sessionID, null);
    }
}
