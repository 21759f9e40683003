package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A data set of the rows an SQL query gives on a connection. In XML the connection is a
 * "Connection" element with its class and the query a "Query" element.
 */
public class DBTableData implements TableData {

    private Connection database;
    private String query;

    public DBTableData() {
    }

    public DBTableData(Connection database, String query) {
        this.database = database;
        this.query = query;
    }

    /**
     * @param maxRows the most rows to read; 0 or less reads all
     * @return the rows the query gives on the connection, read on first use; the query runs as it is
     */
    public static AbstractDBDataModel createCacheableDBResultSet(Connection database, final String query, int maxRows) {
        return new AbstractDBDataModel(database, maxRows) {
            protected PreparedStatement prepareQuery(java.sql.Connection conn) throws SQLException {
                return conn.prepareStatement(query);
            }
        };
    }

    public DataModel createDataModel(Calculator calculator) {
        return createCacheableDBResultSet(database, query, -1);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Connection".equals(reader.getTagName())) {
            database = (Connection) XMLTools.readXMLable(reader);
        } else if (reader.isChildNode() && "Query".equals(reader.getTagName())) {
            query = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        XMLTools.writeXMLable(writer, database, "Connection");
        writer.startTAG("Query").textNode(query).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
