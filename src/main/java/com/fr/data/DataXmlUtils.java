package com.fr.data;

import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

/**
 * XML of the data objects that are kept under the class that makes them.
 */
public class DataXmlUtils {

    private DataXmlUtils() {
    }

    /**
     * @return the submit job of the class the current element names, null where it can't be made
     */
    public static SubmitJob readSubmitJob(XMLableReader reader) {
        // Where the element names a class that is not a SubmitJob, the cast throws
        // ClassCastException.
        return (SubmitJob) XMLTools.readXMLable(reader);
    }
}
