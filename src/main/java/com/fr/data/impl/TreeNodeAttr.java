package com.fr.data.impl;

import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * One layer of a tree built layer by layer: the dictionary of its nodes, which may refer to the
 * nodes above as $LAYER1, $LAYER2 ... In XML: {@code <Dictionary class="..">..</Dictionary>}.
 */
public class TreeNodeAttr implements XMLable {

    private Dictionary dictionary;

    public TreeNodeAttr() {
    }

    public TreeNodeAttr(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    public Dictionary getDictionary() {
        return dictionary;
    }

    public void setDictionary(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    public void readXML(XMLableReader reader) {
        // Other children are skipped. With no Dictionary child the dictionary keeps its value,
        // which is null for a new layer.
        if (reader.isChildNode() && "Dictionary".equals(reader.getTagName())) {
            dictionary = DataCoreXmlUtils.readXMLDictionary(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        XMLTools.writeXMLable(writer, dictionary, "Dictionary");
    }

    public boolean equals(Object obj) {
        return obj instanceof TreeNodeAttr && ComparatorUtils.equals(dictionary, ((TreeNodeAttr) obj).dictionary);
    }

    public int hashCode() {
        // The dictionary's hash, 0 for none, kept in step with equals.
        return dictionary == null ? 0 : dictionary.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        TreeNodeAttr cloned = (TreeNodeAttr) super.clone();
        // The copy gets its own dictionary, so changing the copy's dictionary leaves this one's
        // alone.
        cloned.dictionary = dictionary == null ? null : (Dictionary) dictionary.clone();
        return cloned;
    }
}
