package com.fr.report.write;

import com.fr.base.FRContext;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.stable.ActorFactory;
import com.fr.web.WebAppTestSupport;
import com.fr.write.WriteSubmitException;
import org.junit.BeforeClass;
import org.junit.Test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/**
 * The submit of write.cpt: its DML config writes the order filled in to the demo database, unless
 * the check of the quantity fails.
 */
public class SubmitHelperTest {

    /**
     * Returns at once after the first call, so every test class can call it and they all share one
     * server.
     */
    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
    }

    /**
     * @return write.cpt run by the write actor, with the order filled in
     */
    public static Object[] filledIn(String product, int quantity, int price) throws Exception {
        WorkBook template = new WorkBook();
        template.readStream(FRContext.getCurrentEnv().readBean("write.cpt", "reportlets"));
        // The result is cast to WriteWorkBook because the write actor executes the template.
        WriteWorkBook book = (WriteWorkBook) template.execute(new HashMap(), ActorFactory.getActor("write"));
        // Cells (0,1), (1,1) and (2,1) take product, quantity and price, the values the template's
        // submit writes.
        book.getWriteReport(0).getCellElement(0, 1).setValue(product);
        book.getWriteReport(0).getCellElement(1, 1).setValue(Integer.valueOf(quantity));
        book.getWriteReport(0).getCellElement(2, 1).setValue(Integer.valueOf(price));
        // The template goes back next to the filled-in book because SubmitHelper.submit takes
        // both.
        return new Object[]{book, template};
    }

    /**
     * @return the quantity and price of the product's order in the demo database, null where there is none
     */
    public static String stored(String product) throws Exception {
        Connection conn = new NameDatabaseConnection("FRDemo").createConnection();
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT QUANTITY, PRICE FROM WRITE_ORDER WHERE PRODUCT = ?");
            ps.setString(1, product);
            ResultSet rs = ps.executeQuery();
            // For example, quantity 4 and price 6 give "4x6". The price is read as a BigDecimal
            // and cut to an int, so 5.9 would show as 5.
            return rs.next() ? rs.getInt(1) + "x" + rs.getBigDecimal(2).intValue() : null;
        } finally {
            conn.close();
        }
    }

    private static void submit(Object[] filledIn) throws Exception {
        SubmitHelper.submit((WriteWorkBook) filledIn[0], (WorkBook) filledIn[1], new HashMap());
    }

    @Test
    public void theOrderIsInsertedThenUpdated() throws Exception {
        submit(filledIn("Plum Jam", 4, 6));
        assertEquals("4x6", stored("Plum Jam"));
        // The same product is sent a second time, and stored must then read the new values, 7x5,
        // not the first ones.
        submit(filledIn("Plum Jam", 7, 5));
        assertEquals("7x5", stored("Plum Jam"));
    }

    @Test
    public void aFailingCheckStopsTheSubmit() throws Exception {
        try {
            // A quantity of 0 fails the template's check, so the submit must throw and leave no
            // row for the product.
            submit(filledIn("Fig Jam", 0, 6));
            fail();
        } catch (WriteSubmitException e) {
            assertEquals("The quantity must be above 0", e.getMessage());
        }
        assertEquals(null, stored("Fig Jam"));
    }
}
