/*
 * A result cell that stands alone rather than being expanded: it holds a value and hands every
 * positional and parental attribute to one CellPlacement built from the ExpandBoxElement it came
 * from. These attributes are position, spans, left and up parent environments, son boxes, result
 * index and origin coordinate. It reports no rows, no extension, no writing and no present, and
 * its result box list holds only itself. Equality is by identity, and a light clone also copies
 * the CellPlacement, so each instance keeps its own placement.
 */
package com.fr.report.core.calc;

import com.fr.base.present.Present;
import com.fr.report.cell.AbstractFormCellElement;
import com.fr.stable.ColumnRow;

import java.util.ArrayList;
import java.util.List;

public class BeFromCell extends AbstractFormCellElement implements BoxCellElement {

    private static final long serialVersionUID = 1L;
    /**
     * Holds every positional and parental attribute; lightClone replaces it with a clone so copies
     * never share one placement.
     */
    private CellPlacement relation;

    /**
     * Package-private; the placement starts from beFrom, so getBeFrom returns it until setBeFrom
     * changes it.
     */
    BeFromCell(Object aValue, ExpandBoxElement beFrom) {
        value = aValue;
        relation = new CellPlacement(beFrom);
    }

    public ExpandBoxElement getBeFrom() {
        return relation.getBeFrom();
    }

    public void setBeFrom(ExpandBoxElement beFromBE) {
        relation.setBeFrom(beFromBE);
    }

    public CalcEnvironment getLeftPE() {
        return relation.getLeftPE();
    }

    public CalcEnvironment getUpPE() {
        return relation.getUpPE();
    }

    public ColumnRow getColumnRowFrom() {
        return relation.getColumnRowFrom();
    }

    /**
     * Builds a new single-element list on every call, so a caller may change it without affecting
     * this cell.
     */
    public List<BoxCellElement> getResultBoxCE() {
        List list = new ArrayList();
        list.add(this);
        return list;

    }

    public int getColumn() {
        return relation.getColumn();
    }

    public void setColumn(int aColumn) {
        relation.setColumn(aColumn);
    }

    public int getColumnSpan() {
        return relation.getColumnSpan();
    }

    public void setColumnSpan(int aColumnSpan) {
        relation.setColumnSpan(aColumnSpan);
    }

    public int getRow() {
        return relation.getRow();
    }

    public void setRow(int aRow) {
        relation.setRow(aRow);
    }

    public int getRowSpan() {
        return relation.getRowSpan();
    }

    public void setRowSpan(int aRowSpan) {
        relation.setRowSpan(aRowSpan);
    }

    /**
     * Always a new empty array; isExtend and isWrite are likewise fixed to false.
     */
    public int[] getRows() {
        return new int[0];
    }

    public boolean isExtend() {
        return false;
    }

    public void addLeftSonBe(ExpandBoxElement be) {
        relation.addLeftSonBe(be);
    }

    public List getLeftSonBes() {
        return relation.getLeftSonBes();
    }

    public void setLeftSonBe(List leftSonBes) {
        this.relation.setLeftSonBes(leftSonBes);
    }

    public void addUpSonBe(ExpandBoxElement be) {
        relation.addUpSonBe(be);
    }

    public List getUpSonBes() {
        return relation.getUpSonBes();
    }

    public void mark_result_index(int index) {
        relation.setResultIndex(index);
    }

    public int get_result_index() {
        return relation.getResultIndex();
    }

    public Object getBoxValueFormula() {
        return relation.getBoxValueFormula();
    }

    public boolean isWrite() {
        return false;
    }

    @Override
    public String toString() {
        // Includes the identity hash code, so two cells from the same origin still print
        // differently.
        return "CE:" + getColumnRowFrom() + "<" + this.hashCode() + ">";
    }

    /**
     * 轻度clone，除自身外只额外克隆内部的位置关系对象。
     *
     * @return 克隆后的对象
     * @throws java.lang.CloneNotSupportedException
     */
    @Override
    public Object lightClone() throws CloneNotSupportedException {
        // super.clone copies only the field reference, so relation must be cloned here or both
        // objects would share and mutate one placement.
        BeFromCell copy = (BeFromCell) super.clone();
        copy.relation = (CellPlacement) relation.clone();
        return copy;
    }


    @Override
    public boolean equals(Object o) {
        // Identity only: two cells with the same value and position are still different.
        return this == o;
    }

    public Present getPresent() {
        return null;
    }

}
