package com.fr.data.core.db.dialect.base.key.check.isoracle;

import com.fr.data.core.db.dialect.Dialect;

/**
 * Asks a dialect whether its database is Oracle; {@link Dialect#execute} answers a Boolean.
 */
public class DialectCheckIsOracleKey implements Dialect.Key {

    /**
     * One shared instance, since the key keeps no state.
     */
    public static final DialectCheckIsOracleKey KEY = new DialectCheckIsOracleKey();

    private DialectCheckIsOracleKey() {
    }

    public Object execute(Dialect dialect) {
        // Case is ignored, so "Oracle" and "ORACLE" both match. An empty product name answers
        // false.
        return dialect.getProductName().toLowerCase().contains("oracle");
    }
}
