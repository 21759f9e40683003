/*
 * Inserts rows through one INSERT statement per connection whose column list leaves out columns
 * whose value is an empty formula or that the insertIgnoreColumn properties list for the table.
 * When the driver reports batch support, rows are bound and added as batches; otherwise each row
 * is executed on its own. Either way per-row counts go into an array that calSuccessCount reduces
 * to the returned count. The statement is cached per connection by getInsertedPreparedStatement
 * and closed and removed by closeStatement at the end of each submit. Statement building and value
 * binding both use isIgnoreColumn, which keeps parameter positions aligned.
 */
package com.fr.write.config;

import com.fr.cache.list.IntList;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.general.ComparatorUtils;
import com.fr.general.PropertiesUtils;
import com.fr.log.FRLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.StableUtils;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

public class InsertConfig extends BatchDMLConfig {
	/**
	 * Caches one INSERT statement per connection; closeStatement closes it and removes the entry.
	 */
	protected Map pstmtMap = new HashMap();

	@Override
	protected int dmlSubmit(Connection conn, Calculator c, Object[] rowData, Map modelMap) throws SQLException {
		return 0;
	}

	@Override
	protected int dmlSubmitBatch(int count, Connection conn, Calculator c,
			Object[] rowData,Map modelMap) throws SQLException {
		return 0;
	}

	@Override
	protected boolean isIgnoreUpdate(Calculator c) {
		return false;
	}

	@Override
	protected int dmlSubmitBatchNew(Connection conn, Calculator c, List<ColumnValuesEntry> columnValuesList) throws SQLException {
		if (columnValuesList == null || columnValuesList.size() == 0) {
			return 0;
		}
		// Drivers without batch support take the row-by-row path, which gives the same count from
		// executeUpdate per row.
		if (!conn.getMetaData().supportsBatchUpdates()) {
			FRLoggerFactory.getLogger().debug("[InsertConfig] driver " + conn.getMetaData().getDriverName() + " do not support batch update, using fallback");
			return dmlSubmitNonBatchNew(conn, c, columnValuesList);
		}
		// Reuses the statement cached for conn, creating and caching it on first use.
		PreparedStatement pstmt = getInsertedPreparedStatement(conn);
		try {
			int[] result = new int[columnValuesList.size()];
			for (int i = 0, len = columnValuesList.size(); i < len; i++) {
				fillPreparedStatement(pstmt, conn, c, columnValuesList.get(i));
				pstmt.addBatch();
				/*每次批量更新一定的数量*/
				if (((i + 1) & 0xffff) == 0) {
					int[] execResult = pstmt.executeBatch();
					System.arraycopy(execResult, 0, result, (i + 1) - execResult.length, execResult.length);
					pstmt.clearBatch();
				}
			}
			/*批量更新执行结果*/
			int[] execResult = pstmt.executeBatch();
			// The final flush fills the tail; e.g. 70000 rows leave 4464 pending, copied into
			// result[65536] to result[69999].
			System.arraycopy(execResult, 0, result, columnValuesList.size() - execResult.length, execResult.length);
			pstmt.clearBatch();
			FRLoggerFactory.getLogger().debug("[InsertConfig] insert result " + Arrays.toString(result));
			return calSuccessCount(result);
		} finally {
			// Clearing again in finally drops rows still pending when binding or executing throws,
			// before the statement is closed.
			pstmt.clearBatch();
			closeStatement(conn);
		}

	}

	/**
	 * Executes each row on its own and stores its update count at the row's index.
	 */
	private int dmlSubmitNonBatchNew(Connection conn, Calculator c,
			List<ColumnValuesEntry> columnValuesList) throws SQLException {
		PreparedStatement pstmt = getInsertedPreparedStatement(conn);
		try {
			int[] result = new int[columnValuesList.size()];
			for (int i = 0, len = columnValuesList.size(); i < len; i++) {
				fillPreparedStatement(pstmt, conn, c, columnValuesList.get(i));
				result[i] = pstmt.executeUpdate();
			}
			FRLoggerFactory.getLogger().debug("[InsertConfig] insert result " + Arrays.toString(result));
			return calSuccessCount(result);
		} finally {
			closeStatement(conn);
		}
	}

	protected PreparedStatement getInsertedPreparedStatement(Connection conn) throws SQLException {
		PreparedStatement pstmt = (PreparedStatement) pstmtMap.get(conn);
		if (pstmt == null) {
			pstmt = createInsertedPreparedStatement(conn);
			pstmtMap.put(conn, pstmt);
		}
		return pstmt;
	}

	/**
	 * Lists each kept column name through the dialect with one "?" per column, in column config
	 * order, which is the order fillDMLPreparedStatement binds values.
	 */
	public PreparedStatement createInsertedPreparedStatement(Connection conn) throws SQLException {
		IntList list = new IntList();
		List l1 = new ArrayList();
		List l2 = new ArrayList();
		Dialect dialect = getDialect(conn);
		for (int i = 0, ccount = getColumnConfigCount(); i < ccount; i++) {

			if (isIgnoreColumn(i)) {
				continue;
			}

			String name = getColumnConfig(i).getColumnName();
			l1.add(dialect.column2SQL(name));
			l2.add("?");
			list.add(i);
		}

		// With every column ignored there is nothing to insert, so null is returned instead of a
		// statement.
		if (l2.isEmpty()) {
			return null;
		}

		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO ").append(getTable().toStatementSQLString(dialect)).append(" (").
				append(StableUtils.join(l1, ",")).append(") VALUES (").append(StableUtils.join(l2, ",")).append(")");

		// The SQL is logged at info level, and only when CONFIG level is loggable.
		if (FRLoggerFactory.getLogger().isLoggable(Level.CONFIG)) {
			FRLoggerFactory.getLogger().info(sql.toString());
		}

		PreparedStatement result = conn.prepareStatement(sql.toString());

		return result;
	}

	/**
	 * A column is skipped if its value is an empty formula or its name is listed for this table in
	 * the properties.
	 */
	private boolean isIgnoreColumn(int i) {
		if (isIgnoreByEmptyFormula(i) || isIgnoreInConfig(getColumnName(i))) {
			return true;
		}

		return false;
	}

	// 插入数据时，如果字段值为公式，且公式为空，则忽略此字段
	private boolean isIgnoreByEmptyFormula(int i) {
		Object columnValue = getColumnConfig(i).getColumnValue();
		if (isEmptyFormula(columnValue)) {
			return true;
		}

		return false;
	}
	
	// 支持在配置中指定要插入的表忽略某些列
	private boolean isIgnoreInConfig(String columnName) {
		if (columnName == null) {
			return false;
		}
		// The lookup key is the table name followed by ".ignoreColumns".
		Properties props = PropertiesUtils.getProperties("insertIgnoreColumn");
		String ignoreList = null;
		try {
			// The table name's default-charset bytes are read as ISO8859-1 to form the key, and a
			// found value is converted back the same way into default-charset text.
			ignoreList = props.getProperty(new String(table.getName().getBytes(), "ISO8859-1") + ".ignoreColumns");
			if (ignoreList != null) {
				ignoreList = new String(ignoreList.getBytes("ISO8859-1"));
			}
		} catch (UnsupportedEncodingException e) {
			// On this error the column is kept.
			return false;
		}

		if (ignoreList == null) {
			return false;
		}

		// Entries are split on commas, trimmed and compared ignoring case; e.g. "ID, Name" ignores
		// a column named "name".
		String[] ignoreColumns = ignoreList.split(",");
		for (int i = 0; i < ignoreColumns.length; i++) {
			if (ComparatorUtils.equals(columnName.compareToIgnoreCase(ignoreColumns[i].trim()), 0)) {
				return true;
			}
		}
		return false;
	}

	private boolean isEmptyFormula(Object columnValue) {
		if (!(columnValue instanceof FormulaProvider)) {
			return false;
		}

		// Only a formula whose pure content is exactly the empty string counts; other value types
		// never do.
		return ComparatorUtils.equals("", ((FormulaProvider) columnValue).getPureContent());
	}
	
	@Override
	protected void fillDMLPreparedStatement(PreparedStatement pstmt,
			Connection conn, Calculator calculator, ColumnValuesEntry columnValuesEntry) throws SQLException {

		Object[] columnValues = columnValuesEntry.getColumnValues();
		
		// realIndex counts only kept columns so JDBC parameters stay 1-based and contiguous; e.g.
		// with column 1 ignored, column 2 binds to parameter 2.
		int realIndex = 0;
		for (int i = 0, ccount = getColumnConfigCount(); i < ccount; i++) {
			if (isIgnoreColumn(i)) {
				continue;
			}

			// The value is read by the full column index i, so columnValues needs a slot for every
			// column config, ignored ones included.
			DBUtils.applyColumnTypeValue(getDialect(conn), conn, getTable(calculator), getColumnName(i),
					getColumnDefValue(i), pstmt, realIndex + 1, getColumnType(getColumnName(i), conn),
					columnValues[i]);
			realIndex += 1;
		}
	}
	
	/**
	 * Closes and forgets the statement cached for conn, so the next submit on that connection
	 * prepares a new one.
	 */
	@Override
	protected void closeStatement(Connection conn) throws SQLException {
		PreparedStatement pstmt = (PreparedStatement) pstmtMap.get(conn);
		if (pstmt != null) {
			pstmt.close();
			pstmtMap.remove(conn);
		}
	}
	
}
