package com.fr.data.core;

import com.fr.data.Dictionary;
import com.fr.general.data.Condition;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

/**
 * XML of the data objects that are kept under the class that makes them.
 */
public class DataCoreXmlUtils {

    private DataCoreXmlUtils() {
    }

    /**
     * @return the dictionary of the class the current element names, null where it can't be made
     */
    public static Dictionary readXMLDictionary(XMLableReader reader) {
        return (Dictionary) XMLTools.readXMLable(reader);
    }

    /**
     * @return the condition of the class the current element names, null where it can't be made
     */
    public static Condition readCondition(XMLableReader reader) {
        return (Condition) XMLTools.readXMLable(reader);
    }

    /**
     * Writes the condition in a "Condition" element with its class.
     */
    public static void writeXMLCondition(XMLPrintWriter writer, Condition condition) {
        XMLTools.writeXMLable(writer, condition, "Condition");
    }
}
