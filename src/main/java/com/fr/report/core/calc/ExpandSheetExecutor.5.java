package com.fr.report.core.calc;
import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.calculate.cell.BEProvider;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.calculate.cell.CellProvider;
import com.fr.data.impl.RowsDataModel;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.general.data.TableDataException;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.core.sheet.FamilyMemberAction;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.core.sheet.SheetSequenceExecutor;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.collections.map.LongMap;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowLocation;
import com.fr.stable.script.LocationDim;
import com.fr.stable.script.Node;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ExpandSheetExecutor extends SheetExecutor {
    private static boolean locationMatchEnabled;

    private LongMap longCache = new LongMap();

    private int currentIndex;

    /**
     * cellBoxes and blockExecutions are indexed by template row, then column.
     */
    private CellLinkInfo[][] cellBoxes;

    private ExpandBox[][] blockExecutions;

    /**
     * Calculator attribute holding the stack of calculation environments; its last entry is the
     * current one.
     */
    private static final CalculatorKey linkedListKey;

    private CellResultTable beGrid;
    private Map<CellProviderKey, List> providerCellsCache = new HashMap<CellProviderKey, List>();
    private SheetSequenceExecutor sheetSequence;
    private BlockSequenceExecutor blockExecutor;

    private class CellProviderKey {
        BoxCEProvider provider;
        TemplateCellElement element;

        public CellProviderKey(BoxCEProvider provider, TemplateCellElement element) {
            this.provider = provider;
            this.element = element;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            CellProviderKey that = (CellProviderKey) o;

            // Keys match only on identical provider and element objects. hashCode stays consistent
            // with this because identical objects hash the same.
            return provider == that.provider && element == that.element;
        }

        @Override
        public int hashCode() {
            int result = provider != null ? provider.hashCode() : 0;
            result = 31 * result + (element != null ? element.hashCode() : 0);
            return result;
        }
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
        // Positions are 1-based and inclusive, and negative values count from the end. With 5
        // elements, (2, 4) gives the 2nd to 4th, (-2, -1) gives the last two, and a start past the
        // end yields an empty list.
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
        // A null formula returns the list unchanged.
        if (node != null) {
            CellNameSpace nameSpace = new CellNameSpace(buildResultIndexMap(), this);
            calculator.pushNameSpace(nameSpace);
            List ret = new ArrayList();
            LinkedList beStack = (LinkedList) calculator.getAttribute(linkedListKey);
            for (int i = 0, ii = list.size(); i < ii; i++) {
                BoxCellElement cbe = (BoxCellElement) list.get(i);
                // Each candidate is pushed so the formula sees it as the current environment.
                // removeLast runs after the catch, so the stack stays balanced when evaluation
                // fails.
                beStack.add(cbe);
                try {
                    Object v = calculator.evalValue(node);
                    // Only Boolean.TRUE keeps a candidate; false, null, any other value or a
                    // failed evaluation drops it.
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
        int max = array.size();
        for (int i = 0; i < max; i++) {
            List re = array.get(i).cc_ce_array(calculator, list, tempBe, _this);
            // rowNum is 1-based and -1 is the last cell. With 3 cells, -1 takes the third, while 4
            // or -4 contributes nothing from that block.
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
        ColumnRowLocation ret = def;
        // For ALL the default is returned as is. Otherwise only the first dimension contained in
        // from is kept, as a new single-dimension location.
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

    private boolean needsLocationMatch(ColumnRowLocation systemSource, ColumnRowLocation systemS) {
        // True only when the static switch is off and at least one location is given.
        return !locationMatchEnabled && (systemSource != null || systemS != null);
    }


    protected Object resolveCRAddress(CRAddress crAddress) {
        BoxCellElement c = findCellResult(crAddress.getTarget());
        // 0 is returned when no result cell matches.
        return c != null ? new Integer(c.get_result_index()) : new Integer(0);
    }

    protected Object resolveCRValue(ColumnRow cr, CalculatorProvider obj) {
        BoxCellElement c = findCellResult(cr);
        return c != null ? c.getValue() : null;
    }

    public static Object fn_gmark_rebuild_result(Object[] array, int[] index_source, ExpandBoxElement be, BoxCEFactory e) {
        List<Object> v_list = new ArrayList<Object>();
        List<int[]> index_list = new ArrayList<int[]>();
        Object pre = null;
        IntList index_list_i = new IntList();
        for (int i = 0, ii = array.length; i < ii; i++) {
            Object ob = array[i];
            // Only adjacent equal values form a group. Values [a, a, b, a] with source rows [0, 1,
            // 2, 3] give values [a, b, a] and groups [0, 1], [2], [3]. array and index_source must
            // have the same length.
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
        // Result cells are created only while be.resultCEs is null, so the first call decides them
        // and later calls only return values.
        if ((be != null) && (be.resultCEs == null)) {
            List<BoxCellElement> result_index_list = new ArrayList<BoxCellElement>();
            for (int i = 0, ii = v_list.size(); i < ii; i++) {
                result_index_list.add(e.createBoxCEExtend(index_list.get(i), Primitive.NULL, be));
            }
            be.resultCEs = result_index_list;
        }
        return new FArray(v_list);
    }

    public static Object fn_smark_rebuild_result(Object[] array, int[] index_Source, ExpandBoxElement be, BoxCEFactory e) {
        List<Object> v_list = new ArrayList<Object>();
        for (Object v : array) {
            v_list.add(v);
        }
        if ((be != null) && (be.resultCEs == null)) {
            List<BoxCellElement> v2_list = new ArrayList<BoxCellElement>();
            // One result cell is made per source row index, without grouping equal values.
            for (int i = 0, ii = index_Source.length; i < ii; i++) {
                v2_list.add(e.createBoxCEExtend(new int[]{index_Source[i]}, Primitive.NULL, be));
            }
            be.resultCEs = v2_list;
        }
        return new FArray(v_list);
    }

    public static int fn_cc_column_index(Node obj, DataModel dm, Calculator calculator) {
        int result = Integer.MIN_VALUE;
        try {
            if (obj != null) {
                Object ob = calculator.evalValue(obj);
                if (ob instanceof Number) {
                    // A number is taken as a 1-based column position, so 3 yields column 2.
                    // Integer.MIN_VALUE is returned when the formula is null, evaluates to null,
                    // names no column, or fails.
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
        BoxCellElement result = null;
        BoxCellElement cbe;
        // The result at the calculator's current source position takes precedence over the top of
        // the evaluation stack.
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
        // The whole left parent chain is searched before the up parent chain.
        BoxCellElement result = findResultInChain((BoxCellElement) be.leftPE, cr);
        if (result != null) return result;
        return findResultInChain((BoxCellElement) be.upPE, cr);
    }

    private static BoxCellElement findResultInChain(BoxCellElement cbe, ColumnRow cr) {
        if (cbe == null) return null;
        ExpandBoxElement be = cbe.getBeFrom();
        CellElement ce = be.get_ce_from();
        // Only column and row are compared; spans are ignored. getBeFrom must be non-null here.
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
        HashMap a = new HashMap();
        CalcEnvironment cc_PE = this.current_cc_PE();
        if (cc_PE instanceof BoxCellElement) {
            collectIndexMapFromResult((BoxCellElement) cc_PE, a);
        } else if (cc_PE instanceof ExpandBoxElement) {
            collectIndexMapFromBlock((ExpandBoxElement) cc_PE, a);
        } else {
            BoxCellElement cbe;
            if ((cbe = this.currentResultFromPosition()) != null) {
                collectIndexMapFromResult(cbe, a);
            }
        }
        return a;
    }

    private void collectIndexMapFromBlock(ExpandBoxElement cc_PE, Map a) {
        collectIndexMapFromResult((BoxCellElement) cc_PE.leftPE, a);
        // Left parents are collected before up parents. When one source cell is reached both ways,
        // the index found through the up parent overwrites the other.
        collectIndexMapFromResult((BoxCellElement) cc_PE.upPE, a);

    }

    private void collectIndexMapFromResult(BoxCellElement cc_PE, Map a) {
        if (cc_PE == null) {
            return;
        }
        int r_index = cc_PE.get_result_index();
        if (cc_PE.getBeFrom() == null)
            return;
        CellElement currentCellFrom = cc_PE.getBeFrom().get_ce_from();
        // Keys include the span, so lookups must use a ColumnRow with the same span.
        a.put(ColumnRow.valueOf(currentCellFrom.getColumn(), currentCellFrom.getRow(), currentCellFrom.getColumnSpan(), currentCellFrom.getRowSpan()), new Integer(r_index));
        collectIndexMapFromBlock(cc_PE.getBeFrom(), a);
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
            // A source cell not covered by any dimension keeps its current index, or 0 when it has
            // none.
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
        int selfIndex = index == null ? 0 : index.intValue();
        switch (match.getOp()) {
            case 1: // 向后偏移
                ret[i] = selfIndex + match.getIndex();
                break;
            case 2: // 向前偏移
                ret[i] = selfIndex - match.getIndex();
                break;
            // An index of 0 keeps the cell's own index; any other value is used as an absolute
            // index.
            default:
                if (match.getIndex() == 0) {
                    ret[i] = selfIndex;
                } else {
                    ret[i] = match.getIndex();
                }
                break;
        }
        if (ret[i] == 0) {
            // An offset that lands on 0 becomes Integer.MAX_VALUE, because 0 means "all siblings"
            // further down. For example, own index 3 with op 2 and index 3 gives 0, which then
            // selects nothing instead of everything.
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
        // When every index is 0 there is nothing to restrict, so the candidates are returned
        // unchanged.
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

            // The last entry belongs to the candidates' own level, so checking starts at the
            // second-to-last entry and climbs one parent per entry. A candidate qualifies when
            // every non-zero entry has a parent to land on.
            for (int ii = indexes.length - 2; ii >= 0; ii--) {
                if (indexes[ii] != 0 && own == null) {
                    flag = 0;
                    break;
                } else if (own != null) {
                    own = isLeftExpand ? (BoxCellElement) own.getBeFrom().leftPE : (BoxCellElement) own.getBeFrom().upPE;
                }
            }
            if (flag != 0) {
                // Only the first qualifying candidate supplies the path. The result is then
                // rebuilt from that path rather than filtered from array.
                path = getParentsPath(array.get(i), isLeftExpand);
                break;
            }
        }
        // No candidate with a deep enough chain yields an empty list.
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
        int[] index = new int[indexes.length];
        ArrayList<ExpandBoxElement> result = new ArrayList<ExpandBoxElement>();
        collectPaths(pathFromUp, index, indexes, result, 0, isLeft);
        return result;
    }

    private void collectPaths(CellLinkInfo[] pathFromUp, int[] index, int[] indexes, List result, int index_index, boolean isLeft) {
        if (index_index < indexes.length - 1) {
            // Every entry except the last is copied. The last stays 0 and is never read, because
            // walkPath uses pathIndex only for steps below the final level.
            index[index_index] = indexes[index_index];
            collectPaths(pathFromUp, index, indexes, result, index_index + 1, isLeft);
        } else {
            List cbe;
            cbe = this.getBeFromPathSpecific(pathFromUp, index, isLeft);
            result.addAll(cbe);
        }
    }

    /**
     * 根据树的path路径和该路径的标记找到对应的对象
     */
    List getBeFromPathSpecific(CellLinkInfo[] pathFromUp, int[] pathIndex, boolean isLeft) {
        // The path and the index array must have the same length.
        if (pathFromUp.length != pathIndex.length) {
            throw new ArrayIndexOutOfBoundsException("wrong length during searching be");
        }
        List list = this.getCellBeList(pathFromUp[0]);
        List<ExpandBoxElement> results = new ArrayList<ExpandBoxElement>();
        List l = this.walkPath(list, pathFromUp, pathIndex, 0, isLeft);
        if (l != null) {
            results.addAll(l);
        }
        return results;
    }

    private List walkPath(List own, CellLinkInfo[] path, int[] pathIndex, int pi, boolean isLeft) {
        if (pi < path.length - 1) {
            List<ExpandBoxElement> thisList = null;
            int pathI = pathIndex[pi];
            thisList = this.getChildBeList(own, path[pi + 1], pathI, isLeft);

            // A step that finds no children ends the walk with null, which gives an empty result.
            return thisList != null && thisList.size() != 0 ? walkPath(thisList, path, pathIndex, ++pi, isLeft) : null;
        } else {
            // The final level is copied into a new list.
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
        if (be == null || be.size() == 0) {
            return null;
        } else if (be.size() == 1) {
            // A single block delegates directly and returns its list without copying.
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
        int index = pathIndex;
        if (index < 0) {
            // Positive indexes are 1-based and negative ones count from the end. With 4 results,
            // -1 becomes 4 and -5 becomes 0, which returns null. Any index above the result count
            // also returns null.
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
        List result;
        if (isLeft) {
            // Caching is used only when FeatureSwitch is enabled. Otherwise the children are
            // searched again on every call.
            if (FeatureSwitch.isEnabled()) {
                CellProviderKey key = new CellProviderKey(cbe, cssFromGet.element);
                result = providerCellsCache.get(key);
                if (result != null) {
                    return result;
                }
                result = leftSonBesOf(cbe, cssFromGet);
                // The cached list is handed to every later caller with the same result cell and
                // template element, so callers must not modify it.
                providerCellsCache.put(key, result);
            } else {
                result = leftSonBesOf(cbe, cssFromGet);
            }
        } else {
            // Only the left direction is supported.
            throw new UnsupportedOperationException("isLeft must be true now");
        }
        return result;
    }

    /**
     * 左扩展模块 left son be
     */
    private List leftSonBesOf(BoxCellElement cbe, CellLinkInfo cssFromGet) {
        List lbes = cbe.getLeftSonBes();
        List result = new LinkedList();
        for (int i = 0; i < lbes.size(); i++) {
            ExpandBoxElement be = (ExpandBoxElement) lbes.get(i);
            // Matching is by identity of the template element.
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
        CellProvider ce = bep.get_ce_from();
        return this.getFamilyMember(ce.getRow(), ce.getColumn());
    }

    /**
     * 根据坐标得到被扩展块的FM模块
     *
     * @return 找到的cssInfo
     */
    CellLinkInfo getFamilyMember(int row, int column) {
        // Both grids are indexed [row][column], so the row argument comes first.
        return this.cellBoxes[row][column];
    }

    /**
     * 得到该FM模块所在单元格的所有被扩展块
     *
     * @param css FM模块
     * @return 被扩展块列表
     */
    private List<ExpandBoxElement> getCellBeList(CellLinkInfo css) {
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
        if (isLeft) {
            if (cc_PE.getLeftPE() != null) {
                return this.getAncestor(cc_PE.getLeftPE(), isLeft);
            }
        } else if (cc_PE.getUpPE() != null) {
            return this.getAncestor(cc_PE.getUpPE(), isLeft);
        }
        // Once no parent remains in the chosen direction, the top environment's source block is
        // returned. Other environment types raise ClassCastException.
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
        List list = new ArrayList();
        return this.collectParentsPath(be, isLeft, list);

    }

    private CellLinkInfo[] collectParentsPath(CalcEnvironment ce, boolean isLeft, List list) {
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
        // The path is gathered from the given block up to the root and then reversed, so element 0
        // is the root cell that getBeFromPathSpecific starts from.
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
                    // A non-zero index is accepted either as the ancestor's own result index or in
                    // its counted-from-the-end form, index minus sibling count minus 1. With 5
                    // siblings, the fifth also matches -1.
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
        List<ExpandBoxElement> array = this.getCellBox(cr, false).getExpandBoxElements();
        return array;
    }

    // 计算栈顶的计算环境
    public CalcEnvironment current_cc_PE() {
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
        LinkedList beStack = (LinkedList) calculator.getAttribute(linkedListKey);
        // Searches from the top of the stack down, skipping result cells.
        for (int i = beStack.size() - 1; i >= 0; i--) {
            if (beStack.get(i) instanceof ExpandBoxElement) {
                return (ExpandBoxElement) beStack.get(i);
            }
        }
        return null;
    }


    // 按当前来源行列号取结果格
    private BoxCellElement currentResultFromPosition() {
        ColumnRow rowFrom = calculator.getCurrentFromColumnRow();
        if (rowFrom == null)
            return null;
        return beGrid.getBoxCE(rowFrom.row, rowFrom.column);
    }


    /**
     * 得到anDSName.columnName
     * 然后根据本实例的情况返回数据数组
     */
    protected Object resolveAnDSColumn(String anDSName, TableDataColumn columnName) {
        DataModel dataModel = __us_name2ResultSet(anDSName);
        try {
            // Missing, column-less or row-less data, or a failure while checking it, gives null.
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
        // No rows give null, one row gives the bare value, and several give an FArray. A failed
        // read leaves null in its slot.
        return obj.length == 0 ? null : obj.length == 1 ? obj[0] : new FArray(obj);
    }

    /**
     * filter calcute 需要boxCE的位置
     */
    public List<BoxCellElement> resolveBoxColumnRow(ColumnRow cr, BoxCellElement cc_PE) {
        HashMap indexes = new HashMap();
        // Only the given cell's chain feeds the index map; with a null cc_PE the map is empty.
        if (cc_PE != null)
            collectIndexMapFromResult(cc_PE, indexes);
        return resolveColumnRow(cr, indexes);
    }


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
        // Left parents are searched depth-first before the up parent, and only a null result moves
        // on. An empty list found on the left is returned as is.
        if ((result = findResultsUpward(ce.getLeftPE(), cr)) == null) {
            return findResultsUpward(ce.getUpPE(), cr);
        }
        return result;
    }

    @Override
    public void iterateFamilyMembers(BoxCEProvider bce, FamilyMemberAction action) {
        CellLinkInfo info = getFamilyMember(bce.getBeFrom());
        List familyMembers = info.familyMembers;
        // A null member list runs no actions.
        int length = familyMembers == null ? 0 : familyMembers.size();
        for (int i = 0; i < length; i++) {
            runProviderActions(bce, action, familyMembers, i);
        }
    }
}
