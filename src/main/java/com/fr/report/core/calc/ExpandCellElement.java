/*
 * Represents one computed result cell produced by an ExpandBoxElement. Its value is set once at
 * construction. Its position, spans, result index and left-son list live in a CellPlacement, which
 * most accessors delegate to. Source-related queries such as getLeftPE, getColumnRowFrom and
 * getCellExpandAttr go through the placement's source element, so that element must be set.
 */
package com.fr.report.core.calc;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.base.present.Present;
import com.fr.data.core.db.handler.BlobDelegate;
import com.fr.report.cell.AbstractPageCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.stable.ColumnRow;

import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ExpandCellElement extends AbstractPageCellElement implements BoxCellElement {

    private static final long serialVersionUID = 1L;
    private CellPlacement placement;
    
    protected ExpandCellElement(Object value, ExpandBoxElement beFrom){

        Object v = value;
        // A Blob value is read in full and wrapped in a BlobDelegate; any other value is stored
        // unchanged.
        if(v instanceof Blob){
            Blob blob = (Blob)v;
            try {
                /*
                 * blob的内容被整体读入byte数组, 特别大的blob会占用较多内存
                 */
                this.value = new BlobDelegate(blob, Utils.inputStream2Bytes(blob.getBinaryStream()));
            } catch (SQLException e) {
                // On a database error the failure is logged and the value field is left
                // unassigned.
                FRContext.getLogger().error(e.getMessage());
            }
        }else{
            this.value = value;
        }
        this.placement = new CellPlacement(beFrom);
    }
    
    public ExpandBoxElement getBeFrom() {
        return this.placement.getBeFrom();
    }
    
    public void setBeFrom(ExpandBoxElement beFrom) {
        this.placement.setBeFrom(beFrom);
    }
    
    public CalcEnvironment getLeftPE() {
        return this.placement.getLeftPE();
    }
    
    public CalcEnvironment getUpPE() {
        return this.placement.getUpPE();
    }
    
    public ColumnRow getColumnRowFrom(){
        return this.placement.getColumnRowFrom();
    }

    /**
     * A result cell is its own only result, returned in a new mutable list on each call.
     */
    public List<BoxCellElement> getResultBoxCE() {
        List list = new ArrayList();
        list.add(this);
        return list;
    }

    public int getColumn() {
        return placement.getColumn();
    }

    public void setColumn(int column) {
        placement.setColumn(column);
    }

    public int getColumnSpan() {
        return placement.getColumnSpan();
    }

    /**
     * 设置branch块扩展的列数
     * 
     * @param columnSpan the block horizontal extend size.
     */
    public void setColumnSpan(int columnSpan) {
        placement.setColumnSpan(columnSpan);
    }

    public int getRow() {
        return placement.getRow();
    }

    public void setRow(int row) {
        placement.setRow(row);
    }

    public int getRowSpan() {
        return placement.getRowSpan();
    }
    
    public void setRowSpan(int rowSpan) {
        placement.setRowSpan(rowSpan);
    }
    
    public void mark_result_index(int i) {
        // The index is 1-based, as assigned by ExpandBoxElement when it numbers its results.
        placement.setResultIndex(i);
    }
 
    public int get_result_index() {
        return placement.getResultIndex();
    }
 
    public Object getBoxValueFormula() {
        return placement.getBoxValueFormula();
    }

    public boolean isWrite() {
        return false;
    }

    public void addLeftSonBe(ExpandBoxElement son) {
        
        placement.addLeftSonBe(son);
    }

    public List getLeftSonBes() {
        return placement.getLeftSonBes();
    }

    /**
     * @param list 左子BE列表
     */
    public void setLeftSonBe(List list) {
        placement.setLeftSonBes(list);
    }
    
    @Override
    public String toString() {
        ExpandBoxElement beFrom = this.getBeFrom();
        // Without a source element, the computed position is shown instead of the template
        // position.
        if(beFrom == null){
            return "CE:" + this.getColumn() + "," + this.getRow() + "<" + this.hashCode() + ">";
        }else{
            return "CE:" + this.getColumnRowFrom() + "<" + this.hashCode() + ">";
        }
    }

    @Override
    public Object lightClone() throws CloneNotSupportedException {

        ExpandCellElement copy = (ExpandCellElement)super.clone();
        // The placement is cloned so position and span changes on the copy do not affect this
        // cell. Its left-son list is still shared, because CellPlacement.clone is a shallow copy.
        copy.placement = (CellPlacement)this.placement.clone();
        return copy;
    }
    /**
     * 返回对应的Extend属性对象
     * @return Extend
     */
    @Override
    public CellExpandAttr getCellExpandAttr() {
        // Throws NullPointerException when no source element is set.
        return this.getBeFrom().get_ce_from().getCellExpandAttr();
    }
    
    @Override
    public boolean equals(Object obj){
        
        if(this == obj){
            return true;
        }
        // Equality is identity only.
        return false;
    }

    /**
     * 单元格里面的present
     */
    public Present getPresent() {
        return null;
    }

    /**
     * 占据的行
     * @return 行对应的数组
     */
    public int[] getRows() {
        
        // Occupies no rows of its own; RowExtendCellElement overrides this with its stored rows.
        return new int[0];
    }

    /**
     * 是否扩展
     * @return 不扩展 返回false
     */
    public boolean isExtend() {
        
        return false;
    }
}
