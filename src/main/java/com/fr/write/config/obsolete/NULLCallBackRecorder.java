package com.fr.write.config.obsolete;

import java.sql.Connection;
import java.util.Collections;
import java.util.Map;

/**
 * The recorder of the "update" type: an update makes no new row, so there is nothing to read back
 * and the record is always empty.
 */
public class NULLCallBackRecorder implements CallBackRecord {

    /**
     * One instance serves every config, since it keeps no state.
     */
    public static final NULLCallBackRecorder SINGLETON = new NULLCallBackRecorder();

    private NULLCallBackRecorder() {
    }

    public Map getRecord() {
        // Collections.EMPTY_MAP is immutable: a put into the record throws
        // UnsupportedOperationException.
        return Collections.EMPTY_MAP;
    }

    public Map getRecord(Connection conn, Object[] params) {
        return Collections.EMPTY_MAP;
    }

    /**
     * Keeps no config: the record does not depend on it.
     */
    public void setDMLConfig(DMLConfig dmlConfig) {
        // an empty record needs no config
    }

    /**
     * @return the one recorder, as it holds nothing of its own
     */
    public CallBackRecord getPrototype() {
        // It returns itself rather than a copy, so every config shares the one instance.
        return this;
    }
}
