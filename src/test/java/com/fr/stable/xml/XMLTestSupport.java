package com.fr.stable.xml;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

/**
 * Writes objects inside a root element and reads them back, as the program's files do.
 */
public class XMLTestSupport {

    /**
     * @return the XML text the writer writes inside a "Root" element
     */
    public static String write(XMLWriter writer) {
        StringWriter out = new StringWriter();
        XMLPrintWriter xml = XMLPrintWriter.create(out);
        xml.startTAG("Root");
        writer.writeXML(xml);
        // end closes the element that startTAG opened.
        xml.end();
        // The flush makes the buffered text reach the StringWriter before it is read.
        xml.flush();
        return out.toString();
    }

    /**
     * Reads the readable from the root element of the text.
     *
     * @return the readable
     */
    public static <T extends XMLReadable> T read(String xml, T readable) throws Exception {
        // The text is encoded as UTF-8 on the way in.
        XMLTools.readInputStreamXML(readable, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // The object passed in is filled in place and returned, so callers can pass a new one
        // inline.
        return readable;
    }
}
