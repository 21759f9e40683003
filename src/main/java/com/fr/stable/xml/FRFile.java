package com.fr.stable.xml;

import java.io.Serializable;

/**
 * A file held as a value: its type ("image", ...), its name and its bytes.
 */
public class FRFile implements Serializable {

    private final String type;
    private final String fileName;
    /**
     * The array given to the constructor, held as is.
     */
    private final byte[] bytes;

    public FRFile(String type, String fileName, byte[] bytes) {
        this.type = type;
        this.fileName = fileName;
        this.bytes = bytes;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the held array itself, so changing it changes this file.
     */
    public byte[] getBytes() {
        return bytes;
    }

    /**
     * Shows the file by its name wherever it is turned to text.
     */
    public String toString() {
        return fileName;
    }
}
