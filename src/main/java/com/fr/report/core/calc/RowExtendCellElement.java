/*
 * An ExpandCellElement that records the rows it occupies and reports itself as extending.
 * ExpandBoxElement creates instances with no rows and a null value to pad its results.
 */
package com.fr.report.core.calc;

public class RowExtendCellElement extends ExpandCellElement implements ExpandBoxCE {

	private static final long serialVersionUID = 1L;
	/**
	 * Transient, so the rows are not serialized with the cell.
	 */
	transient int[] rows;
    
    RowExtendCellElement(int[] rows, Object value, ExpandBoxElement beFrom) {
    	super(value, beFrom);
        this.rows = rows;
    }
    
    /**
     * 占据的行
     * @return 行对应的数组
     */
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
