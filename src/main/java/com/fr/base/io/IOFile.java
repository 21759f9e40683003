package com.fr.base.io;

import java.io.InputStream;

/**
 * A template kept in a file: a workbook, or a form.
 */
public interface IOFile {

    /**
     * Reads the template from the XML in the stream, and closes the stream.
     */
    void readStream(InputStream in) throws Exception;
}
