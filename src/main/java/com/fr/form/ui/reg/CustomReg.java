package com.fr.form.ui.reg;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A rule the template writes itself: the regular expression text, kept as it is.
 * In XML: {@code <RegText>^\d+$</RegText>}.
 */
public class CustomReg extends RegExp {

    private String regText;

    public CustomReg() {
        this("");
    }

    public CustomReg(String regText) {
        // A null text becomes "", so regText is never null and hashCode cannot fail.
        this.regText = regText == null ? "" : regText;
    }

    public String toRegText() {
        return regText;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "RegText".equals(reader.getTagName())) {
            String text = reader.getElementValue();
            // An empty or missing element text also reads as "". RegexFieldEditor takes "" as no
            // rule.
            regText = text == null ? "" : text;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The text is written as it is, with no check that it is a valid expression.
        writer.startTAG("RegText").textNode(regText).end();
    }

    public boolean equals(Object obj) {
        return obj instanceof CustomReg && ComparatorUtils.equals(regText, ((CustomReg) obj).regText);
    }

    public int hashCode() {
        return regText.hashCode();
    }
}
