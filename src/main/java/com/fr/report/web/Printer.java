package com.fr.report.web;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The server's printers a report may be printed on, written as
 * {@code <Printer><PrinterName>..</PrinterName>..</Printer>}.
 */
public class Printer implements XMLable {

    /**
     * Never null: an empty array means no printer is set.
     */
    private String[] printers = new String[0];

    /**
     * @return the names of the printers, none where the system's are meant
     */
    public String[] getPrinters() {
        return printers;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The attribute pass starts a new list, so reading into a used object drops the names
            // it held.
            printers = new String[0];
        } else if (reader.isChildNode() && "PrinterName".equals(reader.getTagName())) {
            String name = reader.getElementValue();
            // An element with no text adds nothing. Names are kept trimmed, and duplicates are
            // kept.
            if (name != null) {
                // Grows a new array by one for each name, so an array handed out earlier is never
                // changed.
                List<String> list = new ArrayList<String>(Arrays.asList(printers));
                list.add(name.trim());
                printers = list.toArray(new String[list.size()]);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (String name : printers) {
            writer.startTAG("PrinterName").textNode(name).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        Printer cloned = (Printer) super.clone();
        // The copy gets its own array, so neither object can change the other's names.
        cloned.printers = printers.clone();
        return cloned;
    }
}
