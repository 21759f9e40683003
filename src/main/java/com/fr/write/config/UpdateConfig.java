/*
 * Writes changed rows back as SQL UPDATE statements of the form "UPDATE table SET non-key columns
 * = ? " followed by a WHERE string. Rows are grouped by WHERE text, and each group shares one
 * cached PreparedStatement in pstmtMap, keyed by connection and WHERE string. Groups run as JDBC
 * batches unless the dialect is Oracle or the driver lacks batch support; in that case each row
 * runs executeUpdate. Per-row counts go into an array indexed by the row's position, and every
 * statement cached for the connection is closed when updateBatchWithDetail ends.
 */
package com.fr.write.config;

import com.fr.data.Where;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.base.key.check.isoracle.DialectCheckIsOracleKey;
import com.fr.general.ComparatorUtils;
import com.fr.log.FRLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ListMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public class UpdateConfig extends BatchDMLConfig {

    /**
     * Filled lazily by getPreparedStatement and emptied per connection by closeStatement, so a
     * statement is reused only within one updateBatchWithDetail call on the same connection.
     */
    protected Map pstmtMap = new HashMap();

    @Override
    protected int dmlSubmit(Connection conn, Calculator calculator, Object[] objs, Map converterMap) throws SQLException {
        return 0;
    }

    @Override
    protected int dmlSubmitBatch(int size, Connection conn, Calculator calculator, Object[] objs, Map converterMap) throws SQLException {
        return 0;
    }

    @Override
    protected boolean isIgnoreUpdate(Calculator calculator) {
        // A row is skipped only when the update-selected option is on and no column config reports
        // a change for this calculator.
        if (isUpdateSelected() && isAllNoChangedValue(calculator)) {
            return true;
        }
        return false;
    }

    private boolean isAllNoChangedValue(Calculator calculator) {
        // With no calculator, changes can't be checked, so the row counts as changed and is not
        // ignored.
        if (calculator == null) {
            return false;
        }

        List columnConfigList = this.columnConfigList;
        // The first modified column ends the scan with false; an empty column list yields true.
        for (int i = 0; i < columnConfigList.size(); i++) {
            if(((ColumnConfig) columnConfigList.get(i)).isModified(calculator)) {
                return false;
            }
        }
        return true;
    }
    @Override
    protected int dmlSubmitBatchNew(Connection conn, Calculator calculator, List<ColumnValuesEntry> columnValuesEntryList) throws SQLException {
        // A null or empty list returns 0 before any dialect lookup or statement is prepared.
        if (columnValuesEntryList == null || columnValuesEntryList.size() == 0) {
            return 0;
        }

        return batchSubmit(conn, calculator, columnValuesEntryList);
    }


    private int batchSubmit(Connection conn, Calculator calculator, List<ColumnValuesEntry> columnValuesEntryList) throws SQLException {
        /*
         * 首先需要判断update的where条件，对每组update条件相同的记录分别执行批量更新操作
         * 用一个list记录最终批量更新的对象
         * 用一个map记录以每组where条件作为key，最后一个符合此条件的record作为value
         * 然后再按where模板，用子record填充preparedStatement
         */
        if (table == null) {
            // -1 marks a missing table, unlike 0, which means there was nothing to update.
            return -1;
        }

        /*
         * key为where条件
         */
        Map<String, ColumnValuesEntry> templateWhereMap = new HashMap<String, ColumnValuesEntry>();
        int updateLength = columnValuesEntryList.size();

        // 过滤掉未修改的记录
        for (int k = 0; k < updateLength; k++) {
            ColumnValuesEntry rcd = columnValuesEntryList.get(k);
            Object[] rowValues = rcd.getColumnValues();

            if (!rcd.isModified()) {
                continue;
            }

            // Rows whose generated WHERE is null never enter the map and are never updated.
            Where where = generateWhereNew(conn, rowValues);

            if (where != null) {
                String whereString = where.toNormalSQLString(getDialect(conn));
                // With equal WHERE text, a later row replaces an earlier one: if rows 0 and 3 both
                // give "id=5", only row 3 is submitted.
                templateWhereMap.put(whereString, rcd);
            }
        }

        // HashMap value order is unspecified, so rows are submitted in an order unrelated to the
        // input list.
        List recordList = new ArrayList(templateWhereMap.values());

        if (recordList.size() == 0) {
            return 0;
        }

        // From here on, result positions refer to recordList, not to the caller's original list.
        return updateBatch(conn, calculator, recordList);

    }





    private int updateBatch(Connection conn, Calculator calculator, List<ColumnValuesEntry> columnValuesEntryList) throws SQLException {
        int[] updateResult = updateBatchWithDetail(conn, calculator, columnValuesEntryList);
        if (updateResult == null) {
            return 0;
        }
        return calSuccessCount(updateResult);
    }

    /**
     * The returned array lines up with the list passed in, and an empty list returns an empty
     * array without touching the connection.
     */
    public int[] updateBatchWithDetail(Connection conn, Calculator calculator, List<ColumnValuesEntry> columnValuesEntryList) throws SQLException {
        if (columnValuesEntryList.size() == 0) {
            return new int[0];
        }
        Map<String, ListMap<Integer, ColumnValuesEntry>> whereStr2UpdateMap = generateColumnValuesEntryMapByWhere(conn, columnValuesEntryList);
        int[] updateResult = new int[columnValuesEntryList.size()];
        // -2 is the JDBC SUCCESS_NO_INFO value; it stays for any row that no group writes a count
        // for.
        Arrays.fill(updateResult, -2);
        try {
            boolean batchExecuteSupported;

            Dialect dialect = DialectFactory.generateDialect(conn);
            // Oracle always takes the row-by-row path, even when the driver reports batch support.
            boolean oracle = (boolean) dialect.execute(DialectCheckIsOracleKey.KEY);

            batchExecuteSupported = !oracle && conn.getMetaData().supportsBatchUpdates();
            if (!batchExecuteSupported) {
                FRLoggerFactory.getLogger().debug("[UpdateConfig] driver " + conn.getMetaData().getDriverName() + " do not support batch update, using fallback");
            }
            for (Map.Entry<String, ListMap<Integer, ColumnValuesEntry>> whereMapEntry : whereStr2UpdateMap.entrySet()) {
                if (batchExecuteSupported) {
                    updateBatchEachWhere(conn, calculator, whereMapEntry.getKey(), whereMapEntry.getValue(), updateResult);
                } else {
                    updateNonBatchEachWhere(conn, calculator, whereMapEntry.getKey(), whereMapEntry.getValue(), updateResult);
                }
            }
            FRLoggerFactory.getLogger().debug("[UpdateConfig] update result " + Arrays.toString(updateResult));
            return updateResult;
        } finally {
            // Runs on success or exception, closing every cached statement for this connection so
            // none outlive the call.
            closeStatement(conn);
        }
    }

    private void updateBatchEachWhere(Connection conn, Calculator calculator, String whereKey, ListMap<Integer, ColumnValuesEntry> columnValuesEntryMap, int[] updateResult) throws SQLException {
        PreparedStatement pstmt = getPreparedStatement(conn, calculator, whereKey);
        try {
            // Indexed by the row's order inside this group; the ListMap keys map those indexes
            // back to positions in updateResult.
            int[] innerUpdateResult = new int[columnValuesEntryMap.size()];
            for (int i = 0, len = columnValuesEntryMap.size(); i < len; i++) {
                ColumnValuesEntry columnValuesEntry = columnValuesEntryMap.getByIndex(i);

                fillPreparedStatement(pstmt, conn, calculator, columnValuesEntry);
                pstmt.addBatch();
                // 每累积64K条记录执行一次批处理
                if (((i + 1) & 65535) == 0) {
                    int[] batchUpdateResult = pstmt.executeBatch();
                    // Counts are placed so they end at index i: with 65536 counts at i = 65535,
                    // they fill slots 0 to 65535.
                    System.arraycopy(batchUpdateResult, 0, innerUpdateResult, i + 1 - batchUpdateResult.length, batchUpdateResult.length);
                    pstmt.clearBatch();
                }
            }
            // Flushes the remainder: for 70000 rows, 4464 counts are copied starting at 70000 -
            // 4464 = 65536. If the size is an exact multiple of 65536, this batch is empty.
            int[] batchUpdateResult = pstmt.executeBatch();
            System.arraycopy(batchUpdateResult, 0, innerUpdateResult, columnValuesEntryMap.size() - batchUpdateResult.length, batchUpdateResult.length);
            pstmt.clearBatch();

            for (int i = 0, len = columnValuesEntryMap.size(); i < len; i++) {
                updateResult[columnValuesEntryMap.getKeyByIndex(i)] = innerUpdateResult[i];
            }

        } finally {
            // Clears queued rows if execution fails midway, so the cached statement carries
            // nothing into its next use.
            pstmt.clearBatch();
        }

    }

    private void updateNonBatchEachWhere(Connection conn, Calculator calculator, String whereKey, ListMap<Integer, ColumnValuesEntry> columnValuesEntryMap, int[] updateResult) throws SQLException {
        PreparedStatement pstmt = getPreparedStatement(conn, calculator, whereKey);
        int[] innerUpdateResult = new int[columnValuesEntryMap.size()];
        for (int i = 0, len = columnValuesEntryMap.size(); i < len; i++) {
            ColumnValuesEntry columnValuesEntry = columnValuesEntryMap.getByIndex(i);

            fillPreparedStatement(pstmt, conn, calculator, columnValuesEntry);
            // If executeUpdate throws, the loop stops before the copy below, so this group's
            // entries in updateResult stay -2.
            innerUpdateResult[i] = pstmt.executeUpdate();
        }
        for (int i = 0, len = columnValuesEntryMap.size(); i < len; i++) {
            updateResult[columnValuesEntryMap.getKeyByIndex(i)] = innerUpdateResult[i];
        }
    }

    @Override
    protected void fillDMLPreparedStatement(PreparedStatement pstmt, Connection conn, Calculator cal, ColumnValuesEntry columnValuesEntry) throws SQLException {
        // objs is parallel to the column configs: objs[i] is the value for column config i.
        Object[] objs = columnValuesEntry.getColumnValues();

        Where where = generateWhereNew(conn, objs);
        where.toStatementSQLString(getDialect(conn));
        Dialect dialect = getDialect(conn);
        // Binding order must match createPreparedStatement: non-key columns in config order, then
        // the WHERE parameters. With three columns and a key at index 0, SET uses parameters 1 and
        // 2 and WHERE starts at 3.
        int statementPosition = 0;
        for (int i = 0; i < getColumnConfigCount(); i++) {
            ColumnConfig cc = getColumnConfig(i);
            if (!cc.isKey()) {
                DBUtils.applyColumnTypeValue(dialect, conn, getTable(), cc.getColumnName(), cc.getColumnValue(), pstmt, statementPosition + 1, getColumnType(cc.getColumnName(), conn), objs[i]);
                statementPosition++;
            }
        }

        if (where != null) {
            where.applyColumnTypeValue(dialect, conn, getTable(), pstmt, statementPosition + 1);
        }
    }

    /**
     * Builds the SQL on each cache miss. The WHERE string is appended verbatim after the SET list,
     * so its parameter markers must match what fillDMLPreparedStatement binds.
     */
    private PreparedStatement createPreparedStatement(Connection conn, Calculator calculator, String whereString) throws SQLException {
        int columnCount = getColumnConfigCount();

        Dialect dialect = getDialect(conn);

        List columnList = new ArrayList();

        for (int i = 0; i < columnCount; i++) {
            //key字段不需要设置
            if (!getColumnConfig(i).isKey()) {
                // Key columns are left out of SET; they are expected to be matched through the
                // WHERE string instead.
                columnList.add(dialect.column2SQL(getColumnName(i)) + "=?");
            }
        }
        String tableName = getTable(calculator).toStatementSQLString(dialect);
        String commandString = "";
        StringBuffer columnBuffer = new StringBuffer();
        // For non-key columns a and b this builds " a=?,b=? ", giving "UPDATE t SET a=?,b=? " plus
        // the WHERE string; column2SQL may quote the names.
        columnBuffer.append(' ');
        int size = columnList.size();
        for (int i = 0; i < size; i++) {
            String columnString = (String) columnList.get(i);
            columnBuffer.append(columnString);

            if (i < size - 1) {
                columnBuffer.append(',');
            }
        }
        columnBuffer.append(' ');
        commandString = columnBuffer.toString();

        String sql = "UPDATE " + tableName + " SET" + commandString + whereString;

        // The SQL is logged at info level only when CONFIG-level logging is enabled.
        if (FRLoggerFactory.getLogger().isLoggable(Level.CONFIG)) {
            FRLoggerFactory.getLogger().info(sql);
        }

        return conn.prepareStatement(sql);
    }

    private PreparedStatement getPreparedStatement(Connection conn, Calculator calculator, String whereString) throws SQLException {
        // The key includes the connection, so the same WHERE text on another connection gets its
        // own statement.
        UpdateConfig.StatementCacheKey key = new UpdateConfig.StatementCacheKey(conn, whereString);
        PreparedStatement stmt = (PreparedStatement) pstmtMap.get(key);
        if (stmt == null) {
            stmt = createPreparedStatement(conn, calculator, whereString);
            pstmtMap.put(key, stmt);
        }
        return stmt;
    }

    @Override
    protected void closeStatement(Connection conn) throws SQLException {
        Iterator iterator = pstmtMap.keySet().iterator();
        while (iterator.hasNext()) {
            UpdateConfig.StatementCacheKey key = (UpdateConfig.StatementCacheKey) iterator.next();
            // Connections are compared by identity, and removal goes through the iterator so the
            // map can be changed while it is being walked.
            if (key.conn == conn) {
                DBUtils.closeStatement((Statement) pstmtMap.get(key));
                iterator.remove();
            }
        }
    }

    /**
     * As a non-static inner class, its hash and equality include the outer UpdateConfig, so keys
     * from different config instances never match.
     */
    private class StatementCacheKey {

        private Connection conn;
        private String whereString;

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((conn == null) ? 0 : conn.hashCode());
            result = prime * result + ((whereString == null) ? 0 : whereString.hashCode());
            return result;
        }

        public StatementCacheKey(Connection conn, String whereString) {
            this.conn = conn;
            this.whereString = whereString;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            UpdateConfig.StatementCacheKey other = (UpdateConfig.StatementCacheKey) obj;
            if (!ComparatorUtils.equals(getOuterType(), other.getOuterType())) {
                return false;
            }
            if (conn == null) {
                if (other.conn != null) {
                    return false;
                }
            } else if (!ComparatorUtils.equals(conn, other.conn)) {
                return false;
            }
            if (whereString == null) {
                if (other.whereString != null) {
                    return false;
                }
            } else if (!ComparatorUtils.equals(whereString, other.whereString)) {
                return false;
            }
            return true;
        }

        public Connection getConn() {
            return conn;
        }

        /**
         * Changing conn or whereString on a key already in pstmtMap changes its hash, so the map
         * would no longer find that entry.
         */
        public void setConn(Connection conn) {
            this.conn = conn;
        }

        public String getWhereString() {
            return whereString;
        }

        public void setWhereString(String key) {
            this.whereString = key;
        }

        private UpdateConfig getOuterType() {
            return UpdateConfig.this;
        }

    }
}
