package com.fr.file;

import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;

/**
 * Settings kept in an XML file among the resources of the current environment.
 */
public interface XMLFileManagerProvider extends XMLReadable, XMLWriter {

    /**
     * @return the name of the file among the resources
     */
    String fileName();

    /**
     * Reads the settings from their file.
     *
     * @return false where there is no such file or it can't be read
     */
    boolean readXMLFile();
}
