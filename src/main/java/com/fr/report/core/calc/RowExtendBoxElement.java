/*
 * A BeFromCell that also carries the rows it extends over and reports itself as an extending cell.
 */
package com.fr.report.core.calc;

public class RowExtendBoxElement extends BeFromCell implements ExpandBoxCE {
    
	private static final long serialVersionUID = 1L;
    /**
     * Transient, so the rows are not serialized with the cell.
     */
    transient int[] rows;
    
    RowExtendBoxElement(int[] rows, Object value, ExpandBoxElement beFrom) {
        super(value, beFrom);
        this.rows = rows;
    }
    
    @Override
    public int[] getRows() {
        return this.rows;
    }
    
    public void setRows(int[] rows) {
        this.rows = rows;
    }

    /**
     * 是否扩展
     * @return 扩展 返回true
     */
    @Override
    public boolean isExtend() {
        
        return true;
    }
}
