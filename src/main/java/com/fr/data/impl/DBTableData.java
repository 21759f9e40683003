package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.general.FRLogManager;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A data set of the rows an SQL query gives on a connection. In XML the connection is a
 * "Connection" element with its class and the query a "Query" element. A "${name}" in the query is
 * a parameter: it is sent as a statement parameter with the value of "$name" in the calculation.
 */
public class DBTableData implements TableData {

    /**
     * Any text without "}" names the parameter: "${a.b}" gives a.b, and "${a}b}" gives a.
     */
    private static final Pattern PARAMETER = Pattern.compile("\\$\\{([^}]+)\\}");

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
        // Sent with no parameters, so a "${...}" in the query is not replaced.
        return createCacheableDBResultSet(database, query, new ArrayList<Object>(), maxRows);
    }

    private static AbstractDBDataModel createCacheableDBResultSet(Connection database, final String query,
                                                                  final List<Object> values, int maxRows) {
        return new AbstractDBDataModel(database, maxRows) {
            // Runs on every load, so the values are bound again each time.
            protected PreparedStatement prepareQuery(java.sql.Connection conn) throws SQLException {
                // the work being declared (a template's execution) is recorded with the SQL it ran
                FRLogManager.declareSQL(query);
                PreparedStatement statement = conn.prepareStatement(query);
                for (int i = 0; i < values.size(); i++) {
                    // JDBC parameters count from 1. The values follow the order of the "${...}" in
                    // the query.
                    statement.setObject(i + 1, values.get(i));
                }
                return statement;
            }
        };
    }

    public DataModel createDataModel(Calculator calculator) {
        List<Object> values = new ArrayList<Object>();
        Matcher matcher = PARAMETER.matcher(query);
        // One value per occurrence, even for a repeated name, since each "${...}" becomes its own
        // "?". "a=${x} OR b=${x}" sends $x twice.
        while (matcher.find()) {
            // With no calculator, every parameter is sent as null.
            values.add(calculator == null ? null : calculator.resolveVariable("$" + matcher.group(1)));
        }
        // -1 reads all rows.
        return createCacheableDBResultSet(database, matcher.replaceAll("?"), values, -1);
    }

    public Parameter[] getParameters() {
        // Each name only once, in the order it first appears.
        Set<String> names = new LinkedHashSet<String>();
        Matcher matcher = PARAMETER.matcher(query);
        while (matcher.find()) {
            names.add(matcher.group(1));
        }
        List<Parameter> parameters = new ArrayList<Parameter>();
        for (String name : names) {
            // Each parameter starts with an empty default.
            parameters.add(new Parameter(name, ""));
        }
        return parameters.toArray(new Parameter[parameters.size()]);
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
