package com.fr.js;

import com.fr.base.BaseFormula;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The hyperlinks of a cell or element, in order; each is a "NameJavaScript" element in XML.
 */
public class NameJavaScriptGroup implements XMLable {

    private List<NameJavaScript> hyperlinks = new ArrayList<NameJavaScript>();

    public NameJavaScriptGroup() {
    }

    public NameJavaScriptGroup(NameJavaScript[] hyperlinks) {
        // The hyperlinks are copied into the group's own list; a null array throws
        // NullPointerException.
        for (NameJavaScript hyperlink : hyperlinks) {
            this.hyperlinks.add(hyperlink);
        }
    }

    public int size() {
        return hyperlinks.size();
    }

    public NameJavaScript getNameHyperlink(int index) {
        return hyperlinks.get(index);
    }

    /**
     * Expands at the place the cells the formula parameters of the hyperlinks name, with the tool
     * recording the cells they depend on.
     */
    public void analyzeCorrelative(Calculator calculator, ExTool tool, ColumnRow columnRow) {
        // Relations are recorded only while these formulas are worked; the finally turns this off
        // even when one throws.
        tool.setCreateRelation(true);
        try {
            for (NameJavaScript hyperlink : hyperlinks) {
                // A hyperlink without a script has no parameters to expand.
                ParameterProvider[] parameters = hyperlink.getJavaScript() == null
                        ? new ParameterProvider[0] : hyperlink.getJavaScript().getParameters();
                for (ParameterProvider parameter : parameters) {
                    // Only formula parameters name cells; plain values are skipped.
                    if (parameter.getValue() instanceof BaseFormula) {
                        ((BaseFormula) parameter.getValue()).exStatement(calculator, columnRow);
                    }
                }
            }
        } finally {
            tool.setCreateRelation(false);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Emptied at the attribute pass, so reading into a used group replaces its hyperlinks
            // rather than adding to them.
            hyperlinks.clear();
        } else if (reader.isChildNode() && "NameJavaScript".equals(reader.getTagName())) {
            hyperlinks.add((NameJavaScript) reader.readXMLObject(new NameJavaScript()));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (NameJavaScript hyperlink : hyperlinks) {
            // Each hyperlink writes its attributes and children inside the tag readXML looks for.
            writer.startTAG("NameJavaScript");
            hyperlink.writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        NameJavaScriptGroup clone = (NameJavaScriptGroup) super.clone();
        // A new list of cloned hyperlinks, so the copy shares neither list nor scripts.
        clone.hyperlinks = new ArrayList<NameJavaScript>();
        for (NameJavaScript hyperlink : hyperlinks) {
            clone.hyperlinks.add((NameJavaScript) hyperlink.clone());
        }
        return clone;
    }

    public boolean equals(Object obj) {
        return obj instanceof NameJavaScriptGroup && hyperlinks.equals(((NameJavaScriptGroup) obj).hyperlinks);
    }

    public int hashCode() {
        return hyperlinks.hashCode();
    }
}
