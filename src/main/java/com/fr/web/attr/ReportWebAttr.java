package com.fr.web.attr;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.report.web.Printer;
import com.fr.report.web.WebWrite;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a template is shown in the browser: the title of its page, the printers it is printed on
 * and the background around it; the server's settings hold the ones for templates that set none.
 * and how its pages are written: in the middle of the browser, as heavy TDs, as one image. Written as
 * {@code <ReportWebAttr><Title>..</Title><Printer>..</Printer><Background ../>
 * <WebPage isViewAtCenter="true" isTDHeavy="false" isPaintModel="false"/></ReportWebAttr>}.
 */
public class ReportWebAttr implements XMLable {

    private String title;
    private Printer printer;
    private Background background;
    /**
     * True by default, as isViewAtCenter is read where the attribute is missing.
     */
    private boolean viewAtCenter = true;
    private boolean tdHeavy;
    private boolean paintModel;
    private WebWrite webWrite;

    /**
     * @return the settings of the write page, null where none are set
     */
    public WebWrite getWebWrite() {
        return webWrite;
    }

    /**
     * @return the title of the page, which may hold formula templates ("${$area} sales"); null for none
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the printers, null where none are set
     */
    public Printer getPrinter() {
        return printer;
    }

    /**
     * @return the background of the browser around the report, null where none is set
     */
    public Background getBackground() {
        return background;
    }

    /**
     * @return true (the default) where the pages are shown in the middle of the browser
     */
    public boolean isViewAtCenter() {
        return viewAtCenter;
    }

    /**
     * @return true where the cells are written as heavy TDs, false (the default) for light ones
     */
    public boolean isTDHeavy() {
        return tdHeavy;
    }

    /**
     * @return true where a page is written as one image, false (the default) for its cells
     */
    public boolean isPaintModel() {
        return paintModel;
    }

    public void readXML(XMLableReader reader) {
        // Only child nodes carry settings; the ReportWebAttr node itself is passed over.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("Title".equals(tag)) {
            title = reader.getElementValue();
        } else if ("Printer".equals(tag)) {
            printer = (Printer) reader.readXMLObject(new Printer());
        } else if ("Background".equals(tag)) {
            background = BaseXMLUtils.readBackground(reader);
        } else if (WebWrite.XML_TAG.equals(tag)) {
            webWrite = (WebWrite) reader.readXMLObject(new WebWrite());
        } else if ("WebPage".equals(tag)) {
            // The defaults here match the field defaults, so a WebPage without an attribute leaves
            // that value as a new object has it.
            viewAtCenter = reader.getAttrAsBoolean("isViewAtCenter", true);
            tdHeavy = reader.getAttrAsBoolean("isTDHeavy", false);
            paintModel = reader.getAttrAsBoolean("isPaintModel", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (title != null) {
            writer.startTAG("Title").textNode(title).end();
        }
        if (printer != null) {
            writer.startTAG("Printer");
            printer.writeXML(writer);
            writer.end();
        }
        BaseXMLUtils.writeBackground(writer, background);
        if (webWrite != null) {
            writer.startTAG(WebWrite.XML_TAG);
            webWrite.writeXML(writer);
            writer.end();
        }
        // WebPage is written only where a value differs from its default. A reader that finds no
        // WebPage keeps the field defaults, so the values come back the same.
        if (!viewAtCenter || tdHeavy || paintModel) {
            writer.startTAG("WebPage").attr("isViewAtCenter", viewAtCenter).attr("isTDHeavy", tdHeavy)
                    .attr("isPaintModel", paintModel).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // Only printer and webWrite are cloned, so changing the clone's printer or write settings
        // leaves the original's as they were. The other fields are taken over as super.clone
        // leaves them.
        ReportWebAttr cloned = (ReportWebAttr) super.clone();
        cloned.printer = printer == null ? null : (Printer) printer.clone();
        cloned.webWrite = webWrite == null ? null : (WebWrite) webWrite.clone();
        return cloned;
    }
}
