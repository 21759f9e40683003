package com.fr.web.output.html.chwriter;

import com.fr.base.Style;
import com.fr.cache.list.IntList;
import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.web.button.form.TreeNodeToggleButton;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.core.utils.StyleWithSize;

import java.util.Set;

/**
 * Writes the cells of a page whose widgets are shown but not edited: after the value of a cell
 * (unless its widget shows it) comes what its widget needs, then anything else the writer adds.
 */
public abstract class UneditableCellWriter extends TreeCellWriter {

    protected UneditableCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings, boolean isPrint) {
        super(repo, reportIndex, reportSettings, isPrint);
    }

    protected void writeContent(WebReportCase wrc, CellElement cell, Style style, StyleWithSize ss, Tag content) {
        // The raw value goes to the widget; the value written comes from getDisplayValue.
        Object wValue = cell.getValue();
        // The value is left out where the widget shows it or the tree node writes it itself.
        if (!skipValueWrapper(cell) && !needToDealWithTreeNodeButton(cell)) {
            writeValue(getDisplayValue(cell, wValue), style, ss, content);
        }
        Widget wt = getWidgetOfCell(cell);
        if (wt != null) {
            // The request's calculator is used where it is a Calculator; else a new one is made.
            CalculatorProvider cp = repo.getCalculator();
            Calculator cal = cp instanceof Calculator ? (Calculator) cp : Calculator.createCalculator();
            // The location is the cell's own column and row.
            processWidget(wrc, cell, wt, wValue, ColumnRow.valueOf(cell.getColumn(), cell.getRow()), cal);
        }
        // Runs last for every cell, with a widget or without.
        anyElse(new HtmlWriteCellBox(cell));
    }

    /**
     * @return the widget of the cell, null where it has none
     */
    protected abstract Widget getWidgetOfCell(CellElement value);

    /**
     * @return true where the page writer may hide the empty rows at the end of a page
     */
    public abstract boolean mayHideTailRows();

    /**
     * @return true where the widget of the cell shows its value, so the value is not written
     */
    public abstract boolean skipValueWrapper(CellElement value);

    /**
     * Writes what the widget of the cell needs into the td of the cell.
     */
    protected abstract void processWidget(WebReportCase wrc, CellElement value, Widget wt, Object wValue,
                                          ColumnRow location, Calculator cal);

    /**
     * @return true where the cell is written as a node of a tree, which writes its value itself
     */
    public abstract boolean needToDealWithTreeNodeButton(CellElement value);

    /**
     * Adds to the td of the cell anything else the writer writes.
     */
    protected abstract void anyElse(HtmlWriteCellBox wbox);

    /**
     * @return the value the cell shows, of its value
     */
    protected abstract Object getDisplayValue(CellElement value, Object wValue);

    /**
     * @return the config of the widget of a cell, as the browser builds it: its value, the cell it
     * sits in, the report, and the function called back where one is named
     */
    protected String widget2Config(Widget wt, Object wValue, ColumnRow location, CellElement value, int reportIndex,
                                   String callbackName, Calculator cal) throws JSONException {
        // The keys put after the widget's own config replace any of the same name in it.
        JSONObject wo = wt.createJSONConfig(repo, cal, null);
        wo.put("value", wt.value2Config(wValue, cal));
        wo.put("location", location.toString());
        wo.put("reportIndex", reportIndex);
        // Without a name there is no "callback" key at all.
        if (callbackName != null) {
            wo.put("callback", callbackName);
        }
        return wo.toString();
    }

    /**
     * @return true where the node has sons: indexes after the first of its relative index list
     */
    protected boolean hasChild(TreeNodeToggleButton btn) {
        // The first index marks the direction and the sons follow, so a list of one entry means no
        // sons; null or empty also gives false.
        IntList indexes = btn.getRelativeIndexList();
        return indexes != null && indexes.size() > 1;
    }

    /**
     * The node is written folded: its sons, rows where the tree expands down and columns where it
     * expands right, are kept to be hidden.
     */
    protected void dealWithTreeNodeSonList(TreeNodeToggleButton btn) {
        IntList indexes = btn.getRelativeIndexList();
        // An empty list has no direction, so nothing is kept.
        if (indexes == null || indexes.size() == 0) {
            return;
        }
        // A first entry of -1 marks a tree expanding down, so the sons are rows; any other value
        // means columns. [-1, 5, 6] keeps rows 5 and 6 to be hidden.
        Set sons = indexes.get(0) == -1 ? tree_dn_rowIndex : tree_dn_columnIndex;
        for (int i = 1; i < indexes.size(); i++) {
            sons.add(Integer.valueOf(indexes.get(i)));
        }
    }

    /**
     * @return the cell the node expanded from, its left one where the tree expands down and its
     * upper one else, empty where there is none
     */
    protected String getRelatedPar(AnalyCellElement ce) {
        // The cell's widget must be a TreeNodeToggleButton; any other widget throws
        // ClassCastException.
        IntList indexes = ((TreeNodeToggleButton) ce.getWidget()).getRelativeIndexList();
        // A missing or empty list counts as expanding down, so the left cell is taken.
        boolean left = indexes == null || indexes.size() == 0 || indexes.get(0) == -1;
        CellElement par = (CellElement) (left ? ce.getLeftNE() : ce.getUpNE());
        return par == null ? "" : ColumnRow.valueOf(par.getColumn(), par.getRow()).toString();
    }
}
