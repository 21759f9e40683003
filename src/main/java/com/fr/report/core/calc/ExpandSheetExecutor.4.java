package com.fr.report.core.calc;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellHelper;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.core.group.ConditionGroup;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.highlight.AbstractHighlight;
import com.fr.report.cell.cellattr.highlight.Highlight;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.core.sheet.SequenceExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.TemplateReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.collections.map.LongMap;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowLocation;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Node;
import com.fr.web.core.SessionHelper;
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
import java.util.Set;

public class ExpandSheetExecutor extends SheetExecutor {

    private TemplateReport templateReport;

    private TemplateElementCase cellCase;

    private int currentIndex;

    private int cursor = 0;


    private CellLinkInfo[][] cellBoxes;

    private ExpandBox[][] blockExecutions;

    private Set<ColumnRow> calculatingCells = new HashSet<ColumnRow>();

    private BoxCEFactory boxFactory;

    private LongMap longCache = new LongMap();


    private static final CalculatorKey currentSheetExecutorKey;

    private static final CalculatorKey linkedListKey;

    private static final CalculatorKey beCcSetKey;

    final BoxExpander ROW_HELPER = new BoxExpander(CellHelper.ROW_LEAD_Helper, CellElementCaseHelper.ROW_LEAD_HELPER,
            BoxLeadHelper.ROW_LEAD, ResultLeadHelper.ROW_LEAD, true) {
    };

    private final BoxExpander columnHelper = new BoxExpander(CellHelper.COL_LEAD_HELPER, CellElementCaseHelper.COL_LEAD_HELPER,
            BoxLeadHelper.COL_LEAD, ResultLeadHelper.COL_LEAD, false) {
    };

    @Override
    public BoxCellElement[] collectAndSortAsBoxArray(FArray array, boolean needDistinct) {
        // Only List elements are collected, and other elements are skipped. A null or empty array
        // gives an empty array.
        if (array != null && array.length() != 0) {
            // With needDistinct a HashSet drops duplicates and loses the order. The sort below
            // restores a fixed order either way.
            Collection collection = needDistinct ? new HashSet() : new ArrayList();
            for (int i = 0, len = array.length(); i < len; i++) {
                if (array.elementAt(i) instanceof List) {
                    List el = (List) array.elementAt(i);
                    if (el.size() > 0) {
                        collection.addAll(el);
                    }
                }
            }


            BoxCellElement[] res = (BoxCellElement[]) ((BoxCellElement[]) collection.toArray(new BoxCellElement[collection.size()]));
            // Sorts by row, then by column within a row.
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


    void refresh_be_array_relation(List<ExpandBoxElement> boxes) {
        Map relationMap = new HashMap();
        for (int i = 0, len = boxes.size(); i < len; i++) {
            // Checks memory on the first box and every 4096th box after it.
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
            // A template cell with no box gets no sons.
            ExpandBox be = getCellBox(te.getColumn(), te.getRow(), true);
            if (be != null) {
                be.setSons(beList);
            }
        }
    }


    void refresh_be_relation(ExpandBoxElement be, Map relationMap) {
        Map linkMap = new IdentityHashMap();
        // Keyed by identity, so two boxes that compare equal still get separate linkers.
        linkMap.put(be, new BoxSplitLinker(be.resultCEs));
        int beCount = be.resultCEs.size();

        for (int i = 1; i <= beCount; i++) {
            // cursor is a field, so this cadence counts elements across all calls: every 4096th
            // element in total reports progress and checks memory. The loop does nothing else.
            if ((++cursor & 0xFFF) == 0) {
                SessionHelper.collectMessage(4096);
                this.checkMemory();
            }
        }

        be.expandSons(linkMap, beCount, relationMap);


        // Runs after expandSons, so every entry in linkMap at that point gets its relations
        // written.
        Iterator ite = linkMap.entrySet().iterator();
        int i = 1;

        while (ite.hasNext()) {
            // Checks memory every 512 entries. Because i starts at 1, the first check is at the
            // 512th entry, not the first.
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
        // Groups are expanded in increasing depth, so a cell's left and up parents are placed
        // before the cell itself.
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
        List rowBox = new LinkedList();
        List colBox = new LinkedList();
        List zoneBox = new LinkedList();

        for (int i = 0, len = rowToAdd.size(); i < len; i++) {
            CellLinkInfo linkInfo = (CellLinkInfo) rowToAdd.get(i);
            // Direction 0 goes to row expansion, 1 to column expansion, and any other value is
            // treated as a zone. Rows are expanded before columns, and zone cells are emitted
            // last.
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
        columnHelper.expandBoxes(valueList, caseToAdd);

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
        LinkedList valueList = new LinkedList();
        Iterator iterator = rowToAdd.iterator();
        while (iterator.hasNext()) {
            checkMemory();
            CellLinkInfo linkInfo = (CellLinkInfo) iterator.next();
            ExpandBox box = getCellBox(linkInfo.templateElement.getColumn(), linkInfo.templateElement.getRow(), false);
            // Assumes every template cell passed in already has a box.
            List boxes = box.getSons();

            // This local map hides the field. It is fresh for each template cell, so duplicate
            // positions are caught only among one template cell's sons.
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
        for (int i = 0, len = boxes.size(); i < len; i++) {
            ExpandBoxElement boxElement = boxes.get(i);
            int col = columnHelper.findRowPosition(boxElement, linkInfo.templateElement.getColumn(), caseToAdd);
            int row = ROW_HELPER.findRowPosition(boxElement, linkInfo.templateElement.getRow(), caseToAdd);
            long location = ColumnRow.toLongValue(col, row);
            BoxPosition valueBox = (BoxPosition) longCache.get(location);

            if (valueBox == null) {
                valueBox = new BoxPosition(col, row, columnHelper.findRowPosition(boxElement, info.startColumn, caseToAdd),
                        ROW_HELPER.findRowPosition(boxElement, info.startRow, caseToAdd),
                        columnHelper.findRowPosition(boxElement, info.endColumn, caseToAdd),
                        ROW_HELPER.findRowPosition(boxElement, info.endRow, caseToAdd));
                longCache.put(location, valueBox);
                valueList.add(valueBox);
            } else {
                // A duplicate position is logged and its cells are still added to the existing
                // BoxPosition, so emitCells merges them.
                FRLogger.getLogger().info("Warning: ex_cc_floor, duplecate location:" + ColumnRow.valueOf(col, row));
            }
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
        return (List[]) ((List[]) valueList.toArray(new List[valueList.size()]));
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
        // Depth is one more than the deeper of the left and up parents. For example, A1 with no
        // links is 0, B1 linked left to A1 is 1, and B2 linked up to B1 and left to A1 is max(1+1,
        // 0+1) = 2. Links must not form a cycle, because the depth is cached only after both
        // parents are resolved.
        Integer depth = (Integer) cache.get(linkInfo);
        if (depth != null) {
            return depth.intValue();
        }

        int maxDepth = 0;

        // When calculateCell is true, links are ignored and every cell lands in group 0.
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

        // Grows the group list so that index maxDepth exists before it is used.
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
            // A position holding one cell is set directly. Several cells at the same position are
            // merged.
            if (boxPosition.cells.size() == 1) {
                caseToAdd.setCell(boxPosition.cells.get(0), boxPosition.columnSpan, boxPosition.rowSpan);
            } else {
                caseToAdd.mergeCells(boxPosition.cells, boxPosition.columnSpan, boxPosition.rowSpan);
            }
        }
    }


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

            // Condition groups are read only for a CustomGrouper.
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
            // Only names with a non-null value in parameterMap are overwritten, and all other
            // parameters keep their values.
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
        // A null model gives an empty array, not null, so callers always get an array from here.
        if (dataModel == null) {
            return new int[0];
        }
        int[] equal_left = cc_ce_source((BoxCellElement) be.leftPE, dataModel);
        int[] equal_up = cc_ce_source((BoxCellElement) be.upPE, dataModel);

        // null from cc_ce_source means "no restriction from that side", while an empty array means
        // "no rows". With neither side restricting, every row 0..rowCount-1 is returned. A
        // row-count failure is logged and gives no rows.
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
            // The intersection is only correct when both arrays are sorted ascending.
            return intersectSorted(equal_left, equal_up);
        }
    }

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
        if (cc == null || dataModel == null) {
            return null;
        }
        // The data model is compared by identity. If the cell's own box read another model, the
        // search recurses through that box's left and up parents until one reads this model or
        // none is left.
        if (cc.getBeFrom().getSourceDataModel() == dataModel) {
            return cc.getRows();
        } else {
            return cc_be_source(cc.getBeFrom(), dataModel);
        }
    }


    public List<BoxCellElement> resolveIntervalLiteral(SequenceExecutor sequenceExec,
                                                       Atom node, String
            targetName) {
        if (sequenceExec == null) {
            return null;
        }
        int indexTarget = sequenceExec.getTargetIndexByTargetName(targetName);
        List res = null;
        // -1 means the target name is unknown, so null is returned.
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
                // Integer.MAX_VALUE in the first slot means the range bounds could not be
                // resolved. The slots are col1, row1, col2, row2.
                if (accAll[0] == Integer.MAX_VALUE) {
                    return null;
                }
                res = collectIntersectCells(sequenceExec.getTemplateByIndex(indexTarget), sequenceExec.getResultByIndex(indexTarget),
                        accAll[0], accAll[1], accAll[2], accAll[3]);
            }
        }
        return res;
    }

    private List<BoxCellElement> collectIntersectCells(TemplateElementCase tpl,
                                                       ResultElementCase result,
                                                       int col1, int row1, int col2, int row2) {

        Iterator iterator = tpl.intersect(col1, row1, col2, row2);

        // Each mapping entry maps a result row or column index to its template row or column. With
        // no result both lengths are 0, so the loops below never touch result.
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
                    // Only cells anchored exactly at this row and column are taken, so a merged
                    // cell covering the position is not counted again.
                    if (cellElement != null && cellElement.getRow() == intersectRowList.get(row) && cellElement.getColumn() == intersectColumnList.get(col)) {
                        cellElements.add(cellElement);
                    }
                }
            }

        }

        return cellElements;
    }


    public List<BoxCellElement> resolveColumnRowRange(ColumnRowRange colRowRange) {
        ColumnRowLiteral startLiteral = colRowRange.getFrom();


        ColumnRowLiteral endLiteral = colRowRange.getTo();

        // With no end, the range is a single reference.
        if (endLiteral == null) {
            return resolveLiteral(startLiteral);
        }


        ColumnRow startCR = startLiteral.getTargetColumnRow();
        ColumnRow endCR = endLiteral.getTargetColumnRow();

        List<BoxCellElement> startCC = resolveLiteral(startLiteral);
        List<BoxCellElement> endCC = resolveLiteral(endLiteral);

        ArrayList<BoxCellElement> resCells = new ArrayList<BoxCellElement>();

        if (ComparatorUtils.equals(startCR, endCR)) {

            // A range that starts and ends on the same template cell is cut out of that cell's own
            // boxes. When the cell has no box, an empty list is returned.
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
        int minCol = Math.min(startCR.column, endCR.column);
        int maxCol = Math.max(startCR.column, endCR.column);
        int minRow = Math.min(startCR.row, endCR.row);
        int maxRow = Math.max(startCR.row, endCR.row);


        // Built once and shared by every cell in the range.
        Map cache = buildResultIndexMap();

        //起止区域跨越的模板格子
        Set boxCellSet = new HashSet();
        for (int col = minCol; col <= maxCol; col++) {
            for (int row = minRow; row <= maxRow; row++) {
                CellElement tp = cellCase.getCellElement(col, row);
                // The set keeps a template cell returned for several grid positions from being
                // added more than once.
                if (tp == null || boxCellSet.contains(tp)) {
                    continue;
                }
                boxCellSet.add(tp);

                // The endpoints reuse the lists already resolved with their own locations and
                // conditions, instead of resolving them again with the defaults.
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
        Map<ExpandBoxElement, IntList> indexMap = new HashMap<ExpandBoxElement, IntList>();

        int minBoxIndex = Integer.MAX_VALUE;
        int maxBoxIndex = -1;

        //起点
        for (int i = 0, len = startCC.size(); i < len; i++) {
            ExpandBoxElement be = startCC.get(i).getBeFrom();
            minBoxIndex = Math.min(minBoxIndex, be.indexInParent());
            maxBoxIndex = Math.max(maxBoxIndex, be.indexInParent());
            if (indexMap.containsKey(be)) {
                // get_result_index is 1-based, so it is stored 0-based to index resultCEs
                // directly.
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

        // The boxes of the shared template cell are used as the sons list that the indices point
        // into.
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
        List beList = box.getSons();
        // Every son from the lowest to the highest endpoint box is visited. A box holding an
        // endpoint gives only the span between its lowest and highest endpoint index, and a box in
        // between gives all its cells. For example, with the start in son 2 at index 2 and the end
        // in son 4 at index 0, the range is son 2's cell 2, all of son 3, then son 4's cell 0.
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
        // Always false, so the caller returns the collected cells.
        return false;
    }

    private List<BoxCellElement> resolveLiteral(ColumnRowLiteral literal) {
        // A plain reference first searches upward from the current cell. Only when that gives null
        // does it fall back to full resolution.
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
        TemplateCellElement tei = cellCase.getTemplateCellElement(cr.column, cr.row);
        // A position with no template cell resolves to an empty list, not null.
        if (tei == null) {
            return new ArrayList<BoxCellElement>();
        }
        ColumnRow src = ColumnRow.valueOf(tei.getColumn(), tei.getRow(), tei.getColumnSpan(), tei.getRowSpan());

        // Cells not in calculatingCells are calculated here, before their link info is read from
        // cellBoxes just below.
        if (!calculatingCells.contains(src)) {
            calculateCell(tei, false);
        }


        // cellBoxes is indexed by row first, then column.
        CellLinkInfo linkInfo = cellBoxes[tei.getRow()][tei.getColumn()];
        List leftLinks = collectLeftChain(src, linkInfo);
        List upLinks = collectUpChain(src, linkInfo);

        checkTargetLocation(src, leftLoc, upLoc);

        // When only one of the two locations is given, the other is derived from it.
        if (leftLoc != null && upLoc == null) {
            upLoc = matchLocationReverse(src, leftLoc, upLoc);
        } else if (leftLoc == null && upLoc != null) {
            leftLoc = matchLocation(src, leftLoc, upLoc);

        }

        return resolveWithBindings(src, leftLoc, upLoc, condition, start, end, resultIndex, leftLinks, upLinks);
    }

    private List<BoxCellElement> resolveWithBindings(ColumnRow src, ColumnRowLocation leftLoc, ColumnRowLocation upLoc,
                                                     Node condition, Node start, Node end, Map resultIndex, List leftLinks, List upLinks) {

        CellExpandLocator locator = new CellExpandLocator(src, leftLoc, upLoc, resultIndex, leftLinks, upLinks).locate();


        List<BoxCellElement> found = locator.getExpandedCells();

        appendCellArrays(found, locator.getExpandedBoxes(), locator.getLastIndex(), (List) calculator.getAttribute(beCcSetKey),
                (LinkedList) calculator.getAttribute(linkedListKey), (ExpandSheetExecutor) calculator.getAttribute(currentSheetExecutorKey));


        // Filtering runs before the sub-list, so start and end count only the cells that pass the
        // condition.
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
        // Throws RegistEditionException with a message naming the target cell whenever
        // needsLocationMatch holds.
        if (needsLocationMatch(leftLoc, upLoc))
            throw new RegistEditionException(VT4FR.AdvancedFormula, false,
                    Inter.getLocText("FR-Engine_the_target_cell_is_at") + " " + src + ".");
    }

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
        // By default the list runs from 1 to the end (-1). A start alone also sets the end, so
        // start 3 gives only element 3, while start 2 with end 5 gives elements 2 to 5. A
        // non-number or an eval error keeps the default.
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
        // With the defaults the list is returned as is.
        if (startIndex != 1 || endIndex != -1) {
            resultList = subList(found, startIndex, endIndex);
        }
        return resultList;
    }

}
