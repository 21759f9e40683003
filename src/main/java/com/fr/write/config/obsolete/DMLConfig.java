package com.fr.write.config.obsolete;

import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.general.GeneralUtils;
import com.fr.log.FRLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The base of the old write configs: a table and its columns, each with the value it takes and
 * whether it is a key. A subclass writes one row of values (one a column, in column order) at a
 * time.
 */
public abstract class DMLConfig {

    protected Table table;
    private Dialect dialect;
    private final List<ColumnConfig> columnConfigList = new ArrayList<ColumnConfig>();
    private ColumnInformation[] columnInformations;

    /**
     * Writes a row now.
     *
     * @param callBackRecoderResults takes what the write reads back (the row an insert made), null
     *                               where nothing is to be read back
     * @return the rows written
     */
    public abstract int dmlSubmit(Connection conn, Calculator calculator, Object[] values, Map callBackRecoderResults) throws SQLException;

    /**
     * Writes the row with the others of a batch.
     *
     * @param currentIndex the row's place in the batch, from 0
     */
    protected abstract int dmlSubmitBatch(int currentIndex, Connection conn, Calculator calculator, Object[] values, Map callBackRecoderResults) throws SQLException;

    /**
     * @return whether the row at the calculator's position is to be left as it is
     */
    protected abstract boolean isIgnoreUpdate(Calculator calculator);

    /**
     * The dialect of the first connection asked for, kept for the later ones.
     */
    public Dialect getDialect(Connection conn) {
        // Kept from the first connection, so a later connection to another kind of database still
        // gets this dialect.
        if (dialect == null) {
            dialect = DialectFactory.generateDialect(conn);
        }
        return dialect;
    }

    public Table getTable() {
        return table;
    }

    /**
     * @return the table whose schema and name, where they are formulas, the calculator evaluated
     */
    public Table getTable(Calculator calculator) {
        // Without a calculator, the table comes back as configured, with formulas unevaluated.
        if (table == null || calculator == null) {
            return table;
        }
        return new Table(evalName(calculator, table.getSchema()), evalName(calculator, table.getName()));
    }

    private static String evalName(Calculator calculator, String name) {
        if (!StableUtils.canBeFormula(name)) {
            return name;
        }
        try {
            return GeneralUtils.objectToString(calculator.eval(name));
        } catch (UtilEvalError e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
            // If evaluation fails, the formula text itself is used as the name.
            return name;
        }
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public void addColumnConfig(ColumnConfig columnConfig) {
        columnConfigList.add(columnConfig);
    }

    public int getColumnConfigCount() {
        return columnConfigList.size();
    }

    public ColumnConfig getColumnConfig(int index) {
        return columnConfigList.get(index);
    }

    protected String getColumnName(int index) {
        return getColumnConfig(index).getColumnName();
    }

    protected Object getColumnDefValue(int index) {
        return getColumnConfig(index).getColumnValue();
    }

    /**
     * @return the {@link java.sql.Types} type of the table's column of the name, whatever its case;
     * 0 where the table has no such column or can't be read
     */
    protected int getColumnType(String columnName, Connection conn) {
        // The columns are read once per config, with the first connection and the table as
        // configured, whose formula names are not evaluated.
        if (columnInformations == null) {
            try {
                columnInformations = DBUtils.checkInColumnInformation(conn, getDialect(conn), DataCoreUtils.createColumnSelectSQL(table, getDialect(conn)));
            } catch (SQLException e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
                // A failed read is kept as no columns, so it is not retried, and from then on
                // every column type is 0.
                columnInformations = new ColumnInformation[0];
            }
        }
        for (ColumnInformation information : columnInformations) {
            // Case is ignored, so "id" matches a column "ID".
            if (information.getColumnName().equalsIgnoreCase(columnName)) {
                return information.getColumnType();
            }
        }
        return 0;
    }

    /**
     * @param values the row, one value a column in column order
     * @return the key columns equal to their values in the row; null where no column is a key
     */
    protected Where generateWhere(Connection conn, Object[] values) {
        Where where = null;
        // Values are read by column config index, so the row needs at least getColumnConfigCount
        // values.
        for (int i = 0; i < getColumnConfigCount(); i++) {
            if (getColumnConfig(i).isKey()) {
                if (where == null) {
                    where = new Where();
                }
                where.addColumn(getColumnName(i), getColumnType(getColumnName(i), conn), 0, values[i]);
            }
        }
        return where;
    }

    public String toString() {
        return "(" + StableUtils.join(columnConfigList, ", ") + ")";
    }
}
