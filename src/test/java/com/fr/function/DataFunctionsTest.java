package com.fr.function;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.FArray;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;

/**
 * The data functions on the demo database and data sets that WEB-INF ships.
 */
public class DataFunctionsTest {

    private Env oldEnv;
    /**
     * JUnit makes a new test object for each test, so the data source set on the calculator in one
     * test does not reach another.
     */
    private final Calculator calculator = Calculator.createCalculator();

    @Before
    public void useShippedEnv() {
        oldEnv = FRContext.getCurrentEnv();
        // The path is relative to the working directory, the project root, where the demo database
        // and data sets are shipped.
        FRContext.setCurrentEnv(new LocalEnv(new java.io.File("src/main/webapp/WEB-INF").getAbsolutePath()));
    }

    @After
    public void restoreEnv() {
        FRContext.setCurrentEnv(oldEnv);
    }

    private Object eval(String formula) throws Exception {
        return calculator.eval(formula);
    }

    private static FArray array(Object... elements) {
        return new FArray(elements);
    }

    @Test
    public void sqlGivesACellOrAColumn() throws Exception {
        // The cell form takes a row and a column from 1, so 2, 2 is the NAME of the second
        // customer.
        assertEquals("Luis Ortega", eval("SQL(\"FRDemo\", \"SELECT ID, NAME FROM CUSTOMER ORDER BY ID\", 2, 2)"));
        // With only a column, the whole column comes back as an FArray.
        assertEquals(array("Green Tea", "Coffee Beans", "Rye Bread", "Cheddar"),
                eval("SQL(\"FRDemo\", \"SELECT NAME FROM PRODUCT ORDER BY ID\", 1)"));
    }

    @Test
    public void recordsGivesAFieldByNameOrNumber() throws Exception {
        assertEquals(array(3, 1, 10, 2, 5, 4), eval("RECORDS(\"FRDemo\", \"orders\", \"quantity\")"));
        assertEquals("Coffee Beans", eval("RECORDS(\"FRDemo\", \"PRODUCT\", \"NAME\", 2)"));
        // A field may be given by number: column 3 of row 3.
        assertEquals("Bakery", eval("RECORDS(\"FRDemo\", \"PRODUCT\", 3, 3)"));
    }

    @Test
    public void valueGivesAColumnACellAndLookups() throws Exception {
        // Column 2 of customers is NAME (see COLNAME below). So 2 picks the column and 3 the row.
        assertEquals("Mei Chen", eval("VALUE(\"customers\", 2, 3)"));
        assertEquals(array("Stockholm", "Madrid", "Shanghai", "Chicago", "Milan"), eval("VALUE(\"customers\", \"city\")"));
        // A lookup answers every match, here Anna Berg's two orders.
        assertEquals(array("Coffee Beans", "Rye Bread"), eval("VALUE(\"orders\", \"PRODUCT\", \"CUSTOMER\", \"Anna Berg\")"));
        assertEquals("Rye Bread", eval("VALUE(\"orders\", 3, 2, \"Anna Berg\", 9)"));
    }

    @Test
    public void colCountAndColName() throws Exception {
        assertEquals(6, eval("COLCOUNT(\"customers\")"));
        assertEquals("NAME", eval("COLNAME(\"customers\", 2)"));
        assertEquals("QUANTITY", eval("COLNAME(\"orders\", 4)"));
    }

    @Test
    public void theCalculationsOwnDataSetComesFirst() throws Exception {
        // A one-row data set named like the shipped "customers", so the answers show which one was
        // used.
        final EmbeddedTableData own = new EmbeddedTableData();
        own.addColumn("CITY", String.class);
        own.addRow(Collections.singletonList("Oslo"));
        calculator.setAttribute(TableDataSource.KEY, new TableDataSource() {
            public TableData getTableData(String name) {
                return "customers".equals(name) ? own : null;
            }

            public void putTableData(String name, TableData tableData) {
                throw new UnsupportedOperationException();
            }

            public Iterator getTableDataNameIterator() {
                return Arrays.asList("customers").iterator();
            }
        });
        // The calculation's own "customers" hides the shipped one, in both value and column count.
        assertEquals("Oslo", eval("VALUE(\"customers\", 1, 1)"));
        assertEquals(1, eval("COLCOUNT(\"customers\")"));
        // orders is not in the own source, so it still comes from the shipped data sets.
        assertEquals(4, eval("COLCOUNT(\"orders\")"));
    }

    @Test
    public void wrongConnectionTableOrDataSetGiveTheErrorAnswers() throws Exception {
        // Unknown connections, tables, fields, data sets or lookup values answer Primitive.NULL,
        // not an exception.
        assertEquals(Primitive.NULL, eval("SQL(\"NoSuchDB\", \"SELECT * FROM CUSTOMER\", 1, 1)"));
        assertEquals(Primitive.NULL, eval("SQL(\"FRDemo\", \"SELECT * FROM NO_SUCH_TABLE\", 1)"));
        assertEquals(Primitive.NULL, eval("RECORDS(\"NoSuchDB\", \"CUSTOMER\", \"NAME\")"));
        assertEquals(Primitive.NULL, eval("RECORDS(\"FRDemo\", \"NO_SUCH_TABLE\", \"NAME\")"));
        assertEquals(Primitive.NULL, eval("RECORDS(\"FRDemo\", \"CUSTOMER\", \"NO_SUCH_FIELD\")"));
        assertEquals(Primitive.NULL, eval("VALUE(\"noSuchDataSet\", 1)"));
        assertEquals(Primitive.NULL, eval("VALUE(\"customers\", \"NO_SUCH_COLUMN\")"));
        assertEquals(Primitive.NULL, eval("VALUE(\"orders\", 2, 3, \"Nobody\")"));
        // COLCOUNT of an unknown data set is 0, not NULL.
        assertEquals(0, eval("COLCOUNT(\"noSuchDataSet\")"));
        // customers has 6 columns, so column 7 is out of range.
        assertEquals(Primitive.NULL, eval("COLNAME(\"customers\", 7)"));
        // Too few arguments answer ERROR_NAME.
        assertEquals(Primitive.ERROR_NAME, eval("SQL(\"FRDemo\", \"SELECT 1\")"));
        assertEquals(Primitive.ERROR_NAME, eval("RECORDS(\"FRDemo\", \"CUSTOMER\")"));
        assertEquals(Primitive.ERROR_NAME, eval("VALUE(\"customers\")"));
        assertEquals(Primitive.ERROR_NAME, eval("COLNAME(\"customers\")"));
    }
}
