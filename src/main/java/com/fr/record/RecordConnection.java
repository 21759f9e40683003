package com.fr.record;

import com.fr.data.impl.NameDatabaseConnection;

import java.sql.Statement;

/**
 * The way to the log records: the demo database (the "FRDemo" connection of the server's data
 * sources), where each connection first makes the records table if it is not there yet. The log
 * templates read their data sets through it too.
 */
public class RecordConnection extends NameDatabaseConnection {

    public static final String TABLE = "FR_LOG_RECORD";

    /**
     * IF NOT EXISTS lets every new connection run this again without an error. The columns are in
     * the order RecordManager reads them.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE
            + " (ID BIGINT AUTO_INCREMENT PRIMARY KEY, KIND VARCHAR(10) NOT NULL, LOGTIME TIMESTAMP NOT NULL,"
            + " LOGLEVEL VARCHAR(20), TEMPLATE VARCHAR(1000), MESSAGE VARCHAR, DETAIL CLOB)";

    public RecordConnection() {
        super("FRDemo");
    }

    public java.sql.Connection createConnection() throws Exception {
        java.sql.Connection conn = super.createConnection();
        try (Statement statement = conn.createStatement()) {
            statement.execute(CREATE_TABLE);
        } catch (Exception e) {
            // The caller never receives this connection, so it is closed here before the failure
            // is thrown on.
            conn.close();
            throw e;
        }
        return conn;
    }
}
