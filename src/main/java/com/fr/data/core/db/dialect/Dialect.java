package com.fr.data.core.db.dialect;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The SQL of one kind of database: how it quotes names and switches auto-commit.
 */
public class Dialect {

    private final String quote;

    /**
     * @param quote the database's quote of names ("\"", "`"), empty where it quotes none
     */
    public Dialect(String quote) {
        this.quote = quote;
    }

    /**
     * @return the column name quoted for SQL, a quote inside it doubled
     */
    public String column2SQL(String columnName) {
        return quote.length() == 0 ? columnName : quote + columnName.replace(quote, quote + quote) + quote;
    }

    public void setAutoCommit(Connection conn, boolean autoCommit) throws SQLException {
        conn.setAutoCommit(autoCommit);
    }
}
