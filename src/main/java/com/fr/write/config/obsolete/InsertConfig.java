/*
 * Inserts one row per call into the configured table through a prepared INSERT that is cached per
 * Connection in pstmtMap. Columns whose value is an empty formula, or whose name is listed in the
 * "insertIgnoreColumn" properties for the table, are left out both when the SQL is built and when
 * parameters are bound. Batch mode queues rows and flushes every BATCH_SIZE rows or at the last of
 * totalTimes rows. After an insert, if the dialect allows it, the new self-increasing key is
 * queried and the whole inserted row is copied into the caller's callback map.
 */
package com.fr.write.config.obsolete;

import com.fr.cache.list.IntList;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Where;
import com.fr.general.ComparatorUtils;
import com.fr.general.PropertiesUtils;
import com.fr.log.FRLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.StableUtils;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Create a new row in database.
 */
public class InsertConfig extends DMLConfig {

    /**
     * Maps each Connection to its cached INSERT statement; closeStatement and the fallback path in
     * insert remove an entry so it is built again on next use.
     */
    protected Map pstmtMap = new HashMap ();
    protected static final int BATCH_SIZE = 500;
    /**
     * Number of rows expected in batch mode; insertBatch uses it to flush after the last row, and
     * 0 makes every row flush at once.
     */
    private int totalTimes = 0;

    public int getTotalTimes() {
        return totalTimes;
    }

    public void setTotalTimes(int totalTimes) {
        this.totalTimes = totalTimes;
    }


    /**
     * 提交插入语句.
     * @param calculator Calculator
     * @param con  Connection
     * @param params 参数
     * @param callBackRecoderResults 回调
     * @return 提交的记录数
     * @throws java.sql.SQLException sql异常
     */
    public int dmlSubmit(Connection con, Calculator calculator, Object[] params, Map callBackRecoderResults) throws SQLException {
        // The row count from insert goes to the dialect to decide whether the inserted row can be
        // queried back into the callback map.
        int supportSQL = insert(con, calculator, params);
        if (getDialect(con).isSupportQueryWhileInsert(supportSQL)) {

            putSelfInCreaseColumn2Map(this, callBackRecoderResults, con);
        }
        return supportSQL;
    }

    protected int dmlSubmitBatch(int currentIndex, Connection con, Calculator calculator, Object[] params, Map callBackRecoderResults)
            throws SQLException {
        // In batch mode the count is 0 for calls that only queue a row, and the dialect is asked
        // again on every call.
        int supportSQL = insertBatch(currentIndex, con, calculator, params);
        if (getDialect(con).isSupportQueryWhileInsert(supportSQL)) {
            putSelfInCreaseColumn2Map(this, callBackRecoderResults, con);
        }
        return supportSQL;
    }
    /**
     * 简单提交.
     * @param con connection 连接
     * @param params 参数
     * @throws java.sql.SQLException sql异常
     */
    public void simpleSubmit(Connection con, Object[] params) throws SQLException {
        insert(con, null, params);
    }
    /**
     * 如果用户按照要求配置了一种get主键信息的sql,这语句可能执行失败 可以忽略
     *
     * @param config 用户配置
     * @param callBackRecoderResults 记录回调
     * @param con 链接
     */
    private void putSelfInCreaseColumn2Map(DMLConfig config, Map callBackRecoderResults, Connection con) {

        // Without a callback map there is nowhere to put the row, so no query is run.
        if (callBackRecoderResults == null) {
            return;
        }
        Object self = null;
        String key = findSelfIncreaseKey(config);
        if (key != null) {
            int columnType = 0;
            // The key's SQL type is looked up only if the key is one of the configured columns;
            // otherwise 0 is passed to the dialect.
            int count = getColumnConfigCount();
            for (int i = 0; i < count; i++) {
                if (ComparatorUtils.equals(getColumnName(i), key)){
                    columnType = getColumnType(getColumnName(i), con);
                    break;
                }
            }
            self = findRecordInsertedBySelfIncreaseKey(key, columnType, getDialect(con), con);
        } else {
            return;
        }
        if (self != null) {
            // The identity value found is used as the WHERE value to read the inserted row back.
            Map map = findRecordByKeyAndValue(key, self, con, getDialect(con));
            callBackRecoderResults.putAll(map);
        }
    }

    private String findSelfIncreaseKey(DMLConfig config) {

        String selfIncreaseKey = null;

        // An entry in the sequence properties wins over the key flags on the column configs.
        selfIncreaseKey = findSelfIncreaseKeyByConfig();
        if (selfIncreaseKey == null) {
            selfIncreaseKey = findSelfIncreaseKeyByDefault(config);
        }

        return selfIncreaseKey;
    }

    /***
     * 使用配置信息方法寻找主键
     * 在sequence配置中找到对应的值
     * 例:table2.increaseKey=ROLE_ID表示表Table2自增的列名是ROLE_ID
     * @return 能找到返回名称 不能找到返回NULL
     */
    private String findSelfIncreaseKeyByConfig() {
        PropertiesUtils.initSequenceProperties();
        Properties p = PropertiesUtils.getSequenceProperties();
        // The property key is the table name followed by ".increaseKey", and null comes back when
        // no such entry exists.
        return p.getProperty(table.getName() + ".increaseKey");

    }

    /***
     * 用默认的方法寻找主键
     * 直接找有key标记的字段
     * @param config DMLConfig
     * @return 能找到返回名称 不能找到返回NULL
     */
    private String findSelfIncreaseKeyByDefault(DMLConfig config) {
        // The first column flagged as key is used, even when several columns are flagged.
        int size = config.getColumnConfigCount();
        for (int i = 0; i < size; i++) {
            ColumnConfig columnConfig = config.getColumnConfig(i);
            if (columnConfig.isKey()) {
                return columnConfig.getColumnName();
            }
        }
        return null;
    }

    private Map findRecordByKeyAndValue(String key, Object self, Connection con, Dialect dialect) {
        Map value = new HashMap ();
        String sql = DataCoreUtils.createSelectSQL(getTable(), null, dialect);
        // Column names come from the table's select SQL; when none are found the empty map is
        // returned without querying.
        String[] cns = DBUtils.checkInColumnNames(con, dialect, sql);
        if (cns.length == 0) {
            return value;
        }

        Where where = new Where();
        where.addColumn(key, self);

        Select select = new Select(getTable(), where, dialect);
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        try {
            pstmt = select.createPreparedStatement(con);
            rs = pstmt.executeQuery();
            // Only the first matching row is read, stored as column name to value.
            if (rs.next()) {
                for (int i = 0; i < cns.length; i++) {
                    value.put(cns[i], rs.getObject(cns[i]));
                }
            }

        } catch (SQLException e) {
            // SQL errors are logged and not thrown, so the caller gets whatever was collected,
            // possibly an empty map.
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstmt);
        }

        return value;
    }
    private Object findRecordInsertedBySelfIncreaseKey(String key, int sqlType, Dialect dialect, Connection con) {
        Object self = null;
        PreparedStatement p = null;
        try {
            String sql = dialect.getIdentitySelectString(dialect.table2SQL(getTable()), key, sqlType);
            p = con.prepareStatement(sql);
            ResultSet r = p.executeQuery();
            // The result of next is not checked; with no row, getObject throws, the error is
            // logged below and null is returned, so no row is copied.
            r.next();
            self = r.getObject(1);
        } catch (Exception e1) {
            FRLoggerFactory.getLogger().error(e1.getMessage(), e1);
        } finally {
            DBUtils.closeStatement(p);
        }

        return self;
    }

    protected void closeStatement(Connection con) throws SQLException {
        PreparedStatement ps = (PreparedStatement) pstmtMap.get(con);
        if (ps != null) {
            ps.close();
            pstmtMap.remove(con);
        }
    }

    /**
     * Builds the statement only on the first call for a connection; later calls reuse it.
     */
    private PreparedStatement getInsertedPreparedStatement(Connection con) throws SQLException {
        PreparedStatement stmt = (PreparedStatement) pstmtMap.get(con);
        if (stmt == null) {
            stmt = createInsertedPreparedStatement(con);
            pstmtMap.put(con, stmt);
        }
        return stmt;
    }

    /**
     * 创建PreparedStatement.
     * @param connect 打开的数据库Connection对象.
     * @return 创建的PreparedStatement对象.
     * @throws SQLException 如果创建失败,则抛出成.
     */
    public PreparedStatement createInsertedPreparedStatement(Connection connect) throws SQLException {
        IntList ignoreColumnIndexList = new IntList();
        List columnNames = new ArrayList ();
        List columnValues = new ArrayList();
        Dialect dialect = getDialect(connect);
        int iLoop = 0;
        int columnCount = getColumnConfigCount();
        for (; iLoop < columnCount; iLoop++) {
            if (isIgnoreColumn(iLoop)) {
                continue;
            }
            // Columns are added in config order, skipping the same ignored columns that
            // fillInsertedPreparedStatement skips, so placeholder positions line up with bound
            // parameters.
            columnNames.add(dialect.column2SQL(getColumnConfig(iLoop).getColumnName()));
            columnValues.add("?");
            ignoreColumnIndexList.add(iLoop);
        }

        // If every column is ignored there is nothing to insert and null is returned instead of a
        // statement.
        if (columnValues.isEmpty()) {
            return null;
        }

        // For example, with columns a, b and c where b is ignored, the SQL is INSERT INTO t (a,c)
        // VALUES (?,?).
        String insertSQL = "INSERT INTO " +
                getTable().toStatementSQLString(dialect) + " (" +
                StableUtils.join(columnNames, ",") + ") VALUES (" +
                StableUtils.join(columnValues, ",") + ")";
        if (FRLoggerFactory.getLogger().isLoggable(Level.CONFIG)) {
            FRLoggerFactory.getLogger().info(insertSQL);
        }
        return connect.prepareStatement(insertSQL.toString());
    }

    /**
     * 判断某列的值是不是一个空公式，空公式的值不需要更新
     * @param index 列索引
     * @return 是否是空公式
     */
    private boolean isIgnoreByEmptyFormula(int index) {
        // 空公式，不需要更新
        if (isEmptyFormula(getColumnConfig(index).getColumnValue())) {
            return true;
        }

        return false;
    }

    /**
     * 该列是否需要忽略
     * @param index 列索引
     * @return 是否忽略
     */
    private boolean isIgnoreColumn(int index) {
        if (isIgnoreByEmptyFormula(index)) {
            return true;
        }
        if (isIgnoreInConfig(getColumnName(index))) {
            return true;
        }
        return false;
    }

    /**
     * 该列是否在配置中被设为插入时忽略
     * @param cn 名称
     * @return 是否忽略
     */
    private boolean isIgnoreInConfig(String cn) {
        if (cn == null) {
            return false;
        }

        Properties p = com.fr.general.PropertiesUtils.getProperties("insertIgnoreColumn");
        String insertIgnore = null;
        try {
            // The table name's default-charset bytes are read as ISO8859-1 to form the key, and a
            // value that is found is decoded back from ISO8859-1 bytes with the default charset.
            insertIgnore = p.getProperty(new String (this.table.getName().getBytes(), "ISO8859-1") + ".ignoreColumns");
            if (insertIgnore != null) {
                insertIgnore = new String (insertIgnore.getBytes("ISO8859-1"));
            }
        } catch (UnsupportedEncodingException e) {
            return false;
        }

        if (insertIgnore == null) {
            return false;
        }

        // The value is a comma-separated list matched after trimming and without regard to case,
        // so "ID, created" ignores columns "id" and "CREATED".
        String[] ignores = insertIgnore.split(",");
        for (int i = 0; i < ignores.length; i++) {
            if (ComparatorUtils.equals(Integer.valueOf(cn.compareToIgnoreCase(ignores[i].trim())),
                    Integer.valueOf(0))) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断计算后的值是不是一个空公式的值
     * @param columnValue 列值
     * @return 是否是空公式
     */
    private boolean isEmptyFormula(Object columnValue) {
        // Only a formula whose pure content is empty counts; any other value, including null, is
        // kept.
        if (!(columnValue instanceof FormulaProvider)) {
            return false;
        }

        return ComparatorUtils.equals(
                "", ((FormulaProvider) columnValue).getPureContent());
    }


    /**
     * 把参数与语句绑定
     * @param pstmt 表示PreparedStatement对象.
     * @param con    表示数据库Connection对象.
     * @param calculator 参数
     * @param params 参数
     * @throws SQLException 如果出错,则抛出此异常.
     */
    private void fillInsertedPreparedStatement(PreparedStatement pstmt, Connection con, Calculator calculator, Object[] params) throws SQLException {
        int iLoop = 0, count = getColumnConfigCount();
        int ignoreCount = 0;
        // Ignored columns are checked again on every fill, and they must match those chosen when
        // the cached statement was built or the bound parameters shift.
        for (; iLoop < count; iLoop++) {
            if (isIgnoreColumn(iLoop)) {
                continue;
            }
            DBUtils.applyColumnTypeValue(
                    getDialect(con),
                    con,
                    getTable(calculator),
                    getColumnName(iLoop),
                    getColumnDefValue(iLoop),
                    pstmt,
                    ignoreCount + 1,
                    getColumnType(getColumnName(iLoop), con),
                    params[iLoop]);
            // Counts only bound columns, so the next parameter index is ignoreCount + 1; in the a,
            // b, c example params[0] goes to index 1 and params[2] to index 2.
            ignoreCount++;
        }
    }

    private int insert(Connection con, Calculator calculator, Object[] params) throws SQLException {
        PreparedStatement pstmt = getStatement(con, calculator, params);
        int supportSQL = 0;
        try {
            return pstmt.executeUpdate();
        } catch (Exception e) {
            // If executeUpdate fails, the row is bound again and sent as a one-row batch; the
            // result is the length of the returned count array, and the cached statement is closed
            // and dropped.
            pstmt = getStatement(con, calculator, params);
            pstmt.addBatch();
            supportSQL = ArrayUtils.getLength(pstmt.executeBatch());
            pstmt.close();
            pstmtMap.remove(con);
        }
        return supportSQL;
    }

    private int insertBatch(int dataIndex, Connection con, Calculator calculator, Object[] params) throws SQLException {
        PreparedStatement pstmt = getStatement(con, calculator, params);
        pstmt.addBatch();
        int commit = 0;
        // Flushes when the row number is a multiple of 500, when it is the last of totalTimes
        // rows, or when totalTimes is 0; with 1200 rows, flushes happen at indexes 499, 999 and
        // 1199 and return 500, 500 and 200.
        if (((dataIndex + 1) % BATCH_SIZE == 0) || (dataIndex + 1 == getTotalTimes()) || (0 == getTotalTimes())) {
            int[] ret = pstmt.executeBatch();
            commit = ArrayUtils.getLength(ret);
            // Clearing the batch lets the same cached statement queue the next group of rows.
            pstmt.clearBatch();
        }
        return commit;
    }

    private PreparedStatement getStatement(Connection con, Calculator calculator, Object[] params) throws SQLException {
        // The cached statement is refilled on each call, so parameters from the previous row are
        // overwritten before the next execute or addBatch.
        PreparedStatement pstmt = getInsertedPreparedStatement(con);
        fillInsertedPreparedStatement(pstmt, con, calculator, params);
        return pstmt;
    }

    public String toString() {
        return "insert into " + table.toString() + " " + super.toString();
    }

    protected boolean isIgnoreUpdate(Calculator calculator) {
        return false;
    }

    /**
     * 执行已加入批处理的插入语句.
     */
    protected void dealWithIllegal(Connection con, Calculator calculator) throws SQLException {
        // Sends whatever rows are still queued on the cached statement for this connection.
        PreparedStatement pstmt = getInsertedPreparedStatement(con);
        pstmt.executeBatch();
    }
}
