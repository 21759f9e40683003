package com.fr.report.cell.cellattr.core;

import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Text whose runs ({@link RichChar}) have fonts of their own; in XML a "RichChar" element for
 * each run.
 */
public class RichText implements XMLable {

    private List<RichChar> chars = new ArrayList<RichChar>();

    /**
     * @return the runs, in their order
     */
    public Iterator charIterator() {
        return chars.iterator();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && RichChar.XML_TAG.equals(reader.getTagName())) {
            // Runs are appended in the order their elements appear, and that order is the order of
            // the text.
            chars.add((RichChar) reader.readXMLObject(new RichChar()));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (RichChar richChar : chars) {
            writer.startTAG(RichChar.XML_TAG);
            richChar.writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        RichText cloned = (RichText) super.clone();
        // The copy gets its own copied runs, so changing them leaves this text as it was.
        cloned.chars = (List<RichChar>) StableUtils.cloneObject(chars);
        return cloned;
    }

    public boolean equals(Object obj) {
        // Equal only where the same runs come in the same order.
        return obj instanceof RichText && chars.equals(((RichText) obj).chars);
    }

    public int hashCode() {
        return chars.hashCode();
    }

    public String toString() {
        // Fonts are dropped: runs "Total: " and "${sum}" give "Total: ${sum}".
        StringBuilder sb = new StringBuilder();
        for (RichChar richChar : chars) {
            sb.append(richChar);
        }
        return sb.toString();
    }
}
