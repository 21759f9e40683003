/*
 * Computes the target columns and the lookup index for the son cells of an expanded range. It uses
 * the son count and the left-binding flag from ExpandCellBase, and the box case of the given
 * ExpandSheetExecutor.
 */
package com.fr.report.core.calc;

import com.fr.cache.list.IntList;
import com.fr.stable.ColumnRow;

public class CellRangeExpander extends ExpandCellBase {
    
    private ExpandSheetExecutor boxCase;
    
    public CellRangeExpander(boolean bindLeft, int size, ExpandSheetExecutor boxCase){
        super(bindLeft, size);
        this.boxCase = boxCase;
    }

    public ColumnRow[] calcColumnRows(CellInfo upPar, CellInfo currCell, 
    		CellInfo nextCell, CellInfo left){
        
    	ColumnRow[] columnRows = new ColumnRow[sonNumber];
    	for(int i = 0; i < sonNumber; i++){
            // Left-bound sons start at offset 0, others at offset 1. For example, with
            // nextCell.column 5, currCell.originColumn 3, left.originColumn 1 and two unbound
            // sons, the columns are 8 and 9, all on upPar's row.
            int tempNumber = bindLeft ? i : i + 1;
            columnRows[i] = ColumnRow.valueOf(nextCell.column + tempNumber + currCell.originColumn - left.originColumn, upPar.row);
        }
    	return columnRows;
    }

    public int calcColumnIndex(CellInfo upPar, CellInfo nextCell) {
        int[] columns = IntList.range(nextCell.originColumn, nextCell.column
                + sonNumber);
        // The parent column is shifted by one when not bound left, matching the offset used in
        // calcColumnRows.
        return this.boxCase.getBoxCase().calcIndex(upPar.column + (bindLeft ? 0 : 1), columns);
    }
}
