package com.fr.report.cell.cellattr;

import com.fr.stable.AssistUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * What a cell holds in a row that a reader inserts while filling the report in: "default" its
 * default value, "copy" the value of the row it was inserted from, "null" nothing.
 */
public class CellInsertPolicyAttr implements XMLable {

    public static final String XML_TAG = "InsertPolicy";

    private String insertPolicy = "default";
    private Object defaultInsertValue;

    public String getInsertPolicy() {
        return insertPolicy;
    }

    public Object getDefaultInsertValue() {
        return defaultInsertValue;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // An absent "policy" attribute keeps the current policy, "default" for a new
            // attribute.
            insertPolicy = reader.getAttrAsString("policy", insertPolicy);
        } else if (reader.isChildNode() && "O".equals(reader.getTagName())) {
            defaultInsertValue = XMLTools.readObject(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("policy", insertPolicy);
        XMLTools.writeObject(writer, defaultInsertValue);
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy: the copy and this share the same default value object.
        return super.clone();
    }

    public boolean equals(Object obj) {
        // Equal where both the policy and the default value are equal, so hashCode below uses the
        // same two fields.
        return obj instanceof CellInsertPolicyAttr && AssistUtils.equals(insertPolicy, ((CellInsertPolicyAttr) obj).insertPolicy)
                && AssistUtils.equals(defaultInsertValue, ((CellInsertPolicyAttr) obj).defaultInsertValue);
    }

    public int hashCode() {
        return AssistUtils.hashCode(insertPolicy, defaultInsertValue);
    }
}
