/*
 * Submits a group of edited rows to one table by sorting them into delete, update and insert work.
 * Each kind is handed to a DeleteConfig, UpdateConfig or InsertConfig that is built on first use
 * and given this config's table and columns. Rows with a usable key condition are deleted or
 * updated. The rest are queued for insert, and a later row replaces an earlier queued row with the
 * same key. An update that touches no row is not lost: its key values are looked up in the
 * database in chunks of up to 100, and a row whose key is not found is inserted instead.
 */
package com.fr.write.config;

import com.fr.data.Where;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.general.ComparatorUtils;
import com.fr.log.FRLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IntelliDMLConfig extends BatchDMLConfig {
	
	/**
	 * Upper bound on how many rows' key values go into one existence query; getKeyInfoExistList
	 * splits longer lists into chunks of this size.
	 */
	private static final int WHERE_IN_SELECT_SIZE =100;


	
	/**
	 * The sub-configs are created on first use by doInsertAction, doDeleteAction, doUpdateAction
	 * or isIgnoreUpdate, filled by copyConfig, and then reused for later submits on this instance.
	 */
	protected InsertConfig insertConfig = null;
	
	/**
	 * Statements keyed by connection; closeStatement closes the one stored for the connection it
	 * is given.
	 */
	protected Map pstmtMap = new HashMap();
	protected DeleteConfig deleteConfig=null;
	protected UpdateConfig updateConfig=null;
	

	/**
	 * Returns 0 and runs no SQL; in this class rows are submitted through dmlSubmitBatchNew.
	 */
	protected int dmlSubmit(Connection conn, Calculator calculator, Object[] data, Map columnExValue)
			throws SQLException {
		return 0;
	}
	protected int dmlSubmitBatch(int batchSize, Connection conn, Calculator calculator, Object[] data,
			Map columnExValue) throws SQLException {
		return 0;
	}
	/**
	 * Returns the summed counts of the delete, update and insert passes, or -1 when no table is
	 * set. The insert pass must follow the update pass, because doUpdateAction appends rows whose
	 * update missed and whose key is absent to insertActionList. The final check on
	 * reSelectActionList runs after that insert, so keys inserted a moment earlier are found and
	 * not inserted twice.
	 */
	protected int dmlSubmitBatchNew(Connection conn, Calculator calculator, List<ColumnValuesEntry> groupData) throws SQLException {
		if (this.table == null) {
			return -1;
		}
		int result = 0;
		
		// Deletes keep one entry per where SQL. Updates keep every entry for a where SQL in
		// arrival order, so the last one can be applied and the earlier ones rechecked.
		Map deleteActionList = new HashMap();
		Map updateActionList = new HashMap();
		List insertActionList = new ArrayList();
		List reSelectInsertActionList = new ArrayList();
		List reSelectActionList = new ArrayList();
		
		buildActionList(conn, groupData, deleteActionList, updateActionList, insertActionList);
		
		/*
		 * 执行删除操作
		 */
		result += doDeleteAction(conn, calculator, deleteActionList);
		
		/*
		 * 执行更新操作
		 */
		result += doUpdateAction(conn, calculator, updateActionList, insertActionList, reSelectActionList);
		
		/*
		 * 执行insert操作
		 */
		result +=doInsertAction(conn, calculator, insertActionList);
		
		/*
		 * update修改行时未找到匹配数据的情况， 先查询该数据是否存在， 再判断是insert还是update
		 */
		reSelectInsertActionList.addAll(this.doNewBatchSelectWhetherExist(conn, calculator, reSelectActionList, true));
		// Only the earlier edits of update groups that missed, and whose key is still absent after
		// the first insert, reach this second insert.
		result += doInsertAction(conn, calculator, reSelectInsertActionList);
		return result;
	}
	/*
	 * 构建插入列表， 删除列表， 修改列表
	 */
	private void buildActionList(Connection conn, List groupData, Map deleteActionList, Map updateActionList,
			List insertActionList) {
		// Only rows flagged as modified or deleted are considered. A row goes to the delete or
		// update bucket only when generateWhereNew yields a where that passes
		// validateWithoutEmptyCondition. Otherwise a modified row is queued for insert and a
		// deleted row is dropped, since there is no condition to delete by.
		int size = groupData.size();
		for (int i = 0; i < size; i++) {
			ColumnValuesEntry cveMsg = (ColumnValuesEntry) groupData.get(i);
			if(cveMsg.isModified() || cveMsg.isDoDelete()){
				// 判断是否可以编译where
				Where w = generateWhereNew(conn, cveMsg.getColumnValues());
				if (w != null) {// 改动列
					String whereSQL = w.toNormalSQLString(getDialect(conn));
					if (Where.validateWithoutEmptyCondition(w)) {
						// 有主键
						if(cveMsg.isDoDelete()){
							// A second delete with the same where SQL replaces the first, so each
							// condition is deleted once.
							deleteActionList.put(whereSQL, cveMsg);
						}
						else{
							List modify = (List) updateActionList.get(whereSQL);
							if (modify == null) {
								modify = new ArrayList();
								updateActionList.put(whereSQL, modify);
							}
							modify.add(cveMsg);
						}
						continue;
					}
				}
				// 没有主键
				if(!cveMsg.isDoDelete()){
					insertToList(insertActionList, cveMsg);// 合并相同数据
				}
			}
		}
	}
	
	/**
	 * 执行删除操作
	 */
	private int doDeleteAction(Connection conn, Calculator calculator, Map deleteActionList) throws SQLException {
		if (this.deleteConfig == null) {
			this.deleteConfig = new DeleteConfig();
			copyConfig(deleteConfig);
		}
		// The map values, one entry per distinct where SQL, form the delete batch.
		return this.deleteConfig.dmlSubmitBatchNew(conn, calculator,new ArrayList(deleteActionList.values()));
	}

	/**
	 * 进行update操作，返回执行成功的更新条数
	 */
	private int doUpdateAction(Connection conn, Calculator calculator, Map updateActionList, List insertActionList,
			List reSelectActionList) throws SQLException {
		int success = 0;
		if (this.updateConfig == null) {
			this.updateConfig = new UpdateConfig();
			copyConfig(updateConfig);
		}
		
		List updateActions = new ArrayList();
		List updateSQLs = new ArrayList();
		// For each where SQL, only the last edit in its group is sent as the update. updateActions
		// and updateSQLs stay index aligned, so a result slot can be traced back to its group.
		Iterator it = updateActionList.keySet().iterator();
		while (it.hasNext()) {
			String sql = "" + it.next();
			List modify = (List) updateActionList.get(sql);
			updateActions.add(modify.get(modify.size() - 1));
			updateSQLs.add(sql);
		}
		// result[i] is read as the outcome of updateActions.get(i); 0 or less means no row was
		// updated. A null result skips the recheck entirely.
		int[] result = this.doNewBatchUpdate(conn, calculator, updateActions);
		if (result != null) {
			List reExcuteActionList = new ArrayList();
			int len = result.length;
			for (int i = 0; i < len; i++) {
				// Example: a group of three edits whose update returns 0 sends its third edit to
				// reExcuteActionList and its first two to reSelectActionList for the later check.
				if (result[i] <= 0) {
					reExcuteActionList.add(updateActions.get(i));
					List modify = (List) updateActionList.get(updateSQLs.get(i));
					int modifySize = modify.size();
					if (modifySize > 1) {
						reSelectActionList.addAll(modify.subList(0, modifySize - 1));
					}
				} else {
					success++;
				}
			}
			// Missed last edits whose key is not in the database become inserts, and those whose
			// key exists are dropped. With needDistinct false, each found key removes only one
			// entry.
			insertActionList.addAll(this.doNewBatchSelectWhetherExist(conn, calculator, reExcuteActionList, false));
		}
		// Counts groups with a positive result, not the affected row totals.
		return success;
	}

	/**
	 * 执行Insert操作
	 */
	private int doInsertAction(Connection conn, Calculator calculator, List insertActionList) throws SQLException {
		if (this.insertConfig == null) {
			insertConfig = new InsertConfig();
			copyConfig(insertConfig);
		}
		// Receives the list in the order insertToList left it, with replaced duplicates moved to
		// the end.
		return this.insertConfig.dmlSubmitBatchNew(conn, calculator,insertActionList);
	}
	
	private boolean isRowOnlyPrimaryKey(){
		// True only when there is at least one column and every column is a key.
		boolean[] keyColumnIndex = this.getKeyColumnIndex();
		if(keyColumnIndex == null || keyColumnIndex.length == 0){
			return false;
		}
		for (boolean j:keyColumnIndex) {
			if(!j){
				return false;
			}
		}
		return true;
	}
	
	private void insertToList(List insertActionList, ColumnValuesEntry cveMsg) {
		// With no columns the entry is simply appended. Otherwise the first queued entry whose key
		// columns all equal the new entry's is removed and the new entry appended, so the latest
		// edit for a key wins and moves to the end. If no column is a key, hasSameKey stays false
		// and nothing is merged.
		boolean[] keyColumnIndex = this.getKeyColumnIndex();
		if(keyColumnIndex == null || keyColumnIndex.length == 0){
			insertActionList.add(cveMsg);
			return;
		}
		int removedIndex = -1;
		int size = insertActionList.size();
		for (int i = 0; i < size; i++) {
			ColumnValuesEntry entry = (ColumnValuesEntry) insertActionList.get(i);
			boolean hasSameKey = false;
			for (int j = 0, len = keyColumnIndex.length; j < len; j++) {
				// 主键有一个对应不上 就代表这俩不同。
				if (keyColumnIndex[j]) {
					hasSameKey = ComparatorUtils.equals(entry.getColumnValues()[j], cveMsg.getColumnValues()[j]);
					if (!hasSameKey) {
						break;
					}
				}
			}
			// Entries whose key values all print as empty strings are never merged, so several
			// rows with blank keys are all inserted. A null key prints as "null" and so does not
			// count as empty here.
			if (hasSameKey && !isAllEmptyString(cveMsg.getColumnValues(), keyColumnIndex)) {
				removedIndex = i;
				break;
			}
		}
		if (removedIndex != -1) {
			insertActionList.remove(removedIndex);
		}
		insertActionList.add(cveMsg);
	}
	
	private boolean isAllEmptyString(Object[] columnValue, boolean[] keyColumnIndex) {
		// Only key positions are checked, so keyColumnIndex must be at least as long as
		// columnValue; with no key column the result is true.
		for (int i = 0, len = columnValue.length; i < len; i++) {
			if (keyColumnIndex[i] && !"".equals(columnValue[i] + "")) {
				return false;
			}
		}
		return true;
	}
	
	private int[] doNewBatchUpdate(Connection conn, Calculator calculator, List updateActionList) throws SQLException {
		// An empty list yields an empty array, so the caller's loop does nothing. When every
		// column is a key, no update is run and every slot is -1, which sends each edit to the
		// existence check and, if its key is absent, to insert.
		if (updateActionList.size() > 0) {
			if(this.isRowOnlyPrimaryKey()){
				int rows[] = new int[updateActionList.size()];
				Arrays.fill(rows, -1);
				return rows;
			}
			else{
				return this.updateConfig.updateBatchWithDetail(conn, calculator, updateActionList);
			}
		}
		return new int[0];
	}
	
	private List doNewBatchSelectWhetherExist(Connection conn, Calculator calculator, List reSelectActionList,
			boolean needDistinct) throws SQLException {
		// With no columns, every entry is returned as not found. Otherwise the key values of each
		// entry are collected and looked up in chunks, and entries matching a found row are
		// filtered out.
		boolean[] keyColumnIndex = this.getKeyColumnIndex();
		if(keyColumnIndex == null || keyColumnIndex.length == 0){
			return reSelectActionList;
		}
		String tableSql = this.table.toStatementSQLString(getDialect(conn));
		return this.getNoneSelectList(reSelectActionList, this.getKeyInfoExistList(conn, calculator, tableSql,this.getKeyInfoList(conn,keyColumnIndex, reSelectActionList)), needDistinct);
	}
	/*
	 * 获取不存在于数据库中的数据行
	 */
	private List getNoneSelectList(List allList, List existList, boolean needDistinct) {
		
		// Works on a copy, so allList is left unchanged. Example: three queued entries with key 7
		// and one found row with key 7 leave two entries when needDistinct is false, and none when
		// it is true.
		List returnList = new ArrayList(allList);
		Iterator it = existList.iterator();
		while(it.hasNext()){
			List majorKeyInfo = (List) it.next();

			Iterator it_1 = returnList.iterator();
			while (it_1.hasNext()) {
				if(mutiEquals(((ColumnValuesEntry) it_1.next()).getColumnValues(), majorKeyInfo)){
					it_1.remove();
					if(!needDistinct){
						break;
					}
				}
			}
		}
		return returnList;
	}
	
	private List getKeyInfoExistList(Connection conn, Calculator calculator, String tableSql, List keyInfoList) throws SQLException {
		List existDataList = new ArrayList();
		List everyList = null;
		int keyInfosize = keyInfoList.size();
		int count = 0;
		// Example with 250 key rows: 0 to 100 and 100 to 200 take the else branch, then 50 left is
		// under 100, so the last chunk is 200 to 250. Exactly 100 rows make one chunk.
		while(count < keyInfosize){
			if(keyInfosize - count < WHERE_IN_SELECT_SIZE){
				everyList =keyInfoList.subList(count, keyInfosize);
				count = keyInfosize;
			}
			else{
				everyList =keyInfoList.subList(count, count + WHERE_IN_SELECT_SIZE);
				count += WHERE_IN_SELECT_SIZE;
			}
			existDataList.addAll(doWhereInSelect(conn, calculator,everyList, tableSql));
		}
		return existDataList;
	}
	
	private List getKeyInfoList(Connection conn, boolean[] keyColumnIndex, List list) {
		List keyInfoList = new ArrayList();
		int size = list.size();
		// Builds one key list per entry, in column order, holding index, name, dialect column SQL,
		// column type and value. doWhereInSelect relies on every list having the same keys in the
		// same order.
		for (int i = 0; i < size; i++) {
			Object[] columnValue = ((ColumnValuesEntry) list.get(i)).getColumnValues();
			List majorKeyInfo = new ArrayList();
			for(int j = 0; j < keyColumnIndex.length; j++){
				if(keyColumnIndex[j]){
					majorKeyInfo.add(new MajorKeyInfo(j, this.getColumnName(j), getDialect(conn).column2SQL(this.getColumnName(j)), this.getColumnType(getColumnName(j), conn), columnValue[j]));
				}
			}
			keyInfoList.add(majorKeyInfo);
		}
		return keyInfoList;
	}
	
	/*
	 * 数据行的主键值是否与主键信息全部相等
	 */
	private boolean mutiEquals(Object[] columnValue, List majorKeyInfo) {
		// Compares each key value against the row value at its keyIndex; an empty key list matches
		// every row.
		Iterator it = majorKeyInfo.iterator();
		while(it.hasNext()){
			MajorKeyInfo mki = (MajorKeyInfo) it.next();
			if(!objEquals(mki.getKeyValue(), columnValue[mki.getKeyIndex()])){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * null 和 Primitive.NULL 视为相等
	 */
	private boolean objEquals(Object a, Object b){
		if((a == null && b == Primitive.NULL) || (a== Primitive.NULL && b == null)){
			return true;
		}
		return ComparatorUtils.equals(a, b);
	}
	
	private List doWhereInSelect(Connection conn, Calculator calculator,  List<List<MajorKeyInfo>> mutiMajorKeyInfoList, String tablesql) throws SQLException{
		// An empty chunk runs no query.
		if(mutiMajorKeyInfoList.size() == 0){
			return new ArrayList();
		}
		Dialect dialect = getDialect(conn);
		List keyNames = new ArrayList();//程序上里主键名字
		List keyDBNames = new ArrayList();//程序上主键在数据库里的名字
		StringBuilder sbuilder = new StringBuilder();
		// Select columns come from the first row's key list. Both the dialect's where-SQL name and
		// the plain name are kept, so pushResult can read results by either.
		int keySize = mutiMajorKeyInfoList.get(0).size();
		for(int i = 0;  i < keySize; i++){
			if(i > 0){
				sbuilder.append(",");
			}
			String keyName = dialect.column2SQL4WhereSQL(mutiMajorKeyInfoList.get(0).get(i).getKeyName(),mutiMajorKeyInfoList.get(0).get(i).getKeyType() );
			sbuilder.append(keyName);
			keyDBNames.add(keyName);
			keyNames.add(mutiMajorKeyInfoList.get(0).get(i).getKeyName());
		}
		String keysSQL = sbuilder.toString();//查询主键部分SQL
		StringBuilder querysql = new StringBuilder();
		
		/*
		 * 封装Where条件
		 */
		Where w = new Where();
		// Conditions for every row in the chunk go into one Where, so the whole chunk costs a
		// single query.
		int size_1 = mutiMajorKeyInfoList.size();
		for(int i = 0; i < size_1; i++){
			List majorKeyInfo = (List) mutiMajorKeyInfoList.get(i);
			int size_2 = majorKeyInfo.size();
			for(int j = 0; j < size_2; j++){
				MajorKeyInfo mki = (MajorKeyInfo) majorKeyInfo.get(j);
				w.addColumn(mki.getKeyName(),mki.getKeyType(), 0, mki.getKeyValue(), (j==0) ? 1 : 0);
			}
		}
		querysql.append("SELECT ").append(keysSQL).append(" FROM ").append(tablesql).append(w.toStatementSQLString(dialect));
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try{
			pstmt = conn.prepareStatement(querysql.toString());
			// Binds the key values to the placeholders starting at parameter 1.
			w.applyColumnTypeValue(dialect, conn, this.table, pstmt, 1);
			rs = pstmt.executeQuery();
			List allResultList = new ArrayList();
			pushResult(rs, keyNames, keyDBNames, allResultList);
			return allResultList;
		}
		catch(SQLException e){
			
			// If the combined query fails, each row is queried on its own; the finally block still
			// closes the first statement.
			return doEachWhereInSelect(keysSQL, tablesql, conn, keyNames, keyDBNames,mutiMajorKeyInfoList);
			
		}
		finally{
			if(rs != null){
				rs.close();
				rs = null;
			}
			if(pstmt != null){
				pstmt.close();
				pstmt = null;
			}
			
		}
	}
	
	/**
	 * 每次只执行单个where in select
	 */
	private List doEachWhereInSelect(String keysSQL, String tablesql, Connection conn, List keyNames, List keyDBNames, List<List<MajorKeyInfo>> mutiMajorKeyInfoList) throws SQLException{
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		List allResultList = new ArrayList();
		// One query per key row, each holding only that row's conditions, with all results
		// collected in one list. A failing query is not caught here, so it ends the whole check.
		for (List majorKeyInfo : mutiMajorKeyInfoList) {
			Where w = new Where();
			StringBuilder querysql = new StringBuilder();
			int size =  majorKeyInfo.size();
			for(int j = 0; j < size; j++){
				MajorKeyInfo mki = (MajorKeyInfo) majorKeyInfo.get(j);
				w.addColumn(mki.getKeyName(),mki.getKeyType(), 0, mki.getKeyValue(), 0);
			}
			querysql.append("SELECT ").append(keysSQL).append(" FROM ").append(tablesql).append(w.toStatementSQLString(dialect));
			try {
				pstmt = conn.prepareStatement(querysql.toString());
				w.applyColumnTypeValue(dialect, conn, this.table, pstmt, 1);
				rs = pstmt.executeQuery();
				pushResult(rs, keyNames, keyDBNames, allResultList);
			} finally {
				// Closed on each pass, so only one statement is open at a time.
				if(rs != null){
					rs.close();
					rs = null;
				}
				if(pstmt != null){
					pstmt.close();
					pstmt = null;
				}
			}
		}
		return allResultList;
	}

	private void pushResult(ResultSet rs, List keyNames, List keyDBNames, List result) throws SQLException{
		// Each result row becomes a list of MajorKeyInfo in key order. The column index is looked
		// up by name so mutiEquals can compare the row with queued entries.
		while(rs.next()){
			List returnMsg = new ArrayList();
			for(int i = 0; i < keyNames.size(); i++){
				Object tempObject = null;
				String keyName = (String) keyNames.get(i);
				String keyDBName = (String) keyDBNames.get(i);
				try{
					// Reads by the dialect's column name first and falls back to the plain name.
					// If both fail, the first error is logged and the second is thrown.
					tempObject = rs.getObject(keyDBName);
				}
				catch(SQLException e){
					try{
						tempObject = rs.getObject(keyName);
					}catch(SQLException e1){
						FRLoggerFactory.getLogger().error(e.getMessage(), e);
						throw e1;
					}
				}
				returnMsg.add(new MajorKeyInfo(this.getColumnIndex(keyName), keyName, tempObject));
			}
			result.add(returnMsg);
		}
	
	}
	
	private int getColumnIndex(String keyName) {
		// Linear search by column name; returns -1 when no column has that name.
		for(int i = 0; i < this.getColumnConfigCount(); i++){
			if(ComparatorUtils.equals(this.getColumnConfig(i).getColumnName(), keyName)){
				return i;
			}
		}
		return -1;
	}
	
	private boolean[] getKeyColumnIndex() {
		// One flag per column config, true for key columns. The result is never null and is empty
		// only when there are no columns.
		boolean[] result = new boolean[this.getColumnConfigCount()];
		for(int i = 0; i < this.getColumnConfigCount(); i++){
			result[i] = this.getColumnConfig(i).isKey();
		}
		return result;
	}
	
	protected boolean isIgnoreUpdate(Calculator calculator) {
		// Builds updateConfig on demand like doUpdateAction, so the answer comes from the same
		// sub-config used for updates.
		if (this.updateConfig == null) {
			this.updateConfig = new UpdateConfig();
			copyConfig(updateConfig);
		}
		return this.updateConfig.isIgnoreUpdate(calculator);
	}
	
	/**
	 * Key column and value for one row. The three-argument constructor, used for rows read back
	 * from the database, leaves keyType at 0 and keyDbColumnName null; matching reads only
	 * keyIndex and keyValue.
	 */
	class MajorKeyInfo{
		int keyIndex;
		String keyName;
		String keyDbColumnName;
		int keyType;
		Object keyValue;
		public MajorKeyInfo(int keyIndex, String keyName, Object keyValue){
			this.keyIndex = keyIndex;
			this.keyName = keyName;
			this.keyValue = keyValue;
		}
		public MajorKeyInfo(int keyIndex, String keyName, String keyDbName, int keyType, Object keyValue){
			this.keyIndex = keyIndex;
			this.keyName = keyName;
			this.keyDbColumnName = keyDbName;
			this.keyType = keyType;
			this.keyValue = keyValue;
		}
		
		public int getKeyIndex() {
			return keyIndex;
		}
		public void setKeyIndex(int keyIndex) {
			this.keyIndex = keyIndex;
		}
		public String getKeyName() {
			return keyName;
		}
		public void setKeyName(String keyName) {
			this.keyName = keyName;
		}
		public String getKeyDbColumnName() {
			return keyDbColumnName;
		}
		public void setKeyDbColumnName(String keyDbColumnName) {
			this.keyDbColumnName = keyDbColumnName;
		}
		public int getKeyType() {
			return keyType;
		}
		public void setKeyType(int keyType) {
			this.keyType = keyType;
		}
		public Object getKeyValue() {
			return keyValue;
		}
		public void setKeyValue(Object keyValue) {
			this.keyValue = keyValue;
		}
		
	}

	protected void closeStatement(Connection conn) throws SQLException {
		// Closes this config's statement for conn if one is stored, then asks each sub-config that
		// has been created to close its own.
		PreparedStatement pstmt = (PreparedStatement) pstmtMap.get(conn);
		if (pstmt != null) {
			pstmt.close();
		}
		if(this.insertConfig != null){
			this.insertConfig.closeStatement(conn);
		}
		if(this.deleteConfig != null){
			this.deleteConfig.closeStatement(conn);
		}
		if(this.updateConfig != null){
			this.updateConfig.closeStatement(conn);
		}
	}

	protected void copyConfig(BatchDMLConfig dmlConfig) {
		// Called once per sub-config, right after it is built, and not rerun on later submits.
		dmlConfig.setTable(this.table);
		dmlConfig.setColumnConfigList(this.columnConfigList);
		dmlConfig.setSubmitJobList(this.submitJobList);
		dmlConfig.setUpdateSelected(this.isUpdateSelected());
	}
}
