/*
 * Collects report cell values into database rows and writes them in a single batch. execute and
 * executeAndFeedback register this config on the calculator, and extractGroup either runs once or
 * runs once per index of the column-row groups. Each run of the inner BatchSubmitter evaluates the
 * column values and expands any array values into one or more rows. It then filters those rows and
 * queues a ColumnValuesEntry for each kept row. runBatch must come after every run: it passes the
 * whole queue to dmlSubmitBatchNew, adds feedback, and runs submit jobs for modified entries.
 */
package com.fr.write.config;

import com.fr.base.ParameterMapNameSpace;
import com.fr.cache.Attachment;
import com.fr.data.DBFeedback;
import com.fr.data.Where;
import com.fr.data.core.db.exception.ColumnMismatchException;
import com.fr.general.FArray;
import com.fr.general.data.Condition;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowGroup;
import com.fr.stable.ListMap;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.FRFile;
import com.fr.write.DBWriteAction;
import com.fr.write.DMLReport;
import com.fr.write.NameSubmitJob;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更新/插入/删除/插入或更新数据
 */
public abstract class BatchDMLConfig extends DMLConfig {

    public static final String XML_TAG = "BatchDMLConfig";

    /**
     * Equals 65536 (64 * 1024).
     */
    public static final int BATCH_SIZE = 64 * 1024;
    private int totalTimes = 0;

    @Override
    public int getTotalTimes() {
        return totalTimes;
    }

    @Override
    public void setTotalTimes(int totalTimes) {
        this.totalTimes = totalTimes;
    }

    public void setColumnConfigList(List<ColumnConfig> columnConfigList) {
        this.columnConfigList = columnConfigList;
    }

    public void setSubmitJobList(List<NameSubmitJob> submitJobList) {
        this.submitJobList = submitJobList;
    }

    /**
     * Performs the SQL for every queued entry of one execution. runBatch calls it once with the
     * whole list and does not use the returned count.
     */
    protected abstract int dmlSubmitBatchNew(Connection conn, Calculator calculator,
                                             List<ColumnValuesEntry> columnValuesEntryList) throws SQLException;

    /**
     * 是否有列的值是列单元格集合
     * 一列中包含多个目标单元格(可能不相邻)要一起填入
     */
    private boolean isColumnRowGroup() {
        int size = this.getColumnConfigCount();
        for (int i = 0; i < size; i++) {
            Object value = getColumnConfig(i).getColumnValue();
            // A single group-valued column is enough to switch extractGroup to extracting once per
            // group index.
            if (value instanceof ColumnRowGroup) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取最小的列单元格集合的大小
     */
    private int getColumnRowGroupSize() {
        // -1 means no group has been seen yet. Groups of sizes 5 and 3 give 3, and a config with
        // no group at all gives 0.
        int size = -1;
        for (int i = 0; i < this.getColumnConfigCount(); i++) {
            Object value = getColumnConfig(i).getColumnValue();
            if (value instanceof ColumnRowGroup && (size < 0 || ((ColumnRowGroup) value).getSize() < size)) {
                size = ((ColumnRowGroup) value).getSize();
            }
        }
        return size < 0 ? 0 : size;
    }

    @Override
    public void execute(Connection conn, Calculator calculator) throws Exception {
        // No DBFeedback is given, so the submitter never creates its name-value map and nothing is
        // reported back.
        BatchSubmitter submitter = new BatchSubmitter(conn);
        // The config is stored under DMLConfig.KEY only for the extraction, so calculations can
        // reach it. The finally block removes it even when extraction throws.
        calculator.setAttribute(DMLConfig.KEY, this);
        try {
            extractGroup(submitter, calculator);
        } finally {
            // The statement is closed here, as in executeAndFeedback.
            this.closeStatement(conn);
            calculator.removeAttribute(DMLConfig.KEY);
        }
    }

    /**
     * 将DBFeedback一起返回给后台请求函数
     */
    @Override
    public DBFeedback executeAndFeedback(Connection conn, Calculator calculator) throws Exception {
        // Unlike execute, the submitter carries a DBFeedback, which run and runBatch fill with the
        // column name-value pairs of the queued rows.
        BatchSubmitter submitter = new BatchSubmitter(conn, new DBFeedback());
        calculator.setAttribute(DMLConfig.KEY, this);
        try {
            extractGroup(submitter, calculator);
        } finally {
            this.closeStatement(conn);
            calculator.removeAttribute(DMLConfig.KEY);
        }
        // If every row was filtered out, runBatch returns early, so this feedback is returned
        // without any map added.
        return submitter.feedback;
    }


    private void extractGroup(BatchSubmitter submitter, Calculator calculator) throws Exception {
        if (isColumnRowGroup()) {
            int size = getColumnRowGroupSize();
            // 依次处理列单元格集合中的每一个位置
            for (int i = 0; i < size; i++) {
                // Each index of the column-row groups is extracted separately, up to the size of
                // the smallest group.
                extract(calculator, getRelatedColumnRows(i), (ColumnRow) calculator.getAttribute(ColumnRow.CURRENT_CR_KEY), submitter, i);
            }
        } else {
            // groupIndex -1 marks the path without column-row groups.
            extract(calculator, getRelatedColumnRows(), (ColumnRow) calculator.getAttribute(ColumnRow.CURRENT_CR_KEY), submitter, -1);
        }
        // Submission happens once, after every index has been extracted, so all rows of this
        // execution go into one dmlSubmitBatchNew call.
        submitter.runBatch(calculator);
    }

    /**
     * When a report is present, it positions the calculator on the related cells and drives the
     * submitter itself, returning a count.
     */
    private static void extract(Calculator calculator, ColumnRow[] columnRows, ColumnRow start, BatchSubmitter submitter, int groupIndex) throws Exception {
        // 替换每一个ColumnRow中的表达式元素为实际的值
        int count = 0;
        DMLReport report = (DMLReport) calculator.getAttribute(DMLReport.KEY);
        if (report != null) {
            count = report.setCurrentColumnRow(columnRows, start, calculator, submitter, groupIndex);
        }
        // With no report, or a count of zero or less, one direct run still evaluates the columns
        // at the calculator's current position.
        if (count <= 0) {
            submitter.run(0, calculator, groupIndex);
        }
    }

    private boolean isIgnoreUpdateInner(Calculator calculator) {
        return isIgnoreUpdate(calculator);
    }

    /**
     * 将DMLConfig全部换成真实值
     */
    private BatchDMLColumnValues[] rebuildDMLConfig(Calculator calculator, int groupIndex) throws CloneNotSupportedException {
        // Each column's configured value is evaluated for this group index. A result may be an
        // FArray, which extractByValues2ColumnBatch expands into several rows.
        Object[] columnValues = new Object[getColumnConfigCount()];
        int size = getColumnConfigCount();
        for (int i = 0; i < size; i++) {
            Object columnValue = calculateColumnValue2DML(getColumnConfig(i).getColumnValue(), calculator, groupIndex);
            columnValues[i] = columnValue;
        }
        return extractByValues2ColumnBatch(columnValues);
    }

    public BatchDMLColumnValues[] extractByValues2ColumnBatch(Object[] columnValues) throws CloneNotSupportedException {
        // An attachment array in any column decides the expansion mode. Without one, array columns
        // multiply into a cross product; with one, the number of rows follows that column's
        // length.
        int primaryIndex = getPrimaryIndex(columnValues);
        List list = new ArrayList();
        if (primaryIndex == -1) {
            BatchDMLColumnValues config = new BatchDMLColumnValues();
            list.add(config);
            addDMLConfig2List(config, 0, columnValues, list);
        } else {
            addDMLConfig2ListWithPrimary(list, columnValues, primaryIndex);
        }
        return (BatchDMLColumnValues[]) list.toArray(new BatchDMLColumnValues[list.size()]);
    }

    private int getPrimaryIndex(Object[] columnValues) {
        for (int i = 0; i < columnValues.length; i++) {
            // Only the first column holding attachments becomes the primary column.
            if (isAttachmentGroup(columnValues[i])) {
                return i;
            }
        }
        return -1;
    }

    private boolean isAttachmentGroup(Object value) {
        // An empty FArray never counts as an attachment group, because its first element must be
        // an Attachment.
        return value instanceof FArray && ((FArray) value).length() > 0 && (((FArray) value).elementAt(0) instanceof Attachment);
    }

    /**
     * Fills columns from dim onward, recursively. For each array, element 0 reuses the given row
     * and later elements clone it and add the clone to the list. Columns [a, [1,2], [x,y]] give
     * rows in the order (a,1,x), (a,1,y), (a,2,x), (a,2,y).
     */
    private void addDMLConfig2List(BatchDMLColumnValues config, int dim, Object[] columnValues,
                                   List lst) throws CloneNotSupportedException {
        if (dim >= columnValues.length) {
            return;
        }
        Object obj = columnValues[dim];
        if (obj instanceof FArray) {
            int len = ((FArray) obj).length();

            // An empty array gets one empty string added to the array itself, so the row is still
            // produced with an empty value instead of vanishing from the product.
            if (len == 0) {
                ((FArray) obj).add("");
                len++;
            }
            for (int i = 0; i < len; i++) {
                BatchDMLColumnValues nconfig = config;
                Object vobj = ((FArray) obj).elementAt(i);
                // The clone copies the values already set in deeper columns, but the recursion
                // below overwrites them.
                if (i > 0) {
                    nconfig = (BatchDMLColumnValues) nconfig.clone();
                    lst.add(nconfig);
                }
                nconfig.set(dim, vobj);
                addDMLConfig2List(nconfig, dim + 1, columnValues, lst);
            }
        } else {
            config.set(dim, obj);
            addDMLConfig2List(config, dim + 1, columnValues, lst);
        }
    }

    /**
     * Builds one row per attachment, and every other column is read at the same position i.
     */
    private void addDMLConfig2ListWithPrimary(List lst, Object[] columnValues, int primaryIndex) throws CloneNotSupportedException {
        FArray farray = (FArray) columnValues[primaryIndex];
        for (int i = 0; i < farray.length(); i++) {
            BatchDMLColumnValues config = new BatchDMLColumnValues();
            lst.add(config);
            setDMLConfigValues(config, 0, columnValues, primaryIndex, i);
        }
    }

    private void setDMLConfigValues(BatchDMLColumnValues config, int dim, Object[] columnValues, int primaryIndex, int i) throws CloneNotSupportedException {
        if (dim >= columnValues.length) {
            return;
        }
        FArray primaryArray = (FArray) columnValues[primaryIndex];
        // Non-array values are repeated unchanged in every row, and the primary column yields its
        // i-th attachment.
        Object vobj = columnValues[dim];
        if (vobj instanceof FArray) {
            int len = ((FArray) vobj).length();
            // A shorter array repeats its last element: with 3 attachments and a 2-element column,
            // row 2 gets element 1. An empty array gives an empty string.
            vobj = len == 0 ? "" : ((FArray) vobj).elementAt(i < len ? i : len - 1);
        }
        config.set(dim, vobj);
        setDMLConfigValues(config, dim + 1, columnValues, primaryIndex, i);
    }

    /**
     * 判断每一个ColumnRow是否删除
     */
    private boolean doDelete(Calculator calculator) {
        // ColumnConfig.isDeleted inspects the cells around the calculator's current position
        // rather than the config's own value. The result therefore depends on where the calculator
        // stands when run is called.
        for (int i = 0; i < getColumnConfigCount(); i++) {
            ColumnConfig config = getColumnConfig(i);
            if (config.isDeleted(calculator)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts the entries of a JDBC batch result that are zero or more. Negative codes such as
     * Statement.SUCCESS_NO_INFO (-2) and EXECUTE_FAILED (-3) are not counted, so [1, 0, -2] gives
     * 2. A null result gives 0.
     */
    protected int calSuccessCount(int[] result) {
        int successCount = 0;
        if (result == null) {
            return successCount;
        }
        for (int rs : result) {
            if (rs >= 0) {
                successCount++;
            }
        }
        return successCount;
    }

    /**
     * Builds the condition from key columns only, taking each value by column index, so
     * columnValues must follow the column config order. Returns null when no column is a key.
     */
    protected Where generateWhereNew(Connection conn, Object[] columnValues){
        Where where = null;
        for(int i = 0; i < getColumnConfigCount(); i++) {
            ColumnConfig cconfig = getColumnConfig(i);
            if (cconfig.isKey()) {
                if (where == null){
                    where = new Where();
                }
                String columnName = cconfig.getColumnName();
                int columnType = this.getColumnType(columnName, conn);
                where.addColumn(columnName, columnType, 0, columnValues[i]);
            }
        }

        return where;
    }

    /**
     * key值相同时，column也可能不同，即ColumnValuesEntry不同，因此找到key一样的ColumnValuesEntry
     */

    protected Map<String, ListMap<Integer, ColumnValuesEntry>>
                        generateColumnValuesEntryMapByWhere(Connection conn, List<ColumnValuesEntry> columnValuesEntryList) {
        // Entries whose key condition renders to the same SQL text share one bucket, keyed by that
        // text, and each entry is stored under its index in the input list. The condition is used
        // directly, so at least one key column is expected.
        Map<String, ListMap<Integer, ColumnValuesEntry>> map = new HashMap<String, ListMap<Integer, ColumnValuesEntry>>();
        for (int i = 0; i < columnValuesEntryList.size(); i++) {
            Where where = generateWhereNew(conn, columnValuesEntryList.get(i).getColumnValues());
            String whereSQL = where.toStatementSQLString(getDialect(conn));
            if (map.containsKey(whereSQL)) {
                map.get(whereSQL).put(i, columnValuesEntryList.get(i));
            } else {
                ListMap<Integer, ColumnValuesEntry> columnValuesEntryMap = new ListMap<Integer, ColumnValuesEntry>();
                columnValuesEntryMap.put(i, columnValuesEntryList.get(i));
                map.put(whereSQL, columnValuesEntryMap);
            }
        }
        return map;
    }

    /**
     * On a ColumnMismatchException, the report resolves it while the calculator points at the
     * entry's source cell. The previous position is restored in every case. Without a report, no
     * exception leaves this method.
     */
    protected void fillPreparedStatement(PreparedStatement stmt, Connection conn, Calculator calc, ColumnValuesEntry columnValuesEntry) throws SQLException {
        try {
            this.fillDMLPreparedStatement(stmt, conn, calc, columnValuesEntry);
        } catch (ColumnMismatchException e) {
            DMLReport report = (DMLReport) calc.getAttribute(DMLReport.KEY);
            ColumnRow currentColumnRow = calc.getCurrentFromColumnRow();
            try {
                if (report != null) {
                    calc.setCurrentFromColumnRow(columnValuesEntry.getBaseLocation());
                    report.resolveColumnMismatchException(calc, e);
                }
            } finally {
                calc.setCurrentFromColumnRow(currentColumnRow);
            }
        }
    }

    protected void fillDMLPreparedStatement(PreparedStatement stmt, Connection conn, Calculator calc, ColumnValuesEntry columnValuesEntry) throws SQLException {

    }

    /**
     * 一行数据中各列的值
     */

    public static class BatchDMLColumnValues implements Serializable, Cloneable {

        /**
         * Position i holds column i's value, and set pads the list with nulls, so columns may be
         * filled in any order.
         */
        private ArrayList values = new ArrayList();

        protected void set(int dim, Object obj) {
            while (dim >= values.size()) {
                values.add(null);
            }
            // An FRFile is stored as its byte content rather than as the file object.
            if (obj instanceof FRFile) {
                values.set(dim, ((FRFile) obj).getBytes());
            } else {
                values.set(dim, obj);
            }
        }

        public Object get(int dim) {
            return values.get(dim);
        }

        protected int size() {
            return values.size();
        }

        protected Object[] toArray() {
            return values.toArray();
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // A new list replaces the shared one from super.clone, so setting a column on the
            // clone leaves the source row's list unchanged.
            BatchDMLColumnValues config = (BatchDMLColumnValues) super.clone();
            config.values = new ArrayList();
            int size = size();
            for (int i = 0; i < size; i++) {
                config.set(i, StableUtils.cloneObject(get(i)));
            }
            return config;
        }
    }

    /**
     * Holds the entry queue for one execution; each execute or executeAndFeedback call creates a
     * new one. It reads the enclosing config's columns, condition and submit jobs.
     */
    class BatchSubmitter implements DBWriteAction {

        Connection conn;

        DBFeedback feedback;

        List<ColumnValuesEntry> columnValuesEntryList = new ArrayList<ColumnValuesEntry>();

        /**
         * run creates this map only when feedback is set. Every passing row writes the same
         * column-name keys, so the map ends up holding the last passing row's values.
         */
        Map kvMap = null;

        public BatchSubmitter(Connection conn) {
            this.conn = conn;
        }

        public BatchSubmitter(Connection conn, DBFeedback feedback) {
            this.conn = conn;
            this.feedback = feedback;
        }

        public void run(int columnConfigIndex, Calculator calculator, int groupIndex) throws Exception {

            // The name-value map is only kept when feedback is requested.
            if (feedback != null && kvMap == null) {
                kvMap = new HashMap();
            }

            // A single call can yield many rows when some column evaluates to an array.
            BatchDMLColumnValues[] newConfigs = rebuildDMLConfig(calculator, groupIndex);

            for (BatchDMLColumnValues nconfig : newConfigs) {
                ColumnValuesEntry columnValuesEntry = null;

                Object[] columnValues = nconfig.toArray();

                // A row is queued only if some value is neither null nor Primitive.NULL and the
                // optional condition accepts it. Any other row goes to dealWithIllegal instead.
                if (!isAllNull(columnValues) && passCondition(columnValues, calculator)) {
                    // 将各列名与值依次放入kvMap，供反馈使用
                    if (kvMap != null) {
                        int columnSize = BatchDMLConfig.this.getColumnConfigCount();

                        for (int i = 0; i < columnSize; i++) {
                            kvMap.put(BatchDMLConfig.this.getColumnConfig(i).getColumnName(), columnValues[i]);
                        }
                    }

                    // isModified later decides whether submit jobs run for this entry. The
                    // calculator's current cell is kept as the entry's base location, for mismatch
                    // handling and for jobs.
                    boolean isModified = !isIgnoreUpdateInner(calculator);
                    boolean isDeleted = doDelete(calculator);

                    columnValuesEntry = new ColumnValuesEntry(columnValues, isDeleted, isModified, calculator.getCurrentFromColumnRow());
                } else {
                    dealWithIllegal(conn, calculator);
                }

                if (columnValuesEntry != null) {
                    columnValuesEntryList.add(columnValuesEntry);
                }
            }
        }

        public void runBatch(Calculator calculator) throws Exception {

            // When every row was filtered out, nothing is submitted and no feedback map is added.
            if (columnValuesEntryList.isEmpty()) {
                return;
            }

            BatchDMLConfig.this.dmlSubmitBatchNew(conn, calculator, columnValuesEntryList);

            if (feedback != null) {
                feedback.addFeedbackMap(kvMap);
            }

            // 执行提交任务期间暂时移除P_TAG属性
            Object p = calculator.getAttribute(DMLConfig.P_TAG);
            calculator.removeAttribute(DMLConfig.P_TAG);
            try {
                // Jobs run only after the whole batch has been written, once per modified entry
                // and in queue order.
                for (ColumnValuesEntry columnValuesEntry : columnValuesEntryList) {
                    if (columnValuesEntry.isModified()) {
                        this.doSubmitJob(calculator, columnValuesEntry);
                    }
                }
            } finally {
                // The attribute is put back only if it was set before, so a missing attribute
                // stays missing.
                if (p != null) {
                    calculator.setAttribute(DMLConfig.P_TAG, p);
                }
            }
        }

        private void doSubmitJob(Calculator calculator, ColumnValuesEntry columnValuesEntry) throws Exception {
            // The current cell moves to the entry's source location while the jobs run. It is
            // restored, and the namespace removed, even if a job throws.
            ColumnRow backup = calculator.getCurrentFromColumnRow();
            Map entryMap = new HashMap();
            Object[] values = columnValuesEntry.getColumnValues();
            // values holds one element per column config, because each row is built from exactly
            // one evaluated value per config.
            for (int i = 0; i < getColumnConfigCount(); i++) {
                entryMap.put(getColumnConfig(i).getColumnName(), values[i]);
            }
            // Submit jobs can read this row's column values by column name through this namespace.
            ParameterMapNameSpace space = ParameterMapNameSpace.create(entryMap);
            calculator.pushNameSpace(space);
            try {
                calculator.setCurrentFromColumnRow(columnValuesEntry.getBaseLocation());
                for (int i = 0, jsize = getSubmitJobCount(); i < jsize; i++) {
                    getSubmitJob(i).getSubmitJob().doJob(calculator);
                }
            } finally {
                calculator.setCurrentFromColumnRow(backup);
                calculator.removeNameSpace(space);
            }
        }

        public boolean isDynamic() {
            return false;
        }

        /**
         * 判断这一行列单元格内存储的值是否全是null
         *
         * @param values 待判断的列单元格值
         * @return 若这一行列单元格内存储的值是否全是null, 则返回true
         */
        private boolean isAllNull(Object[] values) {
            for (int i = 0; i < values.length; i++) {
                // Primitive.NULL counts as empty as well, so a row holding only null or
                // Primitive.NULL is treated as blank.
                if (values[i] != null && values[i] != Primitive.NULL) {
                    return false;
                }
            }

            return true;
        }

        private boolean passCondition(Object[] columnValues, Calculator calculator) {
            if (getCondition() != null) {
                Condition condition = getCondition();
                // The row is wrapped as a one-row table under the config's column names, and the
                // condition is evaluated on row 0. The row passes only when exactly one row index
                // comes back.
                List dsRows = new ArrayList();
                dsRows.add(columnValues);
                String[] columnNames = new String[getColumnConfigCount()];
                for (int i = 0; i < getColumnConfigCount(); i++) {
                    columnNames[i] = getColumnConfig(i).getColumnName();
                }
                int[] rows = condition.evalTableData(new SimpleDataModel(dsRows, columnNames), new int[]{0}, 0, calculator);
                return rows != null && rows.length == 1;
            } else {
                // With no condition set, every row passes.
                return true;
            }
        }

    }

}
