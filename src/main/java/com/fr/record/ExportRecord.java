package com.fr.record;

import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;

/**
 * The record of an export of a template (kind exp), its message and detail as an execution's, the
 * kind being the format.
 */
public class ExportRecord extends ExecuteRecord {

    public static final String EXPORT = "exp";

    public ExportRecord(String templateID, DeclareRecordType type, ExecuteInfo info) {
        // The template id takes the place of a session id. No session has it, so it is kept as the
        // record's template.
        super(EXPORT, templateID, type, info);
    }
}
