package com.fr.io;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.general.data.DataModel;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class EmbeddedTableDataConverterTest {

    private Env oldEnv;
    /**
     * Insertion order is kept, so the name iterator gives the data sets in the order they were
     * put.
     */
    private final Map<String, TableData> tableDatas = new LinkedHashMap<String, TableData>();
    /**
     * Backed by the map, so the test sees whichever table data the converter put back under each
     * name.
     */
    private final TableDataSource source = new TableDataSource() {
        public TableData getTableData(String name) {
            return tableDatas.get(name);
        }

        public void putTableData(String name, TableData tableData) {
            tableDatas.put(name, tableData);
        }

        public Iterator getTableDataNameIterator() {
            return tableDatas.keySet().iterator();
        }
    };

    @Before
    public void useShippedEnv() {
        oldEnv = FRContext.getCurrentEnv();
        // Relative path, so the tests must run from the project root.
        FRContext.setCurrentEnv(new LocalEnv(new java.io.File("src/main/webapp/WEB-INF").getAbsolutePath()));
    }

    @After
    public void restoreEnv() {
        FRContext.setCurrentEnv(oldEnv);
    }

    @Test
    public void everyDataSetBecomesEmbeddedWithTheSameRows() throws Exception {
        DBTableData products = new DBTableData(new NameDatabaseConnection("FRDemo"), "SELECT ID, NAME, PRICE FROM PRODUCT ORDER BY ID");
        source.putTableData("products", products);
        // The query takes no parameter, so the year entry does not change which rows are read.
        EmbeddedTableDataConverter.create().convertToEmbeddedTableData(source, Collections.singletonMap("year", 2024));

        assertTrue(source.getTableData("products") instanceof EmbeddedTableData);
        // Rows are read again through the original database table data and compared with the
        // embedded copy.
        DataModel expected = products.createDataModel(null);
        DataModel embedded = source.getTableData("products").createDataModel(null);
        assertEquals(expected.getColumnCount(), embedded.getColumnCount());
        // The demo PRODUCT table is expected to hold four rows.
        assertEquals(4, embedded.getRowCount());
        for (int row = 0; row < expected.getRowCount(); row++) {
            for (int column = 0; column < expected.getColumnCount(); column++) {
                assertEquals(expected.getColumnName(column), embedded.getColumnName(column));
                assertEquals(expected.getValueAt(row, column), embedded.getValueAt(row, column));
            }
        }
    }

    @Test
    public void aDataSetThatCannotBeReadStopsTheConversion() throws Exception {
        // No connection of this name is expected to exist, so reading this data set fails.
        source.putTableData("broken", new DBTableData(new NameDatabaseConnection("NoSuchDB"), "SELECT 1"));
        try {
            EmbeddedTableDataConverter.create().convertToEmbeddedTableData(source, null);
            // Reached only if the conversion did not throw.
            fail();
        } catch (Exception e) {
            // After the failure the entry is still the database table data; no embedded copy
            // replaced it.
            assertTrue(source.getTableData("broken") instanceof DBTableData);
        }
    }
}
