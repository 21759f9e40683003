package com.fr.data.impl;

import com.fr.stable.AssistUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A way to a database: it makes JDBC connections, and may convert the text it reads from the
 * database's charset to another.
 */
public abstract class Connection implements XMLable {

    /**
     * Both null where no conversion is set.
     */
    private String originalCharsetName;
    private String newCharsetName;

    /**
     * @return a new JDBC connection to the database
     */
    public abstract java.sql.Connection createConnection() throws Exception;

    public String getOriginalCharsetName() {
        return originalCharsetName;
    }

    public String getNewCharsetName() {
        return newCharsetName;
    }

    public void readXML(XMLableReader reader) {
        // Only a DBCharset child sets them. A missing attribute reads as null.
        if (reader.isChildNode() && "DBCharset".equals(reader.getTagName())) {
            originalCharsetName = reader.getAttrAsString("original", null);
            newCharsetName = reader.getAttrAsString("new", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Written only where one is set. A connection with no conversion writes no element and
        // reads back the same.
        if (originalCharsetName != null || newCharsetName != null) {
            writer.startTAG("DBCharset").attr("original", originalCharsetName).attr("new", newCharsetName).end();
        }
    }

    /**
     * The fields are Strings, so the shallow copy shares nothing that can change.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        // The exact class must match, so two kinds of connection with the same charsets are not
        // equal.
        return obj instanceof Connection && obj.getClass() == getClass()
                && AssistUtils.equals(originalCharsetName, ((Connection) obj).originalCharsetName)
                && AssistUtils.equals(newCharsetName, ((Connection) obj).newCharsetName);
    }

    /**
     * Hashed from the same two fields equals compares, so equal connections hash alike.
     */
    public int hashCode() {
        return AssistUtils.hashCode(originalCharsetName, newCharsetName);
    }
}
