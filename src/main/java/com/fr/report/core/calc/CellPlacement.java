/*
 * Holds where a computed cell lands: its column, its row, its packed column and row spans, its
 * 1-based index among its source element's results, and the expanded box elements attached to it
 * as left sons. Source-related getters such as getLeftPE and getBoxValueFormula delegate to the
 * source ExpandBoxElement, so they need beFrom to be set.
 */
package com.fr.report.core.calc;

import com.fr.stable.ColumnRow;
import com.fr.stable.FCloneable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CellPlacement implements FCloneable, Serializable {
    
    private static final long serialVersionUID = 1L;

    /**
     * Column span takes the low 11 bits (0..2047) and row span the bits above them. For example,
     * colSpan 3 and rowSpan 2 pack as (2 << 11) | 3 = 4099; then 4099 & 2047 = 3 and 4099 >> 11 =
     * 2.
     */
    private static final int SPAN_BITS = 11;
    private static final int SPAN_MASK = (1 << SPAN_BITS) - 1;
    /**
     * Keeps bits 11 through 30, so masking with it clears the column span and the sign bit while
     * leaving the row span in place.
     */
    private static final int MAX_SPAN = Integer.MAX_VALUE & ~SPAN_MASK;
    
    private int column;                    // 列
    private int row;                       // 行
    private int packedSpans = 0;  // spans,其中低SPAN_BITS存放colSpan,高位存放rowSpan
    /**
     * Transient, so a deserialized placement has a null source until setBeFrom is called.
     */
    transient ExpandBoxElement beFrom;     // 来自的BE
    int resultIndex;                       // ResultSet里面的计数
    /**
     * Null for no sons, a single ExpandBoxElement for one son, or a List once a second son is
     * added.
     */
    private Object sonBEs = null;
    
    public CellPlacement(ExpandBoxElement beFrom){
        this.beFrom = beFrom;
    }
    
    public ExpandBoxElement getBeFrom() {
        return this.beFrom;
    }

    public void setBeFrom(ExpandBoxElement beFrom) {
        this.beFrom = beFrom;
    }
    
    public CalcEnvironment getLeftPE() {
        return this.beFrom.getLeftPE();
    }
    
    public CalcEnvironment getUpPE() {
        return this.beFrom.getUpPE();
    }
    
    public ColumnRow getColumnRowFrom(){
        return this.beFrom.getColumnRowFrom();
    }
    
    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getColumnSpan() {
        return packedSpans & SPAN_MASK;
    }

    /**
     * 设置branch块扩展的列数
     * 
     * @param columnSpan the block horizontal extend size.
     */
    public void setColumnSpan(int columnSpan) {
        // The new value is ORed in without masking, so only 0..2047 reads back intact through
        // getColumnSpan; larger values spill into the row span bits.
        checkNonNegative(columnSpan);
        /* 先把原来的colSpan清零 */
        packedSpans = packedSpans & MAX_SPAN;
        /* 写入新的colSpan */
        packedSpans = packedSpans | columnSpan;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        // Negative rows are rejected with IllegalArgumentException.
        checkNonNegative(row);
        this.row = row;
    }
    
    public int getRowSpan() {
        // An arithmetic shift, so the column span bits drop off the low end.
        return packedSpans >> SPAN_BITS;
    }
    
    public void setRowSpan(int rowSpan) {
        checkNonNegative(rowSpan);
        /* 把rowSpan的位全部清零, colSpan保持不变 */
        packedSpans = packedSpans & SPAN_MASK;
        /* SPAN_BITS之上的位保持rowSpan的位 */
        packedSpans = packedSpans | (rowSpan << SPAN_BITS);
    }
    
    public void setResultIndex(int resultIndex) {
        this.resultIndex = resultIndex;
    }
    
    public int getResultIndex() {
        return resultIndex;
    }
    
    public Object getBoxValueFormula() {
        return this.beFrom.get_ce_from().getValue();
    }
    
    private void checkNonNegative(int num){
        if(num < 0)
            throw new IllegalArgumentException("Argument must >= 0 , but is " + num);
    }
    
    public void addLeftSonBe(ExpandBoxElement son) {
        
        if(this.sonBEs == null){
            this.sonBEs = son;
            return;
        }
        // A second son turns the single stored element into a two-element ArrayList that holds
        // both in insertion order.
        if(!(this.sonBEs instanceof List)){
            List list = new ArrayList(2);
            list.add(sonBEs);
            list.add(son);
            this.sonBEs = list;
        }else{
            ((List)this.sonBEs).add(son);
        }
    }

    /**
     * Returns read-only views: an empty list for no sons, a fresh one-element list for a single
     * son, or a view over the stored list, which later additions show through.
     */
    public List getLeftSonBes() {
        if(this.sonBEs == null){
            return Collections.EMPTY_LIST;
        }
        if(!(this.sonBEs instanceof List)){
            ArrayList list = new ArrayList(1);
            list.add(this.sonBEs);
            return Collections.unmodifiableList(list);
        }else{
            return Collections.unmodifiableList((List)sonBEs);
        }
    }

    public void removeLeftSonBe(ExpandBoxElement son) {
    }
    
    public List getUpSonBes(){
        return Collections.EMPTY_LIST;
    }

    /**
     * A placement keeps no up sons (see getUpSonBes), so there is nothing to add.
     */
    public void addUpSonBe(ExpandBoxElement son) {
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the stored son or son list is shared with the
        // copy.
        return super.clone();
    }

    /**
     * Stores the given list itself, so later addLeftSonBe calls append to the caller's list; a
     * null argument resets the placement to having no sons.
     */
    public void setLeftSonBes(List list) {
        this.sonBEs = list;
    }
}
