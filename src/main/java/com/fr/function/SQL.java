/*
 * Fetches values from a named database connection through a cacheable data model built from the
 * second argument, returning one cell or a whole column. run converts the 1-based column and row
 * numbers to 0-based indexes and reads from the model. It destroys the model in a finally block,
 * then records the elapsed time against the current cell. A TableDataException yields
 * Primitive.NULL.
 */
package com.fr.function;

import com.fr.base.RestrictScript;
import com.fr.base.Utils;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.general.FArray;
import com.fr.general.data.TableDataException;
import com.fr.log.FRLoggerFactory;
import com.fr.performance.PerformanceManager;
import com.fr.script.AbstractFunction;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.sql.SQLException;

@RestrictScript
public class SQL
extends AbstractFunction {
    private static final int FIVE_ARG = 4;

    @Override
    public Object run(Object[] args) {
        if (args.length < 3) {
            return Primitive.ERROR_NAME;
        }
        // Timing starts before argument conversion, so the recorded duration also covers loading
        // and release.
        long startTime = System.nanoTime();
        String connectionName = Utils.objectToString(args[0]);
        String tableName = Utils.objectToString(args[1]);
        // Column 2 becomes index 1.
        int columnNum = Utils.objectToNumber(args[2], false).intValue() - 1;
        // rowNum stays -1 without a fourth argument. A fourth argument of 0 or less also ends
        // below zero and so selects whole-column mode.
        int rowNum = -1;
        if (args.length > 3) {
            rowNum = Utils.objectToNumber(args[3], false).intValue() - 1;
        }
        // A fifth argument caps the rows the model loads; -1 is passed when it is absent.
        int limitRowCount = -1;
        if (args.length > 4) {
            limitRowCount = Utils.objectToNumber(args[4], false).intValue();
        }
        AbstractDBDataModel dm = DBTableData.createCacheableDBResultSet(new NameDatabaseConnection(connectionName), tableName, limitRowCount);
        Object ret = null;
        try {
            if (rowNum >= 0) {
                ret = dm.getValueAt(rowNum, columnNum);
            } else {
                Object[] elements = new Object[dm.getRowCount()];
                for (int i = 0; i < elements.length; ++i) {
                    elements[i] = dm.getValueAt(i, columnNum);
                }
                // A single row returns the bare value rather than a one-element array, and no rows
                // give Primitive.NULL. Callers therefore see three result shapes: a scalar, NULL
                // or an FArray.
                ret = elements.length == 1 ? elements[0] : (elements.length == 0 ? Primitive.NULL : new FArray(elements));
            }
        }
        catch (TableDataException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
            ret = Primitive.NULL;
        } finally {
            this.release(dm);
        }
        long endTime = System.nanoTime();
        ColumnRow columnRow = this.getCalculator().getCurrentColumnRow();
        // String.valueOf labels the record with the current cell, and with "null" when there is no
        // current cell.
        PerformanceManager.getRecorder().recordSQLFun(String.valueOf(columnRow), endTime - startTime);
        return ret;
    }

    /**
     * Catches the SQLException from tryDestroy, so a cleanup failure does not replace the value
     * run returns.
     */
    private void release(AbstractDBDataModel dm) {
        try {
            dm.tryDestroy();
        }
        catch (SQLException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public Function.Type getType() {
        return Function.REPORT;
    }

    @Override
    public String getCN() {
        return "SQL(connectionName,sql,columnIndex,rowIndex)\u8fd4\u56de\u901a\u8fc7sql\u8bed\u53e5\u4ececonnectionName\u4e2d\u83b7\u5f97\u6570\u636e\u8868\u7684\u7b2ccolumnIndex\u5217\u7b2crowIndex\u884c\u6240\u5bf9\u5e94\u7684\u5143\u7d20\u3002\nconnectionName\uff1a\u6570\u636e\u5e93\u5e93\u7684\u540d\u5b57\uff0c\u5b57\u7b26\u4e32\u5f62\u5f0f\uff1b\nsql:SQL\u8bed\u53e5\uff0c\u5b57\u7b26\u4e32\u5f62\u5f0f\uff1b\ncolumnIndex:\u5217\u5e8f\u53f7\uff0c\u6574\u5f62;\nrowIndex:\u884c\u5e8f\u53f7\uff0c\u6574\u5f62\u3002\n\u5907\u6ce8:\u884c\u5e8f\u53f7\u53ef\u4ee5\u4e0d\u5199\uff0c\u8fd9\u6837\u8fd4\u56de\u503c\u4e3a\u6570\u636e\u5217\u3002\n\u793a\u4f8b\uff1a\n\u4ee5\u6211\u4eec\u63d0\u4f9b\u7684\u6570\u636e\u6e90HSQL\u4e3a\u4f8b\nSQL(\"HSQL\",\"SELECT * FROM CUSTOMER\",2,2)\u7b49\u4e8e\u738b\u5148\u751f\u3002";
    }

    @Override
    public String getEN() {
        return "SQL(connectionName,sql,columnIndex,rowIndex)returns the content at column columnIdex and row rowIndex form the table, which is selected from the connection, buy the sql Statement. \nsql:SQL Statement\uff0cstring type\uff1b\ncolumnIndex:index of column\uff0cint type;\nrowIndex:index of row\uff0cint type\u3002\nRemarks:\nThe parameter of rowIndex is non-essential, and when it's absent a field will be returned.\nExamples:\nData source HSQL\uff0cfor instance\nSQL(\"HSQL\",\"SELECT * FROM CUSTOMER\",2,2)returns \"Mr Wang\"\u3002";
    }
}
