package com.fr.file;

/**
 * A cell value that is written differently into an exported file than it is shown.
 */
public interface ResultChangeWhenExport {

    /**
     * @return the value to write in the exported file
     */
    Object changeThis();
}
