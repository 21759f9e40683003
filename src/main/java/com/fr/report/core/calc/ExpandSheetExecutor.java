package com.fr.report.core.calc;

import com.fr.base.BaseFormula;
import com.fr.base.FRContext;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.chart.BaseChartCollection;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.data.TableDataSource;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.Grouper;
import com.fr.data.impl.RowsDataModel;
import com.fr.data.util.function.CurrentContextDataSetFunction;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.general.data.TableDataException;
import com.fr.license.function.VT4FR;
import com.fr.plugin.ExtraClassManager;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.regist.FRCoreContext;
import com.fr.regist.LicenseListener;
import com.fr.report.BEBSingleRowJobProvider;
import com.fr.report.ReportHelper;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellHelper;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.core.calc.form.BoxCEContext;
import com.fr.report.core.SheetUtils;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.core.reserve.ExecuteParameterMapNameSpace;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.core.sheet.SheetSequenceExecutor;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.FormElementCase;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.collections.map.LongMap;
import com.fr.stable.fun.DataSourcePoolProcessor;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.ExTool;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 单元格报表的展开执行器: 遍历单元格, 展开盒子, 并生成结果报表。
 */
public class ExpandSheetExecutor extends SheetExecutor {


    /**
     * This is the key of providerCache. equals compares provider and element by reference, so
     * equal but distinct elements are separate keys. Objects equal by reference share a hash code,
     * so HashMap lookups stay consistent.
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

    private TemplateReport templateReport;

    private TemplateElementCase elementCase;
    // 原始sheet行数
    private int rowCount;
    // 原始sheet列数
    private int columnCount;

    // 含浮动元素的总行数
    private int extendedRowCount;

    // 含浮动元素的总列数
    private int currentIndex;

    private int cursor = 0;

    private CellLinkInfo[][] cellBoxes;

    // rowCount * columnCount
    private ExpandBox[][] blockExecutions;
    // rowCount * columnCount
    private boolean[][] cellCalculated;
    // 装填计算结果的结果表
    private CellResultTable cellResultTable;

    private Set<ColumnRow> calculatingCells = new HashSet<ColumnRow>();

    private static boolean advancedFormula = true;

    private static final CalculatorKey currentSheetExecutorKey;
    private static final CalculatorKey linkedListKey;
    private static final CalculatorKey beCcSetKey;
    public static final CalculatorKey BE_CC_ROWS_MAP;

    static {
        // The value is static, so it is shared by all executors. It is read once at class load and
        // refreshed whenever the license changes.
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


    private BoxCEFactory boxFactory;
    private SheetSequenceExecutor sheetSequence;
    private BlockSequenceExecutor blockExecutor;
    private BoxCEContext calcContext;
    private LongMap longCache = new LongMap();

    private ExTool exTool = new CellRelationTool(this);

    final LeadHelper ROW_HELPER = new LeadHelper(CellHelper.ROW_LEAD_Helper, CellElementCaseHelper.ROW_LEAD_HELPER,
            LeadAccessor.ROW, LeadLocator.ROW, true) {
    };
    private final LeadHelper COL_HELPER = new LeadHelper(CellHelper.COL_LEAD_HELPER, CellElementCaseHelper.COL_LEAD_HELPER,
            LeadAccessor.COLUMN, LeadLocator.COLUMN, false) {
    };

    public RowSource xsource = new RowSource();

    // 优先取当前计算位置对应的数据行
    public RowSource nsource = new RowSource() {
        @Override
        public int[] getSourceRows(DataModel model) {
            BoxElement element = ExpandSheetExecutor.this.current_cc_PE();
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

    @Override
    public CellResultTable getBoxCase() {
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
        this(workSheet, requestParameterMap, null);
    }

    /**
     * 构造函数
     *
     * @param workSheet 原始工作表
     * @param requestParameterMap 请求参数
     */
    protected ExpandSheetExecutor(WorkSheet workSheet, Map<String, Object> requestParameterMap, SheetSequenceExecutor sequence) {
        super(requestParameterMap);
        // initCalculator creates the calculator, so it must run before any setAttribute call in
        // this constructor.
        initCalculator(workSheet, requestParameterMap, workSheet.getBook());
        this.elementCase = workSheet;
        this.sheetSequence = sequence;
        calculator.setAttribute(ElementCase.KEY, workSheet);
        initSheetDataSource(workSheet, workSheet.getBook());
    }

    public ExpandSheetExecutor(FormElementCase fec, Map<String, Object> requestParameterMap, SheetSequenceExecutor sequence, TableDataSource tbs) {
        super(requestParameterMap);
        // Form cases pass no report, so Report.KEY is null here.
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
        // A null block still sets ElementCase.KEY to null but loads no data sources.
        if (block != null) {
            initPolyDataSource(block);
        }
    }

    private void initCalculator(TemplateReport report, Map<String, Object> requestParameterMap, TableDataSource tableDataSource) {
        this.templateReport = report;
        calculator = Calculator.createCalculator();
        // A non-String fr_locale value throws ClassCastException.
        if (requestParameterMap.containsKey("fr_locale")) {
            calculator.set("__locale__", GeneralUtils.createLocale((String) requestParameterMap.get("fr_locale")));
        }
        calculator.setAttribute(Report.KEY, report);
        calculator.setAttribute(TableDataSource.KEY, tableDataSource);
        calculator.setAttribute(ExpandSheetExecutor.currentSheetExecutorKey, this);

        // Fresh per-executor collections. BE_CC_ROWS_MAP compares keys by identity, not equals.
        calculator.setAttribute(ExpandSheetExecutor.beCcSetKey, new LinkedList());
        calculator.setAttribute(ExpandSheetExecutor.linkedListKey, new LinkedList());

        calculator.setAttribute(ExpandSheetExecutor.BE_CC_ROWS_MAP, new IdentityHashMap());

        calculator.setAttribute(CurrentContextDataSetFunction.CUR_DSNAME, new LinkedList());

        calculator.setAttribute(SynchronizedLiveDataModelUtils.CUR_LIVE_RS, liveDataModelMap);

        calculator.pushNameSpace(new ExecutorNameSpace(this));
        calculator.pushNameSpace(ExecuteParameterMapNameSpace.create(requestParameterMap));
        try {
            // This property is JVM-wide, so it changes object sorting for every caller in the
            // process. It selects the legacy merge sort, which does not throw when a comparator
            // breaks its contract. A failure to set it, such as a SecurityException, is ignored,
            // and sorting then keeps the default algorithm.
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
        DataSourcePoolProcessor single = (DataSourcePoolProcessor) ExtraClassManager.getInstance()
                .getSingle("DataSourcePoolProcessor");
        if (single != null) {
            single.parallelLoad(calculator, null);
        }
    }

    /**
     * Memory is checked around expansion. startTime comes from expansion, so the reported time
     * covers both phases.
     */
    public ResultECReport execute(Actor actor) {
        checkMemory();
        long startTime = execute4Expand(actor);
        checkMemory();
        return execute4ECReport(actor, startTime);
    }

    @Override
    public long execute4Expand(Actor actor) {
        long startTime = System.currentTimeMillis();
        runCalculation(actor);
        return startTime;
    }

    @Override
    public ResultBlock execute4Poly(Actor actor, long startTime) {
        // This requires execute4Expand to have built cellResultTable and elementCase to be a
        // PolyECBlock.
        ResultECBlock block = cellResultTable.createResultBlock((PolyECBlock) this.elementCase, actor);
        finishActor(actor, startTime);
        return block;
    }


    /**
     * 使用指定的快捷方法进行快速计算
     */
    public void execute4SimpleCal(Actor actor, BEBSingleRowJobProvider bebSingleRowJobProvider) throws Exception{
        // This builds the structures without a result table. blockExecutions[0][0] is the root,
        // and the job width is the column count. Table data is released even if a job throws.
        prepareExecution(actor);

        try {
            executeSingleRowJobs(blockExecutions[0][0].getSons(), blockExecutions[0].length, bebSingleRowJobProvider, new Object[blockExecutions[0].length]);
        }  finally {
            releaseTableData();
            releaseWithoutTableData(false);
        }

    }

    /**
     * Here rowCount is the column count of the root row, which is also the job width. With width
     * 1, each value is a job, and the first Primitive.NULL ends the whole walk, not just the
     * current box. Wider rows descend through left-son boxes.
     */
    private void executeSingleRowJobs(List<ExpandBoxElement> subBoxes, int rowCount, BEBSingleRowJobProvider bebSingleRowJobProvider,
                                      Object[] outputOfJob) throws Exception{
        int subBoxSize = subBoxes.size();

        for (int i = 0; i < subBoxSize; i++) {
            ExpandBoxElement subBox = subBoxes.get(i);
            int size = subBox.resultCEs.size();
            for (int j = 0; j < size; j++) {
                BoxCellElement boxCEValue = subBox.resultCEs.get(j);
                // The same array goes to every doJob call, so slots keep values from earlier rows
                // until they are overwritten. A provider that keeps a row must copy it.
                outputOfJob[0] = getCellValue(boxCEValue);
                if(rowCount ==1) {
                    if(outputOfJob[0] == Primitive.NULL) {
                        return;
                    }
                    bebSingleRowJobProvider.doJob(outputOfJob);
                } else {
                    List subSubBoxes = boxCEValue.getLeftSonBes();

                        if(subSubBoxes != null) {
                            // A NULL value whose only nested box holds a single value ends the
                            // whole walk, not just this branch.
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
     * cursor is the slot being filled, and it shadows the field of the same name. The job fires
     * when the last slot is written. With width 3, slot 0 comes from the top, slot 1 from the
     * first nesting, and slot 2 triggers doJob.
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
     * Formulas contribute their computed result, not the formula object.
     */
    private Object getCellValue(BoxCellElement boxCEValue) {
        if(boxCEValue.getValue() instanceof BaseFormula) {
            return ((BaseFormula) boxCEValue.getValue()).getResult();
        }

        return boxCEValue.getValue();
    }


    @Override
    protected ResultECReport execute4ECReport(Actor creator, long startTime) {
        // The result sheet is built and the actor finished even when the sheet is hidden. Callers
        // get null when the roles cannot see it.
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
        // Non-cell settings are copied first, and cellResultTable then fills the cells. A clone
        // failure becomes unchecked.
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

        // Index 0 holds the sheet sequence list and index 1 the block list. init_be_beb_2D reads
        // cellBoxes, so that array must be populated before it runs.
        List[] al = ExpandSheetExecutor.this.buildGenealogyAndCheckSheetExecuteSequence();
        List sheetList = al[0];
        List blockList = al[1];

        // The template counts must be set before calculateExtents, which uses them as lower
        // bounds.
        rowCount = elementCase.getRowCount();

        columnCount = elementCase.getColumnCount();
        calculateExtents();

        init_be_beb_2D();

        cellCalculated = new boolean[rowCount][columnCount];

        checkTargetSequences(sheetList, blockList);

        // The first flag is passed to each calculateCell, and the second is returned to the
        // caller.
        boolean[] vals = precalculateCells(creator);
        collectCellElements(toSortCEList, vals[0], elementCase.cellIterator());
        return vals[1];
    }

    // 浮动单元格占据额外空间,根据情况计算分析
    private void calculateExtents() {
        Iterator it = elementCase.floatIterator();
        while (it.hasNext()) {
            FloatElement element = (FloatElement) it.next();
            Object[] vals = ReportHelper.calculateLastColumnAndRowOfFloatElement(elementCase, element);
            // The extended extents never fall below the template's own size.
            currentIndex = Math.max(columnCount, ((Point)vals[0]).x + 1);
            extendedRowCount = Math.max(rowCount, ((Point)vals[0]).y + 1);
            checkMemory();
        }
    }


    /**
     * Only the sequence executors that were supplied get checked. Form cases use calcContext.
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

    void init_be_beb_2D() {
        blockExecutions = new ExpandBox[elementCase.getRowCount()][elementCase.getColumnCount()];
        int rc = cellBoxes.length;
        for (int i = 0; i < rc; i++) {
            CellLinkInfo[] lks = cellBoxes[i];
            int cc = lks.length;
            for (int j = 0; j < cc; j++) {
                // Memory is checked every 8 cells of a row, at j = 0, 8, 16 and so on.
                if ((j & 7) == 0) {
                    checkMemory();
                }
                createBlockExecution(lks[j]);
            }
        }
    }

    private void prepareExecution(Actor creator) {
        SynchronizedLiveDataModelUtils.put(this);
        executeAndCheckInvisible(creator, new ArrayList(8));
    }

    private void runCalculation(Actor creator) {
        // The executor is registered with the live data model utilities before any cell is
        // evaluated.
        SynchronizedLiveDataModelUtils.put(this);
        FRContext.getLogger().info(Inter.getLocText("INFO-Start_Executing_Report"));//开始执行报表
        List toSortCEList = new ArrayList(8);
        boolean invisible = executeAndCheckInvisible(creator, toSortCEList);
        // Sort cells are processed in reverse collection order, so the last collected is sorted
        // first.
        for (int i = toSortCEList.size() - 1; i >= 0; i--) {
            TemplateCellElement templateCellElement = (TemplateCellElement) toSortCEList.get(i);
            sortExpandedCells(templateCellElement);
        }
        // This drops the reference so the list can be collected during the long cell calculation.
        toSortCEList = null;

        // The result table uses the template counts, not the float-extended ones.
        cellResultTable = new CellResultTable(rowCount, columnCount);
        calculateCells(cellResultTable, invisible);
    }


    // 预计算以减少对数据库的访问,仅允许同一数据集同一行的简单数据列
    private boolean[] precalculateCells(Actor creator) {
        // The all-false result means "not precalculated". It is returned if the actor opts out or
        // any float element exists. It is also returned for any formula or chart cell, any non-DS
        // cell whose direction is not 2, or any rejected DSColumn.
        boolean[] vals = new boolean[]{false, false};
        if (!creator.willPreCalculate()) {
            return vals;
        }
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
        // This flag only reaches the caller through checkDBGroupable's success path.
        vals2[0] = true;
        DataModel dataModel = __s_name2ResultSet(dsName);
        // An empty model or no data columns means no precalculation.
        if (dataModel != DataModel.EMPTY_DATAMODEL && len2 != 0) {
            int[] fis = new int[len2];
            RecordGrouper[] rgrs = new RecordGrouper[len2];
            boolean[] divideModes = new boolean[len2];

            lastCol = resolveGroupers(fgalist, dvl2, lastCol, len2, dataModel, fis, rgrs, divideModes);
            boolean helpModeSame = true;
            // 首个分组的划分方式
            boolean endWithRangeGrouper = divideModes[0];
            // All groupers must share the first grouper's divide mode.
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

    private boolean[] checkDBGroupable(boolean[] vals, boolean[] vals2, int[] cr, int dataColumnCount, DataModel dataModel, int[] mappedColumns, Grouper[] groupers, boolean helpModeSame, boolean rangeGrouper) {
        // Precalculation is best effort. It runs only on a database-backed model with one divide
        // mode shared by all groupers. Any exception falls back to the all-false result, so the
        // normal expansion path runs instead.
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
     * Returns one less than the index of the first non-FunctionGrouper, or -1. For example,
     * [Function, Function, Record] gives 1, and all-Function gives -1. divideModes is true only
     * for a FunctionGrouper whose divide mode is 1; other entries stay false.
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
        // A DSColumn qualifies only if every rule holds. The first one fixes the anchor row and
        // column in cr. Each later one must sit on the anchor row, exactly one column from the
        // previous DS column. Attributes must be empty, and the dataset must match. The grouper
        // may not be custom or have a non-zero divide mode, and no column name may repeat. Any
        // rejection returns "" and the caller abandons precalculation.
        CellExpandAttr caa = templateCellElement.getCellExpandAttr();
        if (isExpandBlocking(caa)) {
            return "";
        }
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
        // The grouper is added before the duplicate-name check. fgalist and dvl2 stay
        // index-aligned only because a rejection aborts the whole precalculation.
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
        return caa != null && (caa.getDirection() == 1 || !caa.isLeftParentDefault() || !caa.isUpParentDefault());
    }

    // 从DataModel中填充一列值到当前xy的枝节中
    private void fillColumnsFromModel(DataModel dataModel, int[] cr, int[] fis) {
        // If the row count cannot be read, rect stays 0, and each box receives an empty list. A
        // row whose value read fails is skipped, so a list can be shorter than the row count.
        int rect = 0;
        try {
            rect = dataModel.getRowCount();
        } catch (TableDataException tde) {
            FRContext.getLogger().error(tde.getMessage());
        }
        int rc = fis.length;
        for (int i = 0; i < rc; i++) {
            // Value column i goes to template column cr[1]+i, and data row j to row cr[0]+j. With
            // the anchor at row 2, column 1, and 3 data rows, the first value column fills rows 2
            // to 4 of column 1. Only the first son box of each cell is filled.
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

}
