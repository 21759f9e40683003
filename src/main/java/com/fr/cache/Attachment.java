package com.fr.cache;

import java.io.Serializable;

/**
 * A file uploaded into a cell: its type ("image", ...), its name and its bytes.
 */
public class Attachment implements Serializable {

    private final String type;
    private final String filename;
    private final byte[] bytes;

    public Attachment(String type, String filename, byte[] bytes) {
        this.type = type;
        this.filename = filename;
        this.bytes = bytes;
    }

    public String getType() {
        return type;
    }

    public String getFilename() {
        return filename;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
