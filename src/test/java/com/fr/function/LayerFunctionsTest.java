package com.fr.function;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.core.calc.ExpandSheetExecutor;
import com.fr.report.report.ResultECReport;
import com.fr.stable.ActorFactory;
import com.fr.stable.script.CalculatorProviderContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;

/**
 * The layered functions on a small sales table, run through the expansion engine. The tests begin
 * behind the AdvancedFormula check: the flag holds what the check would give with a licence that
 * allows layered references.
 */
public class LayerFunctionsTest {

    /** North: months 1-3 selling 10, 30, 60; South: months 1-2 selling 20, 80. */
    private static final String SALES = "<Column name=\"REGION\"/><Column name=\"MONTH\"/><Column name=\"AMOUNT\"/>"
            + row("North", 1, 10) + row("North", 2, 30) + row("North", 3, 60) + row("South", 1, 20) + row("South", 2, 80);

    /**
     * Kept so that restore() can put back whatever environment was current before this class ran.
     */
    private static Env oldEnv;
    private static Field allowed;

    @BeforeClass
    public static void allowLayeredReferences() throws Exception {
        oldEnv = FRContext.getCurrentEnv();
        // The path is relative, so it resolves against the working directory. The tests must be
        // run from the project root.
        FRContext.setCurrentEnv(new LocalEnv(new File("src/main/webapp/WEB-INF").getAbsolutePath()));
        CalculatorProviderContext.setValueConverter(new CellElementValueConverter());
        // The flag is a static field, which is why it is set with a null target. It is set before
        // any test executes a book.
        allowed = ExpandSheetExecutor.class.getDeclaredField("advancedFormula");
        allowed.setAccessible(true);
        allowed.setBoolean(null, true);
    }

    @AfterClass
    public static void restore() throws Exception {
        // Cleared after the class so that later test classes run with the flag off.
        allowed.setBoolean(null, false);
        FRContext.setCurrentEnv(oldEnv);
    }

    /**
     * @return the values of column D down the rows, for regions in A, months in B, amounts in C
     * and the formula in D
     */
    private static String down(String formula) throws Exception {
        // A groups the regions, while B and C list every record. The sheet therefore runs to one
        // row per record, five in all. D does not expand itself and gets one value on each of
        // those rows.
        String cells = cell(0, 0, ds("REGION", false), 0) + cell(1, 0, ds("MONTH", true), 0)
                + cell(2, 0, ds("AMOUNT", true), 0) + cell(3, 0, "<O t=\"XMLable\" class=\"com.fr.base.BaseFormula\">" + formula + "</O>", -1);
        // Index 3 is column D, the formula column.
        return column(run(cells), 3);
    }

    @Test
    public void layerTotalRunsDownEachRegion() throws Exception {
        // North runs 10, 10+30=40, 40+60=100. South starts again at 20, then 20+80=100.
        assertEquals("10;40;100;20;100", down("=LAYERTOTAL(C1, B1)"));
    }

    @Test
    public void momIsTheRatioToTheMonthBefore() throws Exception {
        // The first month of each region has no month before it and stays empty. The others give
        // 30/10=3, 60/30=2 and 80/20=4.
        assertEquals(";3;2;;4", down("=MOM(C1, B1)"));
    }

    @Test
    public void proportionOfAllAndOfTheRegion() throws Exception {
        // Over the grand total of 200: 10/200=0.05 up to 80/200=0.4. Within each region of 100:
        // North 0.1, 0.3, 0.6 and South 0.2, 0.8.
        assertEquals("0.05;0.15;0.3;0.1;0.4", down("=PROPORTION(C1)"));
        assertEquals("0.1;0.3;0.6;0.2;0.8", down("=PROPORTION(C1, A1)"));
    }

    @Test
    public void hierarchyTakesTheMonthBeforeOrAfter() throws Exception {
        // With no offset the previous month is taken, so month 1 of each region is empty.
        assertEquals(";10;30;;20", down("=HIERARCHY(C1, B1)"));
        // Offset 2 looks two months ahead. Only North month 1 has one (month 3, 60); every other
        // row has nothing that far ahead.
        assertEquals("60;;;;", down("=HIERARCHY(C1, B1, 2)"));
    }

    @Test
    public void crossLayerTotalRunsAcross() throws Exception {
        // Months run across row 0 and amounts across row 1. The total in A3 does not expand, so
        // the sum runs over all five records with no region reset.
        String cells = cell(0, 0, ds("MONTH", true), 1) + cell(0, 1, ds("AMOUNT", true), 1)
                + cell(0, 2, "<O t=\"XMLable\" class=\"com.fr.base.BaseFormula\">=CROSSLAYERTOTAL(A2, A1)</O>", -1);
        ResultECReport sheet = run(cells);
        StringBuilder totals = new StringBuilder();
        for (int c = 0; c < sheet.getColumnCount(); c++) {
            // getCellElement takes the column first, then the row.
            totals.append(c == 0 ? "" : ";").append(sheet.getCellElement(c, 2).getValue());
        }
        // Running total across: 10, 40, 100, then 100+20=120 and 120+80=200.
        assertEquals("10;40;100;120;200", totals.toString());
    }

    private static String row(String region, int month, int amount) {
        return "<Row><O>" + region + "</O><O t=\"I\">" + month + "</O><O t=\"I\">" + amount + "</O></Row>";
    }

    private static String ds(String column, boolean list) {
        return "<O t=\"XMLable\" class=\"com.fr.report.cell.cellattr.core.group.DSColumn\" dsName=\"t\" column=\"" + column + "\">"
                + (list ? "<RG class=\"com.fr.report.cell.cellattr.core.group.FunctionGrouper\" divideMode=\"1\"/>" : "") + "</O>";
    }

    /**
     * @param dir 0 down, 1 across, -1 no expanding
     */
    private static String cell(int c, int r, String value, int dir) {
        return "<C c=\"" + c + "\" r=\"" + r + "\">" + value + (dir < 0 ? "" : "<Expand dir=\"" + dir + "\"/>") + "</C>";
    }

    private static ResultECReport run(String cells) throws Exception {
        String xml = "<WorkBook><TableDataMap><TableData name=\"t\" class=\"com.fr.data.impl.EmbeddedTableData\">" + SALES
                + "</TableData></TableDataMap><Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\"><CellElementList>"
                + cells + "</CellElementList></Report></WorkBook>";
        WorkBook book = new WorkBook();
        book.readStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return (ResultECReport) book.execute(new HashMap(), ActorFactory.getActor("page")).getReport(0);
    }

    private static String column(ResultECReport sheet, int c) {
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < sheet.getRowCount(); r++) {
            CellElement cell = sheet.getCellElement(c, r);
            sb.append(r == 0 ? "" : ";").append(cell == null || cell.getValue() == null ? "" : cell.getValue());
        }
        return sb.toString();
    }
}
