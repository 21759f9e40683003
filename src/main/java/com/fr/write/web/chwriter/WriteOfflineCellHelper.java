/*
 * Turns a computed write report into JSON for an offline client: cell dependency maps, row and
 * column arrays, insert and delete row records, deleted rows, template cell data, displayed
 * values, display formulas and verifiers. The collect methods append into JSON containers the
 * caller passes in, while the create methods build and return new ones. Record strings join their
 * fields with recordDelimiter. collectDelInsRowArray first maps row buttons with
 * getOriInsDelBtnMap and then searches that map with getOriInsDelButton. createBaseCells and
 * createResultCells reduce each cell value through getValueForWeb, which yields a string, a
 * number, an array of these, or "".
 */
package com.fr.write.web.chwriter;

import com.fr.base.BaseFormula;
import com.fr.base.FRContext;
import com.fr.base.ResultFormula;
import com.fr.base.present.DictPresent;
import com.fr.base.present.FormulaPresent;
import com.fr.base.present.Present;
import com.fr.data.Dictionary;
import com.fr.data.impl.FormulaDictionary;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.core.A.J;
import com.fr.report.core.A.N;
import com.fr.report.core.reserve.RelationElem;
import com.fr.report.report.WriteECReport;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.report.write.ReportWriteAttr;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.collections.map.LongMap;
import com.fr.write.core.cal.BCE_Insert;
import com.fr.write.core.cal.BCE_WRITE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WriteOfflineCellHelper {

    /**
     * Joins the fields of each record string: a cell position plus "-" plus sheet index 2 gives
     * "<cell>-2", and insert/delete records have four fields.
     */
    private static String recordDelimiter = "-";//记录中各字段的分隔符

    /**
     * For each entry of the write relation map, the elements of B() go into relations and those of
     * A() into relations1, both keyed by the entry's cell text. Only RelationElem elements are
     * written, and a null list leaves that side untouched.
     */
    public static void collectDependenceConfig(WriteECReport report, JSONObject relations, JSONObject relations1) throws Exception {
        Set<LongMap.Entry<N>> set = ((CalculatableResWorkSheet) report).getSE().getWrite_relation_map();
        for (LongMap.Entry<N> entry : set) {
            long key = entry.key;
            // The long key packs column and row, which ColumnRow.getColumn and getRow unpack.
            ColumnRow cr = ColumnRow.valueOf(ColumnRow.getColumn(key), ColumnRow.getRow(key));
            N relation = entry.value;
            List<Object> writeRes = relation.B();
            if (writeRes != null) {
                JSONArray cells;
                // opt gives null for an absent key, so a key seen before reuses its array and
                // further cells are appended to it.
                if (relations.opt(cr + "") != null) {
                    cells = (JSONArray) relations.get(cr + "");
                } else {
                    cells = new JSONArray();
                    relations.put(cr + "", cells);
                }
                for (Object res : writeRes) {
                    if (res instanceof RelationElem) {
                        RelationElem relationElem = (RelationElem) res;
                        ColumnRow column = ColumnRow.valueOf(relationElem.getCell().getColumn(), relationElem.getCell().getRow());
                        cells.put(column + recordDelimiter + relationElem.getSheetIndex());
                    }
                }
            }

            List<Object> writtenRes = relation.A();
            if (writtenRes != null) {
                JSONArray relationcells;
                // Same reuse-or-create step as above, but for the A() side kept in relations1.
                if (relations1.opt(cr + "") != null) {
                    relationcells = (JSONArray) relations1.get(cr + "");
                } else {
                    relationcells = new JSONArray();
                    relations1.put(cr + "", relationcells);
                }
                for (Object res : writtenRes) {
                    if (res instanceof RelationElem) {
                        RelationElem relationElem = (RelationElem) res;
                        ColumnRow column = ColumnRow.valueOf(relationElem.getCell().getColumn(), relationElem.getCell().getRow());
                        relationcells.put(column + recordDelimiter + relationElem.getSheetIndex());
                    }
                }

            }
        }
    }

    /**
     * 获取所有的行列数数组
     *
     * @param report 作为摸版的模版
     * @param cols   列数组
     * @param rows   行数组
     */
    public static void collectColRowArray(WriteECReport report, JSONArray cols, JSONArray rows) {
        // The cast requires a CalculatableResWorkSheet; any other report type throws
        // ClassCastException.
        CalculatableResWorkSheet worksheet = (CalculatableResWorkSheet) report;
        J._A ss = worksheet.getSE().getBoxCase();
        // Appends ss.A(i) for every index from 0 to getRowCount()-1 in order, so array position
        // matches the index.
        for (int i = 0; i < ss.getRowCount(); i++) {//行数组
            rows.put(ss.A(i));
        }
        for (int i = 0; i < ss.getColumnCount(); i++) {//列数组
            cols.put(ss.B(i));
        }
    }

    /**
     * 获取所有的删行和插行数组
     *
     * @param report 作为摸版的模版
     * @param array  删行和插行数组
     */
    public static void collectDelInsRowArray(WriteECReport report, JSONArray array) {
        // Appends one record "pos-count-cell-direction" per new insert or delete region, with pos
        // counting across both kinds. Insert and delete are checked independently, so one cell can
        // yield two records.
        CalculatableResWorkSheet worksheet = (CalculatableResWorkSheet) report;
        J._A ss = worksheet.getSE().getBoxCase();
        // ArrayUtils.indexOf on this array turns row numbers into positions; an absent row gives
        // -1 and shifts the target row.
        int[] realColumns = ss.B();
        Map insDelBtn = getOriInsDelBtnMap(report);
        int pos = 0, insEndRow = -1, delEndRow = -1;//插入和删除区域的结束行
        Iterator celles = report.cellIterator();
        while (celles.hasNext()) {
            Object cellObj = celles.next();
            if (cellObj instanceof BCE_WRITE) {
                BCE_WRITE ce = (BCE_WRITE) cellObj;
                boolean isIns = ce instanceof BCE_Insert, isDel = ce.isDel();
                if (!isIns && !isDel) continue;//既不是插入,也不是删除
                ColumnRow cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());//获取当前的格子的位置
                ColumnRow originCr = ce.getColumnRowFrom();
                ColumnRow targetCr = cr;
                // Rows at or below insEndRow start no new insert record, so each covered row block
                // is reported once.
                if (isIns && ce.getRow() > insEndRow) {//插入区域、并且之前的格子所在行已经全部处理完了
                    // Without a button the record keeps count 1, the cell's own position and
                    // direction 2.
                    int insRowCount = 1, insPos = 2;//向最上方插
                    ColumnRow original = getOriInsDelButton(insDelBtn, originCr, true);
                    if (original != null) {//如果有插入按钮
                        insRowCount = ((AppendRowButton) insDelBtn.get(original)).getCount();//获取插入的行数
                        // Target row = position of the button's origin row + current row -
                        // position of the cell's origin row - row span. With positions 5 and 8,
                        // row 10 and span 1: 5 + 10 - 8 - 1 = 6, in the button's column.
                        targetCr = ColumnRow.valueOf(original.column, ArrayUtils.indexOf(realColumns, original.row) + cr.row - ArrayUtils.indexOf(realColumns, originCr.row) - ce.getRowSpan());
                        insPos = 0;//向上方
                    }
                    // With cr.row 4 and a count of 3 this is 6, so cells in rows 5 and 6 add no
                    // insert record.
                    insEndRow = cr.row + insRowCount - 1;//插入区域跨行点
                    array.put(pos + recordDelimiter + insRowCount + recordDelimiter + targetCr + recordDelimiter + insPos);//插入
                    pos++;
                }
                if (isDel && ce.getRow() > delEndRow) {
                    // The delete count is always 1, so delEndRow becomes the cell's own row and
                    // only the first delete cell of a row is recorded.
                    int delRowCount = 1, delPos = 3;//向上方插
                    ColumnRow original = getOriInsDelButton(insDelBtn, originCr, false);
                    if (original != null) {//如果有删除按钮
                        // Same row formula as for inserts, using the delete button found for the
                        // cell's origin.
                        targetCr = ColumnRow.valueOf(original.column, ArrayUtils.indexOf(realColumns, original.row) + cr.row - ArrayUtils.indexOf(realColumns, originCr.row) - ce.getRowSpan());
                        delPos = 1;//向下方
                    }
                    delEndRow = cr.row + delRowCount - 1;//删除区域跨行点
                    array.put(pos + recordDelimiter + delRowCount + recordDelimiter + targetCr + recordDelimiter + delPos);//删除
                    pos++;
                }
            }
        }
    }


    /**
     * 获取所有已经删除的行，附带删除按钮的行
     *
     * @param report 作为摸版的模版
     * @param delnum 已经删除的行数数组
     */
    public static void collectDeletedRows(WriteECReport report, JSONArray delnum) {
        // Appends a row only when the first BCE_WRITE cell met in that row is marked deleted;
        // lastAppRow moves on either way, so later cells of the same row are ignored.
        Iterator celles = report.cellIterator();
        int lastAppRow = -1;
        while (celles.hasNext()) {
            Object cellObj = celles.next();
            if (cellObj instanceof BCE_WRITE) {
                BCE_WRITE ce = (BCE_WRITE) cellObj;
                int curRow = ce.getRow();
                if (curRow > lastAppRow) {//如果已经处理完这一行了
                    if (ce.isDel()) {//这个格子需要删除
                        delnum.put(curRow);
                    }
                    lastAppRow = curRow;
                }
            }
        }
    }

    /**
     * Maps each origin cell to its append or delete button widget; the containsKey check keeps the
     * first widget seen for an origin.
     */
    public static Map getOriInsDelBtnMap(WriteECReport report) {
        Map map = new HashMap();
        Iterator celles = report.cellIterator();
        while (celles.hasNext()) {
            Object cellObj = celles.next();
            if (cellObj instanceof BCE_WRITE) {
                BCE_WRITE ce = (BCE_WRITE) cellObj;
                Widget widget = ce.getWidget();
                if ((widget instanceof AppendRowButton || widget instanceof DeleteRowButton)) {//这个格子是一个插入或删除按钮
                    ColumnRow cr = ce.getColumnRowFrom();
                    // Keys are origin positions, so the expanded copies of one button cell share a
                    // single entry.
                    if (!map.containsKey(cr)) map.put(cr, widget);
                }
            }
        }
        return map;
    }

    /**
     * Linear scan that returns the origin key of the first button of the asked kind whose
     * getFixCell equals value, or null. HashMap order decides which key wins when several buttons
     * share a fix cell.
     */
    public static ColumnRow getOriInsDelButton(Map insDelButton, ColumnRow value, boolean isIns) {
        for (Object obj : insDelButton.keySet()) {
            ColumnRow key = (ColumnRow) obj;
            Widget btn = (Widget) insDelButton.get(key);
            if (isIns) {
                if (btn instanceof AppendRowButton && ComparatorUtils.equals(((AppendRowButton) btn).getFixCell(), value)) {
                    return key;
                }
            } else {
                if (btn instanceof DeleteRowButton && ComparatorUtils.equals(((DeleteRowButton) btn).getFixCell(), value)) {
                    return key;
                }
            }
        }
        return null;
    }

    /**
     * Builds one JSON object per distinct template origin cell, keyed by its position text. Every
     * cell is cast to BCE_WRITE, so any other kind throws ClassCastException.
     */
    public static JSONObject createBaseCells(WriteECReport report, Calculator calculator) throws Exception {
        JSONObject cellJO = new JSONObject();
        List<ColumnRow> crList = new ArrayList<ColumnRow>();
        Iterator it = report.cellIterator();
        while (it.hasNext()) {
            CellElement ce = (CellElement) it.next();
            TemplateCellElement te = ((BCE_WRITE) ce).getBeFrom().get_ce_from();
            ColumnRow cr = ColumnRow.valueOf(te.getColumn(), te.getRow());
            // Many expanded cells share one origin; only the first one met fills the entry.
            if (!crList.contains(cr)) {
                crList.add(cr);
                JSONObject cell = new JSONObject();
                Object value = te.getValue();
                Present present = te.getPresent();
                cell.put("cr", cr + "");
                cell.put("value", getValueForWeb(value));
                cell.put("formula", getFormulaForWeb(value));
                cell.put("presentValue", getValueForWeb(present));
                // The display formula is read from the expanded cell ce, not from the template te.
                cell.put("presentFormula", getPresentFormula(ce, calculator));
                cell.put("oriRowSpan", te.getRowSpan());
                cell.put("oriColSpan", te.getColumnSpan());
                CellExpandAttr ea = te.getCellExpandAttr();
                // Expand and insert-policy fields appear only when the template has those
                // attributes, so the client must treat them as optional.
                if (ea != null) {
                    cell.put("direction", ea.getDirection());
                    cell.put("leftDefault", ea.isLeftParentDefault());
                    cell.put("upDefault", ea.isUpParentDefault());
                    cell.put("left", ea.getLeftParentColumnRow());
                    cell.put("up", ea.getUpParentColumnRow());
                }
                CellInsertPolicyAttr iea = te.getCellInsertPolicyAttr();
                if (iea != null) {
                    cell.put("insertPolicy", iea.getInsertPolicy());
                    cell.put("defaultInsertValue", iea.getDefaultInsertValue());
                }

                cellJO.put(cr + "", cell);
            }
        }
        return cellJO;
    }

    /**
     * 生成可计算单元格的显示值
     *
     * @param report 作为模版的模板
     * @return JSONObject
     * @throws Exception
     */
    public static JSONObject createResultCells(WriteECReport report) throws Exception {
        // Keys each cell by its current position and stores only a "value" field.
        JSONObject cellJO = new JSONObject();
        Iterator it = report.cellIterator();
        while (it.hasNext()) {
            CellElement ce = (CellElement) it.next();
            ColumnRow cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());

            JSONObject cell = new JSONObject();
            Object result = getValueForWeb(ce.getValue());
            // Cells that reduce to "" get no entry, so an absent key stands for an empty cell.
            if (ComparatorUtils.equals(result, "")) continue;
            // A failed put is swallowed and just skips that cell.
            try {
                cell.put("value", result);
                cellJO.put(cr + "", cell);//只缓存有值的rc
            } catch (Exception e) {

            }

        }
        return cellJO;
    }


    /**
     * Strings and numbers pass through unchanged; formulas are evaluated; anything else becomes
     * "".
     */
    public static Object getValueForWeb(Object value) {
        if (value instanceof String || value instanceof Number) {
            return value;
        } else if (value instanceof BaseFormula) {
            Object result = null;
            try {
                // A ResultFormula's stored result is used first, else its transfer content is
                // evaluated; if that still gives null, the formula itself is evaluated with a new
                // calculator.
                if (value instanceof ResultFormula) { // 若为formula，取calculateResult，进行二次运算
                    if (((ResultFormula) value).getResult() != null) {
                        result = ((ResultFormula) value).getResult();
                    } else {
                        result = Calculator.createCalculator().eval(((ResultFormula) value).getTransferContent());
                    }
                }
                if (result == null) {
                    result = Calculator.createCalculator().eval((BaseFormula) value);
                }
            } catch (Exception e) {
                // An evaluation error is only logged; result stays null and the method returns "".
                FRContext.getLogger().error(e.getMessage());
            }
            //处理计算引起的异常结果
            if (result instanceof String || result instanceof Number) {
                return result;
            } else if (result instanceof FArray && ((FArray) result).length() > 0) {
                boolean isEmpty = true;
                int size = ((FArray) result).length();
                for (int i = 0; i < size; i++) {
                    Object ele = ((FArray) result).elementAt(i);
                    if (!(ele instanceof String || ele instanceof Number)) {
                        isEmpty = false;
                        break;
                    }
                }
                return isEmpty ? result : "";
            } else {
                return "";
            }

        } else {
            return "";
        }
    }

    /**
     * Returns the formula's content text for formulas and "" for every other value, including
     * null.
     */
    public static Object getFormulaForWeb(Object value) {
        if (value instanceof BaseFormula) {
            return ((BaseFormula) value).getContent();
        } else {
            return "";
        }
    }

    /**
     * 获取格子显示值的公式：公式形态返回其公式；字典为公式且通过$$$查询时返回执行公式；其他字典将结果集拼成switch公式
     *
     * @param cellElement 单元格
     * @param calculator  计算字典结果集所用的算子
     * @return 显示公式，无则为空字符串
     */
    public static String getPresentFormula(CellElement cellElement, Calculator calculator) {
        if (cellElement instanceof BCE_WRITE) {
            Present pe = ((BCE_WRITE) cellElement).getPresent();
            if (pe instanceof FormulaPresent) {
                return ((FormulaPresent) pe).getFormulaContent();
            } else if (pe instanceof DictPresent) {
                Dictionary dict = ((DictPresent) pe).getDictionary();
                if (dict instanceof FormulaDictionary) {
                    FormulaDictionary formulaDict = (FormulaDictionary) dict;
                    // Only a produce formula equal to "=$$$" yields the execute formula; other
                    // formula dictionaries fall through to "".
                    if (ComparatorUtils.equals(formulaDict.getProduceFormula(), "=$$$")) {
                        return formulaDict.getExcuteFormula();
                    }
                } else {
                    // Entries (1, "A") and (2, "B") give switch($$$,"1","A","2","B"); the comma is
                    // added only while more entries follow.
                    Iterator<Dictionary.MV> entry = dict.entrys(calculator);
                    if (entry.hasNext()) {//有查询结果则返回switch结果集，否则返回空字符串
                        String result = "switch($$$,";
                        int i = 0;
                        while (entry.hasNext()) {
                            Dictionary.MV mv = entry.next();
                            result += "\"" + mv.getModel() + "\"," + "\"" + mv.getView() + "\"";
                            if (entry.hasNext()) {
                                result += ",";
                            }
                        }
                        result += ")";
                        return result;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Emits one JSON object per verifier in index order; a report without a ReportWriteAttr gives
     * an empty array.
     */
    public static JSONArray createVerify(WriteECReport report) throws Exception {
        JSONArray verifyJA = new JSONArray();
        ReportWriteAttr attr = (ReportWriteAttr) report.getAttributeTarget("ReportWriteAttr");
        if (attr == null) return verifyJA;
        for (int i = 0, count = attr.getVerifierCount(); i < count; i++) {
            verifyJA.put(attr.getVerifier(i).toJSONObjectContent());
        }
        return verifyJA;
    }
}
