/*
 * Groups the expand box elements generated from one template cell and uses that cell for position,
 * expand direction and ADHOC column names. The constructor, addSon and addSons each set a son's
 * beBox to this box. isRoot walks the template's left and up parent chain through the element
 * case, once and lazily. The box counts as dependent when any cell on that chain, or the cell
 * itself, holds a data column with parameters. The result is cached, so the element case must be
 * set before the first call.
 */
package com.fr.report.core.calc;

import com.fr.general.data.DataModel;
import com.fr.report.cell.ADHOCCalCellElement;
import com.fr.report.cell.ADHOCCellElement;
import com.fr.report.cell.ADHOCFilterAndGroupCellElement;
import com.fr.report.cell.ADHOCFilterAndGroupResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.stable.ColumnRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可扩展Box
 */
public class ExpandBox extends BoxElementBox {
    //根单元格
    TemplateCellElement element;

    Map dependenceMap = new java.util.HashMap();

    List<ExpandBoxElement> sons;

    private String cellIndex;

    /**
     * transient: the data model and element case are not serialized and are null after
     * deserialization.
     */
    private transient DataModel dataModel;

    private transient TemplateElementCase elementCase;

    private boolean root;

    private boolean rootChecked;

    /**
     * Computed on the first call and cached; later changes to the element case or the parent links
     * are not seen.
     */
    boolean isRoot() {
        if (!rootChecked) {
            this.root = !hasParentDependence(this.element);
            this.rootChecked = true;
        }
        return this.root;
    }

    /**
     * Depth-first: the left chain is checked first, then the up chain, then the cell itself. E.g.
     * C3 whose left parent A3 holds a DSColumn with one parameter is not root.
     */
    private boolean hasParentDependence(TemplateCellElement u) {
        if (u == null) {
            return false;
        }
        if (hasParentDependence(getLeftParent(u))) {
            return true;
        }
        if (hasParentDependence(getUpParent(u))) {
            return true;
        }
        return hasDSParams(u);
    }

    /**
     * 获取左父亲单元格
     *
     * @param u 当前单元格
     * @return 左父亲单元格
     */
    private TemplateCellElement getLeftParent(TemplateCellElement u) {
        CellExpandAttr cellExpand = u.getCellExpandAttr();
        return cellExpand == null ? null : findCellElement(cellExpand.getLeftParentColumnRow());
    }

    /***
     * 获取上父亲单元格
     *
     * @param u 当前单元格
     * @return 上父亲单元格
     */
    private TemplateCellElement getUpParent(TemplateCellElement u) {
        CellExpandAttr cellExpand = u.getCellExpandAttr();
        return cellExpand == null ? null : findCellElement(cellExpand.getUpParentColumnRow());
    }

    private TemplateCellElement findCellElement(ColumnRow columnRow) {
        TemplateElementCase tec = this.elementCase;
        // Without an element case no parent can be found, so isRoot then depends only on the
        // cell's own value.
        if (columnRow == null || tec == null) {
            return null;
        }
        return tec.getTemplateCellElement(columnRow.column, columnRow.row);
    }

    private boolean hasDSParams(TemplateCellElement u) {
        if (u == null) {
            return false;
        }
        Object cv = u.getValue();
        if (!(cv instanceof DSColumn)) {
            return false;
        }

        DSColumn column = (DSColumn) cv;
        // Only data columns with at least one parameter count; constants and parameterless columns
        // do not.
        return column.getParameters().length != 0;
    }

    /**
     * 构造器,通过一组BoxElement初始化ExpandBox
     *
     * @param sons Boxes
     * @param cell 根单元格
     */
    ExpandBox(List<ExpandBoxElement> sons, TemplateCellElement cell) {
        // The list is stored as given, not copied, so later changes the caller makes to it show up
        // in this box.
        for (int i = 0, size = sons.size(); i < size; i++) {
            ExpandBoxElement be = sons.get(i);
            be.beBox = this;
        }
        this.setSons(sons);
        this.element = cell;
    }

    public void addSon(ExpandBoxElement son) {
        if (son == null) {
            return;
        }
        if (sons == null) {
            sons = new ArrayList<ExpandBoxElement>();
        }
        sons.add(son);
        son.beBox = this;
    }

    public void addSons(List<ExpandBoxElement> sons) {
        // An empty list is ignored; when no internal list exists yet, a new one is made from the
        // argument.
        if (sons.isEmpty()) {
            return;
        }
        if (this.sons == null) {
            this.sons = new ArrayList<ExpandBoxElement>(sons);
        } else {
            int size = this.sons.size();
            this.sons.addAll(sons);
        }
        for (int i = 0; i < sons.size(); i++) {
            ExpandBoxElement newSon = sons.get(i);
            newSon.beBox = this;
        }
    }

    private ExpandBoxElement beFromOf(ExpandBoxElement leftPe) {
        // Returns the origin BE when the left parent is a cell, otherwise the left parent cast to
        // ExpandBoxElement.
        CalcEnvironment boxParent = leftPe.getLeftPE();
        if (boxParent instanceof BoxCellElement) {
            return ((BoxCellElement) boxParent).getBeFrom();
        } else {
            return (ExpandBoxElement) boxParent;
        }
    }

    /**
     * 根据box获取box对应的列行号
     *
     * @return 对应的列行号
     */
    ColumnRow getColumnRow() {
        return ColumnRow.valueOf(element.getColumn(), element.getRow());
    }

    /**
     * Falls back to 2 when the cell has no expand attribute.
     */
    protected int getExpandDirection() {
        CellExpandAttr cellExpand = element.getCellExpandAttr();
        if (cellExpand == null) {
            return 2;
        }
        return cellExpand.getDirection();
    }

    public int getColumnIndex() {
        return element.getColumn();
    }

    public int getRowIndex() {
        return element.getRow();
    }

    public CellExpandAttr getCellExpandAttr() {
        return element.getCellExpandAttr();
    }

    public Object getCellValue() {
        // Unlike the other accessors, this one accepts a null element.
        return element != null ? element.getValue() : null;
    }

    /**
     * 得到对应单元格的colName属性，针对简易智能展开
     *
     * @return 对应单元格的Excel名
     */
    public String getColName4ADHOC() {
        if (element instanceof ADHOCCalCellElement) {
            return ((ADHOCCalCellElement) element).getColName();
        }
        return null;
    }

    /**
     * 得到对应单元格的colIndex属性，针对智能展开
     *
     * @return 对应单元格的Excel名
     */
    public String getColIndex4ADHOC() {
        if (element instanceof ADHOCCellElement) {
            return ((ADHOCCellElement) element).getCellIndex();
        }
        return null;
    }

    /**
     * 得到对应单元格的colName属性，针对分组和过滤
     *
     * @return 对应单元格的Excel名
     */
    public String getColName4ADHOCGroup() {
        if (element instanceof ADHOCFilterAndGroupCellElement) {
            return ((ADHOCFilterAndGroupCellElement) element).getCellIndex();
        }
        return null;
    }

    /**
     * 得到对应单元格的colName属性，针对分组值
     *
     * @return 对应单元格的Excel名
     */
    public String getColName4ADHOCGroupResult() {
        if (element instanceof ADHOCFilterAndGroupResultCellElement) {
            return ((ADHOCFilterAndGroupResultCellElement) element).getCellIndex();
        }
        return null;
    }

    /**
     * 获取cellIndex
     *
     * @return 对应单元格的Excel名
     */
    String getCellIndex2() {
        return this.cellIndex;
    }

    /**
     * 设置cellIndex
     */
    void setCellIndex(String cellIndex) {
        this.cellIndex = cellIndex;
    }

    /**
     * 获取dataModel
     *
     * @return 当前箱子的dataModel
     */
    DataModel getDataModel() {
        return this.dataModel;
    }

    /**
     * 设置dataModel
     *
     * @param dataModel 当前箱子的dataModel
     */
    void setDataModel(DataModel dataModel) {
        this.dataModel = dataModel;
    }

    /**
     * 设置elementCase
     */
    public void setElementCase(TemplateElementCase elementCase) {
        this.elementCase = elementCase;
    }

    @Override
    public String toString() {
        return "BEB[" + getColumnRow() + ":" + (sons == null ? 0 : sons.size()) + "]";
    }

    /**
     * Needs sons to be non-null, unlike toString, which reports 0 for a missing list.
     */
    public BoxElement[] getSonBoxElement() {
        return sons.toArray(new BoxElement[sons.size()]);
    }

    public List<ExpandBoxElement> getSons() {
        return sons;
    }

    void setSons(List<ExpandBoxElement> sons) {
        this.sons = sons;
    }

    /**
     * Positive when the given list is larger; a null list counts as empty, e.g. 3 given against
     * null stored gives 3.
     */
    private int sizeDiff(List<ExpandBoxElement> sons) {
        return sizeOf(sons) - sizeOf(this.sons);
    }

    private int sizeOf(List<ExpandBoxElement> sons) {
        return sons == null ? 0 : sons.size();
    }
}
