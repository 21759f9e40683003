package com.fr.general;

import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * An array as a formula value, e.g. [1, 2, 3] or the values of the cells a reference takes. In XML
 * it is written as &lt;FARRAY&gt; with one &lt;O&gt; of text for each element.
 */
public class FArray implements XMLable, Iterable {

    public static final String XML_TAG = "FARRAY";

    private List list = new ArrayList();

    public FArray() {
    }

    public FArray(Object[] elements) {
        // The elements are copied into this array's own list, so later changes to the passed array
        // do not show. Nested Java arrays stay as they are.
        list.addAll(Arrays.asList(elements));
    }

    public FArray(Collection elements) {
        list.addAll(elements);
    }

    public int length() {
        return list.size();
    }

    public Object elementAt(int index) {
        return list.get(index);
    }

    /**
     * Adds the element; a Java array becomes an FArray first.
     */
    public void add(Object element) {
        // Only add turns a Java array into an FArray; the constructors and simpleAdd keep it raw.
        list.add(element instanceof Object[] ? new FArray((Object[]) element) : element);
    }

    /**
     * Adds the element as it is.
     */
    public void simpleAdd(Object element) {
        list.add(element);
    }

    public Object[] asObjects() {
        return list.toArray();
    }

    public Iterator iterator() {
        return list.iterator();
    }

    /**
     * @return a copy with each text element CJK-encoded ({@link CodeUtils#cjkEncode})
     */
    public FArray cjkEncode() {
        FArray result = new FArray();
        for (Object element : list) {
            // Elements that are not text, nested FArrays included, are copied without encoding.
            result.list.add(element instanceof String ? CodeUtils.cjkEncode((String) element) : element);
        }
        return result;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "O".equals(reader.getTagName())) {
            String value = reader.getElementValue();
            // Every element read back is a String, and an empty <O> gives "". Numbers written out
            // therefore return as text.
            list.add(value == null ? "" : value);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (Object element : list) {
            // Each element is written as its text, so its type is lost on a round trip.
            writer.startTAG("O").textNode(GeneralUtils.objectToString(element)).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        FArray clone = (FArray) super.clone();
        // A fresh list lets the clone and the original grow apart; the elements themselves are
        // shared.
        clone.list = new ArrayList(list);
        return clone;
    }

    public boolean equals(Object o) {
        // Equal by their elements in order.
        return o instanceof FArray && list.equals(((FArray) o).list);
    }

    public int hashCode() {
        return list.hashCode();
    }

    public String toString() {
        return "[" + StableUtils.join(list, ", ") + "]";
    }
}
