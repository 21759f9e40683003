package com.fr.base.xml;

import com.fr.stable.xml.XMLPrintWriter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An XML element kept as it was read, with its attributes, text and child elements, to be written
 * back unchanged: the XML of an object whose class is not there to read it.
 */
public class PluginXmlHolder implements ParentNodeProvider, Serializable {

    private final String tagName;
    private final Map<String, String> attrs;
    /**
     * Children are written back in the order they were added.
     */
    private final List<PluginXmlHolder> children = new ArrayList<PluginXmlHolder>();
    private String elementVal;

    public PluginXmlHolder(String tagName, Map<String, String> attrs) {
        this.tagName = tagName;
        // A copy, so later changes to the caller's map don't reach this node; a linked map keeps
        // the given order.
        this.attrs = new LinkedHashMap<String, String>(attrs);
    }

    public void addChild(PluginXmlHolder holder) {
        children.add(holder);
    }

    public void setElementVal(String elementVal) {
        this.elementVal = elementVal;
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(tagName);
        for (Map.Entry<String, String> attr : attrs.entrySet()) {
            writer.attr(attr.getKey(), attr.getValue());
        }
        for (PluginXmlHolder child : children) {
            child.writeXML(writer);
        }
        // Text is written after the children; null writes no text node, but an empty string still
        // writes one.
        if (elementVal != null) {
            writer.textNode(elementVal);
        }
        writer.end();
    }
}
