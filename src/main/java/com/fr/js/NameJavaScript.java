package com.fr.js;

import com.fr.stable.AssistUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A hyperlink of a cell or element: its name and the script it runs.
 */
public class NameJavaScript implements XMLable {

    /**
     * Starts as "" so writeXML has a name attribute to write; readXML falls back to the same.
     */
    private String name = "";
    private JavaScript javaScript;

    public NameJavaScript() {
    }

    public NameJavaScript(String name, JavaScript javaScript) {
        this.name = name;
        this.javaScript = javaScript;
    }

    public String getName() {
        return name;
    }

    public JavaScript getJavaScript() {
        return javaScript;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            name = reader.getAttrAsString("name", "");
        } else if (reader.isChildNode() && "JavaScript".equals(reader.getTagName())) {
            // The element's object must be a JavaScript, or the cast throws ClassCastException.
            javaScript = (JavaScript) XMLTools.readXMLable(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("name", name);
        XMLTools.writeXMLable(writer, javaScript, "JavaScript");
    }

    public Object clone() throws CloneNotSupportedException {
        NameJavaScript clone = (NameJavaScript) super.clone();
        // The script is cloned too, so changing the copy's parameters leaves this hyperlink's
        // alone.
        clone.javaScript = javaScript == null ? null : (JavaScript) javaScript.clone();
        return clone;
    }

    /**
     * Name and script both take part, matching hashCode.
     */
    public boolean equals(Object obj) {
        return obj instanceof NameJavaScript && AssistUtils.equals(name, ((NameJavaScript) obj).name)
                && AssistUtils.equals(javaScript, ((NameJavaScript) obj).javaScript);
    }

    public int hashCode() {
        return AssistUtils.hashCode(name, javaScript);
    }
}
