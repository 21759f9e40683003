package com.fr.base.iofileattr;

import com.fr.general.ComparatorUtils;
import com.fr.stable.fun.impl.AbstractIOFileAttrMark;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The id a template file carries, so that the template is known by it wherever it is moved.
 */
public class TemplateIdAttrMark extends AbstractIOFileAttrMark {

    public static final String XML_TAG = "TemplateIdAttrMark";

    private String templateId;

    /**
     * The form the template reader makes before it reads the id.
     */
    public TemplateIdAttrMark() {
        this("");
    }

    /**
     * The id may be null when passed here; hashCode and equals both allow for that.
     */
    public TemplateIdAttrMark(String templateId) {
        this.templateId = templateId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String xmlTag() {
        return XML_TAG;
    }

    /**
     * Reads the id from the inner element of the tag; a missing id reads as the empty one.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            // Reading always replaces any id set before, even with "".
            templateId = reader.getAttrAsString("TemplateId", "");
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("TemplateId", templateId).end();
    }

    public boolean equals(Object obj) {
        return super.equals(obj) && ComparatorUtils.equals(templateId, ((TemplateIdAttrMark) obj).templateId);
    }

    public int hashCode() {
        // Null-guarded, since the constructor accepts a null id.
        return templateId == null ? 0 : templateId.hashCode();
    }
}
