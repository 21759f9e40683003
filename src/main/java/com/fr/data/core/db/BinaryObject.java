package com.fr.data.core.db;

import java.io.Serializable;

/**
 * A binary value of a database column (a BLOB), kept as its bytes.
 */
public class BinaryObject implements Serializable {

    private final byte[] bytes;

    public BinaryObject(byte[] bytes) {
        // The array is kept as given, not copied.
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
