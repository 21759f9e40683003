package com.fr.xml;

import com.fr.base.BaseXMLUtils;
import com.fr.base.background.ImageBackground;
import com.fr.base.parameter.ParameterUI;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.PageExportCellElement;
import com.fr.report.elementcase.ElementGetter;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.awt.Image;
import java.util.List;

/**
 * The XML of what the report module adds: parameter panels, floating elements, and values of cells that are images,
 * written in an {@code <O t="Image">} element holding an image background.
 */
public class ReportXMLUtils {

    private static final String IMAGE = "Image";

    private ReportXMLUtils() {
    }

    /**
     * @return the panel of the "ParameterUI" element the reader stands on, null where its class can't be made
     */
    public static ParameterUI readParameterUI(XMLableReader reader) {
        return (ParameterUI) XMLTools.readXMLable(reader);
    }

    /**
     * Writes the panel in a "ParameterUI" element with its class; nothing for null.
     */
    public static void writeParameterUI(XMLPrintWriter writer, ParameterUI parameterUI) {
        XMLTools.writeXMLable(writer, parameterUI, "ParameterUI");
    }

    /**
     * Writes the floating element in a "FloatElement" element.
     */
    public static void writeFloatElement(XMLPrintWriter writer, FloatElement floatElement) {
        // startTAG must be matched by end, or the element stays open for what is written next.
        writer.startTAG("FloatElement");
        floatElement.writeXML(writer);
        writer.end();
    }

    /**
     * Adds to the list the floating elements of the "FloatElementList" element the reader stands on.
     *
     * @param owner the grid the floating elements lie over
     */
    public static void readFloatElementList(XMLableReader reader, final List list, ElementGetter owner) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                if (r.isChildNode() && "FloatElement".equals(r.getTagName())) {
                    // Only FloatElement children are read, in the order of the file; other tags
                    // are passed over.
                    list.add(r.readXMLObject(new FloatElement()));
                }
            }
        });
    }

    /**
     * Writes the cell of a page in a "C" element.
     */
    public static void writeReportPageCellElement(XMLPrintWriter writer, PageExportCellElement cell) {
        writer.startTAG("C");
        cell.writeXML(writer);
        writer.end();
    }

    /**
     * Reads the values of the types the report module writes.
     */
    public static class ReportObjectTokenizer implements ObjectTokenizer {

        public Object tokenizerObject(XMLableReader reader, boolean typed, String type, ThreadLocal context) {
            // Any type but Image gives null.
            if (!IMAGE.equals(type)) {
                return null;
            }
            // A one-slot array, since the anonymous reader can't assign a local of this method.
            final Image[] image = new Image[1];
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "Background".equals(r.getTagName())) {
                        // The Background is cast to an image background; a background of any other
                        // kind fails the cast.
                        image[0] = ((ImageBackground) BaseXMLUtils.readBackground(r)).getImage();
                    }
                }
            });
            // null where the element holds no Background.
            return image[0];
        }
    }

    /**
     * Writes the values of the types the report module knows.
     */
    public static class ReportObjectXMLWriterFinder implements ObjectXMLWriterFinder {

        public boolean writeObject(XMLPrintWriter writer, Object value) {
            // false leaves the value to be written some other way.
            if (!(value instanceof Image)) {
                return false;
            }
            // The t attribute is what tokenizerObject checks, so both must use the same IMAGE
            // name.
            writer.attr("t", IMAGE);
            BaseXMLUtils.writeBackground(writer, new ImageBackground((Image) value));
            return true;
        }
    }
}
