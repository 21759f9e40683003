package com.fr.data.dao;

/**
 * One unit of work on the database that keeps objects: begun, then committed or rolled back,
 * then closed.
 */
public interface DataAccessObjectSession {

    void beginTransaction() throws Exception;

    void commit() throws Exception;

    /**
     * Undoes the work done since beginTransaction.
     */
    void rollback() throws Exception;

    void closeSession() throws Exception;
}
