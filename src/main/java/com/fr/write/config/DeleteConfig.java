/*
 * Deletes rows in groups that share the same generated WHERE SQL, with one DELETE statement
 * prepared per group. dmlSubmitBatchNew builds the groups, hands each to deleteBatchEachWhere, and
 * collects every row's update count into one array indexed by the row's position in the caller's
 * list. calSuccessCount then turns that array into the returned count. The other submit methods
 * here return zero.
 */
package com.fr.write.config;

import com.fr.data.Where;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.script.Calculator;
import com.fr.stable.ListMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeleteConfig extends BatchDMLConfig {
	/**
	 * key:connection value:PreparedStatement
	 */
	protected Map pstmtMap = new HashMap();
	@Override
	protected int dmlSubmit(Connection conn, Calculator c, Object[] rowData,Map modelMap) throws SQLException {
		return 0;
	}

	@Override
	protected int dmlSubmitBatch(int count, Connection conn, Calculator c, Object[] rowData,Map modelMap) throws SQLException {
		return 0;
	}

	@Override
	protected boolean isIgnoreUpdate(Calculator c) {
		return false;
	}

	@Override
	protected int dmlSubmitBatchNew(Connection conn, Calculator c,List<ColumnValuesEntry> columnValuesList) throws SQLException {
		if (columnValuesList.size() == 0) {
			return 0;
		}
		int count = 0;

		Map sqlDataMap = generateColumnValuesEntryMapByWhere(conn, columnValuesList);
		// One slot per input row, each starting as Statement.SUCCESS_NO_INFO until a group writes
		// that row's own count into it.
		int[] writeResult = new int[columnValuesList.size()];
		Arrays.fill(writeResult, Statement.SUCCESS_NO_INFO);
		try {
			for (Iterator iterator = sqlDataMap.entrySet().iterator(); iterator.hasNext(); ) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String sql = (String) entry.getKey();
				deleteBatchEachWhere(conn, sql, (ListMap<Integer, ColumnValuesEntry>) entry.getValue(), writeResult);
			}
			count = calSuccessCount(writeResult);
			return count;
		} finally {
			// Releases any statement cached for this connection in pstmtMap; the per-group
			// statements are closed inside deleteBatchEachWhere.
			closeStatement(conn);
		}

	}

	/**
	 * listMap maps each row's index in the caller's list to its entry, so results computed in
	 * group order can be written back to writeResult at those original indexes.
	 */
	private void deleteBatchEachWhere(Connection conn, String sql,
			ListMap<Integer, ColumnValuesEntry> listMap, int[] writeResult) throws SQLException {
		Dialect dialect = getDialect(conn);
		PreparedStatement pstmt = createPreparedStatement(conn, dialect, sql);
		
		try {
			int[] executeResult = new int[listMap.size()];
			int index = 0;
			for (int i = 0, len = listMap.size(); i < len; i++) {
				Object[] columnValues = listMap.getByIndex(i).getColumnValues();
				Where tmpWhere = generateWhereNew(conn, columnValues);
				if (tmpWhere != null && table != null) {
					// The SQL string returned here is not used.
					tmpWhere.toStatementSQLString(dialect);
					// Binds this row's WHERE values into pstmt starting at parameter index 1; the
					// returned count picks between running the row at once and adding it to the
					// batch.
					int count = tmpWhere.applyColumnTypeValue(dialect, conn, getTable(), pstmt, 1);
					// A count of 1 runs this row at once and records its result in its own slot.
					if (count == 1) {
						executeResult[index] = pstmt.executeUpdate();
						index++;
					} else {
						pstmt.addBatch();
						index++;
						/*每次批量更新一定的数量*/
						if ((index & 0xffff) == 0) {
							int[] result = pstmt.executeBatch();
							// The batch results fill the slots just before index, i.e. the last
							// result.length rows counted; e.g. at index 65536 with all rows
							// batched, slots 0 to 65535.
							System.arraycopy(result, 0, executeResult, index - result.length, result.length);
							pstmt.clearBatch();
						}
					}
				}
			}
			/*批量更新执行结果*/
			int[] result = pstmt.executeBatch();
			System.arraycopy(result, 0, executeResult, index - result.length, result.length);
			pstmt.clearBatch();
			// Maps each group-order result back to the row's position in the caller's list.
			for (int i = 0, len = listMap.size(); i < len; i++) {
				int keyIndex = listMap.getKeyByIndex(i);
				writeResult[keyIndex] = executeResult[i];
			}

		} finally {
			pstmt.close();
		}
	}
	
	@Override
	protected void closeStatement(Connection conn) throws SQLException {
		PreparedStatement pstmt = (PreparedStatement) pstmtMap.get(conn);
		if (pstmt != null) {
			pstmt.close();
			pstmtMap.remove(conn);
		}
	}
	
	/**
	 * whereSql is appended directly after the table name, so it must bring its own leading space
	 * and WHERE clause.
	 */
	protected PreparedStatement createPreparedStatement(Connection conn,
			Dialect dialect, String whereSql) throws SQLException {
		return conn.prepareStatement("DELETE FROM " + getTable().toStatementSQLString(dialect) + whereSql);
	}
	
}
