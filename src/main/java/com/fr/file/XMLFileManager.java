package com.fr.file;

import com.fr.base.FRContext;
import com.fr.stable.xml.XMLTools;

import java.io.InputStream;

/**
 * Settings kept in an XML file among the resources of the current environment.
 */
public abstract class XMLFileManager implements XMLFileManagerProvider {

    /**
     * A missing file is no error and gives false without a log. A file that fails to read is
     * logged and gives false; any settings read before the failure stay.
     */
    public boolean readXMLFile() {
        InputStream in = FRContext.getResourceStream(fileName());
        if (in == null) {
            return false;
        }
        try {
            readFromInputStream(in);
            return true;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                // already read
            }
        }
    }

    /**
     * Reads the settings from the XML in the stream.
     */
    public void readFromInputStream(InputStream in) throws Exception {
        XMLTools.readInputStreamXML(this, in);
    }
}
