/*
 * Holds the configuration for writing report values into one database table and drives the write.
 * The configuration covers the target table, an ordered list of column configs (name, value
 * source, key flag), an optional row filter condition and the jobs to run after each row. execute
 * and executeAndFeedback bind the config in the Calculator and run extractGroup once per
 * ColumnRowGroup position, or once overall. Each pass either hands the related cells to a
 * DMLReport or calls ExtractionSubmitter.run directly. run resolves every column value, expands
 * array values into rows, drops empty or filtered rows, calls the subclass's dmlSubmitBatch and
 * then runs the submit jobs. The config also round-trips through XML with readXML and writeXML.
 */
package com.fr.write.config;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.cache.Attachment;
import com.fr.cache.list.IntList;
import com.fr.data.AbstractDataModel;
import com.fr.data.DBFeedback;
import com.fr.data.DataXmlUtils;
import com.fr.data.SubmitJob;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.log.FRLoggerFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowGroup;
import com.fr.stable.ColumnRowRelated;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Mapper;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.js.WidgetName;
import com.fr.stable.monitor.MemoryHelper;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.xml.FRFile;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import antlr.ANTLRException;
import com.fr.write.DBWriteAction;
import com.fr.write.DMLConfigJob;
import com.fr.write.DMLReport;
import com.fr.write.NameSubmitJob;
import com.fr.write.config.extra.FormulaValueConvertProcessor;
import com.fr.write.config.extra.WidgetNameValueConvertProcessor;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DMLConfig
implements XMLable, ColumnRowRelated {
    /**
     * The config stores itself in the Calculator under this key for the whole of execute or
     * executeAndFeedback, and the finally blocks remove it again even when the write fails.
     */
    public static final CalculatorKey KEY = CalculatorKey.createKey(DMLConfig.class.getName());
    /**
     * run detaches this attribute while the submit jobs for a row are running and puts it back
     * afterwards, but only if it was set.
     */
    public static final CalculatorKey P_TAG = CalculatorKey.createKey("es_process_tag");
    /**
     * readXML loads this class by name and instantiates it when an element's attributes are read,
     * so every parsed config starts with a condition even if no Condition child follows.
     */
    private static String DEFAULT_CONDITION_NAME = "com.fr.data.condition.ListCondition";
    public static final String XML_TAG = "DMLConfig";
    protected Table table = null;
    /**
     * Holds the result of the most recent getTable() evaluation; it is transient, so it is not
     * serialized.
     */
    protected transient Table evaledTable = null;
    /**
     * Created from the first connection passed to getDialect and then reused for every later
     * connection.
     */
    protected Dialect dialect = null;
    /**
     * Positions in this list matter: rows built in run are indexed the same way, and generateWhere
     * pairs values[i] with column i. getRelatedColumnRows sorts the list in place the first time
     * it runs.
     */
    protected List<ColumnConfig> columnConfigList = new ArrayList<ColumnConfig>();
    protected List<NameSubmitJob> submitJobList = new ArrayList<NameSubmitJob>();
    protected Condition condition = null;
    /**
     * Column metadata cache, filled on the first getColumnType call and set to an empty array if
     * both lookups fail.
     */
    private transient ColumnInformation[] columnInformations = null;
    private boolean updateSelected = false;
    /**
     * Set once columnConfigList has been sorted; it is transient, so a deserialized copy sorts
     * again on first use.
     */
    private transient boolean sorted = false;
    /**
     * Mappers that let toString list column names and column values with StableUtils.map.
     */
    private static Mapper toName = new Mapper(){

        @Override
        public Object map(int i, Object cr, List list) {
            return ((ColumnConfig)cr).getColumnName();
        }
    };
    private static Mapper toValue = new Mapper(){

        @Override
        public Object map(int i, Object cr, List list) {
            return ((ColumnConfig)cr).getColumnValue();
        }
    };

    /**
     * No count is kept here: the getter always returns 0 and the setter discards its argument.
     */
    public int getTotalTimes() {
        return 0;
    }

    public void setTotalTimes(int times) {
    }

    /**
     * The dialect is built lazily from the connection passed on the first call only.
     */
    public Dialect getDialect(Connection conn) {
        if (this.dialect == null) {
            this.dialect = DialectFactory.generateDialect(conn);
        }
        return this.dialect;
    }

    public void setDialect(Dialect dialect) {
        this.dialect = dialect;
    }

    /**
     * Each call evaluates schema and name with a fresh Calculator and caches the result in
     * evaledTable; getOriTable returns the stored, unevaluated table.
     */
    public Table getTable() {
        return this.getTable(false);
    }

    public Table getOriTable() {
        return this.getTable(true);
    }

    private Table getTable(boolean ori) {
        if (ori) {
            return this.table;
        }
        this.evaledTable = this.getTable(Calculator.createCalculator());
        return this.evaledTable;
    }

    /**
     * Text that cannot be a formula is returned unchanged; otherwise it is evaluated and turned
     * into a string. If evaluation fails, the error is logged and the raw text is used as the
     * name.
     */
    private String getEvaledName(Calculator c, String value) {
        if (!StableUtils.canBeFormula(value)) {
            return value;
        }
        try {
            return GeneralUtils.objectToString(c.eval(value));
        }
        catch (UtilEvalError e) {
            FRLoggerFactory.getLogger().error(e.getMessage());
            return value;
        }
    }

    /**
     * When c is null, the stored table object itself is returned. Otherwise a new Table is built
     * from only the evaluated schema and name.
     */
    public Table getTable(Calculator c) {
        if (this.table == null) {
            return null;
        }
        if (c == null) {
            return this.table;
        }
        String evaledSchema = this.getEvaledName(c, this.table.getSchema());
        String evaledName = this.getEvaledName(c, this.table.getName());
        return new Table(evaledSchema, evaledName);
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public void addColumnConfig(ColumnConfig meta) {
        this.columnConfigList.add(meta);
    }

    public int getColumnConfigCount() {
        return this.columnConfigList.size();
    }

    public ColumnConfig getColumnConfig(int i) {
        return this.columnConfigList.get(i);
    }

    public void clearColumnConfigs() {
        this.columnConfigList.clear();
    }

    public void addSubmitJob(NameSubmitJob submitJob) {
        this.submitJobList.add(submitJob);
    }

    public int getSubmitJobCount() {
        return this.submitJobList.size();
    }

    public NameSubmitJob getSubmitJob(int i) {
        return this.submitJobList.get(i);
    }

    public void clearSubmitJobs() {
        this.submitJobList.clear();
    }

    public Condition getCondition() {
        return this.condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public boolean isUpdateSelected() {
        return this.updateSelected;
    }

    public void setUpdateSelected(boolean updateSelected) {
        this.updateSelected = updateSelected;
    }

    @Override
    public ColumnRow[] getRelatedColumnRows() {
        return this.getRelatedColumnRows(-1);
    }

    /**
     * For a ColumnRowGroup value, only the cell at position index is collected, so the no-argument
     * overload (index -1) skips groups. A ColumnRowRelated value contributes all its cells, and a
     * string starting with "=" is parsed for cell references; parse errors are logged and skipped.
     * The LinkedHashSet drops duplicates and keeps first-seen order.
     */
    public ColumnRow[] getRelatedColumnRows(int index) {
        // Runs once per instance and reorders the shared list, putting key columns first. For
        // example, [A(non-key), B(key)] becomes [B, A]. Because execute reaches this before
        // rebuildDMLConfig, value arrays and generateWhere use the sorted order.
        if (!this.sorted) {
            Collections.sort(this.columnConfigList, new Comparator<ColumnConfig>(){

                @Override
                public int compare(ColumnConfig cc0, ColumnConfig cc1) {
                    if (cc0.isKey()) {
                        if (!cc1.isKey()) {
                            return -1;
                        }
                    } else if (cc1.isKey()) {
                        return 1;
                    }
                    return ComparatorUtils.compare(cc0, cc1);
                }
            });
            this.sorted = true;
        }
        LinkedHashSet<ColumnRow> v = new LinkedHashSet<ColumnRow>();
        int i = 0;
        int len = this.getColumnConfigCount();
        while (i < len) {
            Object value = this.getColumnConfig(i).getColumnValue();
            if (value instanceof ColumnRowGroup) {
                ColumnRowGroup crg = (ColumnRowGroup)value;
                if (index >= 0 && index < crg.getSize()) {
                    v.add(crg.getColumnRow(index));
                }
            } else if (value instanceof ColumnRowRelated) {
                ColumnRowRelated crr = (ColumnRowRelated)value;
                v.addAll(Arrays.asList(crr.getRelatedColumnRows()));
            } else if (value instanceof String && ((String)value).startsWith("=")) {
                try {
                    v.addAll(Arrays.asList(CalculatorUtils.relatedColumnRowArray((String)value)));
                }
                catch (ANTLRException e) {
                    FRLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
            ++i;
        }
        return v.toArray(new ColumnRow[0]);
    }

    /**
     * Returns true as soon as any column's value source is a ColumnRowGroup.
     */
    private boolean isColumnRowGroup() {
        int len = this.getColumnConfigCount();
        int i = 0;
        while (i < len) {
            if (this.getColumnConfig(i).getColumnValue() instanceof ColumnRowGroup) {
                return true;
            }
            ++i;
        }
        return false;
    }

    /**
     * The size of the smallest group decides how many times extractGroup runs. For example,
     * groups of sizes 3 and 5 give 3 runs.
     */
    private int getColumnRowGroupSize() {
        int len = this.getColumnConfigCount();
        int size = -1;
        int i = 0;
        while (i < len) {
            Object value = this.getColumnConfig(i).getColumnValue();
            if (value instanceof ColumnRowGroup) {
                int groupSize = ((ColumnRowGroup)value).getSize();
                if (size < 0 || groupSize < size) {
                    size = groupSize;
                }
            }
            ++i;
        }
        // With no group present the result is 0, but extractGroup only asks for the size after
        // isColumnRowGroup is true.
        return size < 0 ? 0 : size;
    }

    /**
     * The config is bound before extraction so code evaluated during the write can look it up
     * under KEY. The finally block closes statements and unbinds even when extraction throws.
     */
    public void execute(Connection conn, Calculator c) throws Exception {
        ExtractionSubmitter ext = new ExtractionSubmitter(conn);
        c.setAttribute(KEY, this);
        try {
            this.extractGroup(ext, c);
        }
        finally {
            this.closeStatement(conn);
            c.removeAttribute(KEY);
        }
    }

    /**
     * Same flow as execute, but collects feedback.
     */
    public DBFeedback executeAndFeedback(Connection conn, Calculator c) throws Exception {
        ExtractionSubmitter ext = new ExtractionSubmitter(conn, new DBFeedback());
        c.setAttribute(KEY, this);
        try {
            this.extractGroup(ext, c);
            return ext.getFeedback();
        }
        finally {
            this.closeStatement(conn);
            c.removeAttribute(KEY);
        }
    }

    /**
     * With groups of sizes 3 and 5, extract runs for positions 0, 1 and 2, each time with only the
     * cells at that position. Without groups, it runs once with every related cell and index -1.
     */
    private void extractGroup(ExtractionSubmitter ext, Calculator c) throws Exception {
        if (this.isColumnRowGroup()) {
            int len = this.getColumnRowGroupSize();
            int i = 0;
            while (i < len) {
                DMLConfig.extract(c, this.getRelatedColumnRows(i), c.getCurrentFromColumnRow(), ext, i);
                ++i;
            }
        } else {
            DMLConfig.extract(c, this.getRelatedColumnRows(), c.getCurrentFromColumnRow(), ext, -1);
        }
    }

    /**
     * When the Calculator carries a DMLReport, the report receives the related cells, the current
     * origin cell, the action and index while locked. A positive result from the report skips the
     * direct call. With no report, or a result of 0 or less, action.run(0, c, index) runs here
     * once.
     */
    private static void extract(Calculator c, ColumnRow[] crs, ColumnRow fromCR, DBWriteAction action, int index) throws Exception {
        int result = 0;
        DMLReport dmlReport = (DMLReport)c.getAttribute(DMLReport.KEY);
        if (dmlReport != null) {
            synchronized (dmlReport) {
                result = dmlReport.setCurrentColumnRow(crs, fromCR, c, action, index);
            }
        }
        if (result <= 0) {
            action.run(0, c, index);
        }
    }

    /**
     * Resolves each column's value source in list order into params, then expands params into one
     * or more rows.
     */
    private DMLColumnValues[] rebuildDMLConfig(Calculator c, int index) throws CloneNotSupportedException {
        Object[] params = new Object[this.getColumnConfigCount()];
        int len = this.getColumnConfigCount();
        int i = 0;
        while (i < len) {
            Object value = this.getColumnConfig(i).getColumnValue();
            params[i] = this.calculateColumnValue2DML(value, c, index);
            ++i;
        }
        return this.extractByValues2Column(params);
    }

    /**
     * A Parameter is evaluated by its name, a ColumnRow is resolved to its cell value, and a group
     * yields its cell at index. A FormulaProvider or WidgetName goes through a registered plugin
     * processor if there is one, else it is evaluated directly. An evaluation error is logged and
     * makes this column's value null. Every other value passes through unchanged before the
     * charset step.
     */
    protected Object calculateColumnValue2DML(Object value, Calculator c, int index) {
        ExtraClassManagerProvider extraClassManager = (ExtraClassManagerProvider)PluginModule.getAgent(PluginModule.ExtraCore);
        if (value instanceof Parameter) {
            try {
                Parameter param2 = (Parameter)value;
                value = c.evalValue(param2.getName());
            }
            catch (UtilEvalError e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
                return null;
            }
        } else if (value instanceof ColumnRow) {
            ColumnRow cr = (ColumnRow)value;
            value = c.resolveVariable(cr);
        } else if (value instanceof ColumnRowGroup) {
            ColumnRowGroup crg = (ColumnRowGroup)value;
            // index must be a valid group position here; extractGroup only passes positions below
            // the smallest group's size.
            ColumnRow cr = crg.getColumnRow(index);
            value = c.resolveVariable(cr);
        } else if (value instanceof FormulaProvider) {
            FormulaValueConvertProcessor formulaValueProcessor = (FormulaValueConvertProcessor)extraClassManager.getSingle("FormulaValueConvertProcessor");
            try {
                FormulaProvider fb = (FormulaProvider)value;
                if (formulaValueProcessor != null) {
                    value = formulaValueProcessor.handleValue(fb, c, index);
                } else {
                    value = fb.evalValue(c);
                    // An empty result becomes Primitive.NULL, which isAllNull counts as empty, so
                    // a row of blank formulas is skipped instead of written.
                    if (ComparatorUtils.equals(value, "")) {
                        value = Primitive.NULL;
                    }
                }
            }
            catch (UtilEvalError e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
                return null;
            }
        } else if (value instanceof WidgetName) {
            WidgetNameValueConvertProcessor widgetNameValueProcessor = (WidgetNameValueConvertProcessor)extraClassManager.getSingle("WidgetNameValueConvertProcessor");
            try {
                WidgetName fb = (WidgetName)value;
                if (widgetNameValueProcessor != null) {
                    value = widgetNameValueProcessor.handleValue(fb, c, index);
                } else {
                    value = c.evalValue(fb.getName());
                    if (ComparatorUtils.equals(value, "")) {
                        value = Primitive.NULL;
                    }
                }
            }
            catch (UtilEvalError e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
                return null;
            }
        }
        Object result = null;
        // Array values are recoded element by element into a new FArray, leaving the evaluated
        // array as it was.
        if (value instanceof FArray) {
            int j;
            FArray newFarray = new FArray();
            int lenth = ((FArray)value).length();
            for (j = 0; j < lenth; ++j) {
                newFarray.add(this.processStringCharset(((FArray)value).elementAt(j), c));
            }
            result = newFarray;
        } else {
            result = this.processStringCharset(value, c);
        }
        return result;
    }

    /**
     * Only acts on strings, and only when both $$_NEWCHAR and $$_ORIGINALCHAR resolve in the
     * Calculator. The string's bytes in the first charset are then read back as the second. An
     * unknown charset name is logged and the string is returned unchanged.
     */
    private Object processStringCharset(Object value, Calculator c) {
        if (value instanceof String && c.resolveVariable("$$_NEWCHAR") != null && c.resolveVariable("$$_ORIGINALCHAR") != null) {
            try {
                return new String(((String)value).getBytes((String)c.resolveVariable("$$_NEWCHAR")), (String)c.resolveVariable("$$_ORIGINALCHAR"));
            }
            catch (UnsupportedEncodingException e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return value;
    }

    /**
     * Returns the position of the first value that is a non-empty FArray whose first element is an
     * Attachment, or -1 when no value qualifies.
     */
    private int getPrimaryIndex(Object[] params) {
        int i = 0;
        while (i < params.length) {
            if (this.isAttachmentGroup(params[i])) {
                return i;
            }
            ++i;
        }
        return -1;
    }

    private boolean isAttachmentGroup(Object param) {
        return param instanceof FArray && ((FArray)param).length() > 0 && ((FArray)param).elementAt(0) instanceof Attachment;
    }

    /**
     * Without an attachment array, every combination of array elements becomes a row. For example,
     * [1, {a,b}, {x,y}] gives (1,a,x), (1,a,y), (1,b,x) and (1,b,y), in that order. With an
     * attachment array, rows are zipped by attachment position instead of multiplied.
     */
    public DMLColumnValues[] extractByValues2Column(Object[] params) throws CloneNotSupportedException {
        int index = this.getPrimaryIndex(params);
        List<DMLColumnValues> resultList = new ArrayList<DMLColumnValues>();
        if (index == -1) {
            DMLColumnValues dMLConfig = new DMLColumnValues();
            resultList.add(dMLConfig);
            this.addDMLConfig2List(dMLConfig, 0, params, resultList);
        } else {
            this.addDMLConfig2ListWithPrimary(resultList, params, index);
        }
        return resultList.toArray(new DMLColumnValues[resultList.size()]);
    }

    /**
     * Produces exactly one row per attachment, each filled from position i of the attachment
     * array.
     */
    private void addDMLConfig2ListWithPrimary(List<DMLColumnValues> resultList, Object[] params, int index) throws CloneNotSupportedException {
        FArray arrays = (FArray)params[index];
        int i = 0;
        while (i < arrays.length()) {
            DMLColumnValues dMLConfig = new DMLColumnValues();
            resultList.add(dMLConfig);
            this.setDMLConfigValues(dMLConfig, 0, params, index, i);
            ++i;
        }
    }

    /**
     * Recursively fills one row for attachment position "position". Any array shorter than that
     * repeats its last element; for example, with length 2 and position 4, element 1 is used. An
     * empty non-primary array gives "".
     */
    private void setDMLConfigValues(DMLColumnValues dMLConfig, int elementIndex, Object[] params, int index, int position) throws CloneNotSupportedException {
        if (elementIndex >= params.length) {
            return;
        }
        FArray primaryArray = (FArray)params[index];
        Object value = params[elementIndex];
        if (value instanceof FArray) {
            FArray arrays = (FArray)value;
            int length = arrays.length();
            value = length == 0 ? "" : arrays.elementAt(position < length ? position : length - 1);
        }
        dMLConfig.set(elementIndex, value);
        this.setDMLConfigValues(dMLConfig, ++elementIndex, params, index, position);
    }

    /**
     * A scalar is written into the current row. For an array, the first element reuses the current
     * row, and each later element clones the row as filled so far, appends the clone and recurses.
     * Recursion overwrites every later column, so only columns before elementIndex carry over. An
     * empty array has "" added to it in place, giving one row.
     */
    private void addDMLConfig2List(DMLColumnValues dMLConfig, int elementIndex, Object[] params, List<DMLColumnValues> resultList) throws CloneNotSupportedException {
        Object param;
        if (elementIndex >= params.length) {
            return;
        }
        // Asks the memory monitor to interrupt the work whenever the row count reaches a multiple
        // of 4096, which limits runaway expansion.
        if ((resultList.size() & 0xFFF) == 0) {
            MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet(new Object[0]);
        }
        if ((param = params[elementIndex]) instanceof FArray) {
            int i;
            DMLColumnValues newDMLConfig;
            int length = ((FArray)param).length();
            if (length == 0) {
                ((FArray)param).add("");
                ++length;
            }
            for (i = 0; i < length; ++i) {
                newDMLConfig = dMLConfig;
                Object fav = ((FArray)param).elementAt(i);
                if (i > 0) {
                    newDMLConfig = (DMLColumnValues)newDMLConfig.clone();
                    resultList.add(newDMLConfig);
                }
                newDMLConfig.set(elementIndex, fav);
                this.addDMLConfig2List(newDMLConfig, elementIndex + 1, params, resultList);
            }
        } else {
            dMLConfig.set(elementIndex, param);
            this.addDMLConfig2List(dMLConfig, elementIndex + 1, params, resultList);
        }
    }

    /**
     * run calls dmlSubmitBatch once per surviving row, with the counter it received (0 when called
     * from extract), the row in column order and the feedback map. The map is null when no
     * feedback is collected and no jobs exist. run ignores the returned int.
     */
    protected abstract int dmlSubmit(Connection conn, Calculator c, Object[] values, Map map) throws SQLException;

    protected abstract int dmlSubmitBatch(int i, Connection conn, Calculator c, Object[] values, Map map) throws SQLException;

    /**
     * Checked after each row is submitted; true means no submit jobs run for that row, though
     * feedback is still recorded.
     */
    protected abstract boolean isIgnoreUpdate(Calculator c);

    /**
     * The attribute pass resets columns and jobs and installs the default condition, but keeps the
     * existing table. A plain SubmitJob child is wrapped in a NameSubmitJob. Tags not handled here
     * are ignored.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            this.clearColumnConfigs();
            this.clearSubmitJobs();
            try {
                this.condition = (Condition)StableUtils.classForName(DEFAULT_CONDITION_NAME).newInstance();
            }
            catch (Exception e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
            }
            return;
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Table".equals(tagName)) {
                this.table = new Table();
                reader.readXMLObject(this.table);
            } else if ("ColumnConfig".equals(tagName)) {
                ColumnConfig config = new ColumnConfig();
                reader.readXMLObject(config);
                this.addColumnConfig(config);
            } else if ("NameSubmitJob".equals(tagName)) {
                NameSubmitJob job = new NameSubmitJob();
                reader.readXMLObject(job);
                this.addSubmitJob(job);
            } else if ("SubmitJob".equals(tagName)) {
                SubmitJob job = DataXmlUtils.readSubmitJob(reader);
                if (job != null) {
                    NameSubmitJob nameJob = new NameSubmitJob();
                    nameJob.setSubmitJob(job);
                    this.addSubmitJob(nameJob);
                }
            } else if ("Condition".equals(tagName)) {
                this.condition = TableDataXmlUtils.readCondition(reader);
            } else if ("UpdateAttr".equals(tagName)) {
                this.updateSelected = reader.getAttrAsBoolean("updateStatus", false);
            }
        }
    }

    /**
     * Writes the table, the non-null column configs, every submit job in its NameSubmitJob form
     * and the condition. UpdateAttr is written only when it is true, which matches readXML's
     * default of false.
     */
    public void writeXML(XMLPrintWriter writer) {
        int i;
        if (this.table != null) {
            this.table.writeXML(writer);
        }
        int len = this.getColumnConfigCount();
        i = 0;
        while (i < len) {
            ColumnConfig config = this.getColumnConfig(i);
            if (config != null) {
                config.writeXML(writer);
            }
            ++i;
        }
        len = this.getSubmitJobCount();
        i = 0;
        while (i < len) {
            this.getSubmitJob(i).writeXML(writer);
            ++i;
        }
        if (this.condition != null) {
            TableDataXmlUtils.writeXMLCondition(writer, this.condition);
        }
        if (this.updateSelected) {
            writer.startTAG("UpdateAttr").attr("updateStatus", this.updateSelected).end();
        }
    }

    /**
     * Adds only key columns, pairing each with values[i] at the same list position, so values must
     * follow the column list order. Returns null when no column is a key.
     */
    protected Where generateWhere(Connection conn, Object[] values) {
        Where where = null;
        for (int i = 0; i < this.getColumnConfigCount(); ++i) {
            ColumnConfig cc = this.getColumnConfig(i);
            if (!cc.isKey()) continue;
            if (where == null) {
                where = new Where();
            }
            String name = cc.getColumnName();
            where.addColumn(name, this.getColumnType(name, conn), 0, values[i]);
        }
        return where;
    }

    /**
     * Matches the name case-insensitively against the cached metadata and falls back to 0 when no
     * column matches.
     */
    protected int getColumnType(String columnName, Connection conn) {
        this.checkColumnTypes(conn);
        for (int i = 0; i < this.columnInformations.length; ++i) {
            if (!columnName.equalsIgnoreCase(this.columnInformations[i].getColumnName())) continue;
            return this.columnInformations[i].getColumnType();
        }
        return 0;
    }

    /**
     * The first lookup uses the stored table. If it fails, the stored table is replaced with the
     * evaluated one from getTable(false) and the lookup is retried, so getOriTable afterwards
     * returns evaluated names. An SQLException on the retry caches an empty array, so no further
     * lookups are attempted.
     */
    private void checkColumnTypes(Connection conn) {
        if (this.columnInformations == null) {
            Dialect pg = this.getDialect(conn);
            String sql = DataCoreUtils.createColumnSelectSQL(this.table, this.getDialect(conn));
            try {
                this.columnInformations = DBUtils.checkInColumnInformation(conn, pg, sql);
            }
            catch (Exception e) {
                this.table = this.getTable(false);
                sql = DataCoreUtils.createColumnSelectSQL(this.table, this.getDialect(conn));
                try {
                    this.columnInformations = DBUtils.checkInColumnInformation(conn, pg, sql);
                }
                catch (SQLException si) {
                    FRLoggerFactory.getLogger().error(e.getMessage());
                    this.columnInformations = new ColumnInformation[0];
                }
            }
        }
    }

    /**
     * Does nothing in this class; execute and executeAndFeedback call it in their finally blocks.
     */
    protected void closeStatement(Connection conn) throws SQLException {
    }

    /**
     * Renders as "(a, b) values(v1, v2)", or as an empty string when there are no columns.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (this.getColumnConfigCount() > 0) {
            sb.append('(').append(StableUtils.join(StableUtils.map(this.columnConfigList, toName), ", ")).append(") values(").append(StableUtils.join(StableUtils.map(this.columnConfigList, toValue), ", ")).append(')');
        }
        return sb.toString();
    }

    /**
     * Copies the table, column configs, submit jobs and condition by cloning each one. dialect,
     * columnInformations and sorted are carried over as they are by super.clone.
     */
    public Object clone() throws CloneNotSupportedException {
        int i;
        DMLConfig dmlConfig = (DMLConfig)super.clone();
        if (this.table != null) {
            dmlConfig.table = (Table)this.table.clone();
        }
        if (this.columnConfigList != null) {
            dmlConfig.columnConfigList = new ArrayList<ColumnConfig>();
            i = 0;
            while (i < this.getColumnConfigCount()) {
                dmlConfig.addColumnConfig((ColumnConfig)this.getColumnConfig(i).clone());
                ++i;
            }
        }
        if (this.submitJobList != null) {
            dmlConfig.submitJobList = new ArrayList<NameSubmitJob>();
            int i2 = 0;
            while (i2 < this.submitJobList.size()) {
                dmlConfig.submitJobList.add((NameSubmitJob)this.getSubmitJob(i2).clone());
                ++i2;
            }
        }
        if (this.condition != null) {
            dmlConfig.condition = (Condition)this.condition.clone();
        }
        return dmlConfig;
    }

    protected String getColumnName(int i) {
        return this.getColumnConfig(i).getColumnName();
    }

    protected Object getColumnDefValue(int i) {
        return this.getColumnConfig(i).getColumnValue();
    }

    /**
     * Returns the given exception unchanged in this class.
     */
    protected Exception dealWithException(Exception e) {
        return e;
    }

    /**
     * run calls this for every row dropped as all-null or rejected by the condition; this class
     * does nothing.
     */
    protected void dealWithIllegal(Connection conn, Calculator cal) throws SQLException {
    }

    /**
     * One row of values, indexed like columnConfigList. For example, set(3, x) on an empty row
     * gives [null, null, null, x]. An FRFile is stored as its bytes.
     */
    public static class DMLColumnValues
    implements Serializable,
    Cloneable {
        private ArrayList values = new ArrayList();

        protected void set(int index, Object value) {
            while (index >= this.values.size()) {
                this.values.add(null);
            }
            if (value instanceof FRFile) {
                value = ((FRFile)value).getBytes();
            }
            this.values.set(index, value);
        }

        public Object get(int index) {
            return this.values.get(index);
        }

        protected int size() {
            return this.values.size();
        }

        protected Object[] toArray() {
            return this.values.toArray();
        }

        /**
         * Builds a fresh list and passes each value through StableUtils.cloneObject, so filling in
         * later columns of the clone during array expansion leaves this row's list untouched.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            DMLColumnValues dmlcv = (DMLColumnValues)super.clone();
            dmlcv.values = new ArrayList();
            int len = this.size();
            int i = 0;
            while (i < len) {
                dmlcv.set(i, StableUtils.cloneObject(this.get(i)));
                ++i;
            }
            return dmlcv;
        }
    }

    /**
     * Presents a list of Object[] rows as a DataModel so a Condition can be evaluated against
     * them. The column count comes from the first row, and missing names read as "". hasRow
     * ignores its index and reports only whether any row exists. Out-of-range cells return a new
     * plain Object.
     */
    public class SimpleDataModel
    extends AbstractDataModel
    implements DataModel {
        List row_list = new ArrayList();
        String[] columnNames;

        public SimpleDataModel(List list, String[] columnNames) {
            this.row_list = list;
            this.columnNames = columnNames;
        }

        @Override
        public int getColumnCount() throws TableDataException {
            if (!this.row_list.isEmpty()) {
                return ((Object[])this.row_list.get(0)).length;
            }
            return 0;
        }

        @Override
        public String getColumnName(int index) throws TableDataException {
            if (this.columnNames != null && this.columnNames.length > index) {
                return this.columnNames[index];
            }
            return "";
        }

        @Override
        public boolean hasRow(int rowIndex) throws TableDataException {
            return !this.row_list.isEmpty();
        }

        @Override
        public int getRowCount() throws TableDataException {
            return this.row_list.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
            if (this.row_list != null && this.row_list.size() > rowIndex) {
                Object[] rowValues = (Object[])this.row_list.get(rowIndex);
                if (rowValues.length > columnIndex) {
                    return rowValues[columnIndex];
                }
            }
            return new Object();
        }

        @Override
        public void release() throws Exception {
        }
    }

    /**
     * A DBWriteAction bound to one connection. feedback is null on the execute path and set on the
     * executeAndFeedback path.
     */
    class ExtractionSubmitter
    implements DBWriteAction {
        DBFeedback feedback;
        Connection conn;
        private PreparedStatement insertedPreparedStatement = null;

        ExtractionSubmitter(Connection conn) {
            this(conn, null);
        }

        ExtractionSubmitter(Connection conn, DBFeedback feedback) {
            this.conn = conn;
            this.feedback = feedback;
        }

        public DBFeedback getFeedback() {
            return this.feedback;
        }

        PreparedStatement getInsertedPreparedStatement() throws SQLException {
            if (this.insertedPreparedStatement == null) {
                this.insertedPreparedStatement = this.createInsertedPreparedStatement(this.conn);
            }
            return this.insertedPreparedStatement;
        }

        /**
         * Builds "INSERT INTO t (c1,c2) VALUES (?,?)" with one placeholder per column, quoting
         * names through the dialect and using the evaluated table. Returns null when there are no
         * columns.
         */
        private PreparedStatement createInsertedPreparedStatement(Connection conn) throws SQLException {
            int i;
            int len;
            IntList intList = new IntList();
            ArrayList<String> fields = new ArrayList<String>();
            ArrayList<String> values = new ArrayList<String>();
            Dialect dialect = DMLConfig.this.getDialect(conn);
            i = 0;
            len = DMLConfig.this.getColumnConfigCount();
            while (i < len) {
                fields.add(dialect.column2SQL(DMLConfig.this.getColumnConfig(i).getColumnName()));
                values.add("?");
                intList.add(i);
                ++i;
            }
            if (values.isEmpty()) {
                return null;
            }
            StringBuffer sb = new StringBuffer();
            sb.append("INSERT INTO ").append(DMLConfig.this.getTable().toStatementSQLString(dialect)).append(" (").append(StableUtils.join(fields, ",")).append(") VALUES (").append(StableUtils.join(values, ",")).append(")");
            String sql = sb.toString();
            return conn.prepareStatement(sql);
        }

        /**
         * Closes the statement only if getInsertedPreparedStatement has created it.
         */
        public void close() throws SQLException {
            if (this.insertedPreparedStatement != null) {
                this.insertedPreparedStatement.close();
            }
        }

        /**
         * Expands the current values into rows, then submits each row that is neither all-null nor
         * rejected by the condition. One feedback map is reused for every row, refilled with
         * column name to value before each submit.
         */
        @Override
        public void run(int i, Calculator c, int index) throws Exception {
            Map feedbackMap = null;
            if (this.feedback != null || DMLConfig.this.getSubmitJobCount() > 0) {
                feedbackMap = new HashMap();
            }
            DMLColumnValues[] rdmc = DMLConfig.this.rebuildDMLConfig(c, index);
            for (DMLColumnValues dmlcv : rdmc) {
                Object[] columnValues = dmlcv.toArray();
                if (this.isAllNull(columnValues) || !this.passCondition(columnValues, c)) {
                    DMLConfig.this.dealWithIllegal(this.conn, c);
                    continue;
                }
                if (feedbackMap != null) {
                    int j = 0;
                    int len = DMLConfig.this.getColumnConfigCount();
                    while (j < len) {
                        feedbackMap.put(DMLConfig.this.getColumnConfig(j).getColumnName(), columnValues[j]);
                        ++j;
                    }
                }
                DMLConfig.this.dmlSubmitBatch(i, this.conn, c, columnValues, feedbackMap);
                boolean ignoreUpdate = DMLConfig.this.isIgnoreUpdate(c);
                if (this.feedback != null) {
                    this.feedback.addFeedbackMap(feedbackMap);
                }
                if (ignoreUpdate) continue;
                // The row's column values are pushed as a namespace, so submit jobs can refer to
                // columns by name as parameters. The namespace is removed after the jobs run.
                ParameterMapNameSpace openNameSpace = ParameterMapNameSpace.create(feedbackMap);
                c.pushNameSpace(openNameSpace);
                Object obj = c.getAttribute(DMLConfig.P_TAG);
                c.removeAttribute(DMLConfig.P_TAG);
                int i2 = 0;
                int len2 = DMLConfig.this.getSubmitJobCount();
                while (i2 < len2) {
                    SubmitJob submitJob = DMLConfig.this.getSubmitJob(i2).getSubmitJob();
                    submitJob.doJob(c);
                    // Feedback from nested DMLConfigJob writes is merged into this submitter's
                    // feedback only when feedback is being collected.
                    if (submitJob instanceof DMLConfigJob && this.feedback != null) {
                        this.feedback.addFeedback(((DMLConfigJob)submitJob).getFeedback());
                    }
                    ++i2;
                }
                if (obj != null) {
                    c.setAttribute(DMLConfig.P_TAG, obj);
                }
                c.removeNameSpace(openNameSpace);
            }
        }

        @Override
        public boolean isDynamic() {
            return false;
        }

        /**
         * Values that are null or Primitive.NULL count as empty; an empty array counts as
         * all-null.
         */
        private boolean isAllNull(Object[] vs) {
            int len = vs.length;
            int i = 0;
            while (i < len) {
                if (!(vs[i] == null || vs[i] == Primitive.NULL)) {
                    return false;
                }
                ++i;
            }
            return true;
        }

        /**
         * A row passes when no condition is set, or when the condition selects that single row.
         */
        private boolean passCondition(Object[] values, Calculator c) {
            // Column names come from columnConfigList, so the condition refers to values by column
            // name at the same positions as the row.
            if (DMLConfig.this.condition != null) {
                Condition condition = DMLConfig.this.condition;
                ArrayList<Object[]> rowDatas = new ArrayList<Object[]>();
                rowDatas.add(values);
                String[] columnNames = new String[DMLConfig.this.columnConfigList.size()];
                for (int i = 0; i < DMLConfig.this.columnConfigList.size(); ++i) {
                    columnNames[i] = DMLConfig.this.columnConfigList.get(i).getColumnName();
                }
                int[] rows = condition.evalTableData(new SimpleDataModel(rowDatas, columnNames), new int[]{0}, 0, c);
                return rows != null && rows.length == 1;
            }
            return true;
        }
    }
}
