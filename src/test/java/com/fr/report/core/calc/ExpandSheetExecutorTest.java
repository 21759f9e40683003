package com.fr.report.core.calc;

import com.fr.base.FRContext;
import com.fr.io.TemplateWorkBookIO;
import com.fr.license.exception.RegistEditionException;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ResultECReport;
import com.fr.stable.ActorFactory;
import com.fr.web.WebAppTestSupport;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Executes templates through the workbook and the page actor and reads the result sheet as text:
 * rows split by ";", cells by ",", a place a merged cell covers besides its own as "^".
 */
public class ExpandSheetExecutorTest {

    /** REGION, CITY, AMOUNT. */
    private static final String SALES = table("REGION,CITY,AMOUNT", "North,Oslo,10", "South,Rome,30", "North,Bergen,20", "South,Naples,5");

    /**
     * The shipped environment, as the servlet makes it current and the engine module sets it up.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // All tests need the started environment, both demo.cpt from the current env and the
        // licence checks.
        WebAppTestSupport.start();
    }

    /**
     * The template is read from the current env, so demo.cpt must be there once the server has
     * started.
     */
    private static String demo(Map parameters) throws Exception {
        TemplateWorkBook book = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), "demo.cpt");
        return text((ResultECReport) book.execute(parameters, ActorFactory.getActor("page")).getReport(0));
    }

    @Test
    public void demoGivesEachCustomerMergedOverItsOrdersWithTheirSum() throws Exception {
        // Anna Berg's two orders share one merged name and one merged total, 3 + 1 = 4. A "^"
        // marks the second row those cells cover.
        assertEquals("Customer,Product,Quantity,Total;"
                + "Anna Berg,Coffee Beans,3,4;^,Rye Bread,1,^;"
                + "Luis Ortega,Green Tea,10,10;Mei Chen,Cheddar,2,2;John Miller,Coffee Beans,5,5;Sara Rossi,Green Tea,4,4",
                demo(new HashMap()));
    }

    @Test
    public void demoWithACustomerGivesOnlyItsGroup() throws Exception {
        assertEquals("Customer,Product,Quantity,Total;Anna Berg,Coffee Beans,3,4;^,Rye Bread,1,^",
                demo(Collections.singletonMap("customer", "Anna Berg")));
    }

    @Test
    public void emptyDataGivesOneEmptyCell() throws Exception {
        // No customer matches "Nobody". The header stays, every data column gives one empty cell,
        // and the sum gives 0.
        assertEquals("Customer,Product,Quantity,Total;,,,0", demo(Collections.singletonMap("customer", "Nobody")));
    }

    @Test
    public void downAndAcross() throws Exception {
        // The same column gives its groups in the order they first appear, down rows for dir 0 and
        // across columns for dir 1.
        assertEquals("North;South", run(SALES, column(0, 0, "REGION", 0, "")));
        assertEquals("North,South", run(SALES, column(0, 0, "REGION", 1, "")));
    }

    @Test
    public void leftAndUpParents() throws Exception {
        // a left parent expands down with its sons, an up parent across
        assertEquals("North,Oslo;^,Bergen;South,Rome;^,Naples",
                run(SALES, column(0, 0, "REGION", 0, "") + column(1, 0, "CITY", 0, "")));
        assertEquals("North,^,South,^;Oslo,Bergen,Rome,Naples",
                run(SALES, column(0, 0, "REGION", 1, "") + column(0, 1, "CITY", 1, "")));
        // a cell under both takes the rows of both
        assertEquals(",Oslo,Rome,Bergen,Naples;North,10,,20,;South,,30,,5",
                run(SALES, column(1, 0, "CITY", 1, "") + column(0, 1, "REGION", 0, "") + column(1, 1, "AMOUNT", 2, "")));
    }

    @Test
    public void aMergedCellCoversEveryPlaceOfItsSpan() throws Exception {
        // The merge spans two columns, so the second place reads "^".
        assertEquals("wide,^", run(SALES, "<C c=\"0\" r=\"0\" cs=\"2\"><O>wide</O><Expand extendable=\"3\"/></C>"));
    }

    @Test
    public void aDataColumnSortsItsValues() throws Exception {
        // AMOUNT holds integers, so order 2 sorts them from high to low as numbers. Text CITY with
        // order 1 sorts from A to Z.
        assertEquals("30;20;10;5", run(SALES, column(0, 0, "AMOUNT", 0, " order=\"2\"")));
        assertEquals("Bergen;Naples;Oslo;Rome", run(SALES, column(0, 0, "CITY", 0, " order=\"1\"")));
    }

    @Test
    public void sortAndCircularAreRefusedWithoutTheAdvancedFormulaLicence() throws Exception {
        // both name cells by their parents' places (B1[!0], D1[A1:-1]), which the licence must allow
        String moves = table("ID,IN,OUT", "1,10,0", "2,0,3", "3,5,0", "4,0,4");
        String cells = list(0, "ID") + list(1, "IN") + list(2, "OUT");
        // Each formula must throw when the sheet is run. A run that returns is a failure.
        for (String formula : new String[]{"=SORT(B1)", "=CIRCULAR(A1, D1, B1, C1)"}) {
            try {
                run(moves, cells + formula(3, formula));
                fail(formula);
            } catch (RegistEditionException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("AdvancedFormula"));
            }
        }
        // the place of each cell among those of its template cell needs no licence
        assertEquals("1,1;2,2;3,3;4,4", run(moves, list(0, "ID") + formula(1, "=&amp;A1")));
    }

    @Test
    public void sortAndCircularGiveRanksAndRunningBalancesBehindTheLicenceCheck() throws Exception {
        // The test begins behind the AdvancedFormula check: the flag holds what the check would
        // give with a licence that allows the function.
        Field allowed = ExpandSheetExecutor.class.getDeclaredField("advancedFormula");
        allowed.setAccessible(true);
        allowed.setBoolean(null, true);
        try {
            String moves = table("ID,IN,OUT", "1,10,0", "2,0,3", "3,5,0", "4,0,4");
            String cells = list(0, "ID") + list(1, "IN") + list(2, "OUT");
            // SORT ranks IN from high to low, and equal values share a rank. 10 gets 1, 5 gets 2,
            // and both 0s get 3.
            assertEquals("1,10,0,1;2,0,3,3;3,5,0,2;4,0,4,3", run(moves, cells + formula(3, "=SORT(B1)")));
            // Each row gives the balance before it. The balance starts at 0, then 0 + 10 - 0 = 10,
            // then 10 + 0 - 3 = 7, then 7 + 5 - 0 = 12.
            assertEquals("1,10,0,0;2,0,3,10;3,5,0,7;4,0,4,12", run(moves, cells + formula(3, "=CIRCULAR(A1, D1, B1, C1)")));
        } finally {
            // Restored in any case. Test order is not fixed, and the refusal test needs the flag
            // false.
            allowed.setBoolean(null, false);
        }
    }

    private static String run(String tableData, String cells) throws Exception {
        // The table data is named "t", which is the dsName every column cell refers to.
        String xml = "<WorkBook><TableDataMap><TableData name=\"t\" class=\"com.fr.data.impl.EmbeddedTableData\">"
                + tableData + "</TableData></TableDataMap>"
                + "<Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\"><CellElementList>" + cells
                + "</CellElementList></Report></WorkBook>";
        WorkBook book = new WorkBook();
        book.readStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return text((ResultECReport) book.execute(new HashMap(), ActorFactory.getActor("page")).getReport(0));
    }

    /**
     * @param header the column names; the values of the rows are text, but numbers
     */
    private static String table(String header, String... rows) {
        StringBuilder sb = new StringBuilder();
        for (String name : header.split(",")) {
            sb.append("<Column name=\"").append(name).append("\"/>");
        }
        for (String row : rows) {
            sb.append("<Row>");
            for (String value : row.split(",")) {
                // Only plain digit runs become integers. A sign or a decimal point keeps the value
                // as text.
                sb.append(value.matches("\\d+") ? "<O t=\"I\">" : "<O>").append(value).append("</O>");
            }
            sb.append("</Row>");
        }
        return sb.toString();
    }

    /**
     * @param dir 0 down, 1 across, 2 not at all
     */
    private static String column(int c, int r, String column, int dir, String attributes) {
        return "<C c=\"" + c + "\" r=\"" + r + "\"><O t=\"XMLable\" class=\"com.fr.report.cell.cellattr.core.group.DSColumn\""
                + " dsName=\"t\" column=\"" + column + "\"" + attributes + "/><Expand dir=\"" + dir + "\"/></C>";
    }

    /**
     * @return a column of row 0 that lists every row down
     */
    private static String list(int c, String column) {
        // The replace assumes the column cell holds "/><Expand" exactly once. It opens the
        // self-closed column so the grouper can go inside.
        return column(c, 0, column, 0, "").replace("/><Expand",
                "><RG class=\"com.fr.report.cell.cellattr.core.group.FunctionGrouper\" divideMode=\"1\"/></O><Expand");
    }

    private static String formula(int c, String formula) {
        return "<C c=\"" + c + "\" r=\"0\"><O t=\"XMLable\" class=\"com.fr.base.BaseFormula\">" + formula + "</O></C>";
    }

    private static String text(ResultECReport sheet) {
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < sheet.getRowCount(); r++) {
            for (int c = 0; c < sheet.getColumnCount(); c++) {
                CellElement cell = sheet.getCellElement(c, r);
                // A row's first cell gets ";" before it, except in row 0. Every other cell gets
                // ",". A sheet with no rows gives "".
                sb.append(c == 0 ? (r == 0 ? "" : ";") : ",");
                // A merged cell is returned at every place it covers, but its own row and column
                // are those of its first place.
                if (cell != null && (cell.getColumn() != c || cell.getRow() != r)) {
                    sb.append('^');
                } else if (cell != null && cell.getValue() != null) {
                    sb.append(cell.getValue());
                }
            }
        }
        return sb.toString();
    }
}
