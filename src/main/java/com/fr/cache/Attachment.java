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

    /**
     * @return the id the attachment is kept under: its name is that id with the type's extension
     */
    public String getID() {
        int dot = filename.lastIndexOf('.');
        return dot < 0 ? filename : filename.substring(0, dot);
    }

    public byte[] getBytes() {
        return bytes;
    }
}
