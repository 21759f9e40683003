package com.fr.report.cell.cellattr.highlight;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.AssistUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A highlight that gives the cell another background.
 */
public class BackgroundHighlight extends AbstractHighlight {

    private Background background;

    protected void action(CellElement cell, Calculator calculator) {
        cell.setStyle(cell.getStyle().deriveBackground(background));
    }

    public void readXML(XMLableReader reader) {
        // The parent reads the name and condition first; each reader acts only on its own tag, so
        // neither takes the other's child.
        super.readXML(reader);
        if (reader.isChildNode() && "Background".equals(reader.getTagName())) {
            background = BaseXMLUtils.readBackground(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        BaseXMLUtils.writeBackground(writer, background);
    }

    public boolean equals(Object obj) {
        // super.equals has already matched the class, so the cast can't fail.
        return super.equals(obj) && AssistUtils.equals(background, ((BackgroundHighlight) obj).background);
    }
}
