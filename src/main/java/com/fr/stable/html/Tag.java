package com.fr.stable.html;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTML tag built up in calls that chain: its ids, classes, style, attributes and what it holds.
 */
public class Tag implements Html {

    private final String name;
    private final List ids = new ArrayList();
    private final List classes = new ArrayList();
    /**
     * Linked maps keep style properties and attributes in the order first set. Setting a key again
     * keeps its place; removing it and setting it again moves it to the end.
     */
    private final Map css = new LinkedHashMap();
    private final Map attrs = new LinkedHashMap();
    private final List subs = new ArrayList();

    public Tag(String name) {
        this.name = name;
    }

    /**
     * Adds an id; null or empty adds none.
     */
    public Tag ids(String id) {
        // Unlike cls, this does no duplicate check, so the same id added twice is written twice.
        if (id != null && id.length() > 0) {
            ids.add(id);
        }
        return this;
    }

    /**
     * @return the ids of the tag, a space between two
     */
    public StringBuilder getIDList() {
        return join(ids);
    }

    /**
     * Adds a class (or several, a space between two); null or empty adds none.
     */
    public Tag cls(String cls) {
        // The trimmed value is both compared and stored, so " a" and "a" are one class. A string
        // with a space inside is kept whole, so "a b" is not seen as holding "a".
        if (cls != null && cls.trim().length() > 0 && !classes.contains(cls.trim())) {
            classes.add(cls.trim());
        }
        return this;
    }

    /**
     * Sets a style property; a null value removes it.
     */
    public Tag css(String key, String value) {
        if (value == null) {
            css.remove(key);
        } else {
            css.put(key, value);
        }
        return this;
    }

    /**
     * Sets each style property of the map.
     */
    public Tag css(Map map) {
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            // A null value in the map removes that property. Other keys and values go in as their
            // string form.
            css(String.valueOf(entry.getKey()), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        }
        return this;
    }

    public String getCss(String key) {
        return (String) css.get(key);
    }

    /**
     * Sets an attribute; a null value removes it.
     */
    public Tag attr(String key, String value) {
        if (value == null) {
            attrs.remove(key);
        } else {
            attrs.put(key, value);
        }
        return this;
    }

    public String getAttr(String key) {
        return (String) attrs.get(key);
    }

    /**
     * Adds what the tag holds after what it holds already: a piece of HTML, or text written as
     * given. Null adds nothing.
     */
    public Tag sub(Object sub) {
        if (sub instanceof Html) {
            subs.add(sub);
        } else if (sub != null) {
            // Objects that are not Html go in through toString without encoding, so a '<' in them
            // reaches the page as it is.
            subs.add(new TextHtml(sub.toString()));
        }
        return this;
    }

    public List getSubHtmlList() {
        // Returns the live list, not a copy: adding to it changes what the tag writes.
        return subs;
    }

    /**
     * Writes the start tag with its ids, classes, style and attributes.
     */
    public void writeBegin(PrintWriter writer) {
        writer.write("<" + name);
        if (!ids.isEmpty()) {
            // The tag is written in this order: id, class, style, then the other attributes. An
            // attr named "id", "class" or "style" is written again after these rather than merged.
            writeAttr(writer, "id", getIDList().toString());
        }
        if (!classes.isEmpty()) {
            writeAttr(writer, "class", join(classes).toString());
        }
        if (!css.isEmpty()) {
            StringBuilder style = new StringBuilder();
            for (Iterator it = css.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                // Each property ends with ';', e.g. width 10px and color red give
                // "width:10px;color:red;".
                style.append(entry.getKey()).append(':').append(entry.getValue()).append(';');
            }
            writeAttr(writer, "style", style.toString());
        }
        for (Iterator it = attrs.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            writeAttr(writer, (String) entry.getKey(), (String) entry.getValue());
        }
        writer.write(">");
    }

    public void writeAllSubTag(PrintWriter writer) {
        for (int i = 0; i < subs.size(); i++) {
            ((Html) subs.get(i)).writeHtml(writer);
        }
    }

    /**
     * Writes the end tag; img, br and input have none.
     */
    public void writeEnd(PrintWriter writer) {
        // Only the lower-case names match, so "IMG" still gets an end tag.
        if (!"img".equals(name) && !"br".equals(name) && !"input".equals(name)) {
            writer.write("</" + name + ">");
        }
    }

    public void writeHtml(PrintWriter writer) {
        // For img, br and input the end tag is left out, but any held pieces are still written.
        writeBegin(writer);
        writeAllSubTag(writer);
        writeEnd(writer);
    }

    public String toString() {
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        writeHtml(writer);
        writer.flush();
        return out.toString();
    }

    private static void writeAttr(PrintWriter writer, String key, String value) {
        // Only &, " and < are encoded, and & is encoded first so the entities added after it are
        // not encoded again; a"b&c becomes a&quot;b&amp;c. Keys are written as given.
        writer.write(" " + key + "=\"" + value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\"");
    }

    private static StringBuilder join(List list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            // One space goes between items and none at the ends, e.g. ["a","b"] gives "a b".
            sb.append(i > 0 ? " " : "").append(list.get(i));
        }
        return sb;
    }
}
