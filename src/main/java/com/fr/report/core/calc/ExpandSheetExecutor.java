package com.fr.report.core.calc;

import antlr.ANTLRException;
import com.fr.base.BaseFormula;
import com.fr.base.ConfigManager;
import com.fr.base.DsDynamicParamsKey;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.Style;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.chartdata.BaseReportDefinition;
import com.fr.base.chart.chartdata.BaseTableDefinition;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.TopDefinitionProvider;
import com.fr.base.core.KV;
import com.fr.base.headerfooter.FormulaHFElement;
import com.fr.base.headerfooter.HFElement;
import com.fr.base.headerfooter.ImageHFElement;
import com.fr.base.present.Present;
import com.fr.cache.list.IntList;
import com.fr.calculate.cell.BEProvider;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.calculate.cell.CellProvider;
import com.fr.data.TableDataSource;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.Group;
import com.fr.data.impl.GroupColumnMap;
import com.fr.data.impl.GroupList;
import com.fr.data.impl.Grouper;
import com.fr.data.impl.RowsDataModel;
import com.fr.data.util.function.CurrentContextDataSetFunction;
import com.fr.form.FormElementCaseProvider;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.PageCalObj;
import com.fr.general.PageCalRelationRuntimeException;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.general.data.TableDataException;
import com.fr.js.NameJavaScriptGroup;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.page.ReportHFProvider;
import com.fr.performance.PerformanceManager;
import com.fr.plugin.ExtraClassManager;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.finegrain.CellPrivilegeControl;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.privilege.finegrain.FloatPrivilegeControl;
import com.fr.privilege.finegrain.PrivilegeControl;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.regist.FRCoreContext;
import com.fr.regist.LicenseListener;
import com.fr.report.BEBSingleRowJobProvider;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.ReportHelper;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.AbstractCellElement;
import com.fr.report.cell.Cell;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.cell.CellHelper;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.ResultSubReport;
import com.fr.report.cell.cellattr.core.RichChar;
import com.fr.report.cell.cellattr.core.RichText;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.SharedOptionalAttribute;
import com.fr.report.cell.cellattr.core.group.ConditionGroup;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.cell.cellattr.highlight.AbstractHighlight;
import com.fr.report.cell.cellattr.highlight.Highlight;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.cell.painter.BiasTextPainter;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.cellcase.SheetExecutorCellCase;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.calc.box.BoxCEContext;
import com.fr.report.core.SheetUtils;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.core.reserve.ExecuteParameterMapNameSpace;
import com.fr.report.core.sheet.FamilyMemberAction;
import com.fr.report.core.sheet.SequenceExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.core.sheet.SheetSequenceExecutor;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.fun.CellValueProvider;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.FormElementCase;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.xml.Calculable;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.DeathCycleException;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ListSet;
import com.fr.stable.Primitive;
import com.fr.stable.ReportFunctionProcessor;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.collections.map.LongMap;
import com.fr.stable.fun.DataSourcePoolProcessor;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.monitor.MemoryAlarmException;
import com.fr.stable.monitor.MemoryHelper;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowLocation;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.Expression;
import com.fr.stable.script.LocationDim;
import com.fr.stable.script.NameSpace;
import com.fr.stable.script.Node;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.web.core.SessionHelper;
import java.awt.Image;
import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * 单元格报表的展开执行器: 遍历单元格, 展开盒子, 并生成结果报表。
 */
public class ExpandSheetExecutor extends SheetExecutor {


    /**
     * Key for providerCache that pairs a result cell provider with a template cell. equals
     * compares both fields by reference, so two keys match only when they hold the very same
     * provider and element objects. hashCode combines the fields' own hash codes with the usual
     * multiplier 31 and uses 0 for null, which stays consistent with that reference equality
     * because identical objects always give identical hashes.
     */
    private class CellProviderKey {
        BoxCEProvider provider;
        TemplateCellElement element;

        public CellProviderKey(BoxCEProvider provider, TemplateCellElement element) {
            this.provider = provider;
            this.element = element;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            CellProviderKey d = (CellProviderKey) obj;

            if (provider != d.provider) return false;
            return element == d.element;
        }

        @Override
        public int hashCode() {
            int result = provider != null ? provider.hashCode() : 0;
            result = 31 * result + (element != null ? element.hashCode() : 0);
            return result;
        }
    }

    /**
     * Template report passed to initCalculator. It stays null for the form element case
     * constructors, while executeBlock and calculateAll read it to reach the book and the report
     * settings, including the shrink-to-fit mode.
     */
    private TemplateReport templateReport;

    /**
     * Template whose cells are expanded. buildGenealogyAndCheckSheetExecuteSequence changes it in
     * place: hidden columns and rows get zero size, invisible floats are removed and invisible
     * cells are blanked. releaseWithoutTableData sets it to null, after which no further expansion
     * is possible.
     */
    private TemplateElementCase elementCase;
    // 原始sheet行数
    private int rowCount;
    // 原始sheet列数
    private int columnCount;

    // 含浮动元素的总行数
    private int extendedRowCount;

    // 含浮动元素的总列数
    private int currentIndex;

    /**
     * Running count of result cells visited across all refresh_be_relation calls, kept on the
     * executor rather than per call; every 4096th visit triggers
     * SessionHelper.collectMessage(4096) and a memory check.
     */
    private int cursor = 0;

    /**
     * Parent and child link node of each template cell, indexed [row][column] at the cell's
     * top-left slot; entries stay null where no template cell starts. createFamilyMember fills it,
     * and block creation, depth grouping, location lookups and filler binding read it.
     */
    private CellLinkInfo[][] cellBoxes;

    // rowCount * columnCount
    private ExpandBox[][] blockExecutions;
    // rowCount * columnCount
    private boolean[][] cellCalculated;
    // 装填计算结果的结果表
    private ExpandedCellCase cellResultTable;

    // 保存正在计算的单元格集合
    private Set<ColumnRow> calculatingCells = new HashSet<ColumnRow>();

    /**
     * Mirrors license support for advanced formulas; the static block sets it and the license
     * listener refreshes it on every change. When false, resolveCellRow rejects any cell reference
     * that carries a left or up location.
     */
    private static boolean advancedFormula = true;

    /**
     * Key under which initCalculator stores this executor on its own calculator, so code holding
     * only the calculator can reach the executor; calculateCell and resolveWithBindings read it
     * back to pass it into box calculations.
     */
    private static final CalculatorKey currentSheetExecutorKey;
    /**
     * Key of the LinkedList used as the stack of current calculation environments. current_cc_PE
     * reads its last element, and sorting, filtering, cell scripts and chart data push an element
     * before evaluating and remove it afterwards, so pushes and pops must stay paired.
     */
    private static final CalculatorKey linkedListKey;
    /**
     * Key of the list handed to every cc_ce_array call as its createtiming argument;
     * initCalculator gives each executor a fresh empty one.
     */
    private static final CalculatorKey beCcSetKey;
    /**
     * Key of an identity map from an expansion box to its source row indexes. dealWithBENormal and
     * dealWithSubReport look up the int[] of the current box when wrapping a formula or sub-report
     * result into an extended cell.
     */
    public static final CalculatorKey BE_CC_ROWS_MAP;

    static {
        // The license is read once when the class loads; after that only the listener keeps the
        // flag current, so every executor sees the latest value without checking the license on
        // each reference.
        advancedFormula = VT4FR.AdvancedFormula.support();
        FRCoreContext.listenLicense(new LicenseListener() {
            public void onChange() {
                advancedFormula = VT4FR.AdvancedFormula.support();
            }
        });
        currentSheetExecutorKey = CalculatorKey.createKey("CURRENT_SE");
        linkedListKey = CalculatorKey.createKey("PE_CC_LIST");
        beCcSetKey = CalculatorKey.createKey("BE_CC_SET");
        BE_CC_ROWS_MAP = CalculatorKey.createKey("BE_CC_ROWS_MAP");
    }


    /**
     * Created by the actor at the start of executeAndCheckInvisible, before any box exists;
     * createBlockExecution and every createBoxCE or createBoxCEExtend call go through it, so none
     * of them may run earlier.
     */
    private BoxCEFactory boxFactory;
    /**
     * At most one of sheetSequence, blockExecutor and calcContext is set, depending on which
     * constructor ran; checkTargetSequences passes the formula references found in the template to
     * whichever is present.
     */
    private SheetSequenceExecutor sheetSequence;
    private BlockSequenceExecutor blockExecutor;
    private BoxCEContext calcContext;
    /**
     * Exposed through getWrite_relation_map; releaseWithoutTableData sets it to null together with
     * blockExecutions when the result table exists and the sheet is not being closed.
     */
    private LongMap longCache = new LongMap();

    /**
     * Relation tool handed to presents, hyperlink groups and actor.buildRelation, and registered
     * on the calculator under ExTool.TAG by prepareNameSpace.
     */
    private ExTool exTool = new CellRelationTool(this);

    /**
     * Places cells whose expand direction is 0 and grows row spans: positions are sorted with
     * SortStrategy.ROW_MAJOR, rows are inserted through BoxSelector.ROW, and with rowDirection
     * true filler cells are bound to child boxes as their left parent. expandSheet also uses it
     * when the sheet attribute direction is 0.
     */
    final BoxExpander ROW_HELPER = new LeftFirstBoxFinder(this,
            CellHelper.ROW_LEAD_Helper,
            CellElementCaseHelper.ROW_LEAD_HELPER,
            SortStrategy.ROW_MAJOR,
            BoxSelector.ROW,
            true);

    /**
     * Column counterpart of ROW_HELPER for expand direction 1: column-major sort, column insertion
     * through BoxSelector.COLUMN, and filler cells bound to child boxes as their up parent.
     * expandSheet uses it when the sheet attribute direction is 1.
     */
    private final BoxExpander COL_HELPER = new UpFirstBoxFinder(this,
            CellHelper.COL_LEAD_HELPER,
            CellElementCaseHelper.COL_LEAD_HELPER,
            SortStrategy.COL_MAJOR,
            BoxSelector.COLUMN,
            false);

    /**
     * Row source that keeps the default rule of RowSource.
     */
    public RowSource xsource = new RowSource();

    // 优先取当前计算位置对应的数据行
    public RowSource nsource = new RowSource() {
        @Override
        public int[] getSourceRows(DataModel model) {
            // Rows are taken in this order of precedence: from a RowsDataModel stored on the
            // calculator when it wraps this very model; then from the current result cell through
            // cc_ce_source; then from the current expansion box through cc_be_source; and only
            // with no current environment from the superclass rule.
            CalcEnvironment element = ExpandSheetExecutor.this.current_cc_PE();
            if ((RowsDataModel) ExpandSheetExecutor.this.calculator.getAttribute(RowsDataModel.KEY) != null
                    && model == ((RowsDataModel) ExpandSheetExecutor.this.calculator.getAttribute(RowsDataModel.KEY)).getDataModel()) {
                return ((RowsDataModel) ExpandSheetExecutor.this.calculator.getAttribute(RowsDataModel.KEY)).getRows();
            }
            if (element instanceof BoxCellElement) {
                return ExpandSheetExecutor.cc_ce_source((BoxCellElement) element, model);
            }
            if (element != null) {
                return ExpandSheetExecutor.cc_be_source((ExpandBoxElement) element, model);
            }
            return super.getSourceRows(model);
        }
    };

    /**
     * Caches left-son box lists per result cell and template cell; childrenForFamily fills and
     * reads it only while FeatureSwitch is enabled, and entries are never removed.
     */
    private Map<CellProviderKey, List> providerCache = new HashMap<>();

    public CellLinkInfo[][] getGenealogy() {
        return cellBoxes;
    }

    public ExpandBox[][] getBe_beb_2D() {
        return blockExecutions;
    }

    public BoxCEFactory getBoxFactory() {
        return boxFactory;
    }

    public LongMap getWrite_relation_map() {
        return longCache;
    }

    /**
     * Null until runCalculation builds the result table, and again after releaseWithoutTableData.
     */
    @Override
    public ExpandedCellCase getBoxCase() {
        return cellResultTable;
    }

    public SheetSequenceExecutor getSheetSequenceExecutor() {
        return sheetSequence;
    }

    public BlockSequenceExecutor getBlockSequenceExecutor() {
        return blockExecutor;
    }

    public BoxCEContext getFormECSequenceExecutor() {
        return calcContext;
    }

    public TemplateElementCase getElementCase() {
        return elementCase;
    }

    public ExTool getEx_tool() {
        return exTool;
    }

    /**
     * 构造函数
     *
     * @param workSheet 原始工作表
     * @param requestParameterMap 请求参数
     */
    public ExpandSheetExecutor(WorkSheet workSheet, Map<String, Object> requestParameterMap) {
        // Uses the worksheet's book as the table data source and no sheet sequence.
        this(workSheet, requestParameterMap, null);
    }

    /**
     * 构造函数
     *
     * @param workSheet 原始工作表
     * @param requestParameterMap 请求参数
     */
    protected ExpandSheetExecutor(WorkSheet workSheet, Map<String, Object> requestParameterMap, SheetSequenceExecutor sequence) {
        // initCalculator must run first because the following lines store attributes on the
        // calculator it creates; data sources are prepared last, after the element case is known.
        super(requestParameterMap);
        initCalculator(workSheet, requestParameterMap, workSheet.getBook());
        this.elementCase = workSheet;
        this.sheetSequence = sequence;
        calculator.setAttribute(ElementCase.KEY, workSheet);
        initSheetDataSource(workSheet, workSheet.getBook());
    }

    public ExpandSheetExecutor(FormElementCase fec, Map<String, Object> requestParameterMap, SheetSequenceExecutor sequence, TableDataSource tbs) {
        super(requestParameterMap);
        // No template report is passed, so templateReport stays null here; calculateSheet later
        // falls back to the form's own data source when the calculator has none.
        initCalculator(null, requestParameterMap, tbs);
        this.elementCase = fec;
        this.sheetSequence = sequence;
        calculator.setAttribute(ElementCase.KEY, fec);
        initFormDataSource(fec, tbs);
    }

    public ExpandSheetExecutor(FormElementCase fec, Map<String, Object> requestParameterMap, BoxCEContext context, TableDataSource tbs) {
        super(requestParameterMap);
        initCalculator(null, requestParameterMap, tbs);
        this.elementCase = fec;
        // Sets calcContext instead of sheetSequence, so checkTargetSequences reports block
        // references to it and getSheetName names pending charts after the current form element
        // case.
        this.calcContext = context;
        calculator.setAttribute(ElementCase.KEY, fec);
        initFormDataSource(fec, tbs);
    }

    public ExpandSheetExecutor(WorkSheet workSheet, Map<String, Object> requestParameterMap, SheetSequenceExecutor sequence,
                                  TableDataSource tbs) {
        super(requestParameterMap);
        initCalculator(workSheet, requestParameterMap, tbs);
        this.elementCase = workSheet;
        this.sheetSequence = sequence;
        calculator.setAttribute(ElementCase.KEY, workSheet);
        initSheetDataSource(workSheet, tbs);
    }

    /**
     * @param report    所属模板报表
     * @param block     poly block
     * @param requestParameterMap   request parameter
     * @param blockSequence 块的执行顺序
     */
    public ExpandSheetExecutor(TemplateReport report, PolyECBlock block, Map<String, Object> requestParameterMap, BlockSequenceExecutor blockSequence) {
        super(requestParameterMap);
        initCalculator(report, requestParameterMap, report.getBook());
        this.elementCase = block;
        this.blockExecutor = blockSequence;
        calculator.setAttribute(ElementCase.KEY, block);
        // A null block skips data-source preparation while the executor still records null as its
        // element case.
        if (block != null) {
            initPolyDataSource(block);
        }
    }

    private void initCalculator(TemplateReport report, Map<String, Object> requestParameterMap, TableDataSource tableDataSource) {
        this.templateReport = report;
        // Each executor gets a new calculator. A request parameter fr_locale becomes the
        // __locale__ value, and the executor itself, two empty stacks, an identity map of box
        // rows, a data-set name list and the live data model map are stored as attributes before
        // the executor namespace and then the request parameter namespace are pushed.
        calculator = Calculator.createCalculator();
        if (requestParameterMap.containsKey("fr_locale")) {
            calculator.set("__locale__", GeneralUtils.createLocale((String) requestParameterMap.get("fr_locale")));
        }
        calculator.setAttribute(Report.KEY, report);
        calculator.setAttribute(TableDataSource.KEY, tableDataSource);
        calculator.setAttribute(ExpandSheetExecutor.currentSheetExecutorKey, this);

        // Both lists are fresh per executor, so environment pushes made by one sheet's evaluation
        // never appear on another executor's stack.
        calculator.setAttribute(ExpandSheetExecutor.beCcSetKey, new LinkedList());
        calculator.setAttribute(ExpandSheetExecutor.linkedListKey, new LinkedList());

        calculator.setAttribute(ExpandSheetExecutor.BE_CC_ROWS_MAP, new IdentityHashMap());

        calculator.setAttribute(CurrentContextDataSetFunction.CUR_DSNAME, new LinkedList());

        calculator.setAttribute(SynchronizedLiveDataModelUtils.CUR_LIVE_RS, liveDataModelMap);

        calculator.pushNameSpace(new ExecutorNameSpace(this));
        calculator.pushNameSpace(ExecuteParameterMapNameSpace.create(requestParameterMap));
        try {
            // Sets the JDK system property that makes Arrays.sort on object arrays use the legacy
            // merge sort; the setting is process-wide, and a failure to set it is ignored.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        } catch (Throwable ignore) {
            // 无法修改系统属性时忽略
        }
    }

    private void initSheetDataSource(WorkSheet workSheet, TableDataSource tbs) {
        parallelLoadDataSources(workSheet.getBlock().getCellTableDataSet(), tbs);
    }

    private void initFormDataSource(FormElementCase fec, TableDataSource tbs) {
        parallelLoadDataSources(fec.getCellTableDataSet(), tbs);
    }

    private void initPolyDataSource(PolyECBlock block) {
        parallelLoadDataSources(block.getCellTableDataSet(), (TableDataSource) null);
    }

    private void parallelLoadDataSources(Set<String> dataSetNames, TableDataSource tbs) {
        // Only a plugin-registered DataSourcePoolProcessor does anything here, receiving the
        // calculator for parallel loading; without one the method returns without loading
        // anything.
        DataSourcePoolProcessor single = (DataSourcePoolProcessor) ExtraClassManager.getInstance()
                .getSingle("DataSourcePoolProcessor");
        if (single != null) {
            single.parallelLoad(calculator, null);
        }
    }

    public ResultECReport execute(Actor actor) {
        // Memory is checked before expansion and again between expansion and result building. The
        // result may be null when the worksheet's privilege control hides it from the current
        // roles.
        checkMemory();
        long startTime = execute4Expand(actor);
        checkMemory();
        return execute4ECReport(actor, startTime);
    }

    @Override
    public long execute4Expand(Actor actor) {
        // The start time is taken before expansion so the duration logged by finishActor covers
        // expansion and result building together.
        long startTime = System.currentTimeMillis();
        runCalculation(actor);
        return startTime;
    }

    @Override
    public ResultBlock execute4Poly(Actor actor, long startTime) {
        // Needs execute4Expand to have built cellResultTable first, and the element case must be a
        // PolyECBlock or the cast fails.
        ResultECBlock block = cellResultTable.createResultBlock((PolyECBlock) this.elementCase, actor);
        finishActor(actor, startTime);
        return block;
    }


    /**
     * 使用指定的快捷方法进行快速计算
     */
    public void execute4SimpleCal(Actor actor, BEBSingleRowJobProvider bebSingleRowJobProvider) throws Exception{
        // prepareExecution builds links and boxes and computes every cell, but unlike
        // runCalculation it neither sorts nor builds a result table. Rows are read straight from
        // the boxes of the template cell at row 0, column 0, with one output slot per template
        // column.
        prepareExecution(actor);

        try {
            // The tuple array is created once and the same instance is passed to every doJob call
            // and then overwritten for the next tuple. Data is released in the finally block even
            // when a job throws.
            executeSingleRowJobs(blockExecutions[0][0].getSons(), blockExecutions[0].length, bebSingleRowJobProvider, new Object[blockExecutions[0].length]);
        }  finally {
            releaseTableData();
            releaseWithoutTableData(false);
        }

    }

    /**
     * Builds tuples depth first: each result of the first column's boxes fills slot 0. With a
     * single column every value becomes one job and the first NULL ends the whole walk; otherwise
     * the result's left-son boxes supply the remaining columns. For example, with A values x and
     * y, where x has B children b1 and b2 and y has b3, the jobs are [x,b1], [x,b2], [y,b3].
     */
    private void executeSingleRowJobs(List<ExpandBoxElement> subBoxes, int rowCount, BEBSingleRowJobProvider bebSingleRowJobProvider,
                                      Object[] outputOfJob) throws Exception{
        int subBoxSize = subBoxes.size();

        for (int i = 0; i < subBoxSize; i++) {
            ExpandBoxElement subBox = subBoxes.get(i);
            int size = subBox.resultCEs.size();
            for (int j = 0; j < size; j++) {
                BoxCellElement boxCEValue = subBox.resultCEs.get(j);
                outputOfJob[0] = getCellValue(boxCEValue);
                if(rowCount ==1) {
                    if(outputOfJob[0] == Primitive.NULL) {
                        return;
                    }
                    bebSingleRowJobProvider.doJob(outputOfJob);
                } else {
                    List subSubBoxes = boxCEValue.getLeftSonBes();

                        if(subSubBoxes != null) {
                            // A NULL first value whose only child box has exactly one result ends
                            // the whole walk, not just this branch, so no later first-column value
                            // is visited.
                            if (outputOfJob[0] == Primitive.NULL && subSubBoxes.size() == 1 && ((ExpandBoxElement) subSubBoxes.get(0)).resultCEs.size() == 1){
                                return;
                            }

                            executeNestedJobs(subSubBoxes, 1, rowCount, bebSingleRowJobProvider, outputOfJob);
                        }

                }
            }

        }
    }

    /**
     * Recursive step for slot cursor: each result of each box fills that slot. When cursor + 1
     * equals rowCount, which here is the number of template columns, the tuple is complete and
     * goes to the job; otherwise the walk continues into that result's left-son boxes, and a
     * result without left sons produces no job.
     */
    private void executeNestedJobs(List list, int cursor, int rowCount, BEBSingleRowJobProvider bebSingleRowJobProvider, Object[] job) throws Exception{
        for (int i = 0; i < list.size(); i++) {
            ExpandBoxElement expandBox = (ExpandBoxElement)list.get(i);

            int size = expandBox.resultCEs.size();
            for (int j = 0; j < size; j++) {
                BoxCellElement boxCEValue = expandBox.resultCEs.get(j);
                job[cursor] = getCellValue(boxCEValue);
                if(rowCount == cursor + 1){
                    bebSingleRowJobProvider.doJob(job);
                } else {
                    List subSubBoxes = boxCEValue.getLeftSonBes();

                    if(subSubBoxes != null){
                        executeNestedJobs(subSubBoxes, cursor + 1, rowCount, bebSingleRowJobProvider, job);
                    }

                }
            }
        }
    }

    /**
     * A formula value yields its stored result without being evaluated again; any other value is
     * returned unchanged.
     */
    private Object getCellValue(BoxCellElement boxCEValue) {
        if(boxCEValue.getValue() instanceof BaseFormula) {
            return ((BaseFormula) boxCEValue.getValue()).getResult();
        }

        return boxCEValue.getValue();
    }


    @Override
    protected ResultECReport execute4ECReport(Actor creator, long startTime) {
        // The result sheet is always built and the actor finished before privilege is checked, so
        // a hidden sheet still costs a full build and then returns null.
        ResultECReport sheet = cellResultTable.createResultSheet((WorkSheet) this.elementCase, creator);
        String [] roles = PrivilegeManager.getRoleFromCalculator(this.calculator);
        WorkSheetPrivilegeControl privilegeControl = ((WorkSheet) this.elementCase).getWorkSheetPrivilegeControl();

        finishActor(creator, startTime);

        recordPrivilegeFunction(privilegeControl);

        return privilegeControl.checkInvisible(roles) ? null : sheet;
    }

    // 公式表单: 结果表先复制fec中除单元格以外的设置
    @Override
    public ResultECReport execute4FormElementCase(Actor creator, long startTime) {
        // Copies every form setting except cells into the fresh result sheet, so calculateSheet
        // only has to fill cells; a clone failure is rethrown unchecked.
        AbstractResECWorkSheet sheet = creator.createResultECWorkSheet(this);
        try {
            ((FormElementCase) this.elementCase).cloneWithoutCellCase(sheet);
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        AbstractResECWorkSheet result = cellResultTable.calculateSheet(sheet, (FormElementCase) elementCase, creator);
        finishActor(creator, startTime);
		return result;
    }

    // 准备展开所需的结构并计算各单元格, 需要排序的单元格收集到toSortCEList中
    private boolean executeAndCheckInvisible(Actor creator, List toSortCEList) {
        // 解析之前,更改Factory.
        boxFactory = creator.createBoxFactory();
        // Web报表:当左父格,上父格的坐标出现null时候得重予设立
        // 设立终极父格.
        SheetUtils.calculateDefaultParent(elementCase);

        // Must run after calculateDefaultParent and before the counts are read: it also hides
        // columns and rows, removes invisible floats and blanks invisible cells, and it returns
        // the sheet-level and block-level references found in formulas for checkTargetSequences.
        List[] al = ExpandSheetExecutor.this.buildGenealogyAndCheckSheetExecuteSequence();
        List sheetList = al[0];
        List blockList = al[1];

        // The template counts are read only now, so every later array (cellCalculated, getCellBox
        // bounds, the result table) is sized to the template as it stands after privilege
        // processing.
        rowCount = elementCase.getRowCount();

        columnCount = elementCase.getColumnCount();
        // Must follow the count assignments because it uses rowCount and columnCount as lower
        // bounds for the float extents.
        calculateExtents();

        // Requires cellBoxes and boxFactory; createBlockExecution reaches parents anywhere in the
        // grid, so the whole link graph must exist first.
        init_be_beb_2D();

        cellCalculated = new boolean[rowCount][columnCount];

        checkTargetSequences(sheetList, blockList);

        // With pre-calculation, boxes may already be filled straight from the database before
        // cells are computed; vals[0] then tells calculateCell to skip refreshing relations and
        // vals[1] is returned to the caller.
        boolean[] vals = precalculateCells(creator);
        // Every template cell is computed here, in template iteration order, though calculateCell
        // recursion computes parents earlier than their own turn.
        collectCellElements(toSortCEList, vals[0], elementCase.cellIterator());
        return vals[1];
    }

    // 浮动单元格占据额外空间,根据情况计算分析
    private void calculateExtents() {
        // Derives extendedRowCount and currentIndex from each float element's last covered column
        // and row, with rowCount and columnCount as lower bounds; with no floats both stay 0. A
        // memory check follows each float.
        Iterator it = elementCase.floatIterator();
        while (it.hasNext()) {
            FloatElement element = (FloatElement) it.next();
            Object[] vals = ReportHelper.calculateLastColumnAndRowOfFloatElement(elementCase, element);
            currentIndex = Math.max(columnCount, ((Point)vals[0]).x + 1);
            extendedRowCount = Math.max(rowCount, ((Point)vals[0]).y + 1);
            checkMemory();
        }
    }


    /**
     * Whichever sequence executor is present receives its reference list: the sheet sequence gets
     * the sheet-level list, the block sequence and form context get the block-level list.
     */
    private void checkTargetSequences(List sheetList, List blockList) {
        if (sheetSequence != null) {
            this.sheetSequence.checkTargetExecuteSequence(sheetList, this);
        }
        if (blockExecutor != null) {
            this.blockExecutor.checkTargetExecuteSequence(blockList, this);
        }
        if (calcContext != null) {
            this.calcContext.checkTargetExecuteSequence(blockList, this);
        }
    }

    /**
     * Cells whose expand attribute has a non-zero order are collected for sorting after all
     * calculation; every cell, sortable or not, is computed in the same pass.
     */
    private void collectCellElements(List toSortCEList, boolean invisible, Iterator cellIt) {
        while (cellIt.hasNext()) {
            checkMemory();
            TemplateCellElement templateCellElement = (TemplateCellElement) cellIt.next();
            if (hasSortOrder(templateCellElement)) {
                toSortCEList.add(templateCellElement);
            }
            calculateCell(templateCellElement, invisible);
        }
    }

    /**
     * Allocates the whole box grid before creating any box, because createBlockExecution memoises
     * into it and recursion reaches parent cells at any position. Memory is checked once every
     * eight columns of each row.
     */
    void init_be_beb_2D() {
        blockExecutions = new ExpandBox[elementCase.getRowCount()][elementCase.getColumnCount()];
        int rc = cellBoxes.length;
        for (int i = 0; i < rc; i++) {
            CellLinkInfo[] lks = cellBoxes[i];
            int cc = lks.length;
            for (int j = 0; j < cc; j++) {
                if ((j & 7) == 0) {
                    checkMemory();
                }
                createBlockExecution(lks[j]);
            }
        }
    }

    /**
     * Registers this executor with SynchronizedLiveDataModelUtils like runCalculation, but the
     * sort list is thrown away, so no sorting happens on this path.
     */
    private void prepareExecution(Actor creator) {
        SynchronizedLiveDataModelUtils.put(this);
        executeAndCheckInvisible(creator, new ArrayList(8));
    }

    private void runCalculation(Actor creator) {
        SynchronizedLiveDataModelUtils.put(this);
        FRContext.getLogger().info(Inter.getLocText("INFO-Start_Executing_Report"));//开始执行报表
        List toSortCEList = new ArrayList(8);
        boolean invisible = executeAndCheckInvisible(creator, toSortCEList);
        // Sorting waits until every cell is computed, so sort formulas can refer to any cell's
        // results; the collected cells are sorted in reverse collection order.
        for (int i = toSortCEList.size() - 1; i >= 0; i--) {
            TemplateCellElement templateCellElement = (TemplateCellElement) toSortCEList.get(i);
            sortExpandedCells(templateCellElement);
        }
        toSortCEList = null;

        // The result table starts with identity mappings sized to the template; calculateCells
        // then inserts rows and columns as results are placed.
        cellResultTable = new ExpandedCellCase(rowCount, columnCount);
        calculateCells(cellResultTable, invisible);
    }


    // 预计算以减少对数据库的访问,仅允许同一数据集同一行的简单数据列
    private boolean[] precalculateCells(Actor creator) {
        boolean[] vals = new boolean[]{false, false};
        if (!creator.willPreCalculate()) {
            return vals;
        }
        // vals2 is the array returned on success; checkGroupSequence marks its first entry true
        // and checkDBGroupable may set the second.
        boolean[] vals2 = new boolean[]{false, false};
        Iterator cellIt = elementCase.cellIterator();
        Iterator fIt = elementCase.floatIterator();
        if (fIt.hasNext()) {
            return vals;
        }
        ArrayList fgalist = new ArrayList();
        ArrayList dvl2 = new ArrayList();
        // 首个数据列单元格的行号和列号
        int[] cr = new int[]{-1, -1};
        int lastColumn = -1;
        String rgr = "";
        while (cellIt.hasNext()) {
            TemplateCellElement templateCellElement = (TemplateCellElement) cellIt.next();
            Object value = templateCellElement.getValue();
            if (templateCellElement.getValue() instanceof DSColumn) {
                // The data set name accumulates across accepted columns; an empty return stops
                // everything, and lastColumn is updated after each accepted column so the next one
                // is checked for adjacency against it.
                rgr = collectDSGroup(templateCellElement, cr, lastColumn, rgr, vals2, fgalist, dvl2, (DSColumn) value);
                if (StringUtils.isEmpty(rgr)) {
                    return vals;
                } else {
                    lastColumn = templateCellElement.getColumn();
                }
            } else {
                if (value instanceof BaseFormula || value instanceof BaseChartCollection) {
                    return vals;
                }
                CellExpandAttr caa = templateCellElement.getCellExpandAttr();
                if (caa != null && caa.getDirection() != 2) {
                    return vals;
                }
            }
        }
        return checkGroupSequence(vals, vals2, fgalist, dvl2, cr, rgr);
    }

    // 检查分组数据的序列关系,确认能否直接从原始结果集填充
    private boolean[] checkGroupSequence(boolean[] vals, boolean[] vals2, ArrayList fgalist, ArrayList dvl2, int[] cr, String dsName) {
        if (cr[0] == -1 || StringUtils.isEmpty(dsName)) {
            return vals;
        }
        int lastCol = -1;
        int len2 = dvl2.size();
        // Marked before the model lookup, so whenever checkDBGroupable returns vals2 its first
        // entry reads true.
        vals2[0] = true;
        DataModel dataModel = __s_name2ResultSet(dsName);
        if (dataModel != DataModel.EMPTY_DATAMODEL && len2 != 0) {
            int[] fis = new int[len2];
            RecordGrouper[] rgrs = new RecordGrouper[len2];
            boolean[] divideModes = new boolean[len2];

            lastCol = resolveGroupers(fgalist, dvl2, lastCol, len2, dataModel, fis, rgrs, divideModes);
            boolean helpModeSame = true;
            // 首个分组的划分方式
            boolean endWithRangeGrouper = divideModes[0];
            // helpModeSame stays true only when every column shares the first column's divide-mode
            // flag; any difference sends the original vals back.
            for (int i = 0; i < len2; i++) {
                if (divideModes[i] != divideModes[0]) {
                    helpModeSame = false;
                    break;
                }
            }
            vals = checkDBGroupable(vals, vals2, cr, lastCol, dataModel, fis, rgrs, helpModeSame, endWithRangeGrouper);
        }
        return vals;
    }

    /**
     * Only an AbstractDBDataModel with uniform divide modes is filled directly. On success vals2
     * is returned; any exception while filling returns vals, {false,false}, instead.
     */
    private boolean[] checkDBGroupable(boolean[] vals, boolean[] vals2, int[] cr, int dataColumnCount, DataModel dataModel, int[] mappedColumns, Grouper[] groupers, boolean helpModeSame, boolean rangeGrouper) {
        if (helpModeSame && dataModel instanceof AbstractDBDataModel) {
            try {
                if (rangeGrouper) {
                    vals2[1] = rangeGrouper;
                    fillColumnsFromModel(dataModel, cr, mappedColumns);
                } else {
                    expandGroupData(dataModel, mappedColumns, dataColumnCount, groupers, cr);
                }
                return vals2;
            } catch (Exception throwable) {
                return vals;
            }
        }
        return vals;
    }

    /**
     * Maps each data column to its index in the model and records, for function groupers, whether
     * the divide mode is 1. lastCol becomes j - 1 at the first non-function grouper and stays -1
     * when all are function groupers; for example groupers [function, function, record] give
     * lastCol 1, which expandGroupData receives as directionField.
     */
    private int resolveGroupers(ArrayList fgalist, ArrayList dvl2, int lastCol, int len2, DataModel dataModel, int[] fis, Grouper[] rgrs, boolean[] divideModes) {
        for (int j = 0; j < len2; j++) {
            fis[j] = ((TableDataColumn) dvl2.get(j)).getColumnIndex(dataModel, calculator);
            RecordGrouper rgr = (RecordGrouper) fgalist.get(j);
            rgrs[j] = rgr;
            if (rgr instanceof FunctionGrouper) {
                FunctionGrouper func = (FunctionGrouper) rgr;
                divideModes[j] = func.getDivideMode() == 1;
            } else {
                if (lastCol == -1) {
                    lastCol = j - 1;
                }
            }
        }
        return lastCol;
    }

    // 校验函数,检查DSColumn能否进行预计算, 不能则返回空串, 否则返回数据集名
    private String collectDSGroup(TemplateCellElement templateCellElement, int[] cr, int lastColumn, String rgr, boolean[] vals2, ArrayList fgalist, ArrayList dvl2, DSColumn dsColumn) {
        CellExpandAttr caa = templateCellElement.getCellExpandAttr();
        if (isExpandBlocking(caa)) {
            return "";
        }
        // cr[0] still -1 means this is the first data column, so its row and column become the
        // anchor for the adjacency test of later ones.
        if (cr[0] == -1) {
            cr[0] = templateCellElement.getRow();
            cr[1] = templateCellElement.getColumn();
        } else if (cr[0] == templateCellElement.getRow() && Math.abs(templateCellElement.getColumn() - lastColumn) == 1) {
        } else {
            return "";
        }
        if (dsColumn.isAttrNotEmpty()) {
            return "";
        }
        if (StringUtils.isEmpty(rgr)) {
            rgr = dsColumn.getDSName();
        } else {
            if (!ComparatorUtils.equals(rgr, dsColumn.getDSName())) {
                return "";
            }
        }
        RecordGrouper rg = dsColumn.getGrouper();
        if (rg instanceof CustomGrouper) {
            return "";
        } else if (rg instanceof FunctionGrouper) {
            FunctionGrouper fg = (FunctionGrouper) rg;
            if (fg.isCustom() || fg.getDivideMode() != 0) {
                return "";
            }
        }
        // Grouper and column are appended in the same order, so position j in fgalist and dvl2
        // always describes the same template column.
        fgalist.add(rg);
        int len2 = dvl2.size();
        for (int j = 0; j < len2; j++) {
            if (ComparatorUtils.equals(TableDataColumn.getColumnName((TableDataColumn) dvl2.get(j)), TableDataColumn.getColumnName(dsColumn.getColumn()))) {
                return "";
            }
        }
        dvl2.add(dsColumn.getColumn());
        return rgr;
    }

    /**
     * 扩展方向为1或左、上父格不是默认时, 不能进行预计算
     *
     * @param caa 展开属性
     * @return 是阻止了吗
     */
    private boolean isExpandBlocking(CellExpandAttr caa) {
        // A null attribute never blocks.
        return caa != null && (caa.getDirection() == 1 || !caa.isLeftParentDefault() || !caa.isUpParentDefault());
    }

    // 从DataModel中填充一列值到当前xy的枝节中
    private void fillColumnsFromModel(DataModel dataModel, int[] cr, int[] fis) {
        // Fills the first son box of each data column cell, from the anchor column rightwards,
        // with one extended cell per model row holding that row's value and the row index j +
        // cr[0]. For example, with the anchor at row 2 and a three-row model the cells get rows
        // {2}, {3}, {4}. A failing row count leaves no cells, and rows whose value cannot be read
        // are skipped.
        int rect = 0;
        try {
            rect = dataModel.getRowCount();
        } catch (TableDataException tde) {
            FRContext.getLogger().error(tde.getMessage());
        }
        int rc = fis.length;
        for (int i = 0; i < rc; i++) {
            ExpandBox bblock = getCellBox(ColumnRow.valueOf(cr[1] + i, cr[0]), false);
            List children = bblock.getSons();
            int dataCount = rect;
            List valueList = new ArrayList();
            for (int j = 0; j < dataCount; j++) {
                int r = j + cr[0];
                int[] rcs = new int[]{r};
                try {
                    Object val = dataModel.getValueAt(j, fis[i]);
                    valueList.add(boxFactory.createBoxCEExtend(rcs, val, (ExpandBoxElement) children.get(0)));
                } catch (TableDataException tde) {
                }
            }
            ((ExpandBoxElement) children.get(0)).cc_ce_array(valueList);
        }
    }


	/**
	 * Asks the database model for grouped results per column and walks the columns left to right.
	 * For each column, the group names produced by the previous column choose which GroupList each
	 * son box i expands, and after the column is filled refresh_be_array_relation creates the son
	 * boxes that the next column fills. For example, if column 0 yields groups "a" and "b", column
	 * 1's son boxes 0 and 1 look up "a" and "b".
	 */
	private void expandGroupData(DataModel dm, int[] cols, int directionField, Grouper[] sortArrays, int[] locateCRCoord) {

		AbstractDBDataModel ds = (AbstractDBDataModel) dm;

		Object[] groupObjects = null;
		try {
			groupObjects = ds.iterateResultSet4Group(cols, directionField, sortArrays);
		} catch (Exception ex) {
			FRContext.getLogger().error(ex.getMessage());
		}
		List<String> tmpGroupNameList = new ArrayList<String>();
		// Starts with one empty name so the first column looks up the group list stored under ""
		// and fills its single son box.
		tmpGroupNameList.add("");
		for (int j = 0; j < groupObjects.length; j++) {
			List<ExpandBoxElement> sonBoxes = getCellBox(ColumnRow.valueOf(j + locateCRCoord[1], locateCRCoord[0]),
					false).getSons();
			GroupColumnMap data = (GroupColumnMap) groupObjects[j];
			ArrayList<String> newGroupNameList = new ArrayList<String>();
			for (int i = 0; i < tmpGroupNameList.size(); i++) {
				String groupName = tmpGroupNameList.get(i);
				GroupList groupList = data.get(groupName);
				if (groupList != null) {
					ArrayList grouprs = groupList.getG();
					ArrayList<BoxCellElement> sons = new ArrayList<BoxCellElement>();
					fillGroupExtends(directionField, j, sonBoxes, newGroupNameList, i, groupName, grouprs, sons);
					sonBoxes.get(i).cc_ce_array(sons);
				}
			}
			// When no name survives, each son box gets one NULL placeholder cell with no rows, so
			// the box still occupies a position in the result.
			if (newGroupNameList.size() == 0) {
				int length = sonBoxes.size();
				for (int i = 0; i < length; i++) {
					ArrayList<BoxCellElement> result = new ArrayList<BoxCellElement>();
					// 没有分组数据时以空值占位
					result.add(boxFactory.createBoxCEExtend(new int[0], Primitive.NULL, sonBoxes.get(i)));
					sonBoxes.get(i).cc_ce_array(result);
				}
			}
			tmpGroupNameList = newGroupNameList;
			refresh_be_array_relation(sonBoxes);
		}
	}

	/**
	 * Adds one extended cell per group, carrying the group's row indexes (null when the group has
	 * none). Names extend the prefix with the group value while the column index is at most
	 * directionField, or always when directionField is -1; beyond that the prefix is repeated
	 * unchanged, so later columns keep looking up under the same name.
	 */
	private void fillGroupExtends(int directionField, int currentIndex, List<ExpandBoxElement> sonBEs,
			ArrayList<String> newGroupNameList, int index, String prefixGroupName, ArrayList grouprs,
			List<BoxCellElement> result) {
		for (int k = 0; k < grouprs.size(); k++) {
			Group group = (Group) grouprs.get(k);
			String groupName = group.getValue().toString();
			IntList intList = group.getArray();
			int[] array = intList == null ? null : intList.toArray();
			result.add(boxFactory.createBoxCEExtend(array, group.getValue(), sonBEs.get(index)));
			if (directionField == -1 || currentIndex <= directionField) {
				newGroupNameList.add(prefixGroupName + groupName);
			} else {
				newGroupNameList.add(prefixGroupName);
			}
		}
	}

	// 释放数据并通知actor，记录执行耗时
	private void finishActor(Actor pa, long starttime) {

		// Table data is released before the actor is told to release this executor; the logged
		// cost is the time since the start taken by execute4Expand.
		releaseTableData();
		pa.release(this);

		// 写log
		long endTime = System.currentTimeMillis();
		long costTime = endTime - starttime;
		FRContext.getLogger().info(Inter.getLocText("INFO-End_Executing_Report") + "\t:" + costTime + "ms!");
	}

	/**
	 * Drops the template, calculator, parameters, links and calculated flags in every case. When
	 * the sheet is not being closed and a result table exists, it also cuts each anchored result
	 * cell's left-son link and drops the box grid and longCache. The executor cannot compute
	 * anything afterwards.
	 */
	@Override
	public void releaseWithoutTableData(boolean isSheetClose) {

		this.elementCase = null;
		this.calculator = null;
		this.parameterMap = null;
		this.cellBoxes = null;
		this.cellCalculated = null;

		if (!isSheetClose) {
			if (cellResultTable != null) {
				int releaseRowLength = cellResultTable.cellGrid.length;
				for (int rr = 0; rr < releaseRowLength; rr++) {
					int releaseColumnLength = cellResultTable.cellGrid[rr].length;
					for (int cc = 0; cc < releaseColumnLength; cc++) {
						BoxCellElement releaseValue = cellResultTable.cellGrid[rr][cc];
						if (releaseValue != null) {
							// Only the slot where a cell is anchored is processed, so a spanned
							// cell met in several slots has its link cut once.
							if (releaseValue.getColumn() == cc && releaseValue.getRow() == rr) {
								releaseValue.setLeftSonBe(null);
							}
						}
					}
				}

				this.blockExecutions = null;
				this.longCache = null;
			}
		}

		this.sheetSequence = null;
		this.blockExecutor = null;
		this.exTool = null;
		this.cellResultTable = null;
		this.calculatingCells = null;
	}

	// 首先建立家族关系
	List[] buildGenealogyAndCheckSheetExecuteSequence() {
		// Builds the link graph and returns {sheet-level list, block-level list} of references
		// hunted in formulas. Side effects on the template: privilege control hides columns, rows
		// and floats, invisible cells are blanked with an empty value and default style, and
		// role-specific replacement values are written in. Parse failures are logged and the cell
		// still gets a link node.
		this.cellBoxes = new CellLinkInfo[elementCase.getRowCount()][elementCase.getColumnCount()];
		HashSet<CellElement> beva_tr = new HashSet<CellElement>();
		// 关联sil或者bil
		Iterator<TemplateCellElement> iter = elementCase.cellIterator();
		List silList = new ArrayList();
		List bilList = new ArrayList();
		int i = 0;
		String[] roles = PrivilegeManager.getRoleFromCalculator(this.calculator);
		// 应用权限控制
		applyPrivilegeControl(roles);
		// 处理单元格
		while (iter.hasNext()) {
			TemplateCellElement ce = iter.next();
			if (ce != null) {
				CellPrivilegeControl pc = ce.getCellPrivilegeControl();
				// Cells hidden from the roles are blanked before any formula is parsed, so their
				// formulas contribute no references and compute nothing.
				if (pc.checkInvisible(roles)) {
					// 隐藏无权限控制的单元格
					FunctionProcessor process = ExtraClassManager.getInstance().getFunctionProcessor();
					if(!pc.isEmpty() && process != null){
                        process.recordFunction(FunctionProcessor.PRIVILEGE_CONTROL);
                    }
					ce.setValue("");
					ce.setStyle(Style.DEFAULT_STYLE);
				} else {
					// 替换无权限控制的内容
					Object obj = pc.getNewValueFromRole(roles);
					if (obj != null) {
						ce.setValue(obj);
					}
					Object cevalue = ce.getValue();
					if (cevalue instanceof BaseFormula) {
						try {
							BaseFormula formulaContent = (BaseFormula) cevalue;
							Expression exp = formulaContent.parse(calculator);
							exp.trav4HuntSIL(silList);
							exp.trav4HuntBIL(bilList);
						} catch (ANTLRException exp) {
							FRContext.getLogger().error(exp.getMessage(), exp);
						}
					}
				}
			}

			// Every cell gets a link node whether visible or not; memory is checked on the first
			// cell and then every eighth.
			createFamilyMember(ce, beva_tr);
			if ((i++ & 7) == 0) {
				checkMemory();
			}
		}
		return new List[] { silList, bilList };
	}

	// 应用权限控制
	private void applyPrivilegeControl(String[] roles) {
		// 对列、行控制权限
		hidePrivilegedColumnsAndRows(roles);
		// 根据浮动元素权限控制的结果删除有控制的浮动元素
		removePrivilegedFloats(roles);
	}

	// 根据权限控制情况隐藏列，隐藏行
	private void hidePrivilegedColumnsAndRows(String[] roles) {
		// 控制列权限
		int coloumnCount = elementCase.getColumnCount();
		// A column invisible to the roles gets width zero and a row gets height zero; each
		// non-empty control is also recorded with the function processor.
		for (int i = 0; i < coloumnCount; i++) {
			ColumnRowPrivilegeControl columnPC = elementCase.getColumnPrivilegeControl(i);
			if (columnPC.checkInvisible(roles)) {
				// 宽层设置为0表示隐藏
				elementCase.setColumnWidth(i, UNIT.ZERO);
			}
			recordPrivilegeFunction(columnPC);
		}
		// 控制行权限
		int rowCount = elementCase.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			ColumnRowPrivilegeControl rowPC = elementCase.getRowPrivilegeControl(i);
			if (rowPC.checkInvisible(roles)) {
				// 高层设置为0表示隐藏
				elementCase.setRowHeight(i, UNIT.ZERO);
			}
			recordPrivilegeFunction(rowPC);
		}
	}

	/**
	 * Records use of privilege control only when the control has settings and a function processor
	 * is registered.
	 */
	private void recordPrivilegeFunction(PrivilegeControl privilegeControl) {
		FunctionProcessor process = ExtraClassManager.getInstance().getFunctionProcessor();
		if(!privilegeControl.isEmpty() && process != null){
			process.recordFunction(FunctionProcessor.PRIVILEGE_CONTROL);
		}
	}

	// 根据浮动元素权限控制的结果删除有控制的浮动元素
	private void removePrivilegedFloats(String[] roles) {
		// Floats are collected by name during iteration and removed afterwards, since the
		// template's float collection is not changed while iterating it.
		Iterator iterator = elementCase.floatIterator();
		List<String> floatNames = new ArrayList<String>();
		while (iterator.hasNext()) {
			FloatElement floatElement = (FloatElement) iterator.next();
			FloatPrivilegeControl fpc = floatElement.getFloatPrivilegeControl();
			if (fpc.checkInvisible(roles)) {
				floatNames.add(floatElement.getName());
			}
			recordPrivilegeFunction(fpc);
		}
		/**
		 * 不能在上面的遍历iterator里面修改floats， 因此将需要删除的浮动元素在遍历时添加到floatNames中
		 */
		int size = floatNames.size();
		for (int i = 0; i < size; i++) {
			elementCase.removeFloatElement(floatNames.get(i));
		}
	}

	/**
	 * Memoised in cellBoxes: left and up parents are created first, so a parent's node exists
	 * before its child is appended to its children list, and children lists end up in creation
	 * order, which createBlockExecution relies on. beva_tr holds the cells on the current
	 * recursion path; meeting one again is a parent cycle, for example A1 with left parent B1 and
	 * B1 with left parent A1.
	 */
	private CellLinkInfo createFamilyMember(TemplateCellElement ce, Set<CellElement> beva_tr) {

		if (ce == null) {
			return null;
		}
		if (cellBoxes[ce.getRow()][ce.getColumn()] != null) {
			return cellBoxes[ce.getRow()][ce.getColumn()];
		}
		if (beva_tr.contains(ce)) {
			beva_tr.add(ce);
			throw new DeathCycleException(Inter.getLocText("FR-Engine_NS_exception_deathCircle") + beva_tr);
		}
		beva_tr.add(ce);
		TemplateCellElement tce1 = null, tce2 = null;
		CellExpandAttr cea = ce.getCellExpandAttr();
		ColumnRow cr;
		CellLinkInfo lp = null, up = null;
		// A parent position that holds no template cell gives null here, and
		// createFamilyMember(null) returns null, so that side simply has no parent link.
		if ((cr = cea.getLeftParentColumnRow()) != null) {
			tce1 = elementCase.getTemplateCellElement(cr.column, cr.row);
			lp = createFamilyMember(tce1, beva_tr);
		}
		if ((cr = cea.getUpParentColumnRow()) != null) {
			tce2 = elementCase.getTemplateCellElement(cr.column, cr.row);
			up = createFamilyMember(tce2, beva_tr);
		}
		// The node is stored before the cell leaves the path set, so later requests for it return
		// the cached node instead of recursing.
		CellLinkInfo son = new CellLinkInfo(ce, lp, up);
		cellBoxes[ce.getRow()][ce.getColumn()] = son;
		beva_tr.remove(ce);
		return linkFamilyMember(lp, up, son);
	}

	/**
	 * When one cell is both left and up parent, the child is appended to its children list twice,
	 * which is why createBlockExecution reads one slot by indexOf and the other by lastIndexOf.
	 */
	private CellLinkInfo linkFamilyMember(CellLinkInfo lp, CellLinkInfo up, CellLinkInfo son) {
		if (lp != null) {
			if (lp.children == null) {
				lp.children = new ArrayList<CellLinkInfo>();
			}
			lp.children.add(son);
		}
		if (up != null) {
			if (up.children == null) {
				up.children = new ArrayList<CellLinkInfo>();
			}
			up.children.add(son);
		}
		return son;
	}

	/**
	 * Memoised in blockExecutions, which must be allocated before the first call. Each parent's sonBEs
	 * array was sized from its children list, so the indexOf/lastIndexOf positions below are valid
	 * slots. When one cell is both parents, the first slot comes from the left link and the last
	 * from the up link, so both are filled.
	 */
	private ExpandBox createBlockExecution(CellLinkInfo son) {

		if (son == null) {
			return null;
		}
		ExpandBox fe = null;
		ExpandBoxElement lpBE = null, upBE = null, sonBE = null;
		TemplateCellElement tce = son.element;

		// father并非肯定是第一个element，也可能是最后一个element，取决于upParent和leftParent在其children
		// list中的相对位置
		int fatherIndex = -1, sonIndex = -1;
		// Memoised by template position; the parents are created first so their box arrays exist
		// before this box is stored into them.
		if ((fe = blockExecutions[tce.getRow()][tce.getColumn()]) != null) {
			return fe;
		}
		if (son.leftParent != null) {
			fe = createBlockExecution(son.leftParent);
			// At creation every ExpandBox holds exactly one expansion box, so index 0 is the
			// parent's template box that this cell's box hangs under.
			lpBE = fe.getSons().get(0);
			fatherIndex = son.leftParent.children.indexOf(son);
		}
		if (son.upParent != null) {
			fe = createBlockExecution(son.upParent);
			upBE = fe.getSons().get(0);
			sonIndex = son.upParent.children.lastIndexOf(son);
		}
		// The new box records its left and up parent boxes, either of which may be null for a root
		// cell.
		sonBE = boxFactory.createBE(lpBE, upBE);
		List<ExpandBoxElement> deout = new ArrayList<ExpandBoxElement>();
		deout.add(sonBE);

		fe = blockExecutions[tce.getRow()][tce.getColumn()] = new ExpandBox(deout, tce);
		fe.setElementCase(elementCase);
		if (son.children != null) {
			// Sized to the link node's children count, so each child stores itself at its own
			// index; a cell without children keeps no array.
			sonBE.sonBEs = new ExpandBoxElement[son.children.size()];
		}

		if (lpBE != null) {
			lpBE.sonBEs[fatherIndex] = sonBE;
		}
		if (upBE != null) {
			upBE.sonBEs[sonIndex] = sonBE;
		}
		return fe;
	}

	/**
	 * Order of work: skip a finished cell; let every CellValueProvider plugin replace the template
	 * cell's value, which changes the template itself; check for re-entry; fill parameters of
	 * highlight and data-column conditions from the request; compute the left then the up parent;
	 * compute this cell's boxes; then mark it finished. para_response true skips the relation
	 * refresh that creates child boxes.
	 */
	private void calculateCell(TemplateCellElement element, boolean para_response) {
		if (element == null) {
			return;
		}

		if (cellCalculated[element.getRow()][element.getColumn()]) {
			// 已经计算过的单元格不再重复计算
			return;
		}

		// 依次交给CellValueProvider处理单元格的值
		Set set = ExtraReportClassManager.getInstance().getArray("CellValueProvider");
		// Providers run in set order, each receiving the previous provider's output, and the
		// result is written back to the template cell.
		for (Iterator iterator = set.iterator(); iterator.hasNext();) {
			CellValueProvider cce = (CellValueProvider) iterator.next();
			element.setValue(cce.process(element.getValue(), calculator));
		}
		ColumnRow valueOf = ColumnRow.valueOf(element.getColumn(), element.getRow(), element.getColumnSpan(),
				element.getRowSpan());
		// The cell joins the in-progress set before its parents are computed, so any path that
		// leads back to it before it finishes is reported as a cycle, with the set's contents in
		// the message.
		if (calculatingCells.contains(valueOf)) {
			calculatingCells.add(valueOf);
			throw new DeathCycleException(Inter.getLocText("FR-Engine_NS_exception_deathCircle") + calculatingCells);
		}
		calculatingCells.add(valueOf);

		List parameters = new ArrayList();
		collectCellParameters(element, parameters);
		fillParameters(parameters);// 把容器中的参数填充到计算器中
		// Parameters were copied into the condition objects, so the list itself is no longer
		// needed.
		parameters.clear();

		CellLinkInfo cmt = cellBoxes[element.getRow()][element.getColumn()];

		// Parents are computed first because a child's boxes take their rows and values from the
		// parents' results.
		if (cmt != null && cmt.leftParent != null) {
			calculateCell(cmt.leftParent.element, para_response);
		}
		if (cmt != null && cmt.upParent != null) {
			calculateCell(cmt.upParent.element, para_response);
		}

		// A missing box yields a fresh empty one, so a cell without a box computes nothing.
		ExpandBox deout = getCellBox(valueOf, false);

		List<ExpandBoxElement> sons = deout.getSons();

		List createtiming = (List) calculator.getAttribute(beCcSetKey);
		LinkedList tLinkedList = (LinkedList) calculator.getAttribute(linkedListKey);
		ExpandSheetExecutor tsheetProt = (ExpandSheetExecutor) calculator.getAttribute(currentSheetExecutorKey);
		// The creation list, environment stack and executor are read from the calculator once and
		// passed to every box of the cell.
		calculateCellAndRefresh(para_response, valueOf, sons, createtiming, tLinkedList, tsheetProt);

		// The cell leaves the in-progress set only after its boxes are computed and related, then
		// is marked finished so it is never computed again.
		calculatingCells.remove(valueOf);
		cellCalculated[valueOf.row][valueOf.column] = true;
	}

	/**
	 * Times the box calculation only when the performance recorder is on, recording nanoseconds
	 * under the cell's name; the relation refresh runs after, outside the timing.
	 */
	private void calculateCellAndRefresh(boolean para_response, ColumnRow tb, List<ExpandBoxElement> sons,
			List createtiming, LinkedList tLinkedList, ExpandSheetExecutor tsheetProt) {
		if (PerformanceManager.isUsePerformanceRecorder()) {
			long start = System.nanoTime();
			runCellCalculation(sons, createtiming, tLinkedList, tsheetProt);
			long end = System.nanoTime();
			PerformanceManager.getRecorder().recordCellCalculateTime(tb.toString(), end - start);
		} else {
			runCellCalculation(sons, createtiming, tLinkedList, tsheetProt);
		}
		// 参数响应时不刷新扩展关系
		if (!para_response) {
			refresh_be_array_relation(sons);
		}
	}

	/**
	 * 运行单元格计算
	 */
	private void runCellCalculation(List<ExpandBoxElement> sons, List createtiming, LinkedList tLinkedList,
			ExpandSheetExecutor tsheetProt) {
		int ij = 0, size = sons.size();
		for (; ij < size; ij++) {
			// Memory is checked before the first box and every 4096 boxes after it.
			if ((ij & 0xFFF) == 0) {
				checkMemory();
			}
			sons.get(ij).cc_ce_array(calculator, createtiming, tLinkedList, tsheetProt);
		}
	}

	/**
     * 获取参系行列位置处的单元格
     * 
     * @param column 指定列
     * @param row    指定行
     * @return 参系单元格
     */
	public CellLinkInfo getCellFamilyMember(int column, int row) {
		return cellBoxes[row][column];
	}

	/**
	 * 对扩展后的单元格进行排序
	 * 
	 * @param tce
	 *            扩展单元格
	 */
	private void sortExpandedCells(TemplateCellElement tce) {
		if (tce == null) {
			return;
		}
		CellExpandAttr cellExpandAttr = tce.getCellExpandAttr();
		String sortFormulaString = cellExpandAttr.getSortFormula();
		// A leading "=" is dropped before the blank test, so a formula that is only "=" sorts
		// nothing.
		int length = sortFormulaString == null ? 0 : sortFormulaString.length();
		if (length > 0 && sortFormulaString.startsWith("="))
			sortFormulaString = sortFormulaString.substring(1);
		if (StringUtils.isBlank(sortFormulaString)) {
			return;
		}

		// A position without a box yields an empty one, so the empty check below also covers cells
		// with no expansion.
		ExpandBox pe = getCellBox(tce.getColumn(), tce.getRow(), false);
		List<ExpandBoxElement> sons = pe.getSons();
		if (sons.isEmpty()) {
			return;
		}
		sortExpandedElements(cellExpandAttr, sortFormulaString, sons);
	}

	/**
	 * For each box with more than one result, evaluates the sort formula once per result, with
	 * that result pushed on the environment stack and its value set as the current value. Errors
	 * are logged and leave a null key. Keys are then sorted with CellOrderComparator for the
	 * cell's order setting and written back, renumbering result indexes from 1; for example
	 * results with keys 3, 1, 2 sorted ascending end up numbered 1, 2, 3 in key order.
	 */
	private void sortExpandedElements(CellExpandAttr cellExpandAttr, String sortFormulaString,
			List<ExpandBoxElement> sons) {
		int len = sons.size();
		for (int i = 0; i < len; i++) {
			List<BoxCellElement> results = sons.get(i).resultCEs;
			// Null or single-result boxes are left alone, since there is nothing to reorder.
			if (results == null || results.size() <= 1) {
				continue;
			}
			CellSortKey[] keys = new CellSortKey[results.size()];
			LinkedList tll = (LinkedList) calculator.getAttribute(linkedListKey);
			CurrentValueNameSpace ns = new CurrentValueNameSpace(null);
			// One current-value namespace is pushed per box and its value replaced for each
			// result, then removed after the keys are built.
			calculator.pushNameSpace(ns);
			int idx = 0, size = results.size();
			for (; idx < size; idx++) {
				Object value = null;
				tll.add(results.get(idx));
				ns.setCurrentValue(results.get(idx).getValue());
				try {
					value = calculator.evalValue(sortFormulaString);
				} catch (UtilEvalError e) {
					String errorMessage = "error happens at After-Expand.sort" + "\nformula expression is "
							+ sortFormulaString + "\nerror message is " + e.getMessage();
					FRContext.getLogger().error(errorMessage, e);
				}
				tll.removeLast();
				keys[idx] = new CellSortKey(results.get(idx), value);
			}
			calculator.removeNameSpace(ns);
			// Arrays.sort on objects is stable, so results with equal keys keep their existing
			// order.
			Arrays.sort(keys, new CellOrderComparator(cellExpandAttr.getOrder()));
			for (idx = 0, size = keys.length; idx < size; idx++) {// 排序结果就地写回
				results.set(idx, keys[idx].getCell());
				results.get(idx).mark_result_index(idx + 1);
			}
		}
	}

	/**
	 * 是否有按指定列/行排序的属性
	 */
	private boolean hasSortOrder(TemplateCellElement expElement) {

		if (expElement != null) {
			CellExpandAttr expAttr = expElement.getCellExpandAttr();
			if ((expAttr != null) && (expAttr.getOrder() != 0)) {
				return true; // 0表示不排序
			}
		}

		return false;
	}

	/*
	 * 返回一个扩展单元格数组
	 */
	protected List<BoxCellElement> dealWithBEDSColumn(ExpandBoxElement sonBE, DSColumn information) {

		// dealWithDsName returns the resolved data set name and possibly a model; without a model
		// one is found through resolveDataModel. A column index in [-1, column count) takes rows
		// from the context and records the name and model on the box, so child boxes can find the
		// same model through cc_be_source_resultset; any other index gives no rows.
		Object[] dsName_dm = dealWithDsName(information.getDSName());
		String ky = (String) dsName_dm[0];
		DataModel dm = (DataModel) dsName_dm[1];

		if (dm == null) {
			// 从容器或者数据集中获取datamodel.
			dm = resolveDataModel(sonBE, information, ky, dm);
		}

		int result_column = 0;
		try {
			result_column = dm.getColumnCount();
		} catch (TableDataException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			// A failure to read the column count is logged and rethrown unchecked, stopping the
			// cell's calculation.
			throw new RuntimeException(e.getMessage(), e);
		}
		int column_spec = information.getColumn().getColumnIndex(dm, calculator);
		int[] rowSpec = null;

		if (column_spec >= -1 && column_spec < result_column) {// 列索引在[-1, 列数)范围内时才取行
			rowSpec = getRowIndexes(sonBE, dm, information);
			sonBE.setSourceDSName(ky);
			sonBE.setSourceResultSet(dm);
		} else {
			rowSpec = new int[0];
		}

		return createDSColumnExtends(sonBE, information, dm, column_spec, rowSpec);
	}

	/**
	 * Turns the grouped, filtered and sorted groups into one extended cell per group carrying its
	 * value and row indexes. No groups yields a single NULL cell with no rows, so the box still
	 * occupies one result position. Memory is checked every 4096 groups.
	 */
	private List<BoxCellElement> createDSColumnExtends(ExpandBoxElement sonBE, DSColumn information, DataModel dm,
			int column_spec, int[] rowSpec) {
		// 排序；过滤，生产扩展单元格;
		com.fr.report.cell.cellattr.core.group.Group[] groups = information
				.dealwith_condition_group_sort_select_result(dm, column_spec, rowSpec, calculator);
		int length = groups.length;
		List<BoxCellElement> result = new ArrayList<BoxCellElement>();
		if (length == 0) {
			result.add(boxFactory.createBoxCEExtend(new int[0], Primitive.NULL, sonBE));
			return result;
		}

		for (int j = 0; j < length; j++) {
			result.add(boxFactory.createBoxCEExtend(groups[j].getArray(), groups[j].getValue(), sonBE));
			if (((j + 1) & 0xFFF) == 0) {
				checkMemory();
			}
		}

		return result;
	}

	/**
	 * Unless the column reselects, the model is first looked up through the parent cells' boxes;
	 * otherwise, or when none matches, a parameterized model is built when the column has
	 * parameters and the data set is looked up by name when it has none.
	 */
	private DataModel resolveDataModel(ExpandBoxElement sonBE, DSColumn information, String ky, DataModel dm) {
		if (!information.isReselect()) {
			dm = cc_be_source_resultset(sonBE, ky);
		}
		if (dm == null) {
			if (information.getParameters().length > 0) {
				// 替换title的参数，生成动态名字
				dm = getParameterizedDataModel(ky, information.getParameters());
			} else {
				dm = __s_name2ResultSet(ky);
			}
		}
		return dm;
	}

	/**
     * 检测内存
     */
	public void checkMemory() {

		// On a memory alarm the executor drops all but its table data and rethrows, so no caller
		// can continue calculating with it.
		try {
			MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet();
		} catch (MemoryAlarmException mae) {
			releaseWithoutTableData(false);
			throw mae;// 向上层抛出
		}
	}

	/**
     * 获取要参数化的数据集
     * 
     * @param ky 数据名字
     * @param params 参数集
     * @return 数据集
     */
	private DataModel getParameterizedDataModel(String ky, Parameter[] params) {
		// Evaluates formula parameters, keeping the formula object itself when evaluation fails,
		// and builds a DsDynamicParamsKey string from the name and values. The model is cached in
		// liveDataModelMap under that string, so the same name with the same values reuses one
		// model.
		DataModel dm = null;
		// 参数的值，可以是汉字，也可以是公式
		Map map = new HashMap();
		int pl = params.length;
		for (int i = 0; i < pl; i++) {
			Object value = params[i].getValue();
			if (value instanceof FormulaProvider) {
				FormulaProvider fp = ((FormulaProvider) value);
				if (!fp.isEmpty()) {
					try {
						value = fp.evalValue(calculator);
					} catch (UtilEvalError uee) {
						FRContext.getLogger().error(uee.getMessage(), uee);
					}
				}
			}
			map.put(params[i].getName(), value);
		}
		String dynamicKey = (new DsDynamicParamsKey(ky, map)).toString();
		if (liveDataModelMap.containsKey(dynamicKey)) {
			dm = (DataModel) liveDataModelMap.get(dynamicKey);
		} else {
			dm = __us_name2New_ResultSet(ky, map);
			liveDataModelMap.put(dynamicKey, dm);
		}
		return dm;
	}

	/**
	 * Looks for a box that took its rows from the named data set, climbing through the left parent
	 * result and the up parent result. When only one side finds one, that model is used; when both
	 * do, direction 0 picks the left model and direction 1 the up model, and any other direction
	 * or a missing attribute gives null.
	 */
	public DataModel cc_be_source_resultset(ExpandBoxElement parameter_be, String para_ds) {
		if (parameter_be == null || para_ds == null) {
			return null;
		}

		DataModel d1 = getDataModelFromBeFrom((BoxCellElement) parameter_be.leftPE, para_ds);
		DataModel d2 = getDataModelFromBeFrom((BoxCellElement) parameter_be.upPE, para_ds);

		if (d1 == null && d2 == null) {
			return null;
		} else if (d1 == null) {
			return d2;
		} else if (d2 == null) {
			return d1;
		} else {
			if (parameter_be.get_ce_from().getCellExpandAttr() != null) {
				if (parameter_be.get_ce_from().getCellExpandAttr().getDirection() == 0) {
					return d1;
				} else if (parameter_be.get_ce_from().getCellExpandAttr().getDirection() == 1) {
					return d2;
				}
			}
		}
		return null;
	}

	/**
	 * Only ExpandBoxCE parents count. A parent box whose recorded source name equals the requested
	 * one supplies its model; otherwise the search climbs to that box's own parents.
	 */
	private DataModel getDataModelFromBeFrom(BoxCellElement ce, String para_ds) {
		if (ce == null || para_ds == null) {
			return null;
		}
		if (!(ce instanceof ExpandBoxCE)) {
			return null;
		}

		if (ce.getBeFrom().getSourceDSName() != null && ce.getBeFrom().getSourceDSName().equals(para_ds)) {
			return ce.getBeFrom().getSourceDataModel();
		} else {
			return cc_be_source_resultset(ce.getBeFrom(), para_ds);
		}
	}

	@Override
	public Calculator getCurrentCalculator() {

		return this.calculator;
	}

	public Calculator getCalculator() {
		return this.calculator;
	}

	/**
	 * 得到维度对应的行索引
	 */
	private int[] getRowIndexes(ExpandBoxElement sonBE, DataModel dm, DSColumn information) {
		// A reselecting column takes every row of the model, 0 to rowCount - 1, from a cached
		// range; a dependent one takes the rows its parents came from, intersected by
		// cc_be_source. A row count failure and a null result both give an empty array.
		if (dm == null) {
			return new int[0];
		}
		int[] rowSpec;
		// 如果是独立数据列，则取数据模型重头开始的所有行
		if (information.isReselect()) {
			try {
				rowSpec = IntList.getRangeFromCache(dm.getRowCount());
			} catch (TableDataException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				rowSpec = new int[0];
			}
		}
		// 如果是依赖的，则取对应的源数据索引
		else {
			rowSpec = cc_be_source(sonBE, dm);
		}

		return rowSpec == null ? new int[0] : rowSpec;
	}

    /**
     * Reduces the template value first: formulas are evaluated, rich text is rendered to a string
     * and Calculable values produce their result. An array becomes several cells through
     * dealWithFArray; a BaseFormula left at this point keeps its result and becomes an extended
     * cell carrying this box's rows from BE_CC_ROWS_MAP; anything else becomes one plain cell.
     */
    protected List<BoxCellElement> dealWithBENormal(ExpandBoxElement be, Object val) {
        if (val instanceof FormulaProvider) {
            val = dealWithFormula(be, (FormulaProvider) val);
        } else if (val instanceof RichText) {
            //富文本按字符渲染模板后拼成字符串
            String str = renderRichText((RichText) val, calculator);
            val = str;
        } else if (val instanceof Calculable) {
            val = ((Calculable) val).result(calculator);
        }

        if (val instanceof FArray) {
            return dealWithFArray(be, (FArray) val);
        }
        if (val instanceof BaseFormula) {
            //取得该单元格的行信息
            Map cellRows = (Map) calculator.getAttribute(BE_CC_ROWS_MAP);
            //添加到resultCE中
            List<BoxCellElement> resultCEs = new ArrayList();
            BoxCellElement boxCellElement = boxFactory.createBoxCEExtend((int[]) cellRows.get(be), val, be);
            resultCEs.add(boxCellElement);
            return resultCEs;
        }

        // The bias painter's text is rendered as a template and written back onto the painter
        // object itself before it is wrapped in a cell.
        if (val instanceof BiasTextPainter) {
            String text = ((BiasTextPainter) val).getText();
            String tempResult = TemplateUtils.renderTpl(calculator, text);
            ((BiasTextPainter) val).setText(tempResult);
            List<BoxCellElement> resultList = new ArrayList();
            resultList.add(boxFactory.createBoxCE(val, be));

            return resultList;
        }
        List<BoxCellElement> resultList = new ArrayList();
        resultList.add(boxFactory.createBoxCE(val, be));

        return resultList;
    }

    /**
     * 逐字符渲染富文本中的模板
     *
     * @param richText   富文本
     * @param calculator 计算器
     * @return 渲染后的字符串
     */
    private String renderRichText(RichText richText, Calculator calculator) {
        // Each character is rendered separately with renderExtendTpl and the pieces are
        // concatenated, so text styles are lost in the result.
        StringBuffer sb = new StringBuffer();

        Iterator ir = richText.charIterator();
        while (ir.hasNext()) {
            RichChar rc = (RichChar) ir.next();
            String chr = rc.toString();
            sb.append(TemplateUtils.renderExtendTpl(calculator, chr));
        }
        return sb.toString();
    }

    /**
     * 处理数组类型的返回值
     *
     * @param ceFrom 来源格子
     * @param fa     数组结果
     * @return 结果格子列表
     */
    private List<BoxCellElement> dealWithFArray(ExpandBoxElement ceFrom, FArray fa) {
        // On the first calculation the box has no results yet, so one cell per array element is
        // created, or one NULL cell for an empty array. On a later calculation the existing cells
        // are reused: equal lengths overwrite every value; otherwise, if both are non-empty, only
        // the first cell takes the first element and its rows are cleared. For example, 3 old
        // cells and a 2-element array update cell 0 only.
        List<BoxCellElement> oldCEs = ceFrom.resultCEs;
        int newLen = fa.length();

        if (oldCEs == null) {
            List<BoxCellElement> resultCEs = new ArrayList<BoxCellElement>(newLen);
            for (int i = 0; i < newLen; i++) {
                resultCEs.add(boxFactory.createBoxCE(fa.elementAt(i), ceFrom));
            }
            if (resultCEs.size() == 0) {
                resultCEs.add(boxFactory.createBoxCE(Primitive.NULL, ceFrom));
            }
            return resultCEs;

        } else {
            int oldLen = oldCEs.size();
            //数据长度相同，直接覆盖值
            if (oldLen == newLen) {
                for (int i = 0; i < oldLen; i++) {
                    oldCEs.get(i).setValue(fa.elementAt(i));
                }
                //长度不同时只覆盖第一个的值，并清空其rows
            } else if (oldLen > 0 && newLen > 0) {

                // The remaining old cells keep their previous values in this case.
                oldCEs.get(0).setValue(fa.elementAt(0));

                ((ExpandBoxCE) oldCEs.get(0)).setRows(new int[0]);
            }

        }
        // The same list object is returned, so the box keeps its existing cells rather than
        // getting new ones.
        return oldCEs;
    }


    /**
     * 计算结果
     */
    private Object dealWithFormula(ExpandBoxElement be, FormulaProvider fp) {
        Object result = null;
        try {
            // The current position is set to the box's template cell so relative references in the
            // formula resolve against it.
            calculator.setCurrentColumnRow(be.getColumnRowFrom());
            result = fp.evalValue(calculator);
        } catch (PageCalRelationRuntimeException pcre) {
            //输出标记
            result = PageCalObj.MARK;
        } catch (UtilEvalError uee) {
            String errMsg = "error happens at calculating formula"
                    + "\ncell is " + be.get_ce_from()
                    + "\nformula expression is " + fp.getContent()
                    + "\nerror message is " + uee.getMessage();
            FRContext.getLogger().error(errMsg);
        }

        //复杂公式 产生的值为FArray
        if (result instanceof FArray) {
            // An array result marks the box's ExpandBox with BEB_SELF_MARK_EXPAND_FORMULA before
            // dealWithBENormal turns the array into cells.
            be.getBEB().leftLeadBEB = BoxElementBox.BEB_SELF_MARK_EXPAND_FORMULA;
        } else if (isFormulaReserved(fp, result)) {
            // A clone carries the result, so the template's formula object is not given this box's
            // value. If cloning fails, the original formula is returned unchanged instead of the
            // value.
            try {
                fp = (FormulaProvider) fp.clone();
                fp.setResult(result);
                result = fp;
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().error(e.getMessage(), e);
                result = fp;
            }
        }
        return result;
    }

    /**
     * 是否需要保留公式
     *
     * @param fp     公式提供者
     * @param result 计算值
     * @return 是则true  否则false
     */
    private boolean isFormulaReserved(FormulaProvider fp, Object result) {
        // Kept as a formula when it must stay in the result, when it must be kept for writing or
        // analysis, or when evaluation produced the page-relation mark.
        return fp.isReserveInResult()
                || fp.isReserveOnWriteOrAnaly()
                || result == PageCalObj.MARK;
    }

    /**
     * 子报表.
     */
    protected List<BoxCellElement> dealWithSubReport(ExpandBoxElement be, SubReport sb) {
        // Evaluates each sub-report parameter; unlike other formula failures here, an evaluation
        // error is rethrown unchecked and stops the cell. When the sub-report extends the owner's
        // parameters, owner values fill only names not set already.
        if (sb == null) {
            return null;
        }
        CalculatorMap rpMap = CalculatorMap.createEmptyMap();
        KV[] kvs = sb.getParameterKVS();
        int kvLen = ArrayUtils.getLength(kvs);
        for (int i = 0; i < kvLen; i++) {
            KV kv = kvs[i];
            String key = kv.getKey();
            Object val = kv.getValue();
            if (val instanceof FormulaProvider) {
                FormulaProvider fp = (FormulaProvider) val;
                try {
                    val = fp.evalValue(calculator);
                } catch (UtilEvalError uee) {
                    String errMsg = "error happens at calculating formula"
                            + "\ncell is " + be.get_ce_from()
                            + "\nformula expression is " + fp.getContent()
                            + "\nerror message is " + uee.getMessage();
                    throw new RuntimeException(errMsg, uee);
                }
            }
            rpMap.put(key, val);
        }
        if (sb.isExtendOwnerParameters()) {
            Set<Map.Entry> entrySet = (Set<Map.Entry>) parameterMap.entrySet();
            for (Map.Entry entry : entrySet) {
                if (!rpMap.containsKey(entry.getKey())) {
                    rpMap.put(entry.getKey(), entry.getValue());
                }
            }
        }
        // The executed sub-report becomes the single result of the box, wrapped in an extended
        // cell with this box's rows from BE_CC_ROWS_MAP.
        ResultSubReport rs = sb.execute(rpMap);

        Map cellRows = (Map) calculator.getAttribute(BE_CC_ROWS_MAP);
        //添加到resultCE中
        List<BoxCellElement> resultCEs = new ArrayList();
        BoxCellElement boxCellElement = boxFactory.createBoxCEExtend((int[]) cellRows.get(be), rs, be);
        resultCEs.add(boxCellElement);
        return resultCEs;

    }

    /**
     * Builds one glyph per chart in the collection. For each chart the calculator's current-from
     * position is set to the cell (null when there is no cell, as for floats) while data is
     * computed; table definitions compute directly, report definitions read cells through
     * executeData. Missing data becomes the chart's empty data, and chart switching is enabled
     * when the collection has more than one chart.
     */
    public BaseChartPainter dealWithChart(BoxCellElement be, Calculator cal4Cell, BaseChartCollection bcc, int sheetWidth, int sheetHeight) {
        if (bcc == null || bcc.getChartCount() == 0) {
            return null;
        }

        BaseChartPainter baseChartPainter = bcc.createChartPainterNoData(cal4Cell, sheetWidth, sheetHeight);

        int chartCount = bcc.getChartCount();

        for (int i = 0; i < chartCount; i++) {
            //使用相对单元格,先保存Calculator原来的值
            ColumnRow columnRow = be == null ? null : ColumnRow.valueOf(be.getColumn(), be.getRow());
            // The previous position is put back only when it was non-null; with no previous
            // position the cell's position stays set after the loop.
            ColumnRow tempColumnRow = cal4Cell.getCurrentFromColumnRow();
            cal4Cell.setCurrentFromColumnRow(columnRow);
            BaseChart baseChart = bcc.getChartWithIndex(i);

            ChartData cd = null;

            TopDefinitionProvider tdp = baseChart.getFilterDefinition();
            if (tdp instanceof BaseTableDefinition) {
                cd = ((BaseTableDefinition) tdp).calcu4ChartData(cal4Cell, baseChart.getDataProcessor());
            } else if (tdp instanceof BaseReportDefinition) {
                cd = tdp.createTopChartData(((BaseReportDefinition) tdp).executeData(this, be, cal4Cell, linkedListKey), cal4Cell);
            }

            if (tempColumnRow != null) {
                cal4Cell.setCurrentFromColumnRow(tempColumnRow);
            }

            if (cd == null) {
                cd = baseChart.createNullChartData();
            }
            BaseChartGlyph plotGlyph = baseChart.createGlyph(cd);
            plotGlyph.setUseChangeChart(bcc.getChartCount() > 1);
            plotGlyph.setUseDragRefresh(bcc.isNeedRefreshButton());
            baseChartPainter.addNamedGlyph(bcc.getChartName(i), plotGlyph);
        }

        return baseChartPainter;
    }


    /**
     * 判断array中的元素是否都是列表,且其中至少有一个BoxCE
     *
     * @param array
     * 	         array
     * @return 有非列表元素或没有任何BoxCE则false，否则true
     */
    @Override
    public boolean checkAllBoxCE(FArray array) {
        // Counts BoxCellElement entries across all lists; any element that is not a list makes the
        // result false at once, and an empty array gives false.
        int all4null = 0;
        int len = array.length();
        for (int i = 0; i < len; i++) {
            if (!(array.elementAt(i) instanceof List)) {
                return false;
            }
            List listElement = (List) array.elementAt(i);
            int lLen = listElement.size();
            for (int j = 0; j < lLen; j++) {
                if (listElement.get(j) instanceof BoxCellElement) {
                    all4null++;
                }
            }
        }
        return all4null != 0;
    }

    @Override
    public Object[][] boxCE2Array2D(FArray array) {
        // Collects the distinct rows and columns of all cells, sorts them, and places each
        // non-Primitive value at its rank. For example, cells at (row 5, column 2), (5, 4) and (7,
        // 2) give rows [5, 7] and columns [2, 4], a 2 by 2 matrix whose (7, 4) slot stays null.
        // Every element must be a list of BoxCellElement, as checkAllBoxCE verifies.
        List<List> listList = new ArrayList<List>();
        IntList rowPool = new IntList();
        IntList colPool = new IntList();
        int len = array.length();
        for (int i = 0; i < len; i++) {
            List listElement = (List) array.elementAt(i);
            listList.add(listElement);
            int lLen = listElement.size();
            for (int j = 0; j < lLen; j++) {
                BoxCellElement listE = (BoxCellElement) listElement.get(j);
                int r = listE.getRow();
                if (!rowPool.contain(r)) {
                    rowPool.add(r);
                }
                int c = listE.getColumn();
                if (!colPool.contain(c)) {
                    colPool.add(c);
                }
            }
        }
        Object[][] result = new Object[rowPool.size()][colPool.size()];
        rowPool.sort();
        colPool.sort();
        for (List list : listList) {
            for (int j = 0; j < list.size(); j++) {
                BoxCellElement bce = (BoxCellElement) list.get(j);
                // Primitive values, such as NULL placeholders, leave their slot null.
                if (bce.getValue() instanceof Primitive) {
                    continue;
                }
                int r = bce.getRow();
                int c = bce.getColumn();
                int rIndex = rowPool.indexOf(r);
                int cIndex = colPool.indexOf(c);
                result[rIndex][cIndex] = dealChartValueFormula(bce.getValue());
            }
        }
        return result;
    }

    @Override
    public Object[][] boxCE2Array2D4List(BoxCEProvider[] hseries, BoxCEProvider[] hvalue, BoxCEProvider[] hcate, BoxCEProvider[] allCell, BoxCEProvider[] vcate,
                                         List goonlegend, List goonseries, List goonCate) {
        // Fills goonlegend with the legend for each value. The counters are passed by value, so
        // each collectValueSets call starts its own scan at position 0.
        goonlegend.clear();
        List valS = new ArrayList();
        List rowS = new ArrayList();
        List cateQS = new ArrayList();
        ListSet legendS = new ListSet();
        ListSet seriesS = new ListSet();
        ListSet categoryS = new ListSet();
        List listForNull = new ArrayList();
        ListSet legendForJudge = new ListSet();
        //各组的起始位置标记量
        int intValS = 0, intRows = 0, intCateQ = 0, intCell = 0;
        // Pairs each value cell with the header cells: legend strings of hseries go into valS and
        // legendS, and strings of allCell go into listForNull and legendForJudge, which later give
        // the matrix rows.
        collectValueSets(hseries, allCell, vcate, valS, legendS, listForNull, legendForJudge, intValS, intCell);

        if (!goonseries.isEmpty()) {
            listForNull.clear();
            collectValueSets(hvalue, allCell, vcate, rowS, seriesS, listForNull, legendForJudge, intRows, intCell);
        }

        if (!goonCate.isEmpty()) {
            listForNull.clear();
            collectValueSets(hcate, allCell, vcate, cateQS, categoryS, listForNull, legendForJudge, intCateQ, intCell);
        }
        // Snapshot of the distinct header values collected so far; it sizes the matrix rows in
        // fillCategoryArray.
        ArrayList legendSSmall = new ArrayList(legendForJudge);
        //计算分类
        List clQS = new ArrayList();
        if (goonseries.isEmpty()) {
            goonlegend.addAll(valS);
            clQS.addAll(legendS);
        } else {
            //按系列和分类的个数重复图例
            int pseduInt = legendS.size() * goonseries.size() * (goonCate.isEmpty() ? 1 : goonCate.size());
            // With series present, the legends are repeated cyclically legends × series ×
            // max(categories, 1) times. For example, legends [a, b] with 2 series and no
            // categories give a, b, a, b.
            for (int i = 0; i < pseduInt; i++) {
                clQS.add(legendS.get(i % legendS.size()));
                goonlegend.add(legendS.get(i % legendS.size()));
            }
        }
        // Arguments are positional and are renamed inside fillCategoryArray: vcate becomes valS,
        // goonseries becomes listCate, the legend values become goonLegnedS, legendSSmall sizes
        // the rows and clQS sizes the columns.
        return fillCategoryArray(vcate, legendS, goonseries, goonCate, valS, rowS, cateQS, listForNull, legendSSmall, clQS);
    }

    /**
     * 对每个表头格子，跳过与之不对应的格子后，收集两组格子的值
     */
    private void collectValueSets(BoxCEProvider[] valS, BoxCEProvider[] majorVs, BoxCEProvider[] allHeadBs, List legendS, ListSet intSeries,
                                  List cateQS, ListSet intCates, int intValS, int intRows) {
        // For each header cell, both pointers skip cells that lie right of or end before the
        // header in columns and also lie below or end before it in rows; if both pointers are
        // still valid, their values are recorded as strings. Pointers are not advanced after
        // recording, so successive headers may record the same cell.
        int len4Cate = allHeadBs.length;
        for (int i = 0; i < len4Cate; i++) {
            int len4Cellelment = valS.length;
            while (isSpanOverlapping(valS, allHeadBs, intValS, i, len4Cellelment)) {
                intValS++;
            }
            int len4Row = majorVs.length;
            while (isSpanOverlapping(majorVs, allHeadBs, intRows, i, len4Row)) {
                intRows++;
            }
            if (intRows < len4Row && intValS < len4Cellelment) {
                String legend = Utils.objectToString(dealChartValueFormula(valS[intValS].getValue()));
                legendS.add(legend);
                intSeries.add(legend);
                String series = Utils.objectToString(dealChartValueFormula(majorVs[intRows].getValue()));
                cateQS.add(series);
                intCates.add(series);
            }
        }
    }

    /**
     * 按系列和分类把值填入二维数组
     */
    private Object[][] fillCategoryArray(BoxCEProvider[] valS, ListSet listS, List listCate, List listSeries, List goonLegnedS, List cateQS, List seriesS, List realCates, List goonSeries, List goonCate) {
        // Without series, each value i is placed at the row of its header value and the column of
        // its legend. With series, the column comes from getCategoryIndex; a TableDataException
        // there is logged and leaves column 0. Values whose lookups fail or that are Primitive are
        // skipped.
        Object[][] result = new Object[goonSeries.size()][goonCate.size()];
        if (listCate.isEmpty()) {
            int lLen2 = valS.length;
            for (int i = 0; i < lLen2; i++) {
                if (i >= realCates.size() || i >= goonLegnedS.size()) {
                    break;
                }
                int rIndex = goonSeries.indexOf(realCates.get(i));
                int cIndex = goonCate.indexOf(goonLegnedS.get(i));
                if (rIndex < 0 || cIndex < 0) {
                    continue;
                }
                if (valS[i].getValue() instanceof Primitive) {
                    continue;
                }
                result[rIndex][cIndex] = dealChartValueFormula(valS[i].getValue());
            }

        } else {
            int lLen3 = valS.length;
            for (int i = 0; i < lLen3; i++) {
                if (i >= realCates.size() || i >= goonLegnedS.size()) {
                    break;
                }
                int rIndex = goonSeries.indexOf(realCates.get(i));
                int cateIndex = 0;
                try {
                    cateIndex = getCategoryIndex(i, goonCate.size(), listS, listCate, listSeries, goonLegnedS, cateQS, seriesS);
                } catch (TableDataException e) {
                    FRLogger.getLogger().error(e.getMessage());
                }
                if (rIndex < 0 || cateIndex < 0) {
                    continue;
                }
                if (valS[i].getValue() instanceof Primitive) {
                    continue;
                }
                result[rIndex][cateIndex] = dealChartValueFormula(valS[i].getValue());
            }
        }
        return result;
    }

    /**
     * Combines three offsets: the legend's position, the category's block and the series' block.
     * For example with size 8, two series and two categories, legend 1, category 1 and series 1
     * give 1 + 1·8/4 + 1·8/2 = 7. With no series only the category offset is added, and with
     * neither the legend position is the index.
     */
    protected int getCategoryIndex(int i, int size, ListSet listS, List listCate, List listSeries, List goonLegnedS, List cateQS, List seriesS) throws TableDataException {
        int currentLegend = listS.indexOf(goonLegnedS.get(i));
        int currentCate = listCate.indexOf(cateQS.get(i));
        int listCateSize = listCate == null ? 1 : listCate.size();
        int listSeriesSize = listSeries == null ? 1 : listSeries.size();
        int cateIndex;
        if (listSeriesSize > 0 && listCateSize > 0) {
            int currentSeries = listSeries.indexOf(seriesS.get(i));
            cateIndex = currentLegend + currentCate * size / (listSeriesSize * listCateSize) + currentSeries * size / listSeriesSize;
        } else if (listCateSize > 0) {
            cateIndex = currentLegend + (currentCate * size) / listCateSize;
        } else {
            cateIndex = currentLegend;
        }
        return cateIndex;
    }

    /**
     * 格子是否在表头格子的右下方或超出其结束位置，即需要跳过
     */
    private boolean isSpanOverlapping(BoxCEProvider[] valS, BoxCEProvider[] allHeadBs, int intValS, int i, int len4Cellelment) {
        // True only when the cell both starts right of or ends before the header in columns and
        // starts below or ends before it in rows; ends are exclusive, start plus span.
        return intValS < len4Cellelment && (valS[intValS].getColumn() > allHeadBs[i].getColumn() || getColumnEnd(valS[intValS]) < getColumnEnd(allHeadBs[i]))
                && (valS[intValS].getRow() > allHeadBs[i].getRow() || getRowEnd(valS[intValS]) < getRowEnd(allHeadBs[i]));
    }

    private int getColumnEnd(BoxCEProvider boxCEProvider) {
        return boxCEProvider.getColumn() + boxCEProvider.getColumnSpan();
    }

    private int getRowEnd(BoxCEProvider boxCEProvider) {
        return boxCEProvider.getRow() + boxCEProvider.getRowSpan();
    }

    @Override
    public Object[][] boxCE2Array2D(BoxCEProvider[] hvalue, BoxCEProvider[] vvalue, BoxCEProvider[] vcate) {
        // Category values come from hvalue and series headers from vvalue; the matrix is series
        // count by distinct category count, and fillMatrix picks the layout.
        List valS = new ArrayList();
        ArrayList cateQS = new ArrayList();
        collectColumnValues(hvalue, valS, cateQS);
        //行表头存储
        ListSet listS = new ListSet();
        ArrayList listCate = new ArrayList();
        collectRowHeaders(vvalue, listS, listCate);
        List listSeries = new ArrayList(listS);
        // 每个category
        ListSet listSet = new ListSet();
        for (Object val : valS) {
            listSet.add(val);
        }
        List listCategory = new ArrayList(listSet);
        Object[][] initial = new Object[listSeries.size()][listCategory.size()];
        return fillMatrix(hvalue, vcate, listCategory, cateQS, listCate, listSeries, initial, listSeries.size(), listCategory.size(), vcate.length);
    }

    /**
     * Chooses the layout: a single column when series fit the cells and there is at most one
     * category; a single row when categories equal the cell count and there is at most one series;
     * placement by header lookups when both repeated header lists match the cell count; row-major
     * order when the first value cell's left or up parent is the first category header; otherwise
     * column-major order through fillByOrder.
     */
    private Object[][] fillMatrix(BoxCEProvider[] hvalue, BoxCEProvider[] vcate, List listCategory, List cateQS, List listCate, List listSeries,
                                  Object[][] initial, int sizeListSeries, int sizeListCategory, int len4Cell) {
        Object[][] result = initial;
        if (sizeListSeries <= len4Cell && sizeListCategory <= 1) {
            result = fillSingleColumn(vcate, listCate, listSeries, sizeListSeries, len4Cell);
        } else if (sizeListCategory == len4Cell && sizeListSeries <= 1) {
            result = new Object[1][sizeListCategory];
            for (int i = 0; i < len4Cell; i++) {
                result[0][i] = dealChartValueFormula(vcate[i].getValue());
            }
            //当所有表头框选时 坐标的拼装完全依照传递过来的数据状况
        } else if (listCate.size() == len4Cell && cateQS.size() == len4Cell) {
            for (int i = 0; i < len4Cell; i++) {
                int rIndex = listSeries.indexOf(listCate.get(i));
                int cIndex = listCategory.indexOf(cateQS.get(i));
                if (rIndex < 0 || cIndex < 0) {
                    continue;
                }
                if (vcate[i].getValue() instanceof Primitive) {
                    continue;
                }
                result[rIndex][cIndex] = dealChartValueFormula(vcate[i].getValue());
            }
        } else if (isSameLeftOrUp(hvalue, vcate)) {
            // Row-major fill: with series [s1, s2], categories [c1, c2] and values v0 to v3 the
            // matrix is [[v0, v1], [v2, v3]]; fillByOrder would give [[v0, v2], [v1, v3]] instead.
            int index = 0;
            int len2 = listSeries.size();
            for (int i = 0; i < len2; i++) {
                int len3 = listCategory.size();
                for (int j = 0; j < len3; j++) {
                    // 图中表头也可以是公式,需要处理下
                    if (index < vcate.length && !(vcate[index].getValue() instanceof Primitive)) {
                        result[i][j] = dealChartValueFormula(vcate[index].getValue());
                    }
                    index++;
                }
            }
        } else {
            fillByOrder(vcate, listCategory, listSeries, result);
        }
        return result;
    }

    /**
     * Column-major fill: the index runs down each column before moving right, and Primitive values
     * leave their slot null.
     */
    private void fillByOrder(BoxCEProvider[] vcate, List cateQS, List listSeries, Object[][] result) {
        int index = 0;
        int len2 = cateQS.size();
        for (int i = 0; i < len2; i++) {
            int len3 = listSeries.size();
            for (int j = 0; j < len3; j++) {
                // 图中表头也可以是公式,需要处理下
                if (index < vcate.length && !(vcate[index].getValue() instanceof Primitive)) {
                    result[j][i] = dealChartValueFormula(vcate[index].getValue());
                }
                index++;
            }
        }
    }

    /**
     * When the series count equals the cell count the values are copied in order, Primitive values
     * included; otherwise each value goes to the row of its header value.
     */
    private Object[][] fillSingleColumn(BoxCEProvider[] vcate, List listCate, List listSeries, int sizeListSeries, int len4Cell) {
        Object[][] result = new Object[sizeListSeries][1];
        for (int i = 0; i < len4Cell && i < listCate.size(); i++) {
            if (sizeListSeries == len4Cell) {
                result[i][0] = dealChartValueFormula(vcate[i].getValue());
            } else {
                int rIndex = listSeries.indexOf(listCate.get(i));
                if (rIndex < 0) {
                    continue;
                }
                if (vcate[i].getValue() instanceof Primitive) {
                    continue;
                }
                result[rIndex][0] = dealChartValueFormula(vcate[i].getValue());
            }
        }
        return result;
    }

    /**
     * 获取行表头的数据
     *
     * @param vcate    表头格子
     * @param listS    去重后的表头值
     * @param listCate 按扩展跨度重复的表头值
     */
    private void collectRowHeaders(BoxCEProvider[] vcate, ListSet listS, List listCate) {
        // Stops at the first cell without a source box. Each header value is added once to the set
        // and repeated in listCate once per extra span the expansion gave it; Primitive values are
        // not skipped here.
        int len4Cate = vcate.length;
        for (int i = 0; i < len4Cate; i++) {
            if (vcate[i].getBeFrom() == null) {
                break;
            }
            if (!(vcate[i].getValue() instanceof Primitive)) {
            }
            listS.add(dealChartValueFormula(vcate[i].getValue()));
            // Extra span is the result cell's spans minus the template cell's spans; for example a
            // template cell one column wide that spans three result columns is repeated 3 − 1 + 1
            // − 1 + 1 = 3 times.
            int tempRepeat = vcate[i].getColumnSpan() - vcate[i].getBeFrom().get_ce_from().getColumnSpan() + vcate[i].getRowSpan() - vcate[i].getBeFrom().get_ce_from().getRowSpan() + 1;
            for (int j = 0; j < tempRepeat; j++) {
                listCate.add(dealChartValueFormula(vcate[i].getValue()));
            }
        }
    }

    private void collectColumnValues(BoxCEProvider[] hvalue, List valS, List cateQS) {
        int len4Value = hvalue.length;
        for (int i = 0; i < len4Value; i++) {
            if (hvalue[i].getBeFrom() == null) {
                break;
            }
            // Unlike the row headers, Primitive category values are skipped and not counted.
            if (hvalue[i].getValue() instanceof Primitive) {
                continue;
            }
            valS.add(dealChartValueFormula(hvalue[i].getValue()));
            //按扩展后多出的跨度重复值
            int tempRepeat = hvalue[i].getColumnSpan() - hvalue[i].getBeFrom().get_ce_from().getColumnSpan() + hvalue[i].getRowSpan() - hvalue[i].getBeFrom().get_ce_from().getRowSpan() + 1;
            for (int j = 0; j < tempRepeat; j++) {
                cateQS.add(dealChartValueFormula(hvalue[i].getValue()));
            }
        }
    }

    /**
     * 第一个值格子的左父格或上父格是否为第一个横表头格子
     *
     * @param hvalue 横表头格子
     * @param vcate  值格子
     * @return 是则true
     */
    private boolean isSameLeftOrUp(BoxCEProvider[] hvalue, BoxCEProvider[] vcate) {
        // Both arrays must be non-empty; the first value cell's parents are compared with equals
        // against the first category header.
        return hvalue.length > 0 && vcate.length > 0 && ((hvalue[0].equals(vcate[0].getLeftPE())
                || hvalue[0].equals(vcate[0].getUpPE())));
    }

    @Override
    public Object dealChartValueFormula(Object value) {
        Object tempValue = null;
        if (value instanceof BaseFormula) {
            BaseFormula base = (BaseFormula) value;
            try {
                if (base.getResult() != null) {
                    tempValue = base.getResult();
                } else {
                    tempValue = base.evalValue(calculator);
                }
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        } else {
            tempValue = value;
        }
        return tempValue;
    }

    @Override
    public BoxCellElement[] collectAndSortAsBoxArray(FArray array, boolean needDistinct) {
        // Flattens the non-empty lists in the array, dropping duplicates through the cells' equals
        // and hashCode when asked, and sorts by row and then column. Non-list elements are
        // ignored, and a null or empty array gives an empty result.
        if (array != null && array.length() != 0) {
            Collection collection = needDistinct ? new HashSet() : new ArrayList();
            for (int i = 0, len = array.length(); i < len; i++) {
                if (array.elementAt(i) instanceof List) {
                    List el = (List) array.elementAt(i);
                    if (el.size() > 0) {
                        collection.addAll(el);
                    }
                }
            }


            BoxCellElement[] res = (BoxCellElement[]) collection.toArray(new BoxCellElement[collection.size()]);
            Arrays.sort(res, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    BoxCellElement ce1 = (BoxCellElement) o1;
                    BoxCellElement ce2 = (BoxCellElement) o2;
                    int rowSub = ce1.getRow() - ce2.getRow();
                    return rowSub == 0 ? ce1.getColumn() - ce2.getColumn() : rowSub;
                }
            });
            return res;
        }
        return new BoxCellElement[0];
    }


    /**
     * Relates every box's results to their children: each refresh_be_relation call adds template
     * cells and their new son-box lists to relationMap, and applyRelationMap then replaces each
     * template cell's sons with that list. Memory is checked every 4096 boxes.
     */
    void refresh_be_array_relation(List<ExpandBoxElement> boxes) {
        Map relationMap = new HashMap();
        for (int i = 0, len = boxes.size(); i < len; i++) {
            if ((i & 0xFFF) == 0) {
                checkMemory();
            }
            refresh_be_relation(boxes.get(i), relationMap);
        }
        applyRelationMap(relationMap);
    }


    private void applyRelationMap(Map relationMap) {
        Iterator iterator = relationMap.entrySet().iterator();
        for (long i = 0; iterator.hasNext(); i++) {
            if ((i & 0xFFF) == 0)
                checkMemory();
            Map.Entry entry = (Map.Entry) iterator.next();
            CellElement te = (CellElement) entry.getKey();
            List beList = (List) entry.getValue();
            // Marked lookup returns null for absent or out-of-range boxes, so sons are never
            // written into a throwaway empty box.
            ExpandBox be = getCellBox(te.getColumn(), te.getRow(), true);
            if (be != null) {
                be.setSons(beList);
            }
        }
    }


    /**
     * linkMap starts with the box mapped to a BoxSplitLinker over its results; expandSons receives
     * it with the result count and relationMap, and afterwards every entry of linkMap, cast to
     * RelationWriter, writes the relations of its own box.
     */
    void refresh_be_relation(ExpandBoxElement be, Map relationMap) {
        Map linkMap = new IdentityHashMap();
        linkMap.put(be, new BoxSplitLinker(be.resultCEs));
        int beCount = be.resultCEs.size();

        // This loop only advances the shared cursor once per result so memory and message checks
        // run every 4096 results overall.
        for (int i = 1; i <= beCount; i++) {
            if ((++cursor & 0xFFF) == 0) {
                SessionHelper.collectMessage(4096);
                this.checkMemory();
            }
        }

        be.expandSons(linkMap, beCount, relationMap);


        Iterator ite = linkMap.entrySet().iterator();
        int i = 1;

        while (ite.hasNext()) {
            if ((i++ & 0x1FF) == 0)
                checkMemory();
            Map.Entry entry = (Map.Entry) ite.next();
            RelationWriter ba = (RelationWriter) entry.getValue();
            ba.writeRelations((ExpandBoxElement) entry.getKey(), beCount, this, linkMap);
        }

    }

    /**
     * @param calculateCell 是否计算格子
     */
    private void calculateCells(ExpandedCellCase caseToAdd, boolean calculateCell) {
        // Result cells are placed level by level by depth, so a child, whose depth is at least one
        // more than its parents', is placed after them. When the flag is true every cell sits at
        // depth 0 in grid order.
        List[] rowsToAdd = groupByDepth(calculateCell);
        for (int i = 0; i < rowsToAdd.length; i++) {
            //给row 填充元素
            List list = rowsToAdd[i];
            dispatchByDirection(list, caseToAdd);
        }
    }

    /**
     * 对不同的方向，例如纵向展开的格子，横向展开的格子和区域格进行分别处理
     *
     * @param rowToAdd   要加进去的row
     * @param caseToAdd  要加进去的caseToAdd
     */
    private void dispatchByDirection(List rowToAdd, ExpandedCellCase caseToAdd) {
        // Cells with expand direction 0 go to ROW_HELPER, direction 1 to COL_HELPER, and all
        // others are written directly without inserting rows or columns; within one depth level
        // rows are placed before columns and those before the rest.
        List rowBox = new LinkedList();
        List colBox = new LinkedList();
        List zoneBox = new LinkedList();

        for (int i = 0, len = rowToAdd.size(); i < len; i++) {
            CellLinkInfo linkInfo = (CellLinkInfo) rowToAdd.get(i);
            switch (linkInfo.templateElement.getCellExpandAttr().getDirection()) {
                case 0:
                    rowBox.add(linkInfo);
                    break;
                case 1:
                    colBox.add(linkInfo);
                    break;
                default:
                    zoneBox.add(linkInfo);
                    break;
            }
        }
        List rowValues = buildValueList(rowBox, caseToAdd);
        ROW_HELPER.expandBoxes(rowValues, caseToAdd);

        List valueList = buildValueList(colBox, caseToAdd);
        COL_HELPER.expandBoxes(valueList, caseToAdd);

        emitCells(buildValueList(zoneBox, caseToAdd), caseToAdd);
    }

    /**
     * 收集扩展结果到要加进去的list
     *
     * @param rowToAdd  要加进去的row
     * @param caseToAdd 要加进去的caseToAdd
     * @return 添加的结果list
     */
    private List buildValueList(List rowToAdd, ExpandedCellCase caseToAdd) {
        // A fresh LongMap per template cell means duplicate positions are detected only among the
        // boxes of that one cell.
        LinkedList valueList = new LinkedList();
        Iterator iterator = rowToAdd.iterator();
        while (iterator.hasNext()) {
            checkMemory();
            CellLinkInfo linkInfo = (CellLinkInfo) iterator.next();
            ExpandBox box = getCellBox(linkInfo.templateElement.getColumn(), linkInfo.templateElement.getRow(), false);
            List boxes = box.getSons();

            LongMap longCache = new LongMap();
            fillValueCells(caseToAdd, valueList, linkInfo, boxes, longCache, linkInfo.createCellInfo());
        }
        return valueList;
    }

    /**
     * 给要加进去的value添加元素
     *
     * @param caseToAdd 要扩展的CaseToAdd
     * @param valueList 要加进去的List
     * @param linkInfo  连接信息
     * @param boxes     要加进去的box
     * @param longCache 已有box
     */
    private void fillValueCells(ExpandedCellCase caseToAdd, List valueList, CellLinkInfo linkInfo, List<ExpandBoxElement> boxes, LongMap longCache, CellInfo info) {
        // For each box, the template column and row are mapped to the current result grid through
        // the helpers; the first box at a position creates a BoxPosition holding the mapped start
        // and end of the cell's span, and a later box at the same position is logged and merged
        // into it.
        for (int i = 0, len = boxes.size(); i < len; i++) {
            ExpandBoxElement boxElement = boxes.get(i);
            int col = COL_HELPER.findRowPosition(boxElement, linkInfo.templateElement.getColumn(), caseToAdd);
            int row = ROW_HELPER.findRowPosition(boxElement, linkInfo.templateElement.getRow(), caseToAdd);
            long location = ColumnRow.toLongValue(col, row);
            BoxPosition valueBox = (BoxPosition) longCache.get(location);

            if (valueBox == null) {
                valueBox = new BoxPosition(col, row, COL_HELPER.findRowPosition(boxElement, info.startColumn, caseToAdd),
                        ROW_HELPER.findRowPosition(boxElement, info.startRow, caseToAdd),
                        COL_HELPER.findRowPosition(boxElement, info.endColumn, caseToAdd),
                        ROW_HELPER.findRowPosition(boxElement, info.endRow, caseToAdd));
                longCache.put(location, valueBox);
                valueList.add(valueBox);
            } else {
                FRLogger.getLogger().info("Warning: ex_cc_floor, duplecate location:" + ColumnRow.valueOf(col, row));
            }
            // Cells are added even to a reused position, so its cell list can hold results from
            // several boxes.
            valueBox.addCells(boxElement.resultCEs);
        }
    }

    /**
     * 根据深度分类
     * calculateCell：是否重新计算格子
     *
     * @return 按深度分组的列表
     */
    private List[] groupByDepth(boolean calculateCell) {
        // The returned array is indexed by depth, with one list of link nodes per depth.
        List valueList = new ArrayList();
        Map cache = new HashMap();
        for (int i = 0, len = cellBoxes.length; i < len; i++) {
            CellLinkInfo[] infos = cellBoxes[i];
            for (int j = 0; j < infos.length; j++) {
                CellLinkInfo linkInfo = infos[j];
                if (linkInfo == null) {
                    continue;
                }

                computeDepth(linkInfo, cache, valueList, calculateCell);
            }
        }
        return (List[]) valueList.toArray(new List[valueList.size()]);
    }

    private CellInfo cacheCellInfo(CellLinkInfo linkInfo,Map cache){
        CellInfo info=linkInfo.createCellInfo();
        cache.put(linkInfo, info);
        return info;
    }
    /**
     * 计算深度
     */
    private int computeDepth(CellLinkInfo linkInfo, Map cache, List valueList, boolean calculateCell) {
        // Depth is one more than the deepest parent, and 0 for a root, memoised in cache. For
        // example, A1 without parents has depth 0, B1 left-linked to A1 has 1, and C2 left-linked
        // to B1 and up-linked to A1 has max(2, 1) = 2. With calculateCell true parents are not
        // visited and every depth is 0.
        Integer depth = (Integer) cache.get(linkInfo);
        if (depth != null) {
            return depth.intValue();
        }

        int maxDepth = 0;

        if (!calculateCell) {
            if (linkInfo.leftLink != null) {
                int leftDepth = computeDepth(linkInfo.leftLink, cache, valueList, false);
                maxDepth = Math.max(maxDepth, leftDepth + 1);

            }
            if (linkInfo.upLink != null) {
                int upDepth = computeDepth(linkInfo.upLink, cache, valueList, false);
                maxDepth = Math.max(maxDepth, upDepth + 1);

            }
        }

        cache.put(linkInfo, new Integer(maxDepth));

        // The level list grows on demand so any depth has a list to join.
        while (valueList.size() <= maxDepth) {
            valueList.add(new ArrayList());
        }

        List infos = (List) valueList.get(maxDepth);
        infos.add(linkInfo);

        return maxDepth;
    }


    public TemplateReport getTplReport() {
        return this.templateReport;
    }

    private void emitCells(List valueCells, ExpandedCellCase caseToAdd) {
        for (Iterator iterator = valueCells.iterator(); iterator.hasNext(); ) {
            BoxPosition boxPosition = (BoxPosition) iterator.next();
            // A position holding one cell stores it directly; several cells are merged into one
            // new cell by mergeCells.
            if (boxPosition.cells.size() == 1) {
                caseToAdd.setCell(boxPosition.cells.get(0), boxPosition.columnSpan, boxPosition.rowSpan);
            } else {
                caseToAdd.mergeCells(boxPosition.cells, boxPosition.columnSpan, boxPosition.rowSpan);
            }
        }
    }


    /**
     * Collects parameters from highlight conditions and from the value's data-column conditions,
     * so fillParameters can give them request values before the cell is computed.
     */
    private void collectCellParameters(TemplateCellElement cellElement, List<Parameter> parameterList) {
        collectHighlightParameters(cellElement.getHighlightGroup(), parameterList);

        collectValueParameters(cellElement.getValue(), parameterList);
    }

    private void collectHighlightParameters(HighlightGroup highlightGroup, List<Parameter> parameterList) {
        if (highlightGroup == null) {
            return;
        }

        for (int i = 0, len = highlightGroup.size(); i < len; i++) {
            Highlight hl = highlightGroup.getHighlight(i);
            if (hl instanceof AbstractHighlight) {
                ParameterCollector.collect(((AbstractHighlight) hl).getCondition(), parameterList);
            }
        }
    }


    private void collectValueParameters(Object value, List<Parameter> parameterList) {
        if (value instanceof DSColumn) {
            DSColumn column = (DSColumn) value;
            ParameterCollector.collect(column.getCondition(), parameterList);

            // Custom grouper condition groups also contribute their condition parameters.
            if (parameterList != null && column.getGrouper() instanceof CustomGrouper) {
                ConditionGroup[] groups = ((CustomGrouper) column.getGrouper()).getConditionGroups();
                if (groups != null) {
                    for (ConditionGroup group : groups) {
                        ParameterCollector.collect(group.getCondition(), parameterList);
                    }
                }
            }
        }
    }

    private void fillParameters(List<Parameter> parameterList) {
        for (int i = 0; i < parameterList.size(); i++) {
            Parameter parameter = parameterList.get(i);
            // Only names present in the request with non-null values override the parameter;
            // others keep their current value.
            Object value = this.parameterMap.get(parameter.getName());
            if (value != null) {
                parameter.setValue(value);
            }
        }
    }

    /**
     * 获取cc对应的DS取数的行
     */
    public static int[] cc_be_source(ExpandBoxElement be, DataModel dataModel) {
        // Rows of a box in a given model: the rows its left and up parent results came from in
        // that model. With neither, all model rows; with one, that one; with both, their
        // intersection through StableUtils.intersectSortedIntArray. For example left rows [1, 3,
        // 5] and up rows [3, 4, 5] give [3, 5]. A null box behaves like one without parents.
        if (dataModel == null) {
            return new int[0];
        }
        int[] equal_left = be == null ? null : cc_ce_source((BoxCellElement) be.leftPE, dataModel);
        int[] equal_up = be == null ? null : cc_ce_source((BoxCellElement) be.upPE, dataModel);

        if (equal_left == null && equal_up == null) {
            try {
                return IntList.getRangeFromCache(dataModel.getRowCount());
            } catch (TableDataException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            return new int[0];
        } else if (equal_left == null) {
            return equal_up;
        } else if (equal_up == null) {
            return equal_left;
        } else {
            return intersectSorted(equal_left, equal_up);
        }
    }

    /**
     * Sorts the shorter array in place and keeps the longer array's values found in it by binary
     * search, in the longer array's order.
     */
    private static int[] intersectByBinarySearch(int[] leftArr, int[] upArr) {
        int[] big = leftArr, small = upArr;
        if (leftArr.length < upArr.length) {
            small = leftArr;
            big = upArr;
        }
        Arrays.sort(small);
        IntList intList = new IntList();
        int bigLen = big.length;
        for (int i = 0; i < bigLen; i++) {
            int v = big[i];
            if (Arrays.binarySearch(small, v) >= 0) {
                intList.add(v);
            }
        }
        return intList.toArray();
    }

    private static int[] intersectSorted(int[] leftArr, int[] upArr) {
        return StableUtils.intersectSortedIntArray(leftArr, upArr);
    }


    /**
     * 分析cc是来自于哪个Sheet的哪DataModel的哪些行
     */
    public static int[] cc_ce_source(BoxCellElement cc, DataModel dataModel) {
        // A cell whose box took rows from this model returns its own rows; otherwise its box's
        // parents are asked, climbing until a matching box or the root is reached. Null input
        // gives null.
        if (cc == null || dataModel == null) {
            return null;
        }
        if (cc.getBeFrom().getSourceDataModel() == dataModel) {
            return cc.getRows();
        } else {
            return cc_be_source(cc.getBeFrom(), dataModel);
        }
    }


    /**
     * Resolves a range literal that names another target by name. Only ColumnRowRange nodes are
     * accepted. The current executor resolves locally, a target still executing resolves through
     * its own executor, and a finished target is read from its template and result through
     * collectIntersectCells; an unknown target gives null.
     */
    public List<BoxCellElement> resolveIntervalLiteral(SequenceExecutor sequenceExec,
                                                       Atom node, String
            targetName) {
        if (sequenceExec == null) {
            return null;
        }
        int indexTarget = sequenceExec.getTargetIndexByTargetName(targetName);
        List res = null;
        if (indexTarget > -1) {
            //必须为区域字面量查找。
            if (!(node instanceof ColumnRowRange)) {
                return null;
            }
            //当查找引擎为本身时，直接用自己的方式统计区域字面量。当执行的引擎不是本身时，则用intersect进行统计。
            if (indexTarget == sequenceExec.getCurrentExecutorIndex(this)) {
                res = resolveColumnRowRange((ColumnRowRange) node);
            } else if (sequenceExec.isExecuting(indexTarget)) {

                ExpandSheetExecutor subExecutor = (ExpandSheetExecutor) sequenceExec
                        .getExecutor(indexTarget);
                res = subExecutor.resolveColumnRowRange((ColumnRowRange) node);

            } else{
                int[] accAll = RangeBounds.fromRange((ColumnRowRange) node);
                // RangeBounds marks an unusable range with Integer.MAX_VALUE in its first entry,
                // which yields null.
                if (accAll[0] == Integer.MAX_VALUE) {
                    return null;
                }
                res = collectIntersectCells(sequenceExec.getTemplateByIndex(indexTarget), sequenceExec.getResultByIndex(indexTarget),
                        accAll[0], accAll[1], accAll[2], accAll[3]);
            }
        }
        return res;
    }

    /**
     * For each template cell in the range, finds every result row mapped to its template row and
     * every result column mapped to its template column, and keeps the cells anchored exactly at
     * those crossings. For example, template row 3 expanded into result rows 3, 4 and 5 yields
     * three cells. Without a result nothing is collected.
     */
    private List<BoxCellElement> collectIntersectCells(TemplateElementCase tpl,
                                                       ResultElementCase result,
                                                       int col1, int row1, int col2, int row2) {

        Iterator iterator = tpl.intersect(col1, row1, col2, row2);

        int[] tempRowInfos = result == null ? null : result.getRowMappingArray();
        int[] tempColumnInfos = result == null ? null : result.getColumnMappingArray();

        List cellElements = new ArrayList();

        while (iterator.hasNext()) {
            CellElement te = (CellElement) iterator.next();
            if (te == null) {
                continue;
            }

            int templateRow = te.getRow(), templateColumn = te.getColumn();

            IntList intersectRowList = new IntList(128);
            IntList intersectColumnList = new IntList(128);


            int tempRowLength = tempRowInfos == null ? 0 : tempRowInfos.length;
            for (int i = 0; i < tempRowLength; i++) {
                if (tempRowInfos[i] == templateRow) {
                    intersectRowList.add(i);
                }
            }

            int tempColumnLength = tempColumnInfos == null ? 0 : tempColumnInfos.length;
            for (int j = 0; j < tempColumnLength; j++) {
                if (tempColumnInfos[j] == templateColumn) {
                    intersectColumnList.add(j);
                }
            }

            for (int row = 0, rowLen = intersectRowList.size(); row < rowLen; row++) {
                for (int col = 0, colLen = intersectColumnList.size(); col < colLen; col++) {
                    CellElement cellElement = result.getCellElement(intersectColumnList.get(col), intersectRowList.get(row));
                    // Only cells anchored at the crossing are kept, so a spanned cell covering
                    // several crossings is added once.
                    if (cellElement != null && cellElement.getRow() == intersectRowList.get(row) && cellElement.getColumn() == intersectColumnList.get(col)) {
                        cellElements.add(cellElement);
                    }
                }
            }

        }

        return cellElements;
    }


    /**
     * A single literal resolves directly; a range whose ends name the same template cell goes
     * through fillSameRowRange, and any other range covers the rectangle between the two template
     * cells.
     */
    public List<BoxCellElement> resolveColumnRowRange(ColumnRowRange colRowRange) {
        ColumnRowLiteral startLiteral = colRowRange.getFrom();


        ColumnRowLiteral endLiteral = colRowRange.getTo();

        if (endLiteral == null) {
            return resolveLiteral(startLiteral);
        }


        ColumnRow startCR = startLiteral.getTargetColumnRow();
        ColumnRow endCR = endLiteral.getTargetColumnRow();

        List<BoxCellElement> startCC = resolveLiteral(startLiteral);
        List<BoxCellElement> endCC = resolveLiteral(endLiteral);

        ArrayList<BoxCellElement> resCells = new ArrayList<BoxCellElement>();

        if (ComparatorUtils.equals(startCR, endCR)) {

            if (fillSameRowRange(startCR, startCC, endCC, resCells)) return new ArrayList<BoxCellElement>();

        } else {

            fillRangeCells(startCR, endCR, startCC, endCC, resCells);

        }

        return resCells;
    }

    /**
     * 填充区域里的元素
     *
     * @param startCR 起始字段
     * @param endCR   结束字段
     * @param startCC 起始list
     * @param endCC   结束list
     * @param resCells 填充的区域元素
     */
    private void fillRangeCells(ColumnRow startCR, ColumnRow endCR, List<BoxCellElement> startCC, List<BoxCellElement> endCC, List resCells) {
        // Every distinct template cell in the rectangle is taken once, merged cells included once
        // through the set. The two corners reuse the lists already resolved with their own
        // locations, and inner cells resolve by default location against the current result
        // indexes.
        int minCol = Math.min(startCR.column, endCR.column);
        int maxCol = Math.max(startCR.column, endCR.column);
        int minRow = Math.min(startCR.row, endCR.row);
        int maxRow = Math.max(startCR.row, endCR.row);


        Map cache = buildResultIndexMap();

        //起止区域跨越的模板格子
        Set boxCellSet = new HashSet();
        for (int col = minCol; col <= maxCol; col++) {
            for (int row = minRow; row <= maxRow; row++) {
                CellElement tp = elementCase.getCellElement(col, row);
                if (tp == null || boxCellSet.contains(tp)) {
                    continue;
                }
                boxCellSet.add(tp);

                if (col == startCR.getColumn() && row == startCR.getRow()) {
                    resCells.addAll(startCC);
                } else if (col == endCR.getColumn() && row == endCR.getRow()) {
                    resCells.addAll(endCC);
                } else {
                    resCells.addAll(resolveColumnRow(ColumnRow.valueOf(col, row), cache));
                }
            }
        }
    }

    /**
     * 首位都一样的区域
     *
     * @param fixedCR 固定的行
     * @param startCC 开始的CE
     * @param endCC   结束的CE
     * @param resCells 结果
     * @return 目标格子不存在时为true
     */
    private boolean fillSameRowRange(ColumnRow fixedCR, List<BoxCellElement> startCC, List<BoxCellElement> endCC, List resCells) {
        // Used when both ends name the same template cell, for example A1[...]:A1[...]. It
        // records, per box, the 0-based result indexes of both ends and the lowest and highest box
        // positions among the parent's sons, then collects the span between them. It returns true,
        // telling the caller to give an empty list, only when no box exists there.
        Map<ExpandBoxElement, IntList> indexMap = new HashMap<ExpandBoxElement, IntList>();

        int minBoxIndex = Integer.MAX_VALUE;
        int maxBoxIndex = -1;

        //起点
        for (int i = 0, len = startCC.size(); i < len; i++) {
            ExpandBoxElement be = startCC.get(i).getBeFrom();
            minBoxIndex = Math.min(minBoxIndex, be.indexInParent());
            maxBoxIndex = Math.max(maxBoxIndex, be.indexInParent());
            if (indexMap.containsKey(be)) {
                indexMap.get(be).add(startCC.get(i).get_result_index() - 1);
            } else {
                IntList intList = new IntList();
                indexMap.put(be, intList);
                intList.add(startCC.get(i).get_result_index() - 1);
            }
        }
        //结束点
        for (int i = 0, len = endCC.size(); i < len; i++) {
            ExpandBoxElement be = endCC.get(i).getBeFrom();
            minBoxIndex = Math.min(minBoxIndex, be.indexInParent());
            maxBoxIndex = Math.max(maxBoxIndex, be.indexInParent());
            if (indexMap.containsKey(be)) {
                indexMap.get(be).add(endCC.get(i).get_result_index() - 1);
            } else {
                IntList intList = new IntList();
                indexMap.put(be, intList);
                intList.add(endCC.get(i).get_result_index() - 1);
            }
        }

        ExpandBox box = getCellBox(fixedCR.getColumn(), fixedCR.getRow(), true);
        if (box == null) {
            return true;
        } else {
            return collectRangeEntries(resCells, indexMap, minBoxIndex, maxBoxIndex, box);
        }
    }

    /**
     * 填充区域元素
     *
     * @param resCells 填充的区域元素
     * @param indexMap 存储的位置关系
     * @param minBoxIndex 最小索引
     * @param maxBoxIndex 最大索引
     * @param box      元素
     * @return      始终为false
     */
    private boolean collectRangeEntries(List resCells, Map<ExpandBoxElement, IntList> indexMap, int minBoxIndex, int maxBoxIndex, ExpandBox box) {
        // Boxes between the lowest and highest positions are visited. A box holding an endpoint
        // contributes only its results between its lowest and highest endpoint index, so a box
        // with one endpoint gives just that result; a box between them contributes all its
        // results. For example, start at index 1 and end at index 3 of one box give results 1 to
        // 3.
        List beList = box.getSons();
        for (int i = minBoxIndex; i <= maxBoxIndex; i++) {
            ExpandBoxElement be = (ExpandBoxElement) beList.get(i);
            if (indexMap.containsKey(be)) {
                IntList rangeIndex = indexMap.get(be);
                int minLineIndex = Integer.MAX_VALUE, maxLineIndex = -1;
                for (int j = 0; j < rangeIndex.size(); j++) {
                    minLineIndex = Math.min(minLineIndex, rangeIndex.get(j));
                    maxLineIndex = Math.max(maxLineIndex, rangeIndex.get(j));
                }
                for (int j = minLineIndex; j <= maxLineIndex; j++) {
                    resCells.add(be.resultCEs.get(j));
                }
            } else {
                resCells.addAll(be.resultCEs);
            }

        }
        return false;
    }

    private List<BoxCellElement> resolveLiteral(ColumnRowLiteral literal) {
        // A pure literal is first looked up among the current environment and its ancestors, which
        // returns the results of that very ancestor; otherwise it is resolved with its locations,
        // condition and start and end bounds.
        if (literal.isPureColumnRow()) {
            List<BoxCellElement> cells = findResultsUpward(current_cc_PE(), literal.getTargetColumnRow());
            if (cells != null) {
                return cells;
            }
        }

        Map cache = buildResultIndexMap();
        return resolveCellRow(literal.getTargetColumnRow(), literal.getLeftLocation(), literal.getUpLocation(),
                literal.getCondition(), literal.getStart(), literal.getEnd(), cache);
    }

    public List<BoxCellElement> resolveColumnRowByDefaultLocation(ColumnRow tcl) {
        return resolveColumnRow(tcl, buildResultIndexMap());
    }

    List<BoxCellElement> resolveColumnRow(ColumnRow cl, Map resultIndexMap) {
        return resolveCellRow(cl, null, null, null, null, null, resultIndexMap);
    }

    /**
     * 解析扩展格子
     *
     * @param cr          目标行列号
     * @param leftLoc     左侧定位策略
     * @param upLoc       上侧定位策略
     * @param condition   条件
     * @param start       起始点
     * @param end         末尾点
     * @param resultIndex 获得某个CE在Result结果集当中的位置，（没有算上{@link CellExpandAttr}的拓展的位置, 在{@link ResultElementCase#getRowMappingArray}获得
     * @return 扩展的CE list
     */
    private List<BoxCellElement> resolveCellRow(ColumnRow cr, ColumnRowLocation leftLoc, ColumnRowLocation upLoc,
                                                Node condition, Node start, Node end, Map resultIndex) {
        // Resolves a template cell reference to result cells. The target is computed first unless
        // it is still in progress, in which case its current results are read. Left and up link
        // chains are built root first, locations are checked against the license, and a missing
        // location is derived from the other one before locating.
        TemplateCellElement tei = elementCase.getTemplateCellElement(cr.column, cr.row);
        if (tei == null) {
            return new ArrayList<BoxCellElement>();
        }
        ColumnRow src = ColumnRow.valueOf(tei.getColumn(), tei.getRow(), tei.getColumnSpan(), tei.getRowSpan());

        if (!calculatingCells.contains(src)) {
            calculateCell(tei, false);
        }


        CellLinkInfo linkInfo = cellBoxes[tei.getRow()][tei.getColumn()];
        List leftLinks = collectLeftChain(src, linkInfo);
        List upLinks = collectUpChain(src, linkInfo);

        checkTargetLocation(src, leftLoc, upLoc);

        // When only one location is given, the other becomes the single dimension of the given one
        // that names the target cell itself; it stays null when none does or the given one is ALL.
        if (leftLoc != null && upLoc == null) {
            upLoc = matchLocationReverse(src, leftLoc, upLoc);
        } else if (leftLoc == null && upLoc != null) {
            leftLoc = matchLocation(src, leftLoc, upLoc);

        }

        return resolveWithBindings(src, leftLoc, upLoc, condition, start, end, resultIndex, leftLinks, upLinks);
    }

    private List<BoxCellElement> resolveWithBindings(ColumnRow src, ColumnRowLocation leftLoc, ColumnRowLocation upLoc,
                                                     Node condition, Node start, Node end, Map resultIndex, List leftLinks, List upLinks) {

        // The locator picks the target's boxes matching the locations and which row to take from
        // each; the boxes' results then pass the condition filter and the start and end bounds.
        CellExpandLocator locator = new CellExpandLocator(src, leftLoc, upLoc, resultIndex, leftLinks, upLinks).locate();


        List<BoxCellElement> found = locator.getExpandedCells();

        appendCellArrays(found, locator.getExpandedBoxes(), locator.getLastIndex(), (List) calculator.getAttribute(beCcSetKey),
                (LinkedList) calculator.getAttribute(linkedListKey), (ExpandSheetExecutor) calculator.getAttribute(currentSheetExecutorKey));


        found = filterByFormula(condition, found);

        return resolveSubList(start, end, found);
    }

    /**
     * 如果没有合适的location，那么就是说，格内公式
     *
     * @param src  开始的字段
     * @param leftLoc   左边定位
     * @param upLoc 上方定位
     */
    private void checkTargetLocation(ColumnRow src, ColumnRowLocation leftLoc, ColumnRowLocation upLoc) {
        // Without the advanced formula license any left or up location is rejected with the target
        // cell's position in the message.
        if (needsLocationMatch(leftLoc, upLoc))
            throw new RegistEditionException(VT4FR.AdvancedFormula, false,
                    Inter.getLocText("FR-Engine_the_target_cell_is_at") + " " + src + ".");
    }

    /**
     * Walks up-links from the target and reverses, so the chain runs root first and ends with the
     * target. For example C3 up-linked to B2, which is up-linked to A1, gives [A1, B2, C3].
     */
    private List collectUpChain(ColumnRow src, CellLinkInfo linkInfo) {
        List upChain = new ArrayList();
        upChain.add(src);

        while (linkInfo != null) {
            if (linkInfo.upLink != null) {
                linkInfo = linkInfo.upLink;
                TemplateCellElement te = linkInfo.templateElement;
                ColumnRow cr = ColumnRow.valueOf(te.getColumn(), te.getRow(), te.getColumnSpan(), te.getRowSpan());
                upChain.add(cr);
            } else {
                break;
            }
        }

        //起点为最初单元 终点为最开始的链接单元
        Collections.reverse(upChain);
        return upChain;
    }

    /**
     * Same as collectUpChain but following left-links; the chain again runs root first and ends
     * with the target.
     */
    private List collectLeftChain(ColumnRow src, CellLinkInfo linkInfo) {
        List leftChain = new ArrayList();
        leftChain.add(src);

        while (linkInfo != null) {
            if (linkInfo.leftLink != null) {
                linkInfo = linkInfo.leftLink;
                TemplateCellElement te = linkInfo.templateElement;
                ColumnRow cr = ColumnRow.valueOf(te.getColumn(), te.getRow(), te.getColumnSpan(), te.getRowSpan());
                leftChain.add(cr);
            } else {
                break;
            }
        }

        //起点为最初单元 终点为最开始的链接单元
        Collections.reverse(leftChain);
        return leftChain;
    }

    /**
     * 将结果过滤成子列表
     *
     * @param start 开始点
     * @param end   结束点，-1代表至结尾
     * @param found 扩展元素
     * @return 过滤的结果
     */
    private List<BoxCellElement> resolveSubList(Node start, Node end, List found) {
        // A start alone selects the single element at that position, since the end is set to the
        // same value; an end alone selects positions 1 to end; neither keeps the whole list.
        // Non-numeric results and evaluation errors leave the defaults.
        int startIndex = 1, endIndex = -1;

        if (start != null) {
            try {
                Object obj = calculator.evalValue(start);
                if (obj instanceof Number) {
                    startIndex = ((Number) obj).intValue();
                    endIndex = startIndex;
                }
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }

        if (end != null) {
            try {
                Object obj = calculator.evalValue(end);
                if (obj instanceof Number) {
                    endIndex = ((Number) obj).intValue();
                }
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }

        List resultList = found;
        if (startIndex != 1 || endIndex != -1) {
            resultList = subList(found, startIndex, endIndex);
        }
        return resultList;
    }

    /**
     * 从start到end的子集合 包括边值
     *
     * @param list  待处理的集合
     * @param start 集合的起始值
     * @param end   集合的结束值
     * @return 生成的子集合
     */
    private List subList(List list, int start, int end) {
        // Positions are 1-based when positive and count from the end when negative. For a list of
        // 5, start −2 and end −1 give indexes 3 and 4, the last two; start 2 and end 4 give
        // indexes 1 to 3. Out-of-range ends are clamped, and a start beyond the end gives an empty
        // list.
        if (start < 0) {
            start = list.size() + start;
        } else {
            start--;
        }
        int startIndex = start > 0 ? start : 0;
        if (end < 0) {
            end = list.size() + end;
        } else {
            end--;
        }
        int endIndex = end < list.size() - 1 ? end : list.size() - 1;
        List returnlist = new ArrayList();
        for (int i = startIndex; i <= endIndex; i++) {
            returnlist.add(list.get(i));
        }
        return returnlist;
    }

    /**
     * 针对list的值进行过滤
     *
     * @param node 过滤公式
     * @param list 过滤列表
     * @return 返回满足公式的Box
     */
    private List filterByFormula(Node node, List list) {
        // Each candidate is pushed on the environment stack while the condition runs, with a
        // CellNameSpace built from the current result indexes; only a Boolean TRUE keeps it, and
        // an evaluation error drops it.
        if (node != null) {
            CellNameSpace nameSpace = new CellNameSpace(buildResultIndexMap(), this);
            calculator.pushNameSpace(nameSpace);
            List ret = new ArrayList();
            LinkedList beStack = (LinkedList) calculator.getAttribute(linkedListKey);
            for (int i = 0, ii = list.size(); i < ii; i++) {
                BoxCellElement cbe = (BoxCellElement) list.get(i);
                beStack.add(cbe);
                try {
                    Object v = calculator.evalValue(node);
                    if (Boolean.TRUE.equals(v)) {
                        ret.add(cbe);
                    }
                } catch (UtilEvalError ee) {
                    String message = "error happens at calculate formula\n"
                            + "formula expression is " + node + "\n"
                            + "error message is " + ee.getMessage();
                    FRContext.getLogger().error(message, ee);
                }
                beStack.removeLast();
            }
            list = ret;
            calculator.removeNameSpace(nameSpace);
        }
        return list;
    }

    /**
     * 把每个被扩展块算出的单元格按rowNum取出后追加到结果中，rowNum为0时全部追加，小于0时倒过来数
     *
     * @param results 生成计算结果的集合
     * @param array   ExpandBoxElement列表
     * @param rowNum  要取的行号
     * @param list    进入计算的参数
     * @param tempBe  进入计算的参数
     * @param _this   计算环境
     */
    private void appendCellArrays(List results, List<ExpandBoxElement> array, int rowNum, List list, LinkedList tempBe,
                                  ExpandSheetExecutor _this) {
        // For example rowNum −1 with four results takes the fourth, and rowNum 5 with four results
        // takes nothing from that box.
        int max = array.size();
        for (int i = 0; i < max; i++) {
            // cc_ce_array returns the box's result cells, computing them through the calculator
            // when needed.
            List re = array.get(i).cc_ce_array(calculator, list, tempBe, _this);
            if (rowNum == 0) {
                results.addAll(re);
            } else if (rowNum > 0 && rowNum <= re.size()) {
                results.add(re.get(rowNum - 1));
            } else if (rowNum < 0 && (rowNum + re.size()) >= 0) {
                results.add(re.get(rowNum + re.size()));
            }
        }
    }

    /**
     * 在src的各维度中找出包含from的那一维，找不到或src为ALL时返回def
     *
     * @param from 来源的位置
     * @param def  默认的位置
     * @param src  要查找的位置
     * @return 只含匹配维度的位置，或def
     */
    private ColumnRowLocation matchLocation(ColumnRow from, ColumnRowLocation def, ColumnRowLocation src) {
        // With ALL the default is returned untouched, as it is when no dimension names a cell
        // within from.
        ColumnRowLocation ret = def;
        if (src != ColumnRowLocation.ALL) {
            LocationDim[] dims = src.getDims();
            for (int i = 0, ii = dims.length; i < ii; i++) {
                if (from.contains(dims[i].getColumnrow())) {
                    ret = new ColumnRowLocation(new LocationDim[]{
                            new LocationDim(dims[i].getColumnrow(), dims[i].getOp(), dims[i].getIndex())});
                    break;
                }
            }
            return ret;
        }
        return ret;
    }

    // 同matchLocation，但要查找的位置在前，默认的位置在后
    private ColumnRowLocation matchLocationReverse(ColumnRow from, ColumnRowLocation src, ColumnRowLocation def) {
        ColumnRowLocation ret = def;
        if (src != ColumnRowLocation.ALL) {
            LocationDim[] dims = src.getDims();
            for (int i = 0, ii = dims.length; i < ii; i++) {
                if (from.contains(dims[i].getColumnrow())) {
                    ret = new ColumnRowLocation(new LocationDim[]{
                            new LocationDim(dims[i].getColumnrow(), dims[i].getOp(), dims[i].getIndex())});
                    break;
                }
            }
            return ret;
        }
        return ret;
    }

    /**
     * Location matching is required, and rejected, only when the license lacks advanced formulas
     * and at least one location is present.
     */
    private boolean needsLocationMatch(ColumnRowLocation systemSource, ColumnRowLocation systemS) {
        return !advancedFormula && (systemSource != null || systemS != null);
    }


    /**
     * Result index of the nearest matching ancestor result, or 0 when there is none.
     */
    protected Object resolveCRAddress(CRAddress crAddress) {
        BoxCellElement c = findCellResult(crAddress.getTarget());
        return c != null ? new Integer(c.get_result_index()) : new Integer(0);
    }

    protected Object resolveCRValue(ColumnRow cr, CalculatorProvider obj) {
        BoxCellElement c = findCellResult(cr);
        return c != null ? c.getValue() : null;
    }

    /**
     * Collapses consecutive equal values into runs, returning one value per run and the source
     * rows of each run. For example values [a, a, b, a] with rows [0, 1, 2, 3] give [a, b, a] with
     * rows [[0, 1], [2], [3]]. A box without results gets one NULL extended cell per run; a box
     * that already has results is left as it is.
     */
    public static Object fn_gmark_rebuild_result(Object[] array, int[] index_source, ExpandBoxElement be, BoxCEFactory e) {
        List<Object> v_list = new ArrayList<Object>();
        List<int[]> index_list = new ArrayList<int[]>();
        Object pre = null;
        IntList index_list_i = new IntList();
        for (int i = 0, ii = array.length; i < ii; i++) {
            Object ob = array[i];
            if (i == 0) {
                pre = ob;
                v_list.add(ob);
                index_list_i.add(index_source[i]);
            } else {
                if (ComparatorUtils.equals(pre, ob)) {
                    index_list_i.add(index_source[i]);
                } else {
                    index_list.add(index_list_i.toArray());
                    pre = ob;
                    v_list.add(ob);
                    index_list_i.clear();
                    index_list_i.add(index_source[i]);
                }
            }
        }
        index_list.add(index_list_i.toArray());
        if ((be != null) && (be.resultCEs == null)) {
            List<BoxCellElement> result_index_list = new ArrayList<BoxCellElement>();
            for (int i = 0, ii = v_list.size(); i < ii; i++) {
                result_index_list.add(e.createBoxCEExtend(index_list.get(i), Primitive.NULL, be));
            }
            be.resultCEs = result_index_list;
        }
        return new FArray(v_list);
    }

    /**
     * Keeps every value and, for a box without results, creates one NULL extended cell per source
     * row.
     */
    public static Object fn_smark_rebuild_result(Object[] array, int[] index_Source, ExpandBoxElement be, BoxCEFactory e) {
        List<Object> v_list = new ArrayList<Object>();
        for (Object v : array) {
            v_list.add(v);
        }
        if ((be != null) && (be.resultCEs == null)) {
            List<BoxCellElement> v2_list = new ArrayList<BoxCellElement>();
            for (int i = 0, ii = index_Source.length; i < ii; i++) {
                v2_list.add(e.createBoxCEExtend(new int[]{index_Source[i]}, Primitive.NULL, be));
            }
            be.resultCEs = v2_list;
        }
        return new FArray(v_list);
    }

    /**
     * A number is taken as a 1-based column position, so 3 becomes index 2; any other value is
     * matched by name against the model's columns. Integer.MIN_VALUE means the column could not be
     * resolved.
     */
    public static int fn_cc_column_index(Node obj, DataModel dm, Calculator calculator) {
        int result = Integer.MIN_VALUE;
        try {
            if (obj != null) {
                Object ob = calculator.evalValue(obj);
                if (ob instanceof Number) {
                    result = ((Number) ob).intValue() - 1;
                } else if (ob != null) {
                    String columnName = ob.toString();
                    try {
                        for (int i = 0, ii = dm.getColumnCount(); i < ii; i++) {
                            if (ComparatorUtils.tableDataColumnNameEquals(columnName, dm.getColumnName(i))) {
                                result = i;
                                break;
                            }
                        }
                    } catch (TableDataException te) {
                        FRContext.getLogger().error(te.getMessage(), te);
                    }
                }
            }
        } catch (UtilEvalError ee) {
            String message = "error happens at calculate formula\n"
                    + "formula expression is " + obj + "\n"
                    + "error message is " + ee.getMessage();
            FRContext.getLogger().error(message, ee);
        }

        return result;
    }

    /**
     * 满足至少有一次 ColumnRow.from(cc_ce) = cr
     */
    private BoxCellElement findCellResult(ColumnRow cr) {
        // Starts from the result cell at the calculator's current-from position when there is one,
        // otherwise from the current environment, and climbs parents until a result whose template
        // cell starts at cr.
        BoxCellElement result = null;
        BoxCellElement cbe;
        if ((cbe = this.currentResultFromPosition()) != null) {
            result = findResultInChain(cbe, cr);
        } else {
            CalcEnvironment cc_PE = this.current_cc_PE();
            if (cc_PE instanceof BoxCellElement) {
                result = findResultInChain((BoxCellElement) cc_PE, cr);
            } else if (cc_PE instanceof ExpandBoxElement) {
                result = findResultInBlock((ExpandBoxElement) cc_PE, cr);
            }
        }
        return result;
    }

    /**
     * 先沿左父链查找，再沿上父链查找
     */
    private static BoxCellElement findResultInBlock(ExpandBoxElement be, ColumnRow cr) {
        // The whole left chain is searched before any of the up chain.
        BoxCellElement result = findResultInChain((BoxCellElement) be.leftPE, cr);
        if (result != null) return result;
        return findResultInChain((BoxCellElement) be.upPE, cr);
    }

    private static BoxCellElement findResultInChain(BoxCellElement cbe, ColumnRow cr) {
        if (cbe == null) return null;
        ExpandBoxElement be = cbe.getBeFrom();
        CellElement ce = be.get_ce_from();
        if (ce.getColumn() == cr.column && ce.getRow() == cr.row) {
            return cbe;
        } else {
            return findResultInBlock(be, cr);
        }
    }

    /**
     * 收集当前计算环境各父格的结果索引，键为来源格的ColumnRow
     */
    private Map buildResultIndexMap() {
        // Maps each ancestor's template position, spans included, to that ancestor's result index;
        // computeIndexes uses these as the default positions of references.
        HashMap indexMap = new HashMap();
        CalcEnvironment cc_PE = this.current_cc_PE();
        if (cc_PE instanceof BoxCellElement) {
            collectIndexMapFromResult((BoxCellElement) cc_PE, indexMap);
        } else if (cc_PE instanceof ExpandBoxElement) {
            collectIndexMapFromBlock((ExpandBoxElement) cc_PE, indexMap);
        } else {
            BoxCellElement cbe;
            if ((cbe = this.currentResultFromPosition()) != null) {
                collectIndexMapFromResult(cbe, indexMap);
            }
        }
        return indexMap;
    }

    private void collectIndexMapFromBlock(ExpandBoxElement cc_PE, Map indexMap) {
        collectIndexMapFromResult((BoxCellElement) cc_PE.leftPE, indexMap);
        collectIndexMapFromResult((BoxCellElement) cc_PE.upPE, indexMap);

    }

    private void collectIndexMapFromResult(BoxCellElement cc_PE, Map indexMap) {
        if (cc_PE == null) {
            return;
        }
        int r_index = cc_PE.get_result_index();
        if (cc_PE.getBeFrom() == null)
            return;
        CellElement currentCellFrom = cc_PE.getBeFrom().get_ce_from();
        indexMap.put(ColumnRow.valueOf(currentCellFrom.getColumn(), currentCellFrom.getRow(), currentCellFrom.getColumnSpan(), currentCellFrom.getRowSpan()), new Integer(r_index));
        // Recursion continues through both parents of the box, so the map covers every ancestor on
        // both sides.
        collectIndexMapFromBlock(cc_PE.getBeFrom(), indexMap);
    }


    /**
     * 按位置中匹配的维度和各来源格已有的索引，计算每个来源格要用的索引
     *
     * @param result  位置限定
     * @param indexes 来源格到结果索引的映射
     * @param from    来源格的ColumnRow列表
     * @return 每个来源格对应的索引
     */
    private static int[] computeIndexes(ColumnRowLocation result, Map indexes, List from) {
        // One index per chain element: with no matching dimension it is the ancestor's current
        // index, or 0 when it has none; with a matching dimension applyLocationOp derives it. For
        // example, a chain [A1, B1] with no dimensions and A1 at result index 2 gives [2, 0].
        LocationDim[] dims = result == null ? new LocationDim[0] : result.getDims();
        int size = from.size();
        int[] ret = new int[size];
        for (int i = 0, ii = size; i < ii; i++) {
            ret[i] = 0;
            ColumnRow fromI = (ColumnRow) from.get(i);
            LocationDim match = null;
            int len = dims.length;
            for (int j = 0; j < len; j++) {
                if (fromI.contains(dims[j].getColumnrow())) {
                    match = dims[j];
                    break;
                }
            }
            Integer index = (Integer) indexes.get(fromI);
            if (match == null) {
                if (index != null) {
                    ret[i] = index.intValue();
                }
            } else {
                applyLocationOp(ret, i, match, index);
            }
        }
        return ret;
    }

    private static void applyLocationOp(int[] ret, int i, LocationDim match, Integer index) {
        // The default case uses an absolute index, or the ancestor's own index when the dimension
        // index is 0. For example own index 3 with op 1 and index 2 gives 5.
        int selfIndex = index == null ? 0 : index.intValue();
        switch (match.getOp()) {
            case 1: // 向后偏移
                ret[i] = selfIndex + match.getIndex();
                break;
            case 2: // 向前偏移
                ret[i] = selfIndex - match.getIndex();
                break;
            default:
                if (match.getIndex() == 0) {
                    ret[i] = selfIndex;
                } else {
                    ret[i] = match.getIndex();
                }
                break;
        }
        // A computed 0 becomes Integer.MAX_VALUE because 0 means every element downstream;
        // MAX_VALUE exceeds any result count and so selects nothing.
        if (ret[i] == 0) {
            ret[i] = Integer.MAX_VALUE;
        }
    }

    /**
     * 根据标识数返回想要的BE列表
     *
     * @param indexes      要在一侧寻找的编号
     * @param array        候选的BE列表
     * @param isLeftExpand 是否沿左父方向查找
     * @return 满足条件的BE列表
     */
    List<ExpandBoxElement> cc_be_array_from_one_side(int[] indexes, List<ExpandBoxElement> array, boolean isLeftExpand) {
        // All-zero indexes leave the candidates unchanged. Otherwise the first candidate whose
        // parent chain is deep enough for every non-zero index supplies the template path, and
        // boxes are collected by walking that path from the root with the indexes; if no candidate
        // qualifies the result is empty.
        boolean zeroFlag = true;
        int[] zeroflag_h = indexes;
        for (int i : zeroflag_h) {
            if (i != 0)
                zeroFlag = false;
        }
        if (zeroFlag) {
            return array;
        }
        if (array.size() < 1) {
            return array;
        }
        int flag = 0;
        List<ExpandBoxElement> ret = new ArrayList<ExpandBoxElement>();
        CellLinkInfo[] path = null;
        for (int i = 0, len = array.size(); i < len; i++) {
            flag = 1;
            BoxCellElement own;
            if (isLeftExpand) {
                own = (BoxCellElement) array.get(i).leftPE;
            } else {
                own = (BoxCellElement) array.get(i).upPE;
            }

            for (int ii = indexes.length - 2; ii >= 0; ii--) {
                if (indexes[ii] != 0 && own == null) {
                    flag = 0;
                    break;
                } else if (own != null) {
                    own = isLeftExpand ? (BoxCellElement) own.getBeFrom().leftPE : (BoxCellElement) own.getBeFrom().upPE;
                }
            }
            if (flag != 0) {
                path = getParentsPath(array.get(i), isLeftExpand);
                break;
            }
        }
        if (path == null) {
            return new ArrayList<ExpandBoxElement>();
        }
        return this.getBeArrayFromPath(path, indexes, isLeftExpand);
    }

    /**
     * 按路径和索引收集所有满足条件的BE
     *
     * @param pathFromUp 输入的路径
     * @param indexes    输入的索引
     * @return 满足条件的所有元素
     */
    List<ExpandBoxElement> getBeArrayFromPath(CellLinkInfo[] pathFromUp, int[] indexes, boolean isLeft) {
        // walkPath consults only the indexes before the last, so the walk returns every box of the
        // target under the chosen ancestors; the last index is applied later through lastIndex.
        int[] index = new int[indexes.length];
        ArrayList<ExpandBoxElement> result = new ArrayList<ExpandBoxElement>();
        collectPaths(pathFromUp, index, indexes, result, 0, isLeft);
        return result;
    }

    private void collectPaths(CellLinkInfo[] pathFromUp, int[] index, int[] indexes, List result, int index_index, boolean isLeft) {
        if (index_index < indexes.length - 1) {
            index[index_index] = indexes[index_index];
            collectPaths(pathFromUp, index, indexes, result, index_index + 1, isLeft);
        } else {
            result.addAll(this.getBeFromPathSpecific(pathFromUp, index, isLeft));
        }
    }

    /**
     * 根据树的path路径和该路径的标记找到对应的对象
     */
    List getBeFromPathSpecific(CellLinkInfo[] pathFromUp, int[] pathIndex, boolean isLeft) {
        // The index array must match the path length, one index per template cell on the path.
        if (pathFromUp.length != pathIndex.length) {
            throw new ArrayIndexOutOfBoundsException("wrong length during searching be");
        }
        List list = this.getCellBeList(pathFromUp[0]);
        List<ExpandBoxElement> results = new ArrayList<ExpandBoxElement>();
        List found = this.walkPath(list, pathFromUp, pathIndex, 0, isLeft);
        if (found != null) {
            results.addAll(found);
        }
        return results;
    }

    /**
     * At each step the index chooses results of the current boxes and collects their left-son
     * boxes that belong to the next template cell on the path; a step with no boxes ends the walk
     * with null.
     */
    private List walkPath(List own, CellLinkInfo[] path, int[] pathIndex, int pi, boolean isLeft) {
        if (pi < path.length - 1) {
            List<ExpandBoxElement> thisList = null;
            int pathI = pathIndex[pi];
            thisList = this.getChildBeList(own, path[pi + 1], pathI, isLeft);

            return thisList != null && thisList.size() != 0 ? walkPath(thisList, path, pathIndex, ++pi, isLeft) : null;
        } else {
            List result = new LinkedList();
            result.addAll(own);
            return result;
        }
    }

    /**
     * 对列表中每个被扩展块取出子扩展块并合并
     *
     * @param cssFromGet 子扩展块的来源
     * @param pathIndex  第一维
     */
    List getChildBeList(List be, CellLinkInfo cssFromGet, int pathIndex, boolean isLeft) {
        // A single box is handled directly; several boxes have their children concatenated in
        // order, ignoring boxes that give none.
        if (be == null || be.size() == 0) {
            return null;
        } else if (be.size() == 1) {
            return this.getChildBeList((ExpandBoxElement) be.get(0), cssFromGet, pathIndex, isLeft);
        } else {
            List<Object> result_List = new LinkedList<Object>();
            for (ExpandBoxElement be0 : (List<ExpandBoxElement>) be) {
                List thisList = this.getChildBeList(be0, cssFromGet, pathIndex, isLeft);
                if (thisList != null) {
                    result_List.addAll(thisList);
                }
            }
            return result_List;
        }
    }


    /**
     * 其中pathIndex[i]大于0表示正常情况，其中pathIndex[i]等于0表示取所有同级节点 pathIndex[i] &lt; 0 表示倒过来数
     *
     * @param be         css所属的被扩展块
     * @param cssFromGet 子扩展块的来源
     * @param pathIndex  第一维
     */
    List getChildBeList(ExpandBoxElement be, CellLinkInfo cssFromGet, int pathIndex, boolean isLeft) {
        // For example with 4 results, −1 becomes 4 and selects the last result; −5 becomes 0 and
        // selects nothing; 5 exceeds the count and selects nothing.
        int index = pathIndex;
        if (index < 0) {
            index = index + be.resultCEs.size() + 1;
            if (index < 1) {
                return null;
            }
        }
        if (index < 0 || be.resultCEs.size() < index) {
            return null;
        }
        if (pathIndex == 0) {
            LinkedList result = new LinkedList();
            for (BoxCellElement cbe : be.resultCEs) {
                result.addAll(this.childrenForFamily(cbe, cssFromGet, isLeft));
            }
            return result;
        } else {
            return this.childrenForFamily(be.resultCEs.get(index - 1), cssFromGet, isLeft);
        }
    }

    /**
     * 这里面使用一个缓存，避免每次去找子扩展单元格
     */
    private List childrenForFamily(BoxCellElement cbe, CellLinkInfo cssFromGet, boolean isLeft) {
        // Only left-direction walks are supported. With FeatureSwitch enabled the list for a
        // result cell and template cell is cached, and the cached list is returned on later calls.
        List result;
        if (isLeft) {
            if (FeatureSwitch.isEnabled()) {
                CellProviderKey key = new CellProviderKey(cbe, cssFromGet.element);
                result = providerCache.get(key);
                if (result != null) {
                    return result;
                }
                result = leftSonBesOf(cbe, cssFromGet);
                providerCache.put(key, result);
            } else {
                result = leftSonBesOf(cbe, cssFromGet);
            }
        } else {
            throw new UnsupportedOperationException("isLeft must be true now");
        }
        return result;
    }

    /**
     * 左扩展模块 left son be
     */
    private List leftSonBesOf(BoxCellElement cbe, CellLinkInfo cssFromGet) {
        // Keeps only the left-son boxes whose ExpandBox belongs to the requested template cell,
        // compared by reference.
        List lbes = cbe.getLeftSonBes();
        List result = new LinkedList();
        for (int i = 0; i < lbes.size(); i++) {
            ExpandBoxElement be = (ExpandBoxElement) lbes.get(i);
            if (be.beBox.element == cssFromGet.element) {
                result.add(be);                                    // 找到了，就放入
            }
        }
        return result;
    }

    /**
     * 根据bep得到css所在FM组
     *
     * @param bep 要找fm的bep
     * @return 找到的cssInfo
     */
    CellLinkInfo getFamilyMember(BEProvider bep) {
        // Link node of the template cell a box came from, found at that cell's top-left position.
        CellProvider ce = bep.get_ce_from();
        return this.getCellFamilyMember(ce.getColumn(), ce.getRow());
    }

    /**
     * 得到该FM模块所在单元格的所有被扩展块
     *
     * @param css FM模块
     * @return 被扩展块列表
     */
    private List<ExpandBoxElement> getCellBeList(CellLinkInfo css) {
        // All expansion boxes currently held for the link node's template cell.
        return this.blockExecutions[css.element.getRow()][css.element.getColumn()].sons;
    }

    /**
     * 沿左父（或上父）链一直回溯到顶，返回最顶端的被扩展块
     *
     * @param cc_PE  计算环境
     * @param isLeft 是否沿左父回溯
     * @return 返回扩展块
     */
    ExpandBoxElement getAncestor(CalcEnvironment cc_PE, boolean isLeft) {
        // Climbs left (or up) parents to the top and returns the top's box: a result cell gives
        // the box it came from.
        if (isLeft) {
            if (cc_PE.getLeftPE() != null) {
                return this.getAncestor(cc_PE.getLeftPE(), isLeft);
            }
        } else if (cc_PE.getUpPE() != null) {
            return this.getAncestor(cc_PE.getUpPE(), isLeft);
        }
        if (cc_PE instanceof BoxCellElement) {
            return ((BoxCellElement) cc_PE).getBeFrom(); // 找到来源BeBox
        } else if (cc_PE instanceof ExpandBoxElement) {
            return (ExpandBoxElement) cc_PE;
        } else {
            throw new ClassCastException("be");
        }
    }


    /**
     * 得到该被扩展块所在CSS中到root节点的所有链条
     *
     * @param be     被扩展块
     * @param isLeft 是否沿左父回溯
     * @return 返回CSS的链条
     */
    CellLinkInfo[] getParentsPath(ExpandBoxElement be, boolean isLeft) {
        // Template link nodes from the root down to the box's own cell, following left or up
        // parents.
        List list = new ArrayList();
        return this.collectParentsPath(be, isLeft, list);

    }

    private CellLinkInfo[] collectParentsPath(CalcEnvironment ce, boolean isLeft, List list) {
        // Each step adds the link node of the current environment's box, then climbs to its left
        // or up parent; the list is reversed at the end so it runs root first.
        ExpandBoxElement cceBox = null;
        if (ce instanceof BoxCellElement) {
            cceBox = ((BoxCellElement) ce).getBeFrom();
        } else if (ce instanceof ExpandBoxElement) {
            cceBox = (ExpandBoxElement) ce;
        }
        if (cceBox == null) {
            new ClassCastException(ce + " can't cast to BoxCE or BE");
        }
        list.add(this.getFamilyMember(cceBox));
        if (isLeft) {
            if (ce.getLeftPE() != null) {
                return this.collectParentsPath(ce.getLeftPE(), isLeft, list);
            }
        } else if (ce.getUpPE() != null) {
            return this.collectParentsPath(ce.getUpPE(), isLeft, list);
        }
        Collections.reverse(list);
        return (CellLinkInfo[]) list.toArray(new CellLinkInfo[list.size()]);
    }

    /**
     * 根据标识数返回想要的BE列表
     *
     * @param indexes      要在一侧寻找的编号
     * @param array        候选的BE列表
     * @param isLeftExpand 是否沿左父方向查找
     * @return 满足条件的BE列表
     */
    List<ExpandBoxElement> cc_be_array_from_one_side_trackFromTail(int[] indexes, List<ExpandBoxElement> array,
                                                                   boolean isLeftExpand) {

        // Keeps candidates whose ancestors match every non-zero index except the last, checked
        // from the nearest ancestor outward with indexes in root-first order. An ancestor matches
        // its 1-based index or the negative form index − size − 1; for example the second of three
        // results matches 2 or −2. A missing ancestor fails any non-zero index.
        boolean zeroFlag = true;
        for (int i : indexes) {
            if (i != 0)
                zeroFlag = false;
        }
        if (zeroFlag) {
            return array;
        }
        int flag = 0;
        List<ExpandBoxElement> ret = new ArrayList<ExpandBoxElement>();
        for (int i = 0, len = array.size(); i < len; i++) {
            flag = 1;
            BoxCellElement own;
            if (isLeftExpand) {
                own = (BoxCellElement) array.get(i).leftPE;
            } else {
                own = (BoxCellElement) array.get(i).upPE;
            }
            for (int ii = indexes.length - 2; ii >= 0; ii--) {
                if (indexes[ii] != 0) {
                    if (own == null || (own.get_result_index() != indexes[ii] && own.get_result_index() - own.getBeFrom().resultCEs.size() - 1 != indexes[ii])) {
                        flag = 0;
                        break;
                    }
                }
                if (own != null) {
                    own = isLeftExpand ? (BoxCellElement) own.getBeFrom().leftPE : (BoxCellElement) own.getBeFrom().upPE;
                }

            }
            if (flag != 0) {
                ret.add(array.get(i));
            }
        }
        return ret;
    }

    /**
     * 返回该格所有被扩展的元素
     */
    List<ExpandBoxElement> cc_be_list_all(ColumnRow cr) {
        // Every box of the cell, or none when the position has no box.
        return this.getCellBox(cr, false).getExpandBoxElements();
    }

    // 计算栈顶的计算环境
    public CalcEnvironment current_cc_PE() {
        // Top of the environment stack, or null when the stack is empty or its top is not a
        // calculation environment.
        LinkedList beStack = (LinkedList) calculator.getAttribute(linkedListKey);
        if (beStack.size() > 0) {
            try {
                return (CalcEnvironment) beStack.getLast();
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    // 计算栈中最近的被扩展块
    public ExpandBoxElement last_cur_cc_BE() {
        // Searches from the top of the stack down, skipping result cells, for the most recent
        // expansion box.
        LinkedList beStack = (LinkedList) calculator.getAttribute(linkedListKey);
        for (int i = beStack.size() - 1; i >= 0; i--) {
            if (beStack.get(i) instanceof ExpandBoxElement) {
                return (ExpandBoxElement) beStack.get(i);
            }
        }
        return null;
    }


    // 按当前来源行列号取结果格
    private BoxCellElement currentResultFromPosition() {
        // Result grid cell at the calculator's current-from position; getCell takes the row first.
        ColumnRow rowFrom = calculator.getCurrentFromColumnRow();
        if (rowFrom == null)
            return null;
        return cellResultTable.getCell(rowFrom.row, rowFrom.column);
    }


    /**
     * 得到anDSName.columnName
     * 然后根据本实例的情况返回数据数组
     */
    protected Object resolveAnDSColumn(String anDSName, TableDataColumn columnName) {
        // Values of a data-set column for the rows of the current context: rows come from a
        // matching RowsDataModel, then the current result cell, then the current box, and with no
        // environment all rows. An empty model or no rows gives null, one row a single value and
        // several rows an FArray; for example a box from rows [2, 5] gives two values.
        DataModel dataModel = __us_name2ResultSet(anDSName);
        try {
            if (dataModel == null || dataModel.getColumnCount() == 0 || dataModel.getRowCount() == 0) {
                return null;
            }
        } catch (TableDataException te) {
            FRContext.getLogger().error(te.getMessage(), te);
            return null;
        }
        CalcEnvironment cc_PE = this.current_cc_PE();
        int[] rowArray = null;
        if ((RowsDataModel) calculator.getAttribute(RowsDataModel.KEY) != null &&
                dataModel == ((RowsDataModel) calculator.getAttribute(RowsDataModel.KEY)).getDataModel()) {
            rowArray = ((RowsDataModel) calculator.getAttribute(RowsDataModel.KEY)).getRows();
        } else {
            if (cc_PE instanceof BoxCellElement) {
                rowArray = cc_ce_source((BoxCellElement) cc_PE, dataModel);
            } else {
                rowArray = cc_be_source((ExpandBoxElement) cc_PE, dataModel);
            }
        }
        if (rowArray == null) {
            return null;
        }
        int column = columnName.getColumnIndex(dataModel, calculator);
        Object[] obj = new Object[rowArray.length];
        for (int i = 0, ii = rowArray.length; i < ii; i++) {
            try {
                obj[i] = dataModel.getValueAt(rowArray[i], column);
            } catch (TableDataException ex) {
                FRContext.getLogger().error(ex.getMessage(), ex);
            }
        }
        return obj.length == 0 ? null : obj.length == 1 ? obj[0] : new FArray(obj);
    }

    /**
     * filter calcute 需要boxCE的位置
     */
    public List<BoxCellElement> resolveBoxColumnRow(ColumnRow cr, BoxCellElement cc_PE) {
        // Result indexes come only from the given cell's ancestors, not from the current
        // environment.
        HashMap indexes = new HashMap();
        if (cc_PE != null)
            collectIndexMapFromResult(cc_PE, indexes);
        return resolveColumnRow(cr, indexes);
    }


    /**
     * Checks the environment itself first, then searches left ancestors before up ancestors,
     * returning the results of the first one whose template position equals cr.
     */
    private static List<BoxCellElement> findResultsUpward(CalcEnvironment ce, ColumnRow cr) {
        if (isNullPosition(ce, cr)) return null;
        return findResultsAt(ce, cr);
    }

    private static boolean isNullPosition(CalcEnvironment ce, ColumnRow cr) {
        return ce == null || cr == null;
    }

    private static List<BoxCellElement> findResultsAt(CalcEnvironment ce, ColumnRow cr) {
        return cr.equals(ce.getColumnRowFrom()) ? ce.getResultBoxCE() : findResultsInParents(ce, cr);
    }

    private static List<BoxCellElement> findResultsInParents(CalcEnvironment ce, ColumnRow cr) {
        List result;
        if ((result = findResultsUpward(ce.getLeftPE(), cr)) == null) {
            return findResultsUpward(ce.getUpPE(), cr);
        }
        return result;
    }

    /**
     * For each family member template cell of the box's cell, the action runs on the results of
     * every box whose left or up parent is exactly this result cell.
     */
    @Override
    public void iterateFamilyMembers(BoxCEProvider bce, FamilyMemberAction action) {
        CellLinkInfo info = getFamilyMember(bce.getBeFrom());
        List familyMembers = info.familyMembers;
        int length = familyMembers == null ? 0 : familyMembers.size();
        for (int i = 0; i < length; i++) {
            runProviderActions(bce, action, familyMembers, i);
        }
    }

	private void runProviderActions(BoxCEProvider tempBE, FamilyMemberAction action, List cellLinkArr, int t) {
		CellLinkInfo tempCtrl = (CellLinkInfo) cellLinkArr.get(t);
		int tempColumn = tempCtrl.columnRow.getColumn();
		int tempRow = tempCtrl.columnRow.getRow();
		ExpandBox eb = getCellBox(tempColumn, tempRow, false);
		List tempArray = eb.getSons();
		for (int i = 0, len = tempArray.size(); i < len; i++) {
			runProviderAction(tempBE, action, tempArray, i);

		}

	}

	private void runProviderAction(BoxCEProvider tempBE, FamilyMemberAction action, List<ExpandBoxElement> tempArray, int i) {
		ExpandBoxElement tempNode = tempArray.get(i);
		// Boxes hanging under other results are skipped, and so are boxes without results.
		if ((tempNode.leftPE != tempBE) && (tempNode.upPE != tempBE)) {
			return;
		}
		List ceList = tempNode.resultCEs;
		if (ceList == null) {
			return;
		}
		action.runArray(ceList);
	}

	/**
	 * 获取对应块,如果越界或为空且不Mark,直接返回一个新的空块.
	 *
	 * @param c  列
	 * @param r  行
	 * @param mk 是否Mark.
	 * @return 块.
	 */
	private ExpandBox getCellBox(ColumnRow c, boolean mk) {
		return getCellBox(c.column, c.row, mk);
	}

	/**
	 * 获取对应块,如果越界或为空且不Mark,直接返回一个新的空块.
	 *
	 * @param column  列
	 * @param row  行
	 * @param mk 是否Mark.
	 * @return 块.
	 */
	private ExpandBox getCellBox(int column, int row, boolean mk) {
		// Out-of-range or empty positions give a fresh unstored empty box when mk is false and
		// null when mk is true, so writing callers use true and reading callers false.
		ExpandBox rs = null;
		if (isInBounds(column, row)) {
			rs = blockExecutions[row][column];
		}
		if (rs == null && !mk) {
			return new ExpandBox(new ArrayList<ExpandBoxElement>(), null);
		}
		return rs;
	}

	/**
	 * 判断是否在边界之间
	 *
	 * @param column  列
	 * @param row   行
	 * @return 是返回true
	 */
	private boolean isInBounds(int column, int row) {
		// Bounds are the template counts taken in executeAndCheckInvisible, not the result grid
		// size.
		return row < this.rowCount && row >= 0 && column < this.columnCount && column >= 0;

	}

	//单元格扩展起始定位类.
	private class CellExpandLocator {
		/**
		 * The column location applies to left links and the row location to up links; locate must
		 * be called before the getters.
		 */
		private ColumnRow anchor;
		private ColumnRowLocation columnLocation;
		private ColumnRowLocation rowLocation;
		private Map indexMap;
		private List columnList;
		private List rowList;
		private List expandedCells;
		private List<ExpandBoxElement> expandedBoxes;
		private int lastIndex;


		public CellExpandLocator(ColumnRow anchor, ColumnRowLocation columnLocation, ColumnRowLocation rowLocation, Map indexMap, List columnList, List rowList) {
			this.anchor = anchor;
			this.columnLocation = columnLocation;
			this.rowLocation = rowLocation;
			this.indexMap = indexMap;
			this.columnList = columnList;
			this.rowList = rowList;

		}

		public List getExpandedCells() {
			return expandedCells;
		}

		public List<ExpandBoxElement> getExpandedBoxes() {
			return expandedBoxes;
		}

		public int getLastIndex() {
			return lastIndex;
		}

		public CellExpandLocator locate() {
			expandedCells = new ArrayList();
			lastIndex = 0;
			// Four cases by whether each location is ALL: both ALL take every box; left only
			// filters top-down along the left path; up only filters by tracking up ancestors from
			// the tail; both apply the left filter and then the up filter. lastIndex, the row
			// taken from each box, is the last computed index, preferring the left one when it is
			// non-zero.
			if ((columnLocation == ColumnRowLocation.ALL) && (rowLocation == ColumnRowLocation.ALL)) {
				expandedBoxes = cc_be_list_all(anchor);
			} else if ((columnLocation != ColumnRowLocation.ALL) && (rowLocation == ColumnRowLocation.ALL)) {
				int[] expandedColumns = computeIndexes(columnLocation, indexMap, columnList);
				expandedBoxes = cc_be_array_from_one_side(expandedColumns, cc_be_list_all(anchor), true);
				lastIndex = expandedColumns[expandedColumns.length - 1];
			} else if ((columnLocation == ColumnRowLocation.ALL) && (rowLocation != ColumnRowLocation.ALL)) {
				int[] expandedRows1 = computeIndexes(rowLocation, indexMap, rowList);
				expandedBoxes = cc_be_array_from_one_side_trackFromTail(expandedRows1, cc_be_list_all(anchor), false);
				lastIndex = expandedRows1[expandedRows1.length - 1];
			} else {
				int[] expandedColumns = computeIndexes(columnLocation, indexMap, columnList);
				int[] expandedRows1 = computeIndexes(rowLocation, indexMap, rowList);
				expandedBoxes = cc_be_array_from_one_side(expandedColumns, cc_be_list_all(anchor), true);
				expandedBoxes = cc_be_array_from_one_side_trackFromTail(expandedRows1, expandedBoxes, false);
				lastIndex = expandedColumns[expandedColumns.length - 1];


				lastIndex = (lastIndex == 0) ? expandedRows1[expandedRows1.length - 1] : lastIndex;
			}
			return this;
		}
	}

	/**
	 * Result grid of the expansion: cellGrid is [row][column], and rowMapping[i] and
	 * columnMapping[j] give the template row and column of each result position. A spanned cell
	 * occupies every slot it covers but counts as anchored only where its own row and column equal
	 * the slot, and all loops and iterators visit anchors only.
	 */
	public final class ExpandedCellCase implements SheetExecutorCellCase {
		private static final long serialVersionUID = 1L;

		int[] rowMapping;
		int[] columnMapping;
		private BoxCellElement[][] cellGrid;
		//暂时将所有的图表都存起来,等行列的扩展结束,在根据行高列宽计算width和height.
		private List pendingCharts = new ArrayList();

		/**
		 * Starts as an identity copy of the template grid; rows and columns are inserted as
		 * results are placed.
		 */
		ExpandedCellCase(int rows, int columns) {
			rowMapping = new int[rows];
			for (int r = 0; r < rows; r++) {
				rowMapping[r] = r;
			}
			columnMapping = new int[columns];

			for (int c = 0; c < columns; c++) {
				columnMapping[c] = c;
			}
			cellGrid = new BoxCellElement[rows][columns];
		}

		public int[] getRowMapping() {
			return rowMapping;
		}

		/**
		 * Returns the column mapping array itself, not a copy.
		 */
		public int[] advance() {
			return columnMapping;
		}

		public BoxCellElement[][] getCells() {
			return cellGrid;
		}

		/**
		 * Arguments are row then column; out-of-range positions give null.
		 */
		public BoxCellElement getCell(int i, int j) {
			if (isValidCell(i, j)) {
				return cellGrid[i][j];
			}
			return null;
		}

		private boolean isValidCell(int i, int j) {
			return (i >= 0) && (i < cellGrid.length) && (j >= 0) && (j < cellGrid[i].length);
		}

		/**
		 * The position is always written into the cell, while the grid is updated only when the
		 * position fits.
		 */
		public BoxCellElement setCell(BoxCellElement ce, int i, int j) {
			ce.setColumn(j);
			ce.setRow(i);
			if (isInRange(i, j)) {
				cellGrid[i][j] = ce;
			}
			return ce;
		}

		private boolean isInRange(int i, int j) {
			return (i >= 0) && (i < cellGrid.length) && (j < cellGrid[0].length);
		}

		/**
		 * Merges the values of several cells into one new cell through CellElementValueConverter;
		 * the source box's result list is replaced by just this cell, and child boxes whose left
		 * or up parent was a result of that box now point to the new cell.
		 */
		private BoxCellElement mergeCells(List<BoxCellElement> preElemArray, int i, int j) {
			Object tempObj = CellElementValueConverter.cv_of_ce_array(preElemArray, true);
			BoxCellElement tempCell = boxFactory.createBoxCE(tempObj, preElemArray.get(0).getBeFrom());
			tempCell.getBeFrom().resultCEs = new ArrayList<BoxCellElement>();
			tempCell.getBeFrom().resultCEs.add(tempCell);//注意将创建结果表格单元加入到表元列表里

			tempCell.setColumn(j);
			tempCell.setRow(i);
			if (tempCell.getBeFrom().sonBEs != null) {
				// 将原有Box，发出的 所有连接的新的Box单元都更换一下.
				for (int k = 0; k < tempCell.getBeFrom().sonBEs.length; k++) {
					ExpandBoxElement tempBE = tempCell.getBeFrom().sonBEs[k];
					if (tempBE.leftPE instanceof BoxCellElement && ((BoxCellElement) tempBE.leftPE).getBeFrom() == tempCell.getBeFrom()) {
						tempBE.setLeftPE(tempCell);
					}
					if (tempBE.upPE instanceof BoxCellElement && ((BoxCellElement) tempBE.upPE).getBeFrom() == tempCell.getBeFrom()) {
						tempBE.setUpPE(tempCell);
					}
				}

			}

			cellGrid[i][j] = tempCell;
			return tempCell;
		}

		/**
		 * Each insertion is {at, from, to, times}: (to − from + 1) × times new rows are inserted
		 * before old row at, each mapped to a template row of from..to in turn, and later rows
		 * move down with their cells' rows updated. For example five rows with {3, 1, 2, 2} give
		 * the mapping [0, 1, 2, 1, 2, 1, 2, 3, 4]. Insertions must come in ascending at order.
		 */
		protected void expandRows(List toInsertInfoArray) {
			int[][] insertInfos = (int[][]) toInsertInfoArray.toArray(new int[toInsertInfoArray.size()][]);

			// 需要插入的行数
			int toInsertRowCount = 0;
			for (int i = 0; i < insertInfos.length; i++) {
				toInsertRowCount += ((insertInfos[i][2] - insertInfos[i][1]) + 1) * insertInfos[i][3];
			}

			int[] oldRowMapping = rowMapping;
			rowMapping = new int[oldRowMapping.length + toInsertRowCount];
			BoxCellElement[][] oldCellGrid = cellGrid;
			cellGrid = new BoxCellElement[oldCellGrid.length + toInsertRowCount][];

			// now: 新数组中的位置, old: 原数组中的位置
			int now = 0;
			int old = 0;
			for (int k = 0; k < insertInfos.length; k++) {
				System.arraycopy(oldRowMapping, old, rowMapping, now, insertInfos[k][0] - old);

				while (old < insertInfos[k][0]) {
					cellGrid[now] = oldCellGrid[old];
					for (int c = 0; c < cellGrid[now].length; c++) {
						if (cellGrid[now][c] != null) {
							cellGrid[now][c].setRow(now);
						}
					}
					old++;
					now++;
				}

				// 循环insertCount次
				for (int m = 0; m < insertInfos[k][3]; m++) {
					// Inserted rows are empty arrays as wide as the current column mapping.
					for (int i = insertInfos[k][1]; i <= insertInfos[k][2]; i++) {
						rowMapping[now] = oldRowMapping[i];
						cellGrid[now] = new BoxCellElement[columnMapping.length];
						now++;
					}
				}
			}
			System.arraycopy(oldRowMapping, old, rowMapping, now, oldRowMapping.length - old);

			// Rows after the last insertion point move to their new positions.
			copyRows(oldRowMapping, oldCellGrid, now, old);
		}

		private void copyRows(int[] oldRowMapping, BoxCellElement[][] oldCellGrid, int now, int old) {
			while (old < oldRowMapping.length) {
				cellGrid[now] = oldCellGrid[old];
				for (int k = 0; k < cellGrid[now].length; k++) {
					if (cellGrid[now][k] != null) {
						cellGrid[now][k].setRow(now);
					}
				}
				old++;
				now++;
			}
		}

		/**
		 * Same insertion format as expandRows, applied to columnMapping; shiftColumns then widens
		 * every row and leaves the inserted slots empty.
		 */
		protected void expandColumns(List toInsertArray) {
			int[][] insertInfos = (int[][]) toInsertArray.toArray(new int[toInsertArray.size()][]);

			// 总的插入列数
			int toInsertColumnCount = 0;
			for (int i = 0; i < insertInfos.length; i++) {
				toInsertColumnCount += ((insertInfos[i][2] - insertInfos[i][1]) + 1) * insertInfos[i][3];
			}

			int[] oldColumnMapping = columnMapping;
			columnMapping = new int[oldColumnMapping.length + toInsertColumnCount];
			// now: 新数组中的位置, old: 原数组中的位置
			int now = 0;
			int old = 0;
			for (int k = 0; k < insertInfos.length; k++) {
				System.arraycopy(oldColumnMapping, old, columnMapping, now, insertInfos[k][0] - old);
				now = now + (insertInfos[k][0] - old);

				old = insertInfos[k][0];
				for (int i = 0; i < insertInfos[k][3]; i++) {
					for (int j = insertInfos[k][1]; j <= insertInfos[k][2]; j++) {
						columnMapping[now] = oldColumnMapping[j];
						now++;
					}
				}
			}
			System.arraycopy(oldColumnMapping, old, columnMapping, now, oldColumnMapping.length - old);
			shiftColumns(insertInfos, toInsertColumnCount, oldColumnMapping);
		}

		private void shiftColumns(int[][] insertInfos, int toInsertColumnCount, int[] oldColumnMapping) {
			for (int i = 0; i < cellGrid.length; i++) {
				BoxCellElement[] oldRowCells = cellGrid[i];
				cellGrid[i] = new BoxCellElement[oldColumnMapping.length + toInsertColumnCount];
				int now = 0;
				int old = 0;
				for (int k = 0; k < insertInfos.length; k++) {
					while (old < insertInfos[k][0]) {
						cellGrid[i][now] = oldRowCells[old];
						if (cellGrid[i][now] != null) {
							cellGrid[i][now].setColumn(now);
						}
						old++;
						now++;
					}
					// Skips over the inserted slots, leaving them null for placement.
					now = now + (insertInfos[k][3] * ((insertInfos[k][2] - insertInfos[k][1]) + 1));
				}
				while (old < oldRowCells.length) {
					cellGrid[i][now] = oldRowCells[old];
					if (cellGrid[i][now] != null) {
						cellGrid[i][now].setColumn(now);
					}
					old++;
					now++;
				}
			}
		}

		/**
		 * Inserts insertMappings before column toInsertCol and shifts later cells right. Each
		 * moved cell gets its new column, except direction-2 cells with no parents and both
		 * default flags off, which keep theirs. A cell spanning several columns is met once per
		 * slot, and the counter maps each slot back to its first one; for example span 3 at slots
		 * 6, 7 and 8 gives column 6 each time.
		 */
		protected int insertColumnMappings(int toInsertCol, int[] insertMappings) {
			int insertLen = insertMappings.length;
			int[] oldColumnMapping = columnMapping;

			columnMapping = new int[oldColumnMapping.length + insertLen];
			System.arraycopy(oldColumnMapping, 0, columnMapping, 0, toInsertCol);
			System.arraycopy(insertMappings, 0, columnMapping, toInsertCol, insertLen);
			System.arraycopy(oldColumnMapping, toInsertCol, columnMapping, toInsertCol + insertLen, oldColumnMapping.length - toInsertCol);

			for (int r = 0; r < cellGrid.length; r++) {
				BoxCellElement[] oldRowCells = cellGrid[r];

				cellGrid[r] = new BoxCellElement[oldColumnMapping.length + insertLen];

				System.arraycopy(oldRowCells, 0, cellGrid[r], 0, toInsertCol);
				System.arraycopy(oldRowCells, toInsertCol, cellGrid[r], toInsertCol + insertLen, oldRowCells.length - toInsertCol);
				int standard = 0;
				for (int i = 0, len = cellGrid[r].length; i < len; i++) {
					if (i < toInsertCol + insertLen) {
						continue;
					}

					// 插入位置之后的单元格需要平移,没有父格的横向扩展单元格除外
					BoxCellElement currentCell = cellGrid[r][i];
					if (currentCell != null) {
						CellExpandAttr currentExpandColumnCEA = currentCell.getCellExpandAttr();
						if (currentExpandColumnCEA != null) {
							if (currentExpandColumnCEA.getDirection() == ((byte) 2)) {
								ColumnRow leftpc = currentExpandColumnCEA.getLeftParentColumnRow();
								ColumnRow uppc = currentExpandColumnCEA.getUpParentColumnRow();
								if ((leftpc == null) && (uppc == null) && !currentExpandColumnCEA.isUpParentDefault() && !currentExpandColumnCEA.isLeftParentDefault()) {
									continue;
								}
							}
						}
						if (currentCell.getColumnSpan() > 1) {
							standard++;
							int span = currentCell.getColumnSpan();
							if (standard <= span) {
								currentCell.setColumn(i + 1 - standard);
							}
							if (standard == span) {
								standard = 0;
							}
						} else {
							currentCell.setColumn(i);
						}
					}
				}
			}
			return insertMappings.length;
		}

		/**
		 * Inserts count empty rows under the row, each standing for the template row of that row;
		 * the rows below move down.
		 */
		public void insertRowsUnder(int row, int count) {
			insertRowMappings(row + 1, new int[]{rowMapping[row]}, count);
		}

		/**
		 * Inserts insertMappings times times before row toInsertRow; for example toInsertRow 2,
		 * mappings [5] and times 3 give three empty rows at 2, 3 and 4, all mapped to template row
		 * 5. Single-row cells below get their new row; multi-row cells move once, by the inserted
		 * count, and only when their anchor lay in the moved block.
		 */
		protected int insertRowMappings(int toInsertRow, int[] insertMappings, int times) {
			int thisLen = insertMappings.length;
			//需要插入的总插入行数
			int rowLen = insertMappings.length * times;
			int[] oldRowMapping = rowMapping;
			rowMapping = new int[oldRowMapping.length + rowLen];

			//对于之前的不用考虑,直接复制就行.
			System.arraycopy(oldRowMapping, 0, rowMapping, 0, toInsertRow);

			//insertMappings长度对于插入次数,需要循环插入.
			for (int i = 0; i < times; i++) {
				System.arraycopy(insertMappings, 0, rowMapping, toInsertRow + (i * thisLen), thisLen);
			}

			System.arraycopy(oldRowMapping, toInsertRow, rowMapping, toInsertRow + rowLen, oldRowMapping.length - toInsertRow);

			// 增加需要插入的行的位置，以便将插入的那一行的前方数据和后方数据分开来
			BoxCellElement[][] oldCellGrid = cellGrid;

			cellGrid = new BoxCellElement[oldCellGrid.length + rowLen][];
			System.arraycopy(oldCellGrid, 0, cellGrid, 0, toInsertRow);

			// 插入的行先初始化为空行
			for (int i = toInsertRow; i < toInsertRow + rowLen; i++) {
				cellGrid[i] = new BoxCellElement[columnMapping.length];
			}
			System.arraycopy(oldCellGrid, toInsertRow, cellGrid, toInsertRow + rowLen, oldCellGrid.length - toInsertRow);

			// 处理被插入行之后各个格的行数,rowSpan大于1的单元格只平移一次
			List renew = new ArrayList();


			for (int i = toInsertRow + rowLen, len = rowMapping.length; i < len; i++) {
				for (int j = 0; j < cellGrid[i].length; j++) {
					if (cellGrid[i][j] != null) {
						if (cellGrid[i][j].getRowSpan() <= 1) {
							cellGrid[i][j].setRow(i);

						} else if ((cellGrid[i][j].getRow() >= toInsertRow) && !renew.contains(cellGrid[i][j]) && (cellGrid[i][j].getRow() == (i - rowLen)) && (cellGrid[i][j].getColumn() == j)) {

							cellGrid[i][j].setRow(cellGrid[i][j].getRow() + rowLen);
							renew.add(cellGrid[i][j]);
						}
					}
				}
			}
			return insertMappings.length;
		}

		/**
		 * Clones the sheet's settings except cells, executes the grid into it and caches up to the
		 * configured maximum number of cells.
		 */
		ResultECReport createResultSheet(WorkSheet currentSheet, Actor actor) {
			AbstractResECWorkSheet rsWS = actor.createResultECWorkSheet(ExpandSheetExecutor.this);
			try {
				currentSheet.cloneWithoutCellCase(rsWS);
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
			}

			rsWS = executeSheet(rsWS, currentSheet, actor, false);
			actor.cacheCellElement(rsWS, ConfigManager.getProviderInstance().getMaxCacheCellCount(), 1, false);
			return rsWS;
		}

		/**
		 * Like createResultSheet for a poly block, with a fixed cache of 800 cells.
		 */
		private ResultECBlock createResultBlock(PolyECBlock currentBlock, Actor actor) {
			ResultECBlock rsBlock = actor.createResultECBlock();

			try {
				currentBlock.cloneWithoutCellCase(rsBlock);
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
			}

			rsBlock = executeBlock(rsBlock, currentBlock, actor);
			rsBlock.cacheCellElement(800, 1, false);

			return rsBlock;
		}

		/**
		 * 向pendingCharts中添加map,map中分别为:box,对象{BoxCE/Float},width,height.
		 *
		 * @param box     单元格.
		 * @param elememt 对象{BoxCE/Float}.
		 * @param width   width
		 * @param height  height.
		 */
		private void addPendingChart(BoxCellElement box, Object elememt, int width, int height) {
			Map chart = new HashMap();
			chart.put("box", box);
			chart.put("element", elememt);

			chart.put("width", width);
			chart.put("height", height);
			pendingCharts.add(chart);
		}

		/**
		 * Queues every anchored chart cell with its pixel size from the result's column widths and
		 * row heights over its span, converted with toPixI(96); the cell serves as both box and
		 * element.
		 */
		private void computeChartSizes(ResultElementCase rec) {
			DynamicUnitList columnList = ReportHelper.createColumnWidthList(rec);
			DynamicUnitList rowList = ReportHelper.createRowHeightList(rec);

			int width, height;
			//每行每列的遍历检查.
			for (int i = 0; i < this.cellGrid.length; i++) {
				BoxCellElement[] rowCEs = this.cellGrid[i];
				for (int j = 0; j < rowCEs.length; j++) {
					if (rowCEs[j] != null) {
						if ((rowCEs[j].getRow()) == (i) && ((rowCEs[j].getColumn()) == (j))) {
							Object content = (rowCEs[j]).getValue();
							if (content instanceof BaseChartCollection) {
								BaseChartCollection bcc = (BaseChartCollection) content;
								BaseChartCollection cc1 = null;
								try {

									cc1 = (BaseChartCollection) ((BaseChartCollection) content).clone();
								} catch (CloneNotSupportedException e) {
								}
								width = columnList.getRangeValue(rowCEs[j].getColumn(), rowCEs[j].getColumn() + rowCEs[j].getColumnSpan()).toPixI(96);
								height = rowList.getRangeValue(rowCEs[j].getRow(), rowCEs[j].getRow() + rowCEs[j].getRowSpan()).toPixI(96);
								addPendingChart(rowCEs[j], rowCEs[j], width, height);
							}
						}
					}
				}
			}

		}

		private String getSheetName() {
			// Only a form context has a sheet name; other modes give an empty name.
			String ecName = "";
			if (calcContext != null) {
				int index = calcContext.getCurrentSheetIndex();
				FormElementCaseProvider fec = (FormElementCaseProvider) calcContext.getTemplateByIndex(index);
				ecName = fec.getName();
			}
			return ecName;
		}

		/**
		 * Float charts are not tied to a cell, so the current-from position is cleared first; the
		 * chart gets a Float__ identifier with the float's name, its formulas are evaluated, and
		 * the float's value becomes the chart painter.
		 */
		private void dealFloatChart(Object element, int sheetIndex, String ecName, BoxCellElement elem, int width, int height, List widgetNames) {
			FloatElement fl = (FloatElement) element;
			if (!(fl.getValue() instanceof BaseChartCollection)) {
				return;
			}
			calculator.setCurrentFromColumnRow(null);
			BaseChartCollection bcc = (BaseChartCollection) fl.getValue();
			bcc.setID("Float__" + fl.getName());
			bcc.setSheetIndex(sheetIndex);
			bcc.dealFormula(calculator);
			fl.setValue(dealWithChart(elem, calculator, bcc, width, height));
			// Widget names the chart depends on are collected for marking after all charts are
			// done.
			if(bcc.dependence(calculator) != null)
			widgetNames.addAll(Arrays.asList(bcc.dependence(calculator)));
		}

		private void dealCellChart(Object element, int sheetIndex, String ecName, BoxCellElement elem, int width, int height, List widgetNames) {
			BoxCellElement bce = (BoxCellElement) element;
			if (!(bce.getValue() instanceof BaseChartCollection)) {
				return;
			}
			BaseChartCollection bcc = (BaseChartCollection) bce.getValue();
			// The identifier joins the template position and the result position, so charts from
			// the same template cell stay distinct.
			bcc.setID("Cells__" + bce.getColumnRowFrom().toString() + "__" + ColumnRow.valueOf(bce.getColumn(), bce.getRow()));
			bcc.setSheetIndex(sheetIndex);
			bcc.setECName(ecName);
			bce.setValue(dealWithChart(elem, calculator, bcc, width, height));
			//记录图表所依赖的控件
			if(bcc.dependence(calculator) != null)
			widgetNames.addAll(Arrays.asList(bcc.dependence(calculator)));
		}

		/**
		 * 用当前sheet的名字处理暂存的图表
		 */
		private void flushPendingCharts() {

			dealPendingCharts(getSheetName());
		}

		private void dealPendingCharts(String ecName) {
			// The sheet index comes from the sheet sequence, or 0 without one; nothing happens
			// when no chart is queued.
			int sheetIndex = sheetSequence == null ? 0 : sheetSequence.getCurrentSheetIndex();
			if (pendingCharts.size() == 0) {
				return;
			}

			Map chart;
			List widgetNames = new ArrayList();
			for (int i = 0; i < pendingCharts.size(); i++) {
				chart = (Map) pendingCharts.get(i);
				BoxCellElement elem = (BoxCellElement) chart.get("box");
				Object element = chart.get("element");
				int width = (Integer) chart.get("width");
				int height = (Integer) chart.get("height");

				if (element instanceof  BoxCellElement){
					dealCellChart(element,sheetIndex,ecName,elem,width,height,widgetNames);
				}else if (element instanceof FloatElement){
					dealFloatChart(element,sheetIndex,ecName,elem,width,height,widgetNames);
				}
			}
			
			//标记图表所依赖的控件
			for (int i = 0; i < cellGrid.length; i++) {
				// After all charts are processed, each anchored widget cell whose widget any chart
				// depends on is marked chart-related; the queue is then cleared.
				BoxCellElement[] rowCEs = cellGrid[i];
				for (int j = 0; j < rowCEs.length; j++) {
					if (rowCEs[j] != null) {
						if ((rowCEs[j].getRow()) == (i) && ((rowCEs[j].getColumn()) == (j))) {
							markChartWidget(rowCEs[j], widgetNames);
						}
					}
				}
			}
			
			pendingCharts.clear();
		}
		
		private void markChartWidget(BoxCellElement box, List widgetNames){
			if(!(box instanceof WidgetAttrElem)){
				return;
			}
			
			Widget widget = ((WidgetAttrElem)box).getWidget();
			
			if(isChartWidget(widgetNames, widget)){
				widget.setChartRelated(true);
			}
		}
		
		private boolean isChartWidget(List widgetNames, Widget widget){
			// Dependence names are matched as "$" followed by the widget name in all lower or all
			// upper case; for example widget "Area" matches "$area" or "$AREA".
			return widget != null && widget.getWidgetName() != null && (widgetNames.contains("$" + widget.getWidgetName().toLowerCase()) || widgetNames.contains("$" + widget.getWidgetName().toUpperCase()));
		}

		/**
		 * Order matters: the namespace step sets spans, styles and attributes first; the
		 * calculator is then pointed at the block and the template report, headers and footers are
		 * evaluated with fresh calculators, cells are calculated, floats are moved and charts
		 * sized and built, float scripts run, and the mappings are stored after the namespace is
		 * removed. A null templateReport is not handled here.
		 */
		private ResultECBlock executeBlock(ResultECBlock resultBlock, PolyECBlock currentBlock, Actor actor) {
			resultBlock.setCellCase(this);
			//如果resultBlock是个ResultElementCase,为之建NameSpace
			NameSpace polySheetNS = prepareNameSpace(resultBlock, elementCase, actor);
			calculator.setAttribute(ElementCase.KEY, resultBlock);
			calculator.setAttribute(Report.KEY, templateReport);
			calculator.setAttribute(TableDataSource.KEY, templateReport.getBook());
			processReport(templateReport, true);
			calculate(resultBlock, actor);
			//the current sheet adjustFloats
			adjustFloatElements(resultBlock, ReportHelper.createRowHeightList(currentBlock), ReportHelper.createColumnWidthList(currentBlock));
			computeChartSizes(resultBlock);
			
			dealPendingCharts(resultBlock.getBlockName());
			
			CellScriptHelper.dealFloatElements(resultBlock, calculator);
			resultBlock.recalculateCellCase();

			int[][] mappings = calculateMapping(resultBlock);
			calculator.removeNameSpace(polySheetNS);
			resultBlock.setRowMappingArray(mappings[0]);
			resultBlock.setColumnMappingArray(mappings[1]);
			return resultBlock;
		}

		/**
		 * Same order as executeBlock, except that headers use the main calculator, the freeze pane
		 * is mapped, and a page sheet may then be expanded by the sheet attribute before the
		 * mappings are stored.
		 */
		public AbstractResECWorkSheet executeSheet(AbstractResECWorkSheet rsWS, WorkSheet currentSheet, Actor actor, boolean cache) {
			rsWS.setCellCase(this);
			//如果rsWS是个ResultElementCase,为之建NameSpace
			NameSpace sheetNS = prepareNameSpace(rsWS, elementCase, actor);
			calculator.setAttribute(ElementCase.KEY, rsWS);
			calculator.setAttribute(Report.KEY, rsWS);
			calculator.setAttribute(TableDataSource.KEY, currentSheet.getTableDataSource());
			processReport(rsWS, false);
			calculateAll(rsWS, actor, cache);
			mapFreezePane(rsWS);

			//the current sheet adjustFloats
			adjustFloatElements(rsWS, ReportHelper.createRowHeightList(currentSheet), ReportHelper.createColumnWidthList(currentSheet));
			computeChartSizes(rsWS);
			flushPendingCharts();
			CellScriptHelper.dealFloatElements(rsWS, calculator);

			rsWS = toPageSheet(rsWS, currentSheet);
			rsWS.recalculateCellCase();

			int[][] mappings = calculateMapping(rsWS);
			calculator.removeNameSpace(sheetNS);
			rsWS.setRowMappingArray(mappings[0]);
			rsWS.setColumnMappingArray(mappings[1]);

			return rsWS;
		}

		/**
		 * Only a page result sheet of a worksheet template whose sheet attribute direction is not
		 * 2 is expanded.
		 */
		private AbstractResECWorkSheet toPageSheet(AbstractResECWorkSheet rsWS, WorkSheet currentSheet) {
			if (rsWS instanceof PageRWorkSheet) {
				if (currentSheet.getTemplateReport() instanceof WorkSheet) {
					WorkSheet sheet = currentSheet;
					if (sheet.getWorkSheetAttr() != null && sheet.getWorkSheetAttr().getDirection() != 2) {
						rsWS = expandSheet((PageRWorkSheet) rsWS, sheet.getWorkSheetAttr());
					}
				}
			}
			return rsWS;
		}

		/**
		 * 转换纸张
		 * @param sheet 纸张
		 * @param elementCase 页面参数
		 * @param actor 呼叫者
		 * @return 扩展后的页面
		 */
		public AbstractResECWorkSheet calculateSheet(AbstractResECWorkSheet sheet,
				FormElementCase elementCase, Actor actor) {
			// Form variant of executeSheet: a data source is set only when none is present, and
			// the sheet is always expanded by the form's sheet attribute.
			sheet.setCellCase(this);
			NameSpace nsp = prepareNameSpace(sheet, (ElementCase) ExpandSheetExecutor.this.elementCase, actor);
			calculator.setAttribute(ElementCase.KEY, sheet);
			calculator.setAttribute(Report.KEY, sheet);
			if(calculator.getAttribute(TableDataSource.KEY) == null) {
				// 未设置数据源时使用表单的数据源
				TableDataSource ds = elementCase.getTableDataSource();
				calculator.setAttribute(TableDataSource.KEY, ds);
			}
			calculateAll(sheet, actor, false);
			mapFreezePane(sheet);
			computeChartSizes(sheet);
			flushPendingCharts();
			CellScriptHelper.dealFloatElements(sheet, calculator);
			AbstractResECWorkSheet newSheet = expandSheet((PageRWorkSheet) sheet,
					((FormElementCase) ExpandSheetExecutor.this.elementCase).getWorkSheetAttr());
			newSheet.recalculateCellCase();
			int[][] map = calculateMapping(newSheet);
			calculator.removeNameSpace(nsp);
			newSheet.setRowMappingArray(map[0]);
			newSheet.setColumnMappingArray(map[1]);

			return newSheet;
		}

		private NameSpace prepareNameSpace(ResultElementCase newCellCase, ElementCase cellCase,
				Actor actor) {
			// The namespace pushed here must be removed by the caller after calculation. Anchored
			// cells get spans, styles, attributes and formula handling, then floats are processed
			// and row heights and column widths are copied through the mappings; for example
			// rowMapping [0, 1, 1, 2] gives result row 2 the height of template row 1.
			calculator.setAttribute(ExTool.TAG, exTool);
			NameSpace nsp = NameSpaceFactory.create(ExpandSheetExecutor.this);
			calculator.pushNameSpace(nsp);

			for (int i = 0, len = cellGrid.length; i < len; i++) {
				BoxCellElement[] rowCells = cellGrid[i];

				for (int j = 0, clen = rowCells.length; j < clen; j++) {
					if (rowCells[j] == null || rowCells[j].getRow() != i
							|| rowCells[j].getColumn() != j) {
						continue;
					}

					processBoxCell(rowCells[j], actor);
				}
			}

			evalFloatFormulas(newCellCase);

			for (int i = 0, len = rowMapping.length; i < len; i++) {
				newCellCase.setRowHeight(i, cellCase.getRowHeight(rowMapping[i]));
			}

			for (int i = 0, len = columnMapping.length; i < len; i++) {
				newCellCase.setColumnWidth(i, cellCase.getColumnWidth(columnMapping[i]));
			}

			return nsp;
		}

		/**
		 * Chart floats are queued with their own size, and formula floats get their evaluated
		 * value, keeping the formula when evaluation fails.
		 */
		private void evalFloatFormulas(ResultElementCase cellCase) {
			for (Iterator it = cellCase.floatIterator(); it.hasNext();) {
				FloatElement fe = (FloatElement) it.next();
				Object value = fe.getValue();

				if (value instanceof BaseChartCollection) {
					addPendingChart(null, fe, fe.getWidth().toPixI(96), fe.getHeight().toPixI(96));
				} else if (value instanceof FormulaProvider) {
					try {
						fe.setValue(((FormulaProvider) value).evalValue(calculator));
					} catch (UtilEvalError e) {
						FRContext.getLogger().error(e.getMessage(), e);
					}
				}
			}
		}

		/**
		 * 调整浮动位置
		 * @param cellCase 原cellcase
		 * @param expandRowLenList range of list per expand row
		 * @param expandColumnWidthList list of column width per expand column
		 */
		private void adjustFloatElements(ResultElementCase cellCase,
				DynamicUnitList expandRowLenList, DynamicUnitList expandColumnWidthList) {
			// Every float moves by how much the rows and columns before its start grew through
			// expansion.
			DynamicUnitList resultColumnWidth = ReportHelper.createColumnWidthList(cellCase);
			DynamicUnitList resultRowLen = ReportHelper.createRowHeightList(cellCase);

			for (Iterator it = cellCase.floatIterator(); it.hasNext();) {
				FloatElement fe = (FloatElement) it.next();
				this.adjustFloatDistance(resultColumnWidth, resultRowLen, fe, expandRowLenList,
						expandColumnWidthList);
			}
		}

		// 按扩展后的行列数，针对表格设置冻结列行
		private void mapFreezePane(ResultElementCase cellCase) {
			// The freeze position moves to the first result row and column mapped from the
			// template freeze position.
			ColumnRow columnRow = cellCase.getReportPageAttr().getFreezeColumnRow();
			if(columnRow == null) {
				return;
			}
			
			int mappingRow = findRowIndex(columnRow.row, true);
			int mappingColumn = findColumnIndex(columnRow.column, true);

			cellCase.getReportPageAttr().setFreezeColumnRow(ColumnRow.valueOf(mappingColumn, mappingRow));
		}

		/**
		 * 调整浮动格子位移
		 *
		 * @param expandRowLenList 行高
		 * @param expandColumnWidthList 列宽
		 * @param fe 浮动格子
		 * @param oldExpandRowLenList  old expand row length list
		 * @param oldExpandColumnWidthList old expand column width list
		 */
		private void adjustFloatDistance(DynamicUnitList expandColumnWidthList,
				DynamicUnitList expandRowLenList, FloatElement fe,
				DynamicUnitList oldExpandRowLenList, DynamicUnitList oldExpandColumnWidthList) {
			// Moves the float by the change in distance to its start row and column. For example,
			// with a float starting at template row 3 where rows 0 to 2 total 60 in toFU units,
			// and row 3 now at result row 5 with rows 0 to 4 totalling 100, the top distance grows
			// by 40.
			Point startColumnRow = ReportHelper.calculateStartColumnAndRowOfFloatElement(
					oldExpandColumnWidthList, oldExpandRowLenList, fe);
			int orginColumn = startColumnRow.x;
			int orginRow = startColumnRow.y;

			int newColumn = this.findColumnIndex(startColumnRow.x, true);
			int newRow = this.findRowIndex(startColumnRow.y, true);

			// 扩展前
			long oldDistanceY = oldExpandRowLenList.getRangeValue(0, orginRow).toFU();
			long oldDistanceX = oldExpandColumnWidthList.getRangeValue(0, orginColumn).toFU();

			// 扩展后
			long distanceY = expandRowLenList.getRangeValue(0, newRow).toFU();
			long distanceX = expandColumnWidthList.getRangeValue(0, newColumn).toFU();

			long moveDistanceY = distanceY - oldDistanceY;
			long moveDistanceX = distanceX - oldDistanceX;

			long floatLeft = fe.getLeftDistance().toFU() + moveDistanceX;
			FU newLeftDis = FU.getInstance(floatLeft);
			fe.setLeftDistance(newLeftDis);

			long floatTop = fe.getTopDistance().toFU() + moveDistanceY;
			FU newTopDis = FU.getInstance(floatTop);
			fe.setTopDistance(newTopDis);
		}

		/**
		 * 计算
		 * @param cellCase 格子
		 * @param actor 呼叫者
		 */
		public void calculate(ElementCase cellCase, Actor actor) {
			calculateAll(cellCase, actor, false);
		}

		private void calculateAll(ElementCase cellCase, Actor actor, boolean calculateSheetSize) {
			// Three passes over anchored cells: highlights and scripts with the cell on the
			// environment stack, then present pretreatment, then text formulas, presents and
			// shrink settings unless only sizes are computed. Every cell finishes a pass before
			// the next pass starts, so presents see all pretreated values.
			LinkedList cellStack = (LinkedList) calculator
					.getAttribute(ExpandSheetExecutor.linkedListKey);
			int shrinkMode = ReportUtils.getReportSettings(templateReport).getShrinkToFitMode();

			presentCells(actor, cellStack);
			pretreatPresents();

			calculateCells(cellCase, actor, calculateSheetSize, shrinkMode);

			// Shrink to paper runs after all cells, and the position is cleared so later
			// evaluation is not tied to the last cell.
			cellCase.shrinkToFitPaper(calculator);
			calculator.setCurrentFromColumnRow(null);
		}

		private void enterCell(BoxCellElement ce) {
			ColumnRow from = ColumnRow.valueOf(ce.getColumn(), ce.getRow());

			// The current position is the template source and the current-from position is the
			// result position, so formulas see both.
			calculator.setCurrentColumnRow(ce.getColumnRowFrom());
			calculator.setCurrentFromColumnRow(from);
		}

		private void exitCell() {
			calculator.setCurrentColumnRow(null);
			calculator.setCurrentFromColumnRow(null);
		}

		private void calculateCells(ElementCase cellCase, Actor actor, boolean calculateSheetSize,
				int shrinkMode) {
			for (int i = 0, len = cellGrid.length; i < len; i++) {
				BoxCellElement[] rowCells = cellGrid[i];

				for (int j = 0, clen = rowCells.length; j < clen; j++) {
					if (rowCells[j] == null || rowCells[j].getRow() != i
							|| rowCells[j].getColumn() != j) {
						continue;
					}

					BoxCellElement ce = rowCells[j];

					enterCell(ce);
						
					if (!calculateSheetSize) {
						resolveCellText(ce);
						applyPresent(ce, actor);
						shrinkCell(ce, cellCase, shrinkMode);
					}
					
					exitCell();
				}
			}
		}

		private void pretreatPresents() {
			for (int i = 0, len = cellGrid.length; i < len; i++) {
				BoxCellElement[] row = cellGrid[i];
				for (int j = 0, lenn = row.length; j < lenn; j++) {
					if (row[j] == null || row[j].getRow() != i || row[j].getColumn() != j) {
						continue;
					}

					BoxCellElement bce = row[j];
					Present p = getCellPresent(bce);

					if(p != null) {
						enterCell(bce);
						p.valuePretreatment(bce.getValue(), calculator);
						exitCell();
					}
				}
			}
		}

		private void presentCells(Actor actor, LinkedList cellStack) {
			for (int i = 0, len = cellGrid.length; i < len; i++) {
				BoxCellElement[] rowCells = cellGrid[i];

				for (int j = 0, clen = rowCells.length; j < clen; j++) {
					if (rowCells[j] == null || rowCells[j].getRow() != i
							|| rowCells[j].getColumn() != j) {
						continue;
					}

					BoxCellElement bce = rowCells[j];

					enterCell(bce);
					evaluateCell(bce, cellStack, actor);
					exitCell();
				}
			}
		}

		// Tooltip 支持公式
		private void resolveCellText(BoxCellElement bce) {
			// Runs only when the template cell has GUI attributes; tooltip and file name texts
			// starting with "=" are evaluated with the cell's value as the current value at the
			// cell's result position.
			if (bce.getBeFrom().get_ce_from().getCellGUIAttr() == null) {
				return;
			}
			
			Object value = bce.getValue();
			ColumnRow currentCR = null;
			CellGUIAttr cellGUIAttr = bce.getCellGUIAttr();
			// 处理Tooltip文本
			if (StringUtils.isNotEmpty(cellGUIAttr.getTooltipText())) {
				currentCR = ColumnRow.valueOf(bce.getColumn(), bce.getRow());
				String txt = cellGUIAttr.getTooltipText();
				Object newTxt = this.evalTextFormula(txt, value, currentCR);
				
				cellGUIAttr.setTooltipText(String.valueOf(newTxt));
			}
			
			// 处理FileName文本
			String fileName = cellGUIAttr.getFileName();
			if (StringUtils.isNotEmpty(fileName)) {
				ColumnRow cr = currentCR != null ? currentCR : ColumnRow.valueOf(bce.getColumn(), bce.getRow());
				Object newFileName = this.evalTextFormula(fileName, value, cr);
				cellGUIAttr.setFileName(String.valueOf(newFileName));
			}
		}
		
		private Object evalTextFormula(String formulaText, Object value, ColumnRow cr) {
			// Text not starting with "=" is returned unchanged; a page relation exception gives
			// the error value's text, and an evaluation error is logged and returns the original
			// text. The namespace is always removed.
			if (formulaText != null && formulaText.startsWith("=")) {
				CurrentValueNameSpace nsp = new CurrentValueNameSpace(value);
				calculator.pushNameSpace(nsp);
				String string = formulaText.substring(1);
				calculator.setCurrentFromColumnRow(cr);
				try {

					return calculator.evalValue(string);
				} catch (PageCalRelationRuntimeException prt) {
					return Primitive.ERROR_VALUE.toString();
				} catch (UtilEvalError e) {
					FRContext.getLogger().error(
							"Tooltip/FileName Formula Error, " + formulaText + " : " + e.getMessage(), e);
				} finally {
					calculator.removeNameSpace(nsp);
				}
			}
			
			return formulaText;
		}

		// 处理单元格生成时就可以确定的一些程序控制，比如收缩要不要考虑格式
		private void shrinkCell(BoxCellElement bce, ElementCase cc, int shrinkMode) {
			// 处理删除行列
			if (bce.isWrite() && ((WriteCellElement) bce).isDel()) {
				// A deleted write cell zeroes the widths of the columns or heights of the rows it
				// spans.
				boolean delCol = ((WriteCellElement) bce).isColDel();
				if (delCol) {
					for (int i = 0, len = bce.getColumnSpan(); i < len; i++) {
						cc.setColumnWidth(bce.getColumn() + i, UNIT.ZERO);
					}	
				} else {
					for (int i = 0, len = bce.getRowSpan(); i < len; i++) {
						cc.setRowHeight(bce.getRow() + i, UNIT.ZERO);
					}
				}
			}

			CellGUIAttr cellGUIAttr = bce.getCellGUIAttr();

			// Without GUI attributes the sheet's shrink mode 1 or 2 applies directly to the cell.
			if (cellGUIAttr == null) {
				if (shrinkMode == 1) {
					cc.prepare2ShrinkRealWidthOrHeight4Cell(bce, 1);
				} else if (shrinkMode == 2) {
					cc.prepare2ShrinkRealWidthOrHeight4Cell(bce, 2);
				}
				return;
			}

			// A cell hidden from preview or print gets no shrink preparation.
			if (!cellGUIAttr.isPreviewContent() || !cellGUIAttr.isPrintContent()) {
				return;
			}

			// Adjust mode 1 or 2 selects that shrink directly, and adjust mode 3 follows the
			// sheet's shrink mode.
			if ((shrinkMode == 1 && cellGUIAttr.getAdjustMode() == 3)
					|| cellGUIAttr.getAdjustMode() == 1) {
				cc.prepare2ShrinkRealWidthOrHeight4Cell(bce, 1);
			} else if ((shrinkMode == 2 && cellGUIAttr.getAdjustMode() == 3)
					|| cellGUIAttr.getAdjustMode() == 2) {
				cc.prepare2ShrinkRealWidthOrHeight4Cell(bce, 2);
			}
		}

		private void evaluateCell(BoxCellElement bce, LinkedList cellStack, Actor actor) {
			// The cell is pushed on the environment stack so highlight conditions and scripts see
			// it as the current cell, and removed afterwards.
			cellStack.add(bce);
			applyHighlight(bce);
			CellScriptHelper.dealCellScripts(bce, calculator, actor);
			cellStack.remove(bce);
		}

		private Present getCellPresent(BoxCellElement bce) {
			// A present set on the result cell takes priority over the template cell's.
			if(bce.getPresent() != null){
				return bce.getPresent();
			} else {
				return bce.getBeFrom().get_ce_from().getPresent();
			}
		}
		
		private void applyPresent(BoxCellElement bce, Actor actor) {
			Present p = this.getCellPresent(bce);
			if (p == null) {
				return;
			}
			
			ColumnRow column_row = ColumnRow.valueOf(bce.getColumn(), bce.getRow());
			// analyze present的关联单元格
			p.analyzeCorrelative(calculator, exTool, column_row);
			// The style modification is presented before the value.
			actor.present(bce, p, p.modifyCellStyle(bce.getStyle(), bce.getValue()));
			actor.present(bce, p, p.present(bce.getValue(), calculator, column_row));
		}

		private int[][] calculateMapping(ElementCase cc) {
			// Extends both mappings to cover float elements reaching past the grid; extra entries
			// continue one by one from the last mapped value. For example rowMapping [0, 1, 1]
			// with a float reaching row 5 gives [0, 1, 1, 2, 3, 4].
			int[][] res = new int[2][];

			int maxRow = 0;
			int maxColumn = 0;

			for (Iterator it = cc.floatIterator(); it.hasNext();) {
				FloatElement fe = (FloatElement) it.next();

				Object[] position = ReportHelper.calculateLastColumnAndRowOfFloatElement(cc, fe);

				maxColumn = Math.max(maxColumn, ((Point) position[0]).x + 1);
				maxRow = Math.max(maxRow, ((Point) position[0]).y + 1);
			}

			int columnLen = Math.max(columnMapping.length, maxColumn);
			int rowLen = Math.max(rowMapping.length, maxRow);

			fillRowMapping(res, rowLen);
			fillColumnMapping(res, columnLen);

			return res;
		}

		private void fillRowMapping(int[][] res, int rowLen) {
			if (rowMapping.length >= rowLen) {
				res[0] = rowMapping;
			} else {
				res[0] = new int[rowLen];
				System.arraycopy(rowMapping, 0, res[0], 0, rowMapping.length);

				int baseVal = -1;
				if (rowMapping.length > 0) {
					baseVal = rowMapping[rowMapping.length - 1];
				}

				for (int i = rowMapping.length; i < rowLen; i++) {
					res[0][i] = baseVal + 1 + (i - rowMapping.length);
				}
			}
		}

		private void fillColumnMapping(int[][] res, int columnLen) {
			if (columnMapping.length >= columnLen) {
				res[1] = columnMapping;
			} else {
				res[1] = new int[columnLen];
				System.arraycopy(columnMapping, 0, res[1], 0, columnMapping.length);

				int baseVal = -1;
				if (columnMapping.length > 0) {
					baseVal = columnMapping[columnMapping.length - 1];
				}

				for (int i = columnMapping.length; i < columnLen; i++) {
					res[1][i] = baseVal + 1 + (i - columnMapping.length);
				}
			}
		}

		// /add and get/////////////////////////
		/**
		 * 获取
		 * @param column 列
		 * @param row 行
		 * @return 格子
		 */
		public Cell get(int column, int row) {
			if (isOutOfRange(column, row)) {
				return null;
			}

			return cellGrid[row][column];
		}

		// 越界检查
		private boolean isOutOfRange(int column, int row) {
			// Bounds come from the mapping lengths, which always match the grid dimensions.
			return column < 0 || column >= columnMapping.length || row < 0
					|| row >= rowMapping.length;
		}

		/**
		 * A spanned cell is stored in every slot it covers.
		 */
		private void placeCell(BoxCellElement bce) {
			for (int i = 0; i < bce.getRowSpan(); i++) {
				for (int j = 0; j < bce.getColumnSpan(); j++) {
					cellGrid[bce.getRow() + i][bce.getColumn() + j] = bce;
				}
			}
		}

		/**
		 * 添加格子
		 * @param cell 格子
		 * @param over 是否先移除所占区域内已有的格子
		 */
		public void add(Cell cell, boolean over) {
			// Null is ignored, other cell types are refused, and cells with a negative position or
			// a span below 1 are ignored; with over, cells already in the covered slots are
			// removed first.
			if (cell == null) {
				return;
			}

			if (!(cell instanceof BoxCellElement)) {
				throw new UnsupportedOperationException();
			}

			BoxCellElement bce = (BoxCellElement) cell;
			int row = bce.getRow();
			int rowSpan = bce.getRowSpan();
			int column = bce.getColumn();
			int columnSpan = bce.getColumnSpan();

			if (isInvalidSpan(row, rowSpan, column, columnSpan)) {
				return;
			}

			if (over) {
				for (int i = 0; i < rowSpan; i++) {
					for (int j = 0; j < columnSpan; j++) {
						removeCell(column + j, row + i);
					}
				}
			}

			placeCell(bce);
		}

		// 合并行列越界检查
		private boolean isInvalidSpan(int row, int rowSpan, int column, int columnSpan) {
			return row < 0 || rowSpan <= 0 || column < 0 || columnSpan <= 0;
		}

		/**
		 * 删除
		 * @param column 列
		 * @param row 行
		 * @return cell
		 */
		public Cell removeCell(int column, int row) {
			// Clears only the slots that still hold this cell, so a slot already taken by another
			// cell keeps it.
			BoxCellElement res = getCell(row, column);

			if (res == null) {
				return null;
			}

			clearCellRange(res);

			return res;
		}

		private void clearCellRange(BoxCellElement res) {
			int eRow = getRowEnd(res);

			int eColumn = getColumnEnd(res);

			for (int i = res.getRow(); i < eRow; i++) {
				for (int j = res.getColumn(); j < eColumn; j++) {
					if (cellGrid[i][j] == res) {
						cellGrid[i][j] = null;
					}
				}
			}
		}

		/**
		 * 没有实现
		 */
		public void clear() {
			throw new UnsupportedOperationException();
		}

		/**
		 * 没有实现
		 * @param row 行
		 */
		public void insertRow(int row) {
			throw new UnsupportedOperationException();
		}

		/**
		 * 没有实现
		 * @param row 行
		 * @return 行
		 */
		public int removeRow(int row) {
			throw new UnsupportedOperationException();
		}

		/**
		 * 没有实现
		 * @param column 列
		 */
		public void insertColumn(int column) {
			throw new UnsupportedOperationException();
		}

		private class RowCellIterator implements Iterator {
			private int row;
			/**
			 * Row iterator over anchored cells only; the first cell is found in the constructor.
			 */
			int column = -1;
			int nextIndex = 0;

			CellElement cell;

			public RowCellIterator(int row) {
				this.row = row;
				this.advance();
			}

			public boolean hasNext() {
				return this.cell != null;
			}

			public Object next() {
				if (!this.hasNext()) {
					throw new NoSuchElementException("At last element");
				}

				CellElement res = cell;

				this.advance();

				return res;
			}

			public void remove() {
				removeCell(column, row);
			}

			private void advance() {
				if (this.row < 0 || this.row >= cellGrid.length) {
					cell = null;

					return;
				}

				while (nextIndex < cellGrid[this.row].length) {
					BoxCellElement ce = cellGrid[this.row][nextIndex];
					this.column = nextIndex;
					this.nextIndex++;

					if (ce == null || ce.getColumn() != this.column || ce.getRow() != this.row) {
						continue;
					}
					
					cell = ce;

					return;
				}

				cell = null;
			}
		}

		private class ColumnCellIterator implements Iterator {
			private int column;
			private int row;

			private CellElement cell;

			ColumnCellIterator(int column) {
				this.column = column;
				row = -1;
				nextRow = 0;
				this.advance();
			}

			public boolean hasNext() {
				return this.cell != null;
			}

			public Object next() {
				if (!this.hasNext()) {
					throw new NoSuchElementException("At last element");
				}

				CellElement res = cell;

				this.advance();

				return res;
			}

			public void remove() {
				removeCell(column, row);
			}

			private void advance() {
				while (nextRow < cellGrid.length) {
					BoxCellElement ce = cellGrid[nextRow][this.column];
					this.row = nextRow;
					nextRow++;

					if (ce == null || ce.getColumn() != this.column || ce.getRow() != this.row) {
						continue;
					}
					
					cell = ce;

					return;
				}

				cell = null;
			}

			private int nextRow = 0;
		}

		/**
		 * 不做任何处理
		 */
		public void recalculate() {
		}

		/**
		 * clone
		 * @return 克隆的对象
		 * @throws CloneNotSupportedException 克隆异常
		 */
		@Override
		public Object clone() throws CloneNotSupportedException {
			// super.clone shares the mapping arrays with the original, while the grid is rebuilt
			// with a clone of each non-null slot.
			ExpandedCellCase res = (ExpandedCellCase) super.clone();

			res.cellGrid = new BoxCellElement[rowMapping.length][columnMapping.length];
			for (int i = 0; i < res.cellGrid.length; i++) {
				for (int j = 0; j < res.cellGrid[i].length; j++) {
					if (cellGrid[i][j] != null) {
						res.cellGrid[i][j] = (BoxCellElement) cellGrid[i][j].clone();
					}
				}
			}

			return res;
		}

		private void processReport(Report rpt, boolean needRecalculate) {
			if (rpt == null) {
				return;
			}

			// Header and footer slots 0 to 4 are processed.
			for (int i = 0; i <= 4; i++) {
				this.processHeaderFooter(rpt.getHeader(i), needRecalculate);
				this.processHeaderFooter(rpt.getFooter(i), needRecalculate);
			}
		}

		private void processHeaderFooter(ReportHFProvider hf, boolean needRecalculate) {
			if (hf == null) {
				return;
			}

			// Formula elements in the left, center and right lists are replaced in place by their
			// evaluated form.
			for (int i = 0; i < hf.getLeftList().size(); i++) {
				HFElement hfe = (HFElement) hf.getLeftList().get(i);
				if (hfe instanceof FormulaHFElement) {
					hf.getLeftList().set(i,
							calculateHFElement((FormulaHFElement) hfe, needRecalculate));
				}
			}

			for (int i = 0; i < hf.getCenterList().size(); i++) {
				HFElement hfe = (HFElement) hf.getCenterList().get(i);
				if (hfe instanceof FormulaHFElement) {
					hf.getCenterList().set(i,
							calculateHFElement((FormulaHFElement) hfe, needRecalculate));
				}
			}

			for (int i = 0; i < hf.getRightList().size(); i++) {
				HFElement hfe = (HFElement) hf.getRightList().get(i);
				if (hfe instanceof FormulaHFElement) {
					hf.getRightList().set(i,
							calculateHFElement((FormulaHFElement) hfe, needRecalculate));
				}
			}
		}

		/**
		 * 获取行mapping
		 *
		 * @return 行mapping
		 */
		public int[] getRows() {
			return rowMapping;
		}

		/**
		 *获取列mapping
		 *
		 * @return 列mapping
		 */
		public int[] getColumns() {
			return columnMapping;
		}

		/**
		 * 获取迭代器
		 * @return 迭代器
		 */
		public Iterator cellIterator() {
			return new AllCellIterator();
		}

		/**
		 *获取相交列范围的迭代器
		 *
		 * @param startColumn
		 *            开始列
		 * @param startRow
		 *            开始行
		 * @param endColumn
		 *            结束列
		 * @param endRow
		 *            结束行
		 * @return 迭代器
		 */
		public Iterator intersect(int startColumn, int startRow, int endColumn, int endRow) {
			return new RangeIterator(startColumn, startRow, endColumn, endRow);
		}

		/**
		 * 获取行索引对应的原行号
		 *
		 * @param index 行
		 * @return 原行号，越界时返回-1
		 */
		@Override
		public int getIndexRow(int index) {
			return this.getRowMapping(index);
		}

		/**
		 * 获取列索引对应的原列号
		 *
		 * @param index 列
		 * @return 原列号，越界时返回-1
		 */
		@Override
		public int getIndexColumn(int index) {
			return this.getColumnMapping(index);
		}

		/**
		 * 获取列数
		 * @return 列数
		 */
		@Override
		public int getColumnCount() {
			return columnMapping.length;
		}

		/**
		 * 获取行数
		 * @return 行数
		 */
		@Override
		public int getRowCount() {
			return rowMapping.length;
		}

		/**
		 * 获取行mapping
		 *
		 * @return 行mapping
		 */
		public int[] getRowMappingArray() {
			return rowMapping;
		}

		/**
		 * 获取列mapping
		 *
		 * @return 列mapping
		 */
		public int[] getColumnMappingArray() {
			return columnMapping;
		}

		/**
		 * 获取行索引mapping
		 *
		 * @param index 索引
		 * @return 行mapping，越界时返回-1
		 */
		public int getRowMapping(int index) {
			if ((index >= rowMapping.length) || (index < 0)) {
				return -1;
			} else {
				return rowMapping[index];
			}
		}

		/**
		 * 获取列索引mapping
		 *
		 * @param index 索引
		 * @return 列mapping，越界时返回-1
		 */
		public int getColumnMapping(int index) {
			if ((index >= columnMapping.length) || (index < 0)) {
				return -1;
			} else {
				return columnMapping[index];
			}
		}

		/**
		 * 获取行迭代器
		 * @param row 行
		 * @return 行迭代器
		 */
		@Override
		public Iterator getRow(int row) {
			return new RowCellIterator(row);
		}

		/**
		 *获取列迭代器
		 *
		 * @param column
		 *            列
		 * @return 迭代器
		 */
		@Override
		public Iterator getColumn(int column) {
			return new ColumnCellIterator(column);
		}

        private HFElement calculateHFElement(FormulaHFElement element, boolean useParameterMap) {
            if (element == null) {
                return null;
            }
            // With useParameterMap, used for poly blocks, a fresh calculator that only knows the
            // request parameters evaluates the formula; otherwise the executor's calculator does.
            // An error gives empty text, an Image result becomes an image element, and any other
            // result becomes the element's own text.
            String pureFormulaContent = BaseFormula.getPureFormulaContent(element.getFormulaContent());
            Calculator calculator;
            if (useParameterMap) {
                calculator = Calculator.createCalculator();
                calculator.pushNameSpace(ExecuteParameterMapNameSpace.create(ExpandSheetExecutor.this.parameterMap));
            } else {
                calculator = ExpandSheetExecutor.this.calculator;
            }
            Object result;
            try {
                result = calculator.evalValue(pureFormulaContent);
            } catch (UtilEvalError e) {
                result = "";
                String message = "error happens at calculating Report Header\nformula expression is " + pureFormulaContent
                        + "\nerror message is " + e.getMessage();
                FRContext.getLogger().error(message, e);
            }
            if (result instanceof Image) {
                return new ImageHFElement((Image) result);
            }
            element.setText(result.toString());
            return element;
        }

        /**
         * Direction 0 expands through ROW_HELPER, 1 through COL_HELPER, and anything else returns
         * the sheet unchanged.
         */
        private PageRWorkSheet expandSheet(PageRWorkSheet sheet, WorkSheetAttr attr) {
            if (attr.getDirection() == 0) {
                return ExpandSheetExecutor.this.ROW_HELPER.expandWorkSheet(sheet, attr, this);
            }
            if (attr.getDirection() == 1) {
                return ExpandSheetExecutor.this.COL_HELPER.expandWorkSheet(sheet, attr, this);
            }
            return sheet;
        }

        /**
         * Finds the first result position (or the last when first is false) whose mapping equals
         * index, searching from index onwards; none found leaves index itself. For template
         * indexes at or after start, positions past the mapping continue numbering one by one:
         * with mapping [0, 1, 1, 2], start 3, end 6 and index 4, the count reaches 4 at k = 1,
         * giving 5. Negative indexes are returned unchanged.
         */
        private int findIndex(int index, boolean first, int[] mapping, int start, int end) {
            if (index < 0) {
                return index;
            }
            int result = index;
            int length = mapping.length;
            for (int k = index; k < length; k++) {
                if (mapping[k] == index) {
                    result = k;
                    if (first) {
                        break;
                    }
                }
            }
            // indexes past the last mapped one continue the mapping one by one
            if (mapping.length > 0 && index >= start) {
                int value = mapping[mapping.length - 1];
                for (int k = 0; k < end - start; k++) {
                    if (++value == index) {
                        result = mapping.length + k;
                        if (first) {
                            return result;
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Rows beyond the template run from rowCount up to extendedRowCount, the float extent
         * found by calculateExtents.
         */
        int findRowIndex(int index, boolean first) {
            return findIndex(index, first, rowMapping, ExpandSheetExecutor.this.rowCount, ExpandSheetExecutor.this.extendedRowCount);
        }

        /**
         * Columns beyond the template run from columnCount up to currentIndex, the float extent
         * found by calculateExtents.
         */
        int findColumnIndex(int index, boolean first) {
            return findIndex(index, first, columnMapping, ExpandSheetExecutor.this.columnCount, ExpandSheetExecutor.this.currentIndex);
        }

        /**
         * Spans start from the template cell's; when the cell may extend vertically or
         * horizontally, countSpanCells grows the span over empty following slots mapped inside the
         * template span. Every covered slot is then set to the cell, the template style and
         * attributes are copied, and formula values are resolved.
         */
        private void processBoxCell(BoxCellElement cell, Actor actor) {
            TemplateCellElement element = cell.getBeFrom().get_ce_from();
            int rowSpan = element.getRowSpan();
            int columnSpan = element.getColumnSpan();
            int firstRow = rowMapping[cell.getRow()];
            int lastRow = firstRow + rowSpan - 1;
            int firstColumn = columnMapping[cell.getColumn()];
            int lastColumn = firstColumn + columnSpan - 1;
            byte extendable = element.getCellExpandAttr().getExtendable();
            if (CellExpandAttr.verticalExtendable(extendable)) {
                // For example a template cell at row 2 spanning 2 rows, with mapping [0, 1, 2, 2,
                // 3, 4] and the cell at result row 2, claims rows 3 and 4 and stops at row 5,
                // mapped to 4, giving span 3.
                rowSpan = ExpandSheetExecutor.this.ROW_HELPER.countSpanCells(cell, this, firstRow, lastRow);
            }
            if (CellExpandAttr.horizontalExtendable(extendable)) {
                columnSpan = ExpandSheetExecutor.this.COL_HELPER.countSpanCells(cell, this, firstColumn, lastColumn);
            }
            cell.setColumnSpan(columnSpan);
            cell.setRowSpan(rowSpan);
            for (int rowOffset = 0; rowOffset < rowSpan; rowOffset++) {
                for (int columnOffset = 0; columnOffset < columnSpan; columnOffset++) {
                    cellGrid[rowOffset + cell.getRow()][columnOffset + cell.getColumn()] = cell;
                }
            }
            cell.setStyle(element.getStyle());
            if (element instanceof AbstractCellElement) {
                copyOptionalAttributes((AbstractCellElement) element, cell, actor);
            }
            Object value = cell.getValue();
            if (value instanceof BaseFormula) {
                processFormula(cell, actor, (BaseFormula) value);
            }
        }

        /**
         * Only cells whose box value is a BaseFormula are handled: a page-relation mark becomes a
         * page calculation object, a reserved formula gets relations built by the actor, and any
         * other formula is replaced by its computed result.
         */
        private void processFormula(BoxCellElement cell, Actor actor, BaseFormula formula) {
            Object boxValueFormula = cell.getBoxValueFormula();
            if (boxValueFormula instanceof BaseFormula) {
                BaseFormula valueFormula = (BaseFormula) boxValueFormula;
                if (formula.getResult() == PageCalObj.MARK) {
                    cell.setValue(createPageCalObj(cell.getColumn(), cell.getRow(), valueFormula.getContent()));
                } else if (shouldReserveFormula(actor, valueFormula)) {
                    actor.buildRelation(ExpandSheetExecutor.this.exTool, ExpandSheetExecutor.this.calculator, formula, valueFormula, cell);
                } else {
                    cell.setValue(formula.getResult());
                }
            }
        }

        /**
         * && binds tighter, so the formula is kept when it must stay in the result, or when the
         * actor builds relations and the formula is kept for writing or analysis.
         */
        private boolean shouldReserveFormula(Actor actor, BaseFormula formula) {
            return formula.isReserveInResult() || actor.considerBuildRelation() && formula.isReserveOnWriteOrAnaly();
        }

        private void copyOptionalAttributes(AbstractCellElement element, BoxCellElement cell, Actor actor) {
            OptionalAttribute optionalAttributes = element.getOptionalAttributes();
            // Cells whose template has no attributes are skipped. Otherwise the actor clones the
            // attributes, and widget, hyperlink and GUI attributes get per-cell copies; a shared
            // attribute set is converted to its own set before being changed, so other cells using
            // it are not affected.
            if (optionalAttributes != SharedOptionalAttribute.EMPTY_ATTR) {
                try {
                    OptionalAttribute attribute = actor.cloneOptionalAttribute(optionalAttributes);
                    CellElementAttribute hyperAttrKey = actor.createHyperCellAttr();
                    CellElementAttribute guiAttrKey = actor.createCellGUIAttr();
                    CellElementAttribute widgetAttrKey = actor.createWidgetAttr();
                    if (widgetAttrKey != null) {
                        Widget widget = (Widget) attribute.get(widgetAttrKey);
                        if (widget != null) {
                            attribute = toOwnAttribute(attribute);
                            attribute.put(widgetAttrKey, widget.clone());
                        }
                    }
                    NameJavaScriptGroup group = (NameJavaScriptGroup) attribute.get(hyperAttrKey);
                    if (group != null) {
                        attribute = toOwnAttribute(attribute);
                        NameJavaScriptGroup groupCopy = (NameJavaScriptGroup) group.clone();
                        // The hyperlink copy analyzes its related cells against this result cell's
                        // position.
                        groupCopy.analyzeCorrelative(ExpandSheetExecutor.this.calculator, ExpandSheetExecutor.this.exTool,
                                ColumnRow.valueOf(cell.getColumn(), cell.getRow()));
                        attribute.put(hyperAttrKey, groupCopy);
                    }
                    CellGUIAttr guiAttr = (CellGUIAttr) attribute.get(guiAttrKey);
                    // A GUI attribute is copied only when it has tooltip or file name text; the
                    // tooltip text is rendered as a template.
                    if (needsGUIAttrCopy(guiAttr)) {
                        attribute = toOwnAttribute(attribute);
                        CellGUIAttr guiAttrCopy = (CellGUIAttr) guiAttr.clone();
                        if (StringUtils.isNotEmpty(guiAttrCopy.getTooltipText())) {
                            guiAttrCopy.setTooltipText(TemplateUtils.renderTpl(ExpandSheetExecutor.this.calculator, guiAttrCopy.getTooltipText()));
                        }
                        attribute.put(guiAttrKey, guiAttrCopy);
                    }
                    ((AbstractCellElement) cell).setOptionalAttributes(attribute);
                } catch (CloneNotSupportedException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }

        private boolean needsGUIAttrCopy(CellGUIAttr attr) {
            return attr != null
                    && (StringUtils.isNotEmpty(attr.getTooltipText()) || StringUtils.isNotEmpty(attr.getFileName()));
        }

        private OptionalAttribute toOwnAttribute(OptionalAttribute attribute) {
            OptionalAttribute result = attribute;
            if (attribute instanceof SharedOptionalAttribute) {
                result = ((SharedOptionalAttribute) attribute).copyToNewOptionalAttribute();
            }
            return result;
        }

        private PageCalObj createPageCalObj(int column, int row, String content) {
            // The content's first character is dropped before the statement is built at the result
            // position.
            return new PageCalObj(ExpandSheetExecutor.this.calculator.exStatement(ColumnRow.valueOf(column, row), content.substring(1)));
        }

        private void applyHighlight(BoxCellElement cell) {
            // Highlights run with the current-from position set to the result cell, using the
            // template cell's highlight group.
            HighlightGroup highlightGroup = cell.getBeFrom().get_ce_from().getHighlightGroup();
            if (highlightGroup != null) {
                ColumnRow columnRow = ColumnRow.valueOf(cell.getColumn(), cell.getRow());
                ExpandSheetExecutor.this.calculator.setCurrentFromColumnRow(columnRow);
                highlightGroup.execute(cell, ExpandSheetExecutor.this.calculator);
            }
        }

        /**
         * Only the two mappings and the grid are written, in this order; readObject must read them
         * in the same order, and pending charts are not kept.
         */
        private void writeObject(ObjectOutputStream stream) throws IOException {
            stream.writeObject(rowMapping);
            stream.writeObject(columnMapping);
            stream.writeObject(cellGrid);
        }

        private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
            rowMapping = (int[]) stream.readObject();
            columnMapping = (int[]) stream.readObject();
            cellGrid = (BoxCellElement[][]) stream.readObject();
        }

        public void releaseCache() {}

        public void toCache(int maxCellCount, int step, boolean expand) {}

        public int removeColumn(int i) {
            throw new UnsupportedOperationException();
        }

        /**
         * Arguments are row then column, as in getCell.
         */
        public BoxCellElement getBox(int row, int column) {
            return getCell(row, column);
        }

        /**
         * Anchored-cell row iterator; lastColumn remembers the slot of the returned cell so remove
         * deletes it.
         */
        private class RowIterator implements Iterator {
            private int row;
            int lastColumn = -1;
            int nextColumn = 0;
            CellElement nextElement;

            public RowIterator(int row) {
                this.row = row;
                findNext();
            }

            public boolean hasNext() {
                return nextElement != null;
            }

            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException("At last element");
                }
                CellElement element = nextElement;
                findNext();
                return element;
            }

            public void remove() {
                ExpandedCellCase.this.removeCell(lastColumn, row);
            }

            private void findNext() {
                if (row >= 0 && row < ExpandedCellCase.this.cellGrid.length) {
                    while (nextColumn < ExpandedCellCase.this.cellGrid[row].length) {
                        BoxCellElement cell = ExpandedCellCase.this.cellGrid[row][nextColumn];
                        lastColumn = nextColumn;
                        nextColumn++;
                        if (cell != null && cell.getColumn() == lastColumn && cell.getRow() == row) {
                            nextElement = cell;
                            return;
                        }
                    }
                    nextElement = null;
                    return;
                }
                nextElement = null;
            }
        }

        private class ColumnIterator implements Iterator {
            private int column;
            private int lastRow = -1;
            private int nextRow = 0;
            private CellElement nextElement;

            ColumnIterator(int column) {
                this.column = column;
                findNext();
            }

            public boolean hasNext() {
                return nextElement != null;
            }

            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException("At last element");
                }
                CellElement element = nextElement;
                findNext();
                return element;
            }

            public void remove() {
                ExpandedCellCase.this.removeCell(column, lastRow);
            }

            private void findNext() {
                while (nextRow < ExpandedCellCase.this.cellGrid.length) {
                    BoxCellElement cell = ExpandedCellCase.this.cellGrid[nextRow][column];
                    lastRow = nextRow;
                    nextRow++;
                    if (cell != null && cell.getColumn() == column && cell.getRow() == lastRow) {
                        nextElement = cell;
                        return;
                    }
                }
                nextElement = null;
            }
        }

        private class RangeIterator extends AbstractCellIterator {
            private int startColumn;
            private int endColumn;
            private int startRow;
            private int endRow;

            /**
             * The third and fourth arguments are a width and height, so the range is clamped to
             * [column, column + width − 1] and [row, row + height − 1] inside the grid.
             */
            private RangeIterator(int column, int row, int columnCount, int rowCount) {
                super();
                startColumn = Math.max(column, 0);
                endColumn = Math.min(column + columnCount - 1, ExpandedCellCase.this.columnMapping.length - 1);
                startRow = Math.max(row, 0);
                endRow = Math.min(row + rowCount - 1, ExpandedCellCase.this.rowMapping.length - 1);
                lastRow = -1;
                lastColumn = -1;
                currentRow = startRow;
                currentColumn = startColumn - 1;
                findNext();
            }

            @Override
            protected void findNext() {
                int column = currentColumn + 1;
                for (int row = currentRow; row <= endRow && ExpandedCellCase.this.cellGrid.length > row; row++) {
                    for (; column <= endColumn; column++) {
                        BoxCellElement cell = ExpandedCellCase.this.cellGrid[row][column];
                        if (cell != null) {
                            int left = Math.max(cell.getColumn(), startColumn);
                            int top = Math.max(cell.getRow(), startRow);
                            int right = Math.min(cell.getColumn() + cell.getColumnSpan(), endColumn + 1);
                            int bottom = Math.min(cell.getRow() + cell.getRowSpan(), endRow + 1);
                            // report a cell only at the first grid position it covers inside the range
                            if (right > left && bottom > top && left == column && top == row) {
                                // A cell is reported at the first slot it covers inside the range;
                                // for example a cell spanning columns 1 to 3 met by a range
                                // starting at column 2 is reported at column 2, and only once.
                                currentRow = row;
                                currentColumn = column;
                                nextElement = cell;
                                return;
                            }
                        }
                    }
                    column = startColumn;
                }
                nextElement = null;
            }
        }

        /**
         * Visits anchored cells in row-major order.
         */
        private class AllCellIterator extends AbstractCellIterator {
            public AllCellIterator() {
                super();
                findNext();
            }

            @Override
            protected void findNext() {
                int column = currentColumn + 1;
                for (int row = currentRow; row < ExpandedCellCase.this.cellGrid.length; row++) {
                    for (; column < ExpandedCellCase.this.cellGrid[row].length; column++) {
                        BoxCellElement cell = ExpandedCellCase.this.cellGrid[row][column];
                        if (cell != null && cell.getColumn() == column && cell.getRow() == row) {
                            currentRow = row;
                            currentColumn = column;
                            nextElement = cell;
                            return;
                        }
                    }
                    column = 0;
                }
                nextElement = null;
            }
        }

        private abstract class AbstractCellIterator implements Iterator {
            int lastRow = -1;
            int lastColumn = -1;
            int currentRow = 0;
            int currentColumn = -1;
            CellElement nextElement = null;

            protected abstract void findNext();

            public boolean hasNext() {
                return nextElement != null;
            }

            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException("At last element");
                }
                CellElement element = nextElement;
                // The returned cell's position is recorded before searching for the next, so
                // remove deletes the cell just returned.
                lastColumn = currentColumn;
                lastRow = currentRow;
                findNext();
                return element;
            }

            public void remove() {
                ExpandedCellCase.this.removeCell(lastColumn, lastRow);
            }
        }
	}

    /**
     * Places result cells along one direction: positions are sorted, grouped where their template
     * spans overlap, rows or columns are inserted for groups with more than one cell per position,
     * and cells get their final positions. The concrete helpers supply the representative cell of
     * a box and result cells for sheet expansion.
     */
    abstract class BoxExpander {
        private CellHelper helper;

        private CellElementCaseHelper caseHelper;
        private SortStrategy leadIndexer;
        private BoxSelector arrayAccess;
        private boolean rowDirection;

        BoxExpander(CellHelper helper, CellElementCaseHelper caseHelper, SortStrategy leadIndexer, BoxSelector arrayAccess, boolean rowDirection) {
            this.helper = helper;
            this.caseHelper = caseHelper;
            this.leadIndexer = leadIndexer;
            this.arrayAccess = arrayAccess;
            this.rowDirection = rowDirection;
        }

        public CellHelper getHelper() {
            return helper;
        }

        public CellElementCaseHelper getCaseHelper() {
            return caseHelper;
        }

        public BoxSelector getArrayAccess() {
            return arrayAccess;
        }

        protected abstract BoxCellElement createExpandedCell(ExpandBoxElement boxElement);

        protected abstract ResultCellElement createResultCell(PageRWorkSheet sheet, int i, int j);

        private void expandBoxes(List positions, ExpandedCellCase cellCase) {
            if (positions.size() == 0) {
                return;
            }
            // Sorting by the lead index puts positions of overlapping spans next to each other,
            // which placeBoxes needs to group them.
            Collections.sort(positions, this.leadIndexer.getComparator());
            int start = 0;
            List insertions = new ArrayList();
            List addedCells = new LinkedList();
            placeBoxes(start, insertions, addedCells, positions.iterator(), null);
            // Insertions are applied before any cell is written, so the positions set in
            // placeBoxColumn refer to the enlarged grid.
            this.arrayAccess.addBoxes(cellCase, insertions);
            for (BoxPosition position : (List<BoxPosition>) positions) {
                int size = position.boxes.size();
                for (int k = 0; k < size; k++) {
                    cellCase.cellGrid[position.boxes.get(k).getRow()][position.boxes.get(k).getColumn()] = position.boxes.get(k);
                }
            }
            // Filler cells created for short positions are written after the regular ones.
            for (BoxCellElement cell : (List<BoxCellElement>) addedCells) {
                cellCase.cellGrid[cell.getRow()][cell.getColumn()] = cell;
            }
        }

        /**
         * Groups consecutive positions whose primary index does not exceed the running maximum
         * secondary index, that is positions whose spans overlap, and places each group. start
         * accumulates the lines inserted so far, so later groups shift by that amount. The
         * iterator must not be empty, as expandBoxes checks.
         */
        private void placeBoxes(int start, List insertions, List addedCells, Iterator<BoxPosition> iterator, BoxPosition position) {
            while (true) {
                List group = new LinkedList();
                if (position == null) {
                    position = iterator.next();
                }
                int groupEnd = this.leadIndexer.getSecondaryIndex(position);
                for (; this.leadIndexer.getPrimaryIndex(position) <= groupEnd; position = iterator.next()) {
                    groupEnd = Math.max(groupEnd, this.leadIndexer.getSecondaryIndex(position));
                    group.add(position);
                    if (!iterator.hasNext()) {
                        int end = start + this.computeBoxSpan(group, start, insertions, addedCells);
                        return;
                    }
                }
                start += this.computeBoxSpan(group, start, insertions, addedCells);
            }
        }

        private int computeBoxSpan(List group, int start, List insertions, List addedCells) {
            int maxBoxes = 0;
            int minIndex = Integer.MAX_VALUE;
            int maxIndex = Integer.MIN_VALUE;
            for (BoxPosition position : (List<BoxPosition>) group) {
                maxBoxes = Math.max(maxBoxes, position.boxes.size());
                minIndex = Math.min(minIndex, this.leadIndexer.getPrimaryIndex(position));
                maxIndex = Math.max(maxIndex, this.leadIndexer.getSecondaryIndex(position));
            }
            int width = maxIndex - minIndex + 1;
            int added = 0;
            if (maxBoxes > 1) {
                added = (maxIndex - minIndex + 1) * (maxBoxes - 1);
                insertions.add(new int[]{maxIndex + 1, minIndex, maxIndex, maxBoxes - 1});
            }
            int offset = 0;
            for (int k = 0; k < maxBoxes; k++) {
                offset = placeBoxColumn(group, start, addedCells, width, offset, k);
            }
            return added;
        }

        private int placeBoxColumn(List group, int start, List addedCells, int width, int offset, int boxIndex) {
            for (BoxPosition position : (List<BoxPosition>) group) {
                BoxCellElement cell = null;
                // A position with fewer cells than this round gets a NULL filler added to its box
                // and bound to child boxes, so every position fills every copy.
                if (position.boxes.size() > boxIndex) {
                    cell = position.boxes.get(boxIndex);
                } else if (position.boxes.size() > 0) {
                    BoxCellElement firstCell = position.boxes.get(0);
                    if (firstCell != null) {
                        // positions with fewer boxes are padded with empty cells
                        ExpandBoxElement beFrom = firstCell.getBeFrom();
                        cell = ExpandSheetExecutor.this.boxFactory.createBoxCE(Primitive.NULL, beFrom);
                        addedCells.add(cell);
                        beFrom.insert_more_ce(cell);
                        this.bindBoxElement(beFrom, cell);
                    }
                }
                // Positions are computed even when no cell exists for this round.
                int row = this.leadIndexer.getSecondaryEnd(position, start, offset);
                int column = this.leadIndexer.getPrimaryEnd(position, start, offset);
                if (cell != null) {
                    cell.setRow(row);
                    cell.setColumn(column);
                }
            }
            return offset + width;
        }

        /**
         * For each cell linked to this template cell, creates a child box whose left parent (row
         * direction) or up parent is the filler, gives it one NULL cell, attaches it to that
         * cell's ExpandBox, and recurses so fillers reach down the whole family.
         */
        private void bindBoxElement(ExpandBoxElement boxElement, BoxCellElement cell) {
            CellElement element = boxElement.get_ce_from();
            List linkedBoxes = ExpandSheetExecutor.this.cellBoxes[element.getRow()][element.getColumn()].linkedBoxes;
            if (linkedBoxes != null) {
                for (CellLinkInfo linkInfo : (List<CellLinkInfo>) linkedBoxes) {
                    ExpandBoxElement childElement;
                    if (this.rowDirection) {
                        childElement = ExpandSheetExecutor.this.boxFactory.createBE(cell, null);
                    } else {
                        childElement = ExpandSheetExecutor.this.boxFactory.createBE(null, cell);
                    }
                    ExpandBox box = ExpandSheetExecutor.this.getCellBox(linkInfo.location.getColumn(), linkInfo.location.getRow(), true);
                    if (box != null) {
                        BoxCellElement childCell = ExpandSheetExecutor.this.boxFactory.createBoxCE(Primitive.NULL, childElement);
                        childElement.insert_more_ce(childCell);
                        childElement.beBox = box;
                        childElement.beBox.addSon(childElement);
                        this.bindBoxElement(childElement, childCell);
                    }
                }
            }
        }

        /**
         * Maps a template index to the result position nearest the box's representative cell:
         * equal mapping gives the cell's own position, a larger index scans forward from the
         * cell's position plus the difference, and a smaller one scans backward. Without a
         * representative cell the scan starts at index. No match gives index; for example a cell
         * at result row 7 mapped to template row 4, asked for row 5, scans from row 8.
         */
        public int findRowPosition(ExpandBoxElement boxElement, int index, ExpandedCellCase cellCase) {
            int result = index;
            BoxCellElement cell = this.createExpandedCell(boxElement);
            int[] mapping = this.arrayAccess.getMapping(cellCase);
            if (cell == null) {
                int length = mapping.length;
                for (int k = index; k < length; k++) {
                    if (mapping[k] == index) {
                        return k;
                    }
                }
                return result;
            }
            int cellIndex = this.helper.getIndex(cell);
            int mapped = mapping[cellIndex];
            if (index == mapped) {
                result = cellIndex;
            } else {
                if (index > mapped) {
                    int length = mapping.length;
                    for (int k = cellIndex + (index - mapped); k < length; k++) {
                        if (mapping[k] == index) {
                            return k;
                        }
                    }
                    return result;
                }
                if (index < mapped) {
                    for (int k = cellIndex - (mapped - index); k >= 0; k--) {
                        if (mapping[k] == index) {
                            return k;
                        }
                    }
                    return result;
                }
            }
            return result;
        }

        public PageRWorkSheet expandWorkSheet(PageRWorkSheet sheet, WorkSheetAttr attr, ExpandedCellCase cellCase) {
            FunctionProcessor functionProcessor = ExtraClassManager.getInstance().getFunctionProcessor();
            if (functionProcessor != null) {
                functionProcessor.recordFunction(ReportFunctionProcessor.REPORTCOLUMN);
            }
            // The overload that also receives the template is used only when the sheet attribute
            // has both opposite start and end indexes set.
            return attr.getOppoStartIndex() == -1 || attr.getOppoEndIndex() == -1 ? (new SheetExpandContext()).expandSheet(sheet, attr, cellCase, this) : (new SheetExpandContext()).expandSheet(sheet, attr, cellCase, this, ExpandSheetExecutor.this.elementCase);
        }

        /**
         * Walks the slots after the cell in its line: a slot already holding the cell extends the
         * span, an empty slot mapped inside [start, end] is claimed and extends it, and anything
         * else ends the walk.
         */
        public int countSpanCells(BoxCellElement cell, ExpandedCellCase cellCase, int start, int end) {
            CellHelper cellHelper = this.helper;
            int span = 1;
            int[] mapping = this.arrayAccess.getMapping(cellCase);
            int oppositeIndex = cellHelper.getOppositeIndex(cell);
            BoxCellElement[][] grid = cellCase.cellGrid;
            int index = cellHelper.getIndex(cell) + 1;
            int length = mapping.length;
            for (; index < length; index++) {
                if (this.arrayAccess.getElement(grid, index, oppositeIndex) == cell) {
                    span++;
                } else {
                    if (this.arrayAccess.getElement(grid, index, oppositeIndex) != null || mapping[index] > end || mapping[index] < start) {
                        return span;
                    }
                    this.arrayAccess.setElement(grid, index, oppositeIndex, cell);
                    span++;
                }
            }
            return span;
        }
    }
}
