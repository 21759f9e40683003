package com.fr.write.config.obsolete;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Where;
import com.fr.script.Calculator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 *  Delete of database.
 */

public class DeleteConfig extends DMLConfig {

    /**
     * Caches one statement per connection object.
     */
    protected Map pstmtMap = new HashMap ();

    /**
     * The map is ignored, so deletes never add callback results.
     */
    public int dmlSubmit(Connection con, Calculator calculator, Object[] params,  Map map) throws SQLException {
        return simpleSubmit(con, calculator, params);
    }

    /**
     * 批量提交删除语句.
     * @param currentIndex 当前的是第几条要提交的数据
     * @param con  Connection
     * @param calculator Calculator
     * @param params 参数
     * @param callBackRecoderResults 回调记录
     * @return   提交的记录条数
     * @throws java.sql.SQLException SQLException
     */
    protected int dmlSubmitBatch(int currentIndex, Connection con, Calculator calculator, Object[] params, Map callBackRecoderResults)
            throws SQLException {
        // The batch index is ignored; each delete executes immediately.
        return dmlSubmit(con, calculator, params, callBackRecoderResults);

    }

    /**
     * SQL的简单的提交.
     * @param con 数据库连接
     * @param params 参数
     * @return 提交的记录数
     * @throws java.sql.SQLException SQL异常
     */
    public int simpleSubmit(Connection con, Object[] params) throws SQLException {
        return simpleSubmit(con, null, params);
    }
    /**
     * SQL的简单的提交.
     * @param con 数据库连接
     * @param calculator 计算环境
     * @param params 参数
     * @return 提交的记录数
     * @throws java.sql.SQLException SQL异常
     */
    public int simpleSubmit(Connection con, Calculator calculator, Object[] params) throws SQLException {
        Where where = generateWhere(con, params);
        // Returns -1 without executing when no where clause can be built or no table is set. This
        // keeps it distinct from a delete that matched 0 rows.
        if (where == null || table == null) {
            return -1;
        }
        Dialect dialect = getDialect(con);
        Delete delete = new Delete(getTable(calculator), dialect);
        delete.setWhere(where);
        return delete.execute(con);
    }


    protected PreparedStatement getPreparedStatement(Connection connect) throws SQLException {
        PreparedStatement stmt = (PreparedStatement) pstmtMap.get(connect);
        if (stmt == null) {
            stmt = createPreparedStatement(connect);
            pstmtMap.put(connect, stmt);
        }
        return stmt;
    }
    /**
     * create prepared statement.
     * @param connect Connection
     * @return PreparedStatement
     * @throws SQLException SQLException.
     */
    protected PreparedStatement createPreparedStatement(Connection connect) throws SQLException {
        // Always throws here, so getPreparedStatement fails the first time it is called for each
        // connection.
        throw new UnsupportedOperationException();
    }

    protected boolean isIgnoreUpdate(Calculator calculator) {
        return false;
    }

}
