package com.fr.file;

import com.fr.base.TableData;
import com.fr.data.impl.Connection;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server's named data connections and data sets, kept in datasource.xml among the resources:
 * each a "Connection" or "TableData" element with its name and class.
 */
public class DatasourceManager extends XMLFileManager {

    /**
     * Null until first use, and again after an environment change or clearModifiedTable. It is
     * guarded by the class lock.
     */
    private static DatasourceManager instance;

    /**
     * Linked maps keep the file's order, so writing back keeps the elements in the order they were
     * read.
     */
    private final Map<String, Connection> connections = new LinkedHashMap<String, Connection>();
    private final Map<String, TableData> tableDatas = new LinkedHashMap<String, TableData>();

    static {
        // a new environment has its own settings: they are read again on next use
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                // Uses the same lock as the static synchronized getProviderInstance, so a reset
                // can't slip in while the file is being read.
                synchronized (DatasourceManager.class) {
                    instance = null;
                }
            }
        });
    }

    /**
     * @return the settings of the current environment, read from their file on first use
     */
    public static synchronized DatasourceManager getProviderInstance() {
        if (instance == null) {
            instance = new DatasourceManager();
            // Set before reading, and under the lock, so no other caller sees it half read. A
            // missing or unreadable file leaves an empty manager, kept until the next reset.
            instance.readXMLFile();
        }
        return instance;
    }

    public String fileName() {
        return "datasource.xml";
    }

    /**
     * @return the connection of that name, null where there is none
     */
    public Connection getConnection(String name) {
        return connections.get(name);
    }

    public Iterator getConnectionNameIterator() {
        return connections.keySet().iterator();
    }

    /**
     * @return the data set of that name, null where there is none
     */
    public TableData getTableData(String name) {
        return tableDatas.get(name);
    }

    public Iterator getTableDataNameIterator() {
        return tableDatas.keySet().iterator();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Connection".equals(reader.getTagName())) {
            String name = reader.getAttrAsString("name", null);
            // A name repeated in the file keeps the later element, still at the first element's
            // place in the order.
            connections.put(name, (Connection) XMLTools.readXMLable(reader));
        } else if (reader.isChildNode() && "TableData".equals(reader.getTagName())) {
            String name = reader.getAttrAsString("name", null);
            tableDatas.put(name, (TableData) XMLTools.readXMLable(reader));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DatasourceManager");
        for (Map.Entry<String, Connection> entry : connections.entrySet()) {
            // The class is written so that reading back can build the same kind of connection.
            writer.startTAG("Connection").attr("name", entry.getKey()).classAttr(entry.getValue().getClass());
            entry.getValue().writeXML(writer);
            writer.end();
        }
        for (Map.Entry<String, TableData> entry : tableDatas.entrySet()) {
            writer.startTAG("TableData").attr("name", entry.getKey()).classAttr(entry.getValue().getClass());
            entry.getValue().writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    /**
     * Forgets the connections and data sets as the designers changed them: they are read again from
     * their file on next use.
     */
    public void clearModifiedTable() {
        synchronized (DatasourceManager.class) {
            // Only the current instance is dropped. Calling this on a manager already replaced
            // leaves the newer one alone.
            if (instance == this) {
                instance = null;
            }
        }
    }
}
