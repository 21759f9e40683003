package com.fr.data.core.db.dialect;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Makes the dialect of a database from what its driver tells.
 */
public class DialectFactory {

    private DialectFactory() {
    }

    /**
     * @return the dialect of the connection's database; a plain one where the driver can't tell
     */
    public static Dialect generateDialect(Connection conn) {
        try {
            DatabaseMetaData meta = conn.getMetaData();
            // JDBC drivers answer " " where they quote no names. Trimmed, that becomes the empty
            // quote that column2SQL leaves out.
            return new Dialect(meta.getIdentifierQuoteString().trim(), meta.getDatabaseProductName());
        } catch (SQLException e) {
            // Any metadata failure gives a dialect that quotes nothing and has no product name.
            return new Dialect("", "");
        }
    }
}
