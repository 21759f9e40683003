package com.fr.stable.xml;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Reads and writes XML documents, XMLable objects and plain values.
 */
public class XMLTools {

    /** Reads the objects that only a later module knows, set by that module. */
    public static ObjectTokenizer Object_Tokenizer;
    /** Writes the objects that only a later module knows, set by that module. */
    public static ObjectXMLWriterFinder Object_XML_Writer_Finder;

    /**
     * Reads the readable from the root element of the document in the stream.
     */
    public static void readInputStreamXML(XMLReadable readable, InputStream in) throws Exception {
        // Reads the root element of the document.
        XMLableReader.createXMLableReader(in).readXMLObject(readable);
    }

    /**
     * Writes the writer as a whole document in UTF-8 to the stream.
     */
    public static void writeOutputStreamXML(XMLWriter xmlWriter, OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        xmlWriter.writeXML(writer);
        // Flushes but does not close, so the stream stays open for the caller. Without the flush,
        // the buffered text may never reach the stream.
        writer.flush();
    }

    /**
     * Writes the object in an element of the tag, with its class, so that {@link #readXMLable} makes it again.
     */
    public static void writeXMLable(XMLPrintWriter writer, XMLable xmlable, String tag) {
        if (xmlable == null) {
            return;
        }
        // The class attribute is what lets readXMLable make the object again.
        writer.startTAG(tag).classAttr(xmlable.getClass());
        xmlable.writeXML(writer);
        writer.end();
    }

    /**
     * @return the object of the class the current element names, read from the element; null where the class can't be made
     */
    public static XMLable readXMLable(XMLableReader reader) {
        try {
            // The named class needs a public constructor without arguments. Any failure is logged
            // and gives null.
            XMLable xmlable = (XMLable) reader.getAttrAsClass().newInstance();
            reader.readXMLObject(xmlable);
            return xmlable;
        } catch (Exception e) {
            com.fr.base.FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Writes a value in an "O" element whose "t" attribute names its type.
     */
    public static void writeObject(XMLPrintWriter writer, Object value) {
        // A null value writes no "O" element at all.
        if (value == null) {
            return;
        }
        writer.startTAG("O");
        if (value instanceof Integer) {
            writer.attr("t", "I").textNode(value.toString());
        } else if (value instanceof Long) {
            writer.attr("t", "L").textNode(value.toString());
        } else if (value instanceof Double || value instanceof Float) {
            // A Float is written as "D", so it reads back as a Double.
            writer.attr("t", "D").textNode(value.toString());
        } else if (value instanceof BigDecimal) {
            writer.attr("t", "BD").textNode(value.toString());
        } else if (value instanceof Boolean) {
            writer.attr("t", "B").textNode(value.toString());
        } else if (value instanceof Date) {
            // Written as milliseconds since the epoch, so no time zone or format enters it.
            writer.attr("t", "DT").textNode(String.valueOf(((Date) value).getTime()));
        } else if (value instanceof XMLable) {
            writer.attr("t", "XMLable").classAttr(value.getClass());
            ((XMLable) value).writeXML(writer);
        } else if (Object_XML_Writer_Finder == null || !Object_XML_Writer_Finder.writeObject(writer, value)) {
            // Any other value is written by its toString and reads back as a String.
            writer.attr("t", "S").textNode(value.toString());
        }
        writer.end();
    }

    /**
     * @return the value of the "O" element the reader stands on
     */
    public static Object readObject(XMLableReader reader) {
        // An "O" element without "t" is read as a string.
        String type = reader.getAttrAsString("t", "S");
        String text = reader.getElementValue();
        // XMLable comes first because its content is child elements, not text.
        if ("XMLable".equals(type)) {
            return readXMLable(reader);
        }
        if ("S".equals(type)) {
            // An empty string element reads back as "", not null.
            return text == null ? "" : text;
        }
        if (text != null) {
            // Trimmed so that whitespace around the number does not break the parse. Text that is
            // no number throws NumberFormatException.
            text = text.trim();
            if ("I".equals(type)) {
                return Integer.valueOf(text);
            } else if ("L".equals(type)) {
                return Long.valueOf(text);
            } else if ("D".equals(type)) {
                return Double.valueOf(text);
            } else if ("BD".equals(type)) {
                return new BigDecimal(text);
            } else if ("B".equals(type)) {
                // Anything but "true", ignoring case, reads as false.
                return Boolean.valueOf(text);
            } else if ("DT".equals(type)) {
                return new Date(Long.parseLong(text));
            }
        }
        // Other types go to the later module's tokenizer. Where no module has set one, the value
        // is null.
        return Object_Tokenizer == null ? null : Object_Tokenizer.tokenizerObject(reader, true, type, null);
    }
}
