package com.fr.data.core;

import com.fr.general.data.Condition;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * XML of the conditions that filter the rows of data, as {@link DataCoreXmlUtils} keeps them.
 */
public class TableDataXmlUtils {

    private TableDataXmlUtils() {
    }

    /**
     * @return the condition of the class the current element names, null where it can't be made
     */
    public static Condition readCondition(XMLableReader reader) {
        // Delegates, so conditions read here and through DataCoreXmlUtils share one XML format.
        return DataCoreXmlUtils.readCondition(reader);
    }

    /**
     * Writes the condition in a "Condition" element with its class.
     */
    public static void writeXMLCondition(XMLPrintWriter writer, Condition condition) {
        DataCoreXmlUtils.writeXMLCondition(writer, condition);
    }
}
