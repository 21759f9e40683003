package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * An editor whose value the user may type as well as pick, unless typing is turned off.
 */
public abstract class DirectWriteEditor extends FieldEditor {

    /**
     * On by default. A file without a "directEdit" element keeps it on.
     */
    protected boolean directEdit = true;

    /**
     * Sends "directEdit": false only where typing is off.
     */
    public JSONObject createJSONConfig(Repository repo, Calculator calculator, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, calculator, visitor);
        // The key is sent only where it is false; left out, it means typing is on.
        if (!directEdit) {
            jo.put("directEdit", false);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "directEdit".equals(reader.getTagName())) {
            // Subclasses may override readDirectEditXML to read the element their own way.
            readDirectEditXML(reader);
        }
    }

    /**
     * Reads the "directEdit" element the reader stands on.
     */
    protected void readDirectEditXML(XMLableReader reader) {
        // Only "true", in any case, turns typing on. Empty or other text turns it off.
        directEdit = Boolean.valueOf(reader.getElementValue()).booleanValue();
    }

    /**
     * Writes the "directEdit" element only where typing is off, the default being on.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (!directEdit) {
            writer.startTAG("directEdit").textNode(String.valueOf(directEdit)).end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof DirectWriteEditor && super.equals(obj) && directEdit == ((DirectWriteEditor) obj).directEdit;
    }
}
