package com.fr.general;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How often the log records are cleaned: the records older than the days kept are dropped.
 */
public class FRLogCleanAttr implements XMLable {

    public static final String XML_TAG = "FRLogCleanAttr";

    private int keepDays = 0;

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // keepDays is read only from the attributes, with 0 where it is absent.
            keepDays = reader.getAttrAsInt("keepDays", 0);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Written as one tag with the keepDays attribute, the form readXML reads back.
        writer.startTAG(XML_TAG).attr("keepDays", keepDays).end();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough, because the only state is an int.
        return super.clone();
    }
}
