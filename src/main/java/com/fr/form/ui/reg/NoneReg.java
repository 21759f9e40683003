package com.fr.form.ui.reg;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * No rule: any text is taken. It has no settings, so it reads and writes nothing.
 */
public class NoneReg extends RegExp {

    /**
     * "" is what RegexFieldEditor.fitsRegex takes as no rule.
     */
    public String toRegText() {
        return "";
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    /**
     * Every NoneReg is equal to every other; the class hash keeps hashCode in step with that.
     */
    public boolean equals(Object obj) {
        return obj instanceof NoneReg;
    }

    public int hashCode() {
        return NoneReg.class.hashCode();
    }
}
