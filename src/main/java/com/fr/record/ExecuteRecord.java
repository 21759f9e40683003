package com.fr.record;

import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import com.fr.stable.StringUtils;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;

/**
 * The record of an execution of a template (kind exe): the template of the session, a message of
 * the kind of execution, the parameters and where known the time and memory it took (e.g.
 * "page (customer=Mei Chen) 12 ms, 2400 bytes"), and the SQL it ran as detail.
 */
public class ExecuteRecord extends DBRecord {

    public static final String EXECUTE = "exe";

    /**
     * @param sessionID the id of the session executed, or the template's path where there is no
     *                  such session
     */
    public ExecuteRecord(String sessionID, DeclareRecordType type, ExecuteInfo info) {
        this(EXECUTE, sessionID, type, info);
    }

    protected ExecuteRecord(String kind, String sessionID, DeclareRecordType type, ExecuteInfo info) {
        // Where no SQL ran, the detail is null rather than an empty string, so no empty detail is
        // kept.
        super(kind, "INFO", templateOf(sessionID), message(type, info),
                StringUtils.isEmpty(info.getSql()) ? null : info.getSql());
    }

    private static String templateOf(String sessionID) {
        SessionIDInfor session = SessionDealWith.getSessionIDInfor(sessionID);
        // An id that names no known session is kept as it is, which lets callers pass a template
        // path here instead.
        return session == null ? sessionID : session.getBookPath();
    }

    private static String message(DeclareRecordType type, ExecuteInfo info) {
        StringBuilder sb = new StringBuilder(type.getTypeString());
        if (StringUtils.isNotEmpty(info.getParaString())) {
            sb.append(" (").append(info.getParaString()).append(')');
        }
        // A negative time or memory is not known and is left out. For example, time -1 and memory
        // 2400 give "page (a=1) 2400 bytes".
        if (info.getTime() >= 0) {
            sb.append(' ').append(info.getTime()).append(" ms");
        }
        if (info.getMemory() >= 0) {
            // The comma is used only after a time; otherwise a single space comes before the
            // memory.
            sb.append(info.getTime() >= 0 ? ", " : " ").append(info.getMemory()).append(" bytes");
        }
        return sb.toString();
    }
}
