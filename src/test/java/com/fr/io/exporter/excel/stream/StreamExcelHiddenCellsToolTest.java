package com.fr.io.exporter.excel.stream;

import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.ExTool;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

/**
 * A formula's cells, rewritten to the exported sheet once its hidden rows and columns are left out.
 */
public class StreamExcelHiddenCellsToolTest {

    @Test
    public void cellsMoveUpAndLeftPastTheHiddenOnesBeforeThem() {
        StreamExcelHiddenCellsTool tool = new StreamExcelHiddenCellsTool();
        // Indexes are zero-based: 1 is row 2 and 9 is row 10. Column index 0 is A.
        tool.setRowHiddenList(new HashSet<Integer>(Arrays.asList(1, 9)));
        tool.setColHiddenList(new HashSet<Integer>(Arrays.asList(0)));
        Calculator cal = Calculator.createCalculator();
        // exStatement rewrites through the tool stored under ExTool.TAG. In B3:C5 each row has
        // hidden row 2 before it and each column has hidden column A before it, which gives A2:B4.
        cal.setAttribute(ExTool.TAG, tool);
        // row 2 (index 1) and column A are hidden; row 10 lies below the range
        assertEquals("SUM(A2:B4)", cal.exStatement(ColumnRow.valueOf(3, 0), "SUM(B3:C5)"));
    }
}
