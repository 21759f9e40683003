package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A table of a database by its schema (empty for the default one) and name; kept in XML as a
 * "Table" element.
 */
public class Table implements XMLable {

    /**
     * The element name writeXML starts.
     */
    public static final String XML_TAG = "Table";

    private String schema;
    private String name;

    public Table() {
    }

    public Table(String schema, String name) {
        this.schema = schema;
        this.name = name;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the table's name as the statements of the dialect write it
     */
    public String toStatementSQLString(Dialect dialect) {
        return dialect.table2SQL(this);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Read only on the element's attribute pass. A missing attribute leaves null.
            schema = reader.getAttrAsString("schema", null);
            name = reader.getAttrAsString("name", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("schema", schema).attr("name", name).end();
    }

    /**
     * The fields are Strings, so a shallow copy shares nothing that can change.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        // Unquoted, for display only. table2SQL gives the quoted form for statements.
        return StringUtils.isEmpty(schema) ? name : schema + "." + name;
    }
}
