package com.fr.data.core.db.dialect;

import com.fr.data.core.db.dml.Table;
import com.fr.stable.StringUtils;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The SQL of one kind of database: how it quotes names and switches auto-commit.
 */
public class Dialect {

    /**
     * A question a writer asks of the dialect, answered by {@link #execute}.
     */
    public interface Key {

        Object execute(Dialect dialect);
    }

    private final String quote;
    private final String productName;

    /**
     * @param quote       the database's quote of names ("\"", "`"), empty where it quotes none
     * @param productName the database's product name as its driver tells it, empty where unknown
     */
    public Dialect(String quote, String productName) {
        this.quote = quote;
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * @return the column name quoted for SQL, a quote inside it doubled
     */
    public String column2SQL(String columnName) {
        // Doubling the quote keeps a quote inside the name from ending it. With "\"", the name a"b
        // becomes "a""b". An empty quote leaves the name bare.
        return quote.length() == 0 ? columnName : quote + columnName.replace(quote, quote + quote) + quote;
    }

    /**
     * @return the column as a where clause or a query of keys writes it; the plain dialect writes
     * every type as {@link #column2SQL} does
     */
    public String column2SQL4WhereSQL(String columnName, int columnType) {
        return column2SQL(columnName);
    }

    /**
     * @return the table's schema and name, each quoted
     */
    public String table2SQL(Table table) {
        String name = column2SQL(table.getName());
        // A schema given writes "schema"."name". An empty one leaves just the quoted name, for the
        // default schema.
        return StringUtils.isEmpty(table.getSchema()) ? name : column2SQL(table.getSchema()) + "." + name;
    }

    /**
     * @param tableSQL the table as {@link #table2SQL} writes it
     * @return the query of the greatest value of the key column, the one the last insert generated
     */
    public String getIdentitySelectString(String tableSQL, String key, int columnType) {
        // With quote "\"", key id and table "t", this writes SELECT MAX("id") FROM "t".
        return "SELECT MAX(" + column2SQL(key) + ") FROM " + tableSQL;
    }

    /**
     * @param count the rows the insert wrote
     * @return whether there is a row to read back after an insert that wrote so many
     */
    public boolean isSupportQueryWhileInsert(int count) {
        // A count of 0 or less means nothing was written, so there is no row to read back.
        return count > 0;
    }

    /**
     * @return the dialect's answer to the question
     */
    public Object execute(Key key) {
        // The key carries the question's logic, so a new question needs no method here.
        return key.execute(this);
    }

    public void setAutoCommit(Connection conn, boolean autoCommit) throws SQLException {
        conn.setAutoCommit(autoCommit);
    }
}
