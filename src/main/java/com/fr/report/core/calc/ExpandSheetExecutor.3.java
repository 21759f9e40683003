package com.fr.report.core.calc;

import com.fr.base.BaseFormula;
import com.fr.base.FRContext;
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
import com.fr.cache.list.IntList;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.PageCalObj;
import com.fr.general.PageCalRelationRuntimeException;
import com.fr.general.data.TableDataException;
import com.fr.report.cell.cellattr.core.ResultSubReport;
import com.fr.report.cell.cellattr.core.RichChar;
import com.fr.report.cell.cellattr.core.RichText;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.cell.painter.BiasTextPainter;
import com.fr.report.core.calc.context.BoxCEContext;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.xml.Calculable;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ListSet;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.collections.map.LongMap;
import com.fr.stable.script.CalculatorKey;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExpandSheetExecutor extends SheetExecutor {

    private int currentIndex;
    private ExpandBox[][] blockExecutions;

    private BoxCEFactory boxFactory;

    private BlockSequenceExecutor blockExecutor;

    private BoxCEContext calcContext;

    private LongMap longCache = new LongMap();


    private static final CalculatorKey linkedListKey;


    public static final CalculatorKey BE_CC_ROWS_MAP;

    /**
     * Turns a cell's raw value into result cells. Formulas are evaluated, rich text is rendered,
     * and Calculable values are resolved first. The converted value then decides the shape: an
     * FArray expands to several cells, and anything else gives exactly one.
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
        // A value that is still a BaseFormula here is built with the source cell's row
        // information, looked up from the calculator attribute BE_CC_ROWS_MAP keyed by this
        // element.
        if (val instanceof BaseFormula) {
            //取得该单元格的行信息
            Map cellRows = (Map) calculator.getAttribute(BE_CC_ROWS_MAP);
            //添加到resultCE中
            List<BoxCellElement> resultCEs = new ArrayList();
            BoxCellElement boxCellElement = boxFactory.createBoxCEExtend((int[]) cellRows.get(be), val, be);
            resultCEs.add(boxCellElement);
            return resultCEs;
        }

        // The painter is changed in place, not copied: its template text is replaced by the
        // rendered text before it is wrapped in a cell.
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
        // Each RichChar is rendered on its own and the results are joined, so the output is a
        // plain string and the rich styling is not carried over.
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
        // The first call, with resultCEs null, builds a new list. Later calls reuse the element's
        // existing list and return that same list object.
        List<BoxCellElement> oldCEs = ceFrom.resultCEs;
        int newLen = fa.length();

        if (oldCEs == null) {
            List<BoxCellElement> resultCEs = new ArrayList<BoxCellElement>(newLen);
            for (int i = 0; i < newLen; i++) {
                resultCEs.add(boxFactory.createBoxCE(fa.elementAt(i), ceFrom));
            }
            // An empty array still yields one cell holding Primitive.NULL, so the source cell
            // never vanishes from the result.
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

                oldCEs.get(0).setValue(fa.elementAt(0));

                ((ExpandBoxCE) oldCEs.get(0)).setRows(new int[0]);
            }

        }
        return oldCEs;
    }


    /**
     * 计算结果
     */
    private Object dealWithFormula(ExpandBoxElement be, FormulaProvider fp) {
        Object result = null;
        try {
            // The current cell is set before evaluation so that relative references in the formula
            // resolve against this source cell.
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
            // Evaluation errors are logged, not thrown; result stays null and the cell gets a null
            // value.
            FRContext.getLogger().error(errMsg);
        }

        //复杂公式 产生的值为FArray
        if (result instanceof FArray) {
            // The FArray check comes first, so an array result is never wrapped as a reserved
            // formula, even when the reserve flags are set.
            be.getBEB().leftLeadBEB = BoxElementBox.BEB_SELF_MARK_EXPAND_FORMULA;
        } else if (isFormulaReserved(fp, result)) {
            try {
                // The result is set on a clone so that the template's formula object keeps no
                // per-cell result. If cloning fails, the original formula is returned without a
                // result set.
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
        // A MARK result also keeps the formula, because its value can only be known later, at page
        // calculation.
        return fp.isReserveInResult()
                || fp.isReserveOnWriteOrAnaly()
                || result == PageCalObj.MARK;
    }

    /**
     * 子报表.
     */
    protected List<BoxCellElement> dealWithSubReport(ExpandBoxElement be, SubReport sb) {
        // A missing subreport yields null rather than an empty list.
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
                    // Unlike dealWithFormula, a parameter that fails to evaluate aborts the
                    // subreport with a RuntimeException.
                    throw new RuntimeException(errMsg, uee);
                }
            }
            rpMap.put(key, val);
        }
        // Owner parameters are only added for keys the subreport does not define, so explicit
        // subreport parameters always win.
        if (sb.isExtendOwnerParameters()) {
            Set<Map.Entry> entrySet = (Set<Map.Entry>) (Set) parameterMap.entrySet();
            for (Map.Entry entry : entrySet) {
                if (!rpMap.containsKey(entry.getKey())) {
                    rpMap.put(entry.getKey(), entry.getValue());
                }
            }
        }
        ResultSubReport rs = sb.execute(rpMap);

        Map cellRows = (Map) calculator.getAttribute(BE_CC_ROWS_MAP);
        //添加到resultCE中
        List<BoxCellElement> resultCEs = new ArrayList();
        BoxCellElement boxCellElement = boxFactory.createBoxCEExtend((int[]) cellRows.get(be), rs, be);
        resultCEs.add(boxCellElement);
        return resultCEs;

    }

    public BaseChartPainter dealWithChart(BoxCellElement be, Calculator cal4Cell, BaseChartCollection bcc, int SheetWidth, int sheetHeight) {
        if (bcc == null || bcc.getChartCount() == 0) {
            // Returns null when there is no chart to paint.
            return null;
        }

        BaseChartPainter baseChartPainter = bcc.createChartPainterNoData(cal4Cell, SheetWidth, sheetHeight);

        int chartCount = bcc.getChartCount();

        for (int i = 0; i < chartCount; i++) {
            //使用相对单元格,先保存Calculator原来的值
            ColumnRow columnRow = be == null ? null : ColumnRow.valueOf(be.getColumn(), be.getRow());
            ColumnRow tempColumnRow = cal4Cell.getCurrentFromColumnRow();
            cal4Cell.setCurrentFromColumnRow(columnRow);
            BaseChart baseChart = bcc.getChartWithIndex(i);

            ChartData cd = null;

            TopDefinitionProvider tdp = baseChart.getFilterDefinition();
            if (tdp instanceof BaseTableDefinition) {
                cd = ((BaseTableDefinition) tdp).calcu4ChartData(cal4Cell, baseChart.getDataProcessor());
            } else if (tdp instanceof BaseReportDefinition) {
                // Report-based definitions read cell data back through this executor, using
                // linkedListKey.
                cd = tdp.createTopChartData(((BaseReportDefinition) tdp).executeData(this, be, cal4Cell, linkedListKey), cal4Cell);
            }

            if (tempColumnRow != null) {
                cal4Cell.setCurrentFromColumnRow(tempColumnRow);
            }

            if (cd == null) {
                // Null chart data is replaced so that a glyph is always created for every chart
                // index.
                cd = baseChart.createNullChartData();
            }
            BaseChartGlyph plotGlyph = baseChart.createGlyph(cd);
            // Chart switching is turned on only when the collection holds more than one chart.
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
        // This counts BoxCellElements across all lists. An empty array, or lists with no
        // BoxCellElement, give false.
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
        // goonlegend is an output list: it is cleared and refilled here.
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
        collectValueSets(hseries, allCell, vcate, valS, legendS, listForNull, legendForJudge, intValS, intCell);

        if (!goonseries.isEmpty()) {
            // listForNull is cleared before each later call, so only the last call's cell values
            // reach fillCategoryArray. legendForJudge is never cleared and collects across all
            // calls.
            listForNull.clear();
            collectValueSets(hvalue, allCell, vcate, rowS, seriesS, listForNull, legendForJudge, intRows, intCell);
        }

        if (!goonCate.isEmpty()) {
            listForNull.clear();
            collectValueSets(hcate, allCell, vcate, cateQS, categoryS, listForNull, legendForJudge, intCateQ, intCell);
        }
        ArrayList legendSSmall = new ArrayList(legendForJudge);
        //计算分类
        List clQS = new ArrayList();
        if (goonseries.isEmpty()) {
            goonlegend.addAll(valS);
            clQS.addAll(legendS);
        } else {
            //按系列和分类的个数重复图例
            int pseduInt = legendS.size() * goonseries.size() * (goonCate.isEmpty() ? 1 : goonCate.size());
            for (int i = 0; i < pseduInt; i++) {
                clQS.add(legendS.get(i % legendS.size()));
                goonlegend.add(legendS.get(i % legendS.size()));
            }
        }
        // Arguments are bound by position; the parameter names in fillCategoryArray do not match
        // the names passed here.
        return fillCategoryArray(vcate, legendS, goonseries, goonCate, valS, rowS, cateQS, listForNull, legendSSmall, clQS);
    }

    /**
     * 对每个表头格子，跳过与之不对应的格子后，收集两组格子的值
     */
    private void collectValueSets(BoxCEProvider[] valS, BoxCEProvider[] majorVs, BoxCEProvider[] allHeadBs, List legendS, ListSet intSeries,
                                  List cateQS, ListSet intCates, int intValS, int intRows) {
        // For each header cell, both cursors skip the cells that do not fall under it, and the
        // first remaining pair is recorded. Cursors are not advanced after a match, so one cell
        // can pair with several headers.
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
        // The loop stops at the shortest of valS, realCates and goonLegnedS. Values whose keys are
        // not found, and Primitive values, leave their slot null.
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
                    // A failed category lookup is logged, and the value goes to column 0.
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

    protected int getCategoryIndex(int i, int size, ListSet listS, List listCate, List listSeries, List goonLegnedS, List cateQS, List seriesS) throws TableDataException {
        int currentLegend = listS.indexOf(goonLegnedS.get(i));
        int currentCate = listCate.indexOf(cateQS.get(i));
        int listCateSize = listCate == null ? 1 : listCate.size();
        int listSeriesSize = listSeries == null ? 1 : listSeries.size();
        int cateIndex;
        if (listSeriesSize > 0 && listCateSize > 0) {
            int currentSeries = listSeries.indexOf(seriesS.get(i));
            // The multiplication happens before the integer division. For example, size 12, 2
            // series, 3 categories, legend 1, category 2 and series 1 give 1 + 24/6 + 12/2 = 11.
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
        // A span end is start plus span, so it is exclusive: a header at column 2 spanning 3 ends
        // at 5. A cell is skipped only when both axes fail: it starts after the header or ends
        // before the header's end.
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
        // The matrix is sized distinct series by distinct categories, before a branch of
        // fillMatrix may replace it.
        Object[][] initial = new Object[listSeries.size()][listCategory.size()];
        return fillMatrix(hvalue, vcate, listCategory, cateQS, listCate, listSeries, initial, listSeries.size(), listCategory.size(), vcate.length);
    }

    private Object[][] fillMatrix(BoxCEProvider[] hvalue, BoxCEProvider[] vcate, List listCategory, List cateQS, List listCate, List listSeries,
                                  Object[][] initial, int sizeListSeries, int sizeListCategory, int len4Cell) {
        Object[][] result = initial;
        // Branch order matters. The tests run in this order: a single column, then a single row,
        // then one-to-one lookup by header value, then row-major fill when the first value hangs
        // off the first column header, and column-major fill otherwise.
        if (sizeListSeries <= len4Cell && sizeListCategory <= 1) {
            result = fillSingleColumn(vcate, listCate, listSeries, sizeListSeries, len4Cell);
        } else if (sizeListCategory == len4Cell && sizeListSeries <= 1) {
            // In the single-row case values are copied in order, and Primitive values are not
            // skipped.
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
     * This fills column-major: value index runs down the series first, then across categories.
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

    private Object[][] fillSingleColumn(BoxCEProvider[] vcate, List listCate, List listSeries, int sizeListSeries, int len4Cell) {
        Object[][] result = new Object[sizeListSeries][1];
        for (int i = 0; i < len4Cell && i < listCate.size(); i++) {
            // When the series count equals the value count, value i goes straight to row i.
            // Otherwise the row is found by header value, and Primitive values are skipped.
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
        int len4Cate = vcate.length;
        for (int i = 0; i < len4Cate; i++) {
            // Collection stops at the first cell without a source element.
            if (vcate[i].getBeFrom() == null) {
                break;
            }
            if (!(vcate[i].getValue() instanceof Primitive)) {
            }
            listS.add(dealChartValueFormula(vcate[i].getValue()));
            // One copy is kept per extra span plus one. For example, a 1x1 source expanded to 3
            // columns by 1 row gives 3 - 1 + 1 - 1 + 1 = 3 copies. Primitive values are kept here,
            // unlike in collectColumnValues.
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
        // Empty header or value arrays give false.
        return hvalue.length > 0 && vcate.length > 0 && ((hvalue[0].equals(vcate[0].getLeftPE())
                || hvalue[0].equals(vcate[0].getUpPE())));
    }

    @Override
    public Object dealChartValueFormula(Object value) {
        Object tempValue = null;
        if (value instanceof BaseFormula) {
            BaseFormula base = (BaseFormula) value;
            try {
                // A stored result is reused. Only otherwise is the formula evaluated with this
                // executor's calculator, and an evaluation error is logged and gives null.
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
}
