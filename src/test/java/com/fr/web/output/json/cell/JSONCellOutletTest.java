package com.fr.web.output.json.cell;

import com.fr.json.JSONObject;
import com.fr.report.cell.DefaultTemplateCellElement;
import org.junit.Test;

import java.awt.Rectangle;

import static org.junit.Assert.assertEquals;

/**
 * The place of a cell in its JSON: the part of the cell inside the clip of the page.
 */
public class JSONCellOutletTest {

    @Test
    public void cellRunningPastTheClipKeepsOnlyTheRowsInsideIt() throws Exception {
        JSONCellOutlet outlet = new JSONCellOutlet();
        outlet.addCellPutAction(new CellColRowBuildAction());
        outlet.setClipRect(new Rectangle(0, 0, 10, 4));
        // Column 1, row 2, two columns by five rows: rows 2 to 6. The clip's height of 4 keeps
        // rows 0 to 3, so rows 2 and 3 stay, a rowSpan of 2.
        outlet.resetCell(new DefaultTemplateCellElement(1, 2, 2, 5, "x"));
        JSONObject box = outlet.out(null);
        assertEquals(2, box.getInt("row"));
        assertEquals(1, box.getInt("col"));
        assertEquals(2, box.getInt("rowSpan"));
        assertEquals(2, box.getInt("colSpan"));
    }
}
