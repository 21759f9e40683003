package com.fr.base.headerfooter;

import com.fr.page.ReportHFProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A page header or footer, written as
 * {@code <Left><HF class=".." ../>..</Left><Center>..</Center><Right>..</Right>}.
 */
public class ReportHF implements ReportHFProvider, XMLable {

    /**
     * Each index here matches the same index in lists: 0 is Left, 1 is Center, 2 is Right.
     */
    private static final String[] PARTS = {"Left", "Center", "Right"};

    private List[] lists = {new ArrayList(), new ArrayList(), new ArrayList()};

    public List getLeftList() {
        return lists[0];
    }

    public List getCenterList() {
        return lists[1];
    }

    public List getRightList() {
        return lists[2];
    }

    /**
     * Only the Left, Center and Right child elements count; any other tag is skipped.
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        for (int i = 0; i < PARTS.length; i++) {
            if (PARTS[i].equals(reader.getTagName())) {
                final List list = lists[i];
                // Appends to the existing list, so reading into a filled header adds to its
                // elements instead of replacing them.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader r) {
                        if (r.isChildNode() && "HF".equals(r.getTagName())) {
                            // The class of each element comes from its "HF" element.
                            list.add(XMLTools.readXMLable(r));
                        }
                    }
                });
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (int i = 0; i < PARTS.length; i++) {
            // All three parts are written, even when empty.
            writer.startTAG(PARTS[i]);
            for (int j = 0; j < lists[i].size(); j++) {
                // Every entry must be an HFElement, or the cast throws.
                XMLTools.writeXMLable(writer, (HFElement) lists[i].get(j), "HF");
            }
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ReportHF cloned = (ReportHF) super.clone();
        // New lists and cloned elements, so editing the clone leaves this header alone.
        cloned.lists = new List[PARTS.length];
        for (int i = 0; i < PARTS.length; i++) {
            cloned.lists[i] = new ArrayList();
            for (int j = 0; j < lists[i].size(); j++) {
                cloned.lists[i].add(((HFElement) lists[i].get(j)).clone());
            }
        }
        return cloned;
    }
}
