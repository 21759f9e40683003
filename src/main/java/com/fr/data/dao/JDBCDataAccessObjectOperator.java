package com.fr.data.dao;

import com.fr.data.impl.Connection;

/**
 * Keeps objects in the tables of a JDBC database, each class in the table its mapper names; the
 * work is done in the sessions it starts.
 */
public abstract class JDBCDataAccessObjectOperator {

    private final Connection connection;
    private final ObjectTableMapper[] objMappers;

    protected JDBCDataAccessObjectOperator(Connection connection, ObjectTableMapper[] objMappers) {
        this.connection = connection;
        this.objMappers = objMappers;
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * @return the mapper of the class, null where there is none
     */
    public ObjectTableMapper getObjectTableMapper(Class clazz) {
        // Where two mappers name the same class, the first in the array wins.
        for (ObjectTableMapper mapper : objMappers) {
            // Classes match by identity: a subclass does not find its parent's mapper.
            if (mapper.getClassType() == clazz) {
                return mapper;
            }
        }
        // Null where no mapper names the class.
        return null;
    }

    /**
     * @return a new session on the database
     */
    public abstract DataAccessObjectSession startSession();
}
