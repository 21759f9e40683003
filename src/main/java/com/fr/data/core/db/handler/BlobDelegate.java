package com.fr.data.core.db.handler;

import java.sql.Blob;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;

/**
 * A blob of a database row kept in memory, so that it outlives the connection it was read on.
 */
public class BlobDelegate extends SerialBlob {

    /**
     * @param blob  the blob as the database gave it
     * @param bytes its content, read whole
     */
    public BlobDelegate(Blob blob, byte[] bytes) throws SQLException {
        // SerialBlob keeps its own copy of the bytes, so later changes to the array don't reach
        // it.
        super(bytes);
    }
}
