package com.fr.report.cell.cellattr.highlight;

import com.fr.base.background.ColorBackground;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.report.ResultECReport;
import com.fr.stable.ActorFactory;
import com.fr.stable.script.CalculatorProviderContext;
import org.junit.Test;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The highlights of a cell are applied as the sheet is run: a cell whose value meets a highlight's
 * condition takes its background, one that does not keeps its own.
 */
public class HighlightTest {

    /**
     * One highlight is given to two cells that differ only in their value.
     */
    @Test
    public void onlyTheCellMeetingTheConditionTakesTheBackground() throws Exception {
        // A static setting, set before the book is read and run.
        CalculatorProviderContext.setValueConverter(new CellElementValueConverter());
        // The condition compares the cell's value with 3, so 5 meets it and 2 does not. The colour
        // -65536 is 0xFFFF0000, opaque red.
        String highlight = "<HighlightGroup><Highlight class=\"com.fr.report.cell.cellattr.highlight.BackgroundHighlight\" name=\"big\">"
                + "<Condition class=\"com.fr.data.condition.FormulaCondition\"><Formula>$$$ &gt; 3</Formula></Condition>"
                + "<Background name=\"ColorBackground\" color=\"-65536\"/></Highlight></HighlightGroup>";
        String xml = "<WorkBook><Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\"><CellElementList>"
                + "<C c=\"0\" r=\"0\"><O t=\"I\">5</O>" + highlight + "</C>"
                + "<C c=\"0\" r=\"1\"><O t=\"I\">2</O>" + highlight + "</C>"
                + "</CellElementList></Report></WorkBook>";
        WorkBook book = new WorkBook();
        book.readStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        ResultWorkBook result = book.execute(new HashMap(), ActorFactory.getActor("page"));
        ResultECReport sheet = (ResultECReport) result.getResultReport(0);
        assertEquals(Color.RED, ((ColorBackground) sheet.getCellElement(0, 0).getStyle().getBackground()).getColor());
        // The cell that fails the condition keeps no background, because it had none of its own.
        assertNull(sheet.getCellElement(0, 1).getStyle().getBackground());
    }
}
