package com.fr.write;

import com.fr.base.BaseFormula;
import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.DBFeedback;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.general.FArray;
import com.fr.general.data.Condition;
import com.fr.locale.InterProviderFactory;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowGroup;
import com.fr.stable.Primitive;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLTestSupport;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.DMLConfig;
import com.fr.write.config.DeleteConfig;
import com.fr.write.config.InsertConfig;
import com.fr.write.config.IntelliDMLConfig;
import com.fr.write.config.UpdateConfig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * DML configs submitted by DBCommitWrapper to tables made in the demo database; each test makes its
 * own table "WT" (and "WT_LOG") and drops it after.
 */
public class DBCommitWrapperTest {

    /**
     * The current env is global to FRContext, so each test's change is undone from this.
     */
    private Env oldEnv;
    private Connection conn;

    @Before
    public void openDemo() throws Exception {
        oldEnv = FRContext.getCurrentEnv();
        // The env is set before FRDemo is opened by its name below.
        FRContext.setCurrentEnv(new LocalEnv(new java.io.File("src/main/webapp/WEB-INF").getAbsolutePath()));
        conn = new NameDatabaseConnection("FRDemo").createConnection();
        // Each test starts with an empty WT.
        sql("CREATE TABLE WT (ID INT, NAME VARCHAR(20))");
    }

    @After
    public void dropTables() throws Exception {
        // WT_LOG exists only after some tests, hence IF EXISTS. The tables are dropped before the
        // connection closes, and the env is put back last.
        sql("DROP TABLE IF EXISTS WT", "DROP TABLE IF EXISTS WT_LOG");
        conn.close();
        FRContext.setCurrentEnv(oldEnv);
    }

    private void sql(String... statements) throws Exception {
        Statement st = conn.createStatement();
        for (String statement : statements) {
            st.execute(statement);
        }
        st.close();
    }

    /**
     * @return the rows of the table ordered by all columns, "ID NAME" each, joined by ";"
     */
    private String rows(String table) throws Exception {
        // ORDER BY 1, 2 makes the text independent of the order rows were written in.
        ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM " + table + " ORDER BY 1, 2");
        StringBuilder sb = new StringBuilder();
        while (rs.next()) {
            // A NULL column is appended as "null". ";" goes only between rows, and an empty table
            // gives "".
            sb.append(sb.length() == 0 ? "" : ";").append(rs.getObject(1)).append(' ').append(rs.getObject(2));
        }
        rs.close();
        return sb.toString();
    }

    /**
     * Every config gets an empty condition, and its columns in the order given.
     */
    private static DBManipulation dml(DMLConfig config, String table, ColumnConfig... columns) {
        config.setTable(new Table(null, table));
        config.setCondition(new ListCondition());
        for (ColumnConfig column : columns) {
            config.addColumnConfig(column);
        }
        DBManipulation manipulation = new DBManipulation();
        manipulation.setDBName("FRDemo");
        manipulation.setDmlConfig(config);
        return manipulation;
    }

    private static ColumnConfig key(String name, Object value) {
        // true marks a key column, the one update, delete and intelligent submit match rows by.
        return new ColumnConfig(name, value, true);
    }

    private static ColumnConfig col(String name, Object value) {
        return new ColumnConfig(name, value, false);
    }

    private static FArray array(Object... values) {
        return new FArray(values);
    }

    private static void submit(DBManipulation manipulation) throws Exception {
        DBCommitWrapper.commit2db(Calculator.createCalculator(), manipulation);
    }

    @Test
    public void insertRows() throws Exception {
        // The two IDs each make a row, and the single NAME repeats in both.
        submit(dml(new InsertConfig(), "WT", col("ID", array(1, 2)), col("NAME", "new")));
        assertEquals("1 new;2 new", rows("WT"));
    }

    @Test
    public void updateRowsByKeyLeavesTheOthers() throws Exception {
        sql("INSERT INTO WT VALUES (1, 'a'), (2, 'b'), (3, 'c')");
        // Only keys 1 and 3 are matched, so row 2 keeps b.
        submit(dml(new UpdateConfig(), "WT", key("ID", array(1, 3)), col("NAME", "z")));
        assertEquals("1 z;2 b;3 z", rows("WT"));
    }

    @Test
    public void deleteByKey() throws Exception {
        sql("INSERT INTO WT VALUES (1, 'a'), (2, 'b'), (3, 'c')");
        // Delete matches by the key only: NAME "any" stops no row going.
        submit(dml(new DeleteConfig(), "WT", key("ID", array(1, 3)), col("NAME", "any")));
        assertEquals("2 b", rows("WT"));
    }

    @Test
    public void intelligentSubmitUpdatesAndInsertsMissingKeys() throws Exception {
        sql("INSERT INTO WT VALUES (1, 'a'), (2, 'b')");
        // Key 2 exists and is updated; key 3 is missing and inserted; 1 is untouched.
        submit(dml(new IntelliDMLConfig(), "WT", key("ID", array(2, 3)), col("NAME", "z")));
        assertEquals("1 a;2 z;3 z", rows("WT"));
    }

    @Test
    public void batchSubmitWritesOneRowPerCellOfTheGroups() throws Exception {
        // The name space answers a ColumnRow with its value, as the sheet's cells would: A1=1,
        // A2=2, B1=a, B2=b.
        final Map<ColumnRow, Object> cells = new HashMap<ColumnRow, Object>();
        cells.put(ColumnRow.valueOf(0, 0), 1);
        cells.put(ColumnRow.valueOf(0, 1), 2);
        cells.put(ColumnRow.valueOf(1, 0), "a");
        cells.put(ColumnRow.valueOf(1, 1), "b");
        ColumnRowGroup ids = XMLTestSupport.read("<G><ColumnRow column='0' row='0'/><ColumnRow column='0' row='1'/></G>", new ColumnRowGroup());
        ColumnRowGroup names = XMLTestSupport.read("<G><ColumnRow column='1' row='0'/><ColumnRow column='1' row='1'/></G>", new ColumnRowGroup());
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(new AbstractNameSpace() {
            public Object getVariable(Object var, CalculatorProvider calculator) {
                return cells.get(var);
            }
        });
        // Two groups of two cells pair by position: 2 rows, not the 4 that two arrays make.
        DBCommitWrapper.commit2db(calculator, dml(new InsertConfig(), "WT", col("ID", ids), col("NAME", names)));
        assertEquals("1 a;2 b", rows("WT"));
        ColumnRowGroup firstName = XMLTestSupport.read("<G><ColumnRow column='1' row='0'/></G>", new ColumnRowGroup());
        // A one-cell NAME group beside the two-cell ID group writes a single row, 1 a.
        DBCommitWrapper.commit2db(calculator, dml(new InsertConfig(), "WT", col("ID", ids), col("NAME", firstName)));
        assertEquals("1 a;1 a;2 b", rows("WT"));
    }

    @Test
    public void obsoleteInsertReadsBackTheGeneratedKey() throws Exception {
        sql("CREATE TABLE WT_LOG (ID INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY, NAME VARCHAR(20))");
        com.fr.write.config.obsolete.InsertConfig config = new com.fr.write.config.obsolete.InsertConfig();
        config.setTable(new Table(null, "WT_LOG"));
        // the key's empty formula leaves it out of the insert, for the database to generate
        config.addColumnConfig(new com.fr.write.config.obsolete.ColumnConfig("ID", new BaseFormula(""), true));
        config.addColumnConfig(new com.fr.write.config.obsolete.ColumnConfig("NAME", "x", false));
        Map record = new HashMap();
        // The values follow the column order, null for the key. The call answers 1 row written and
        // puts the generated ID=1 into record.
        assertEquals(1, config.dmlSubmit(conn, Calculator.createCalculator(), new Object[]{null, "x"}, record));
        // A TreeMap orders the keys so the text does not depend on the map's order.
        assertEquals("{ID=1, NAME=x}", new TreeMap(record).toString());
        assertEquals("1 x", rows("WT_LOG"));
    }

    @Test
    public void aFailingStatementRollsTheSubmitBack() throws Exception {
        // With ID unique and 1 already there, the submit of 2 then 1 fails on 1. The 2 written
        // before it must be rolled back, leaving only "1 a".
        sql("ALTER TABLE WT ADD UNIQUE (ID)", "INSERT INTO WT VALUES (1, 'a')");
        try {
            submit(dml(new InsertConfig(), "WT", col("ID", array(2, 1)), col("NAME", "n")));
            fail();
        } catch (WriteException e) {
            String text = InterProviderFactory.getProvider().getLocText("Utils-Can_not_create_connection");
            // The message starts with the localised text and the connection's name, then the
            // database's own words.
            assertTrue(e.getMessage(), e.getMessage().startsWith(text + ":FRDemo\n"));
            assertTrue(e.getMessage(), e.getMessage().contains("Unique index or primary key violation"));
        }
        assertEquals("1 a", rows("WT"));
    }

    @Test
    public void aManipulationSubmitsAlikeAfterItsXML() throws Exception {
        // The defaults 0 and "" are written into the XML. The copy read back must write the same
        // XML and then submit with the parameters given below.
        String xml = XMLTestSupport.write(dml(new UpdateConfig(), "WT", key("ID", new Parameter("id", 0)), col("NAME", new Parameter("name", ""))));
        DBManipulation read = XMLTestSupport.read(xml, new DBManipulation());
        assertEquals(xml, XMLTestSupport.write(read));
        sql("INSERT INTO WT VALUES (1, 'a'), (2, 'b')");
        Calculator calculator = Calculator.createCalculator();
        Map params = new HashMap();
        params.put("id", 2);
        params.put("name", "z");
        // id=2 and name=z are taken from this name space, so only row 2 changes.
        calculator.pushNameSpace(ParameterMapNameSpace.create(params));
        DBCommitWrapper.commit2db(calculator, read);
        assertEquals("1 a;2 z", rows("WT"));
    }

    @Test
    public void anOldIntelligentManipulationWithoutConditionWritesItsRows() throws Exception {
        // An older form: the table sits in Attributes, and columns have no condition. The
        // intelligent submit still inserts, as key 1 is absent.
        DBManipulation old = XMLTestSupport.read("<R><Attributes dsName=\"FRDemo\" tableName=\"WT\"/>"
                + "<Column name=\"ID\" isKey=\"true\"><O t=\"I\">1</O></Column><Column name=\"NAME\"><O>a</O></Column></R>", new DBManipulation());
        submit(old);
        assertEquals("1 a", rows("WT"));
    }

    @Test
    public void submitJobsRunAfterTheRowsWithTheirValues() throws Exception {
        sql("CREATE TABLE WT_LOG (ID INT, NAME VARCHAR(20))");
        // The log's formulas read the main row's columns by name: ID 5 gives 50.
        DBManipulation log = dml(new InsertConfig(), "WT_LOG", col("ID", new BaseFormula("=ID * 10")), col("NAME", new BaseFormula("=NAME")));
        DBManipulation main = dml(new InsertConfig(), "WT", col("ID", 5), col("NAME", "x"));
        main.getDmlConfig().addSubmitJob(new NameSubmitJob("log", new DMLConfigJob(log)));
        // There is one feedback map for each row written, with that row's values.
        DBFeedback feedback = DBCommitWrapper.commit2dbAndFeedback(Calculator.createCalculator(), main);
        assertEquals("{ID=5, NAME=x}", new TreeMap(feedback.getFeedbackMaps().get(0)).toString());
        assertEquals("5 x", rows("WT"));
        assertEquals("50 x", rows("WT_LOG"));
        DBManipulation more = dml(new InsertConfig(), "WT", col("ID", array(6, 7)), col("NAME", "y"));
        more.getDmlConfig().addSubmitJob(new NameSubmitJob("log", new DMLConfigJob(log)));
        submit(more);
        // The job runs once for each row: IDs 6 and 7 give 60 and 70, beside the 50 kept from
        // before.
        assertEquals("50 x;60 y;70 y", rows("WT_LOG"));
    }

    @Test
    public void onlyRowsThatPassTheConditionAreWritten() throws Exception {
        // 2 IDs by 2 NAMEs make 4 rows before the condition.
        DBManipulation manipulation = dml(new InsertConfig(), "WT", col("ID", array(1, 2)), col("NAME", array("keep", "skip")));
        ListCondition condition = new ListCondition();
        // The condition is worked out for each row. The two "skip" rows are dropped, leaving 1
        // keep and 2 keep.
        condition.addCondition(new FormulaCondition("NAME != \"skip\""));
        manipulation.getDmlConfig().setCondition(condition);
        submit(manipulation);
        assertEquals("1 keep;2 keep", rows("WT"));
    }

    @Test
    public void rowsOfNullsAreSkipped() throws Exception {
        // The rows of null and Primitive.NULL are not written. With no NAME column, row 1's NAME
        // is null.
        submit(dml(new InsertConfig(), "WT", col("ID", array(1, null, Primitive.NULL))));
        assertEquals("1 null", rows("WT"));
    }

    @Test
    public void arrayValuesExpandToEveryCombination() throws Exception {
        submit(dml(new InsertConfig(), "WT", col("ID", array(1, 2)), col("NAME", array("x", "y"))));
        // Arrays in two columns make every pair: 2 × 2 = 4 rows.
        assertEquals("1 x;1 y;2 x;2 y", rows("WT"));
    }

    @Test
    public void rowsWithoutKeyAreInsertedNeverUpdated() throws Exception {
        sql("INSERT INTO WT VALUES (NULL, 'old')");
        // Without a key column the update matches nothing, so the old row stays.
        submit(dml(new UpdateConfig(), "WT", col("ID", 1), col("NAME", "all")));
        // The empty key inserts a row with a null ID instead of updating the null-keyed row.
        submit(dml(new IntelliDMLConfig(), "WT", key("ID", ""), col("NAME", "new")));
        assertEquals("null new;null old", rows("WT"));
    }
}
