package com.fr.data.impl;

import com.fr.file.DatasourceManager;
import com.fr.stable.AssistUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A connection named in the server's data-source settings: it works through the connection the
 * settings hold under that name when it is used.
 */
public class NameDatabaseConnection extends Connection {

    private String name;

    public NameDatabaseConnection() {
    }

    public NameDatabaseConnection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @throws Exception where the settings hold no connection of the name, or it can't connect
     */
    public java.sql.Connection createConnection() throws Exception {
        // Looked up on every call, so a change to the settings takes effect at the next use.
        return named().createConnection();
    }

    public String getOriginalCharsetName() {
        return named().getOriginalCharsetName();
    }

    public String getNewCharsetName() {
        return named().getNewCharsetName();
    }

    /**
     * An unknown name throws an unchecked exception here, and from the charset getters too.
     */
    private Connection named() {
        Connection connection = DatasourceManager.getProviderInstance().getConnection(name);
        if (connection == null) {
            throw new IllegalArgumentException("No data connection named " + name);
        }
        return connection;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "DatabaseName".equals(reader.getTagName())) {
            name = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DatabaseName").textNode(name).end();
    }

    public boolean equals(Object obj) {
        // Equal by name alone, whatever connection the settings hold under it.
        return obj instanceof NameDatabaseConnection && AssistUtils.equals(name, ((NameDatabaseConnection) obj).name);
    }

    public int hashCode() {
        return AssistUtils.hashCode(name);
    }

    public String toString() {
        return "[Name]" + name;
    }
}
