package com.fr.web.core.actions;

import com.fr.data.core.db.DBUtils;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.JDBCDataAccessObjectOperator;

import java.sql.Connection;

/**
 * A session on one JDBC connection of the operator's database, opened when the transaction begins
 * and closed with the session.
 */
public class JdbcDataAccessSession implements DataAccessObjectSession {

    private final JDBCDataAccessObjectOperator operator;
    private Connection conn;

    public JdbcDataAccessSession(JDBCDataAccessObjectOperator operator) {
        this.operator = operator;
    }

    public void beginTransaction() throws Exception {
        conn = operator.getConnection().createConnection();
        // Auto-commit is turned off so that everything done on the connection stays one
        // transaction until commit or rollback.
        conn.setAutoCommit(false);
    }

    public void commit() throws Exception {
        conn.commit();
    }

    public void rollback() throws Exception {
        DBUtils.rollback(conn);
    }

    public void closeSession() throws Exception {
        DBUtils.closeConnection(conn);
        // Cleared so that nothing uses the closed connection again; beginTransaction must run
        // again before the next commit or rollback.
        conn = null;
    }
}
