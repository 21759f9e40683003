/*
 * A JDBC data access operator that keeps the parent's connection and table mappings but opens each
 * session as a JdbcDataAccessSession bound to itself.
 */
package com.fr.web.core.actions;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.JDBCDataAccessObjectOperator;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;

/**
 * 使用自定义会话的JDBC数据访问操作器
 */
public class ReportDataAccessOperator extends JDBCDataAccessObjectOperator {
	public ReportDataAccessOperator(Connection connection, ObjectTableMapper[] objMappers) {
		super(connection, objMappers);
	}

    @Deprecated
    public ReportDataAccessOperator(JDBCDatabaseConnection connection, ObjectTableMapper[] objMappers) {
        // The deprecated overload only widens the connection type and delegates to the main
        // constructor.
        this((Connection) connection, objMappers);
    }
	
	@Override
	public DataAccessObjectSession startSession() {
		return new JdbcDataAccessSession(this);
	}

}
