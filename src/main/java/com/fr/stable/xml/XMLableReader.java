package com.fr.stable.xml;

import com.fr.stable.ClassNameParser;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.awt.Color;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Walks an XML document for the objects that read themselves from it. {@link #readXMLObject}
 * hands the current element to a readable: first its attributes ({@link #isAttr()}), then each
 * child element ({@link #isChildNode()}) and each piece of text ({@link #isCharacters()}) in
 * document order.
 */
public class XMLableReader {

    /**
     * The kinds of call readXML gets. The state field holds the one under way.
     */
    private static final int ATTR = 0;
    private static final int CHILD = 1;
    private static final int CHARACTERS = 2;

    private Node node;
    // the element whose content the readable took as a whole
    private Node consumed;
    /**
     * Starts as CHILD. readXMLObject sets ATTR for its own element and restores the old state
     * afterwards.
     */
    private int state = CHILD;
    private XMLVersion xmlVersion = new XMLVersion();

    private XMLableReader(Element root) {
        this.node = root;
        // Read first, so a readable can already ask getXMLVersion while it reads the root.
        if (root.hasAttribute("xmlVersion")) {
            setXmlVersionByString(root.getAttribute("xmlVersion"));
        }
    }

    /**
     * @return a reader on the root element of the document in the stream
     */
    public static XMLableReader createXMLableReader(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        // A document with a DOCTYPE fails to parse, so no DTD or external entity is ever read.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return new XMLableReader(factory.newDocumentBuilder().parse(in).getDocumentElement());
    }

    /**
     * Hands the current element to the readable, as the class Javadoc says. A child element that
     * the readable neither reads as an object ({@link #readXMLObject}) nor takes the value of
     * ({@link #getElementValue}) is walked in turn: its own children and text go to the same readable.
     *
     * @return the readable
     */
    public Object readXMLObject(XMLReadable readable) {
        Node element = node;
        // Saved because readXMLObject is called again from inside a readable's readXML during a
        // walk. Restoring node and state lets the outer walk go on at the right place.
        int oldState = state;
        state = ATTR;
        // Cleared so that a mark left by an earlier element cannot keep this one from being
        // walked.
        consumed = null;
        readable.readXML(this);
        // a readable that took the whole element while reading its attributes leaves no more to walk
        if (consumed != element) {
            walk(element, readable);
        }
        node = element;
        state = oldState;
        // Marks the element as taken, so the walk that called the readable does not walk its
        // children a second time.
        consumed = element;
        return readable;
    }

    private void walk(Node element, XMLReadable readable) {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                node = child;
                state = CHILD;
                consumed = null;
                readable.readXML(this);
                if (consumed != child) {
                    walk(child, readable);
                }
            } else if (isText(child) && child.getNodeValue().trim().length() > 0) {
                node = child;
                state = CHARACTERS;
                readable.readXML(this);
            }
        }
    }

    private static boolean isText(Node n) {
        return n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE;
    }

    /**
     * For a piece of text this is its enclosing element, so the tag and attribute getters still
     * work in CHARACTERS state.
     */
    private Element element() {
        return (Element) (node.getNodeType() == Node.ELEMENT_NODE ? node : node.getParentNode());
    }

    public boolean isAttr() {
        return state == ATTR;
    }

    public boolean isChildNode() {
        return state == CHILD;
    }

    public boolean isCharacters() {
        return state == CHARACTERS;
    }

    public String getTagName() {
        return element().getTagName();
    }

    /**
     * @return the text of the current piece of text
     */
    public String getContent() {
        // Outside a text node this takes the element's whole value, which also marks the element
        // consumed.
        return isText(node) ? node.getNodeValue() : getElementValue();
    }

    /**
     * @return the text directly inside the current element, null where it holds none
     */
    public String getElementValue() {
        // Taking the value marks the element consumed, so its children are not walked afterwards.
        consumed = element();
        StringBuilder sb = new StringBuilder();
        NodeList children = element().getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // Only text and CDATA directly inside the element count: for <a> x <b>y</b>z</a> the
            // result is " x z".
            if (isText(children.item(i))) {
                sb.append(children.item(i).getNodeValue());
            }
        }
        // Blank text gives null. Any other text comes back untrimmed.
        return sb.toString().trim().length() == 0 ? null : sb.toString();
    }

    /**
     * @return the attributes of the current element, by name in their order
     */
    public Map<String, String> getAttrs() {
        Map<String, String> attrs = new LinkedHashMap<String, String>();
        // The map keeps the order in which the DOM lists the attributes.
        NamedNodeMap map = element().getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            attrs.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
        }
        return attrs;
    }

    public String getAttrAsString(String name, String defaultValue) {
        Element e = element();
        // Checked first because DOM getAttribute gives "" for a missing attribute, not null.
        return e.hasAttribute(name) ? e.getAttribute(name) : defaultValue;
    }

    public int getAttrAsInt(String name, int defaultValue) {
        String value = getAttrAsString(name, null);
        try {
            // The value is trimmed. A value that does not parse gives the default, as a missing
            // one does.
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long getAttrAsLong(String name, long defaultValue) {
        String value = getAttrAsString(name, null);
        try {
            return value == null ? defaultValue : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public double getAttrAsDouble(String name, double defaultValue) {
        String value = getAttrAsString(name, null);
        try {
            return value == null ? defaultValue : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getAttrAsBoolean(String name, boolean defaultValue) {
        String value = getAttrAsString(name, null);
        // Any present value other than "true", letter case aside, gives false rather than the
        // default.
        return value == null ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
    }

    /**
     * @return the color written as its ARGB number
     */
    public Color getAttrAsColor(String name, Color defaultValue) {
        String value = getAttrAsString(name, null);
        try {
            // Parsed as a long so that an unsigned ARGB number fits: 4294901760 casts to
            // 0xFFFF0000, opaque red, and the alpha is kept.
            return value == null ? defaultValue : new Color((int) Long.parseLong(value.trim()), true);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * @return the class named by the "class" attribute
     */
    public Class getAttrAsClass() throws ClassNotFoundException {
        return Class.forName(getAttrAsString("class", null));
    }

    /**
     * @return the class the "class" attribute names, after the parser has turned an old name into
     * the name to load
     */
    public Class getAttrAsClass(ClassNameParser parser) throws ClassNotFoundException {
        return Class.forName(parser.parse(getAttrAsString("class", null)));
    }

    public XMLVersion getXMLVersion() {
        return xmlVersion;
    }

    public void setXmlVersionByString(String version) {
        this.xmlVersion = new XMLVersion(version);
    }
}
