package com.fr.dav;

import com.fr.base.TableData;
import com.fr.data.impl.Connection;
import com.fr.file.filetree.FileNode;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The XML the designer and the server exchange in remote design.
 */
public class DavXMLUtils {

    private DavXMLUtils() {
    }

    /**
     * Writes the files as "FileNode" elements of a "FileNodes" document.
     */
    public static void writeXMLFileNodes(FileNode[] nodes, OutputStream out) {
        // The stream is flushed and never closed here; the caller closes it.
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("FileNodes");
        for (int i = 0; i < nodes.length; i++) {
            writer.startTAG("FileNode").attr("envPath", nodes[i].getEnvPath()).attr("isDir", nodes[i].isDirectory())
                    .attr("lock", nodes[i].getLock()).attr("userID", nodes[i].getUserID()).end();
        }
        writer.end();
        writer.flush();
    }

    /**
     * Writes the parameters as "Parameter" elements of a "Parameters" document, each value as an object.
     */
    public static void writeXMLFileParameters(ParameterProvider[] parameters, OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("Parameters");
        for (int i = 0; i < parameters.length; i++) {
            writer.startTAG("Parameter").attr("name", parameters[i].getName());
            // The value is written inside the Parameter element, before that element is ended.
            XMLTools.writeObject(writer, parameters[i].getValue());
            writer.end();
        }
        writer.end();
        writer.flush();
    }

    /**
     * Writes the data set as a "TableData" document with its class.
     */
    public static void writeXMLFileTableData(TableData tableData, OutputStream out) {
        writeXMLable(tableData, "TableData", out);
    }

    /**
     * @return the data set of the "TableData" document in the stream
     */
    public static TableData readXMLTableData(InputStream in) throws Exception {
        // Builds whatever class the document names. The cast throws ClassCastException where that
        // class is not a TableData.
        return (TableData) XMLTools.readXMLable(XMLableReader.createXMLableReader(in));
    }

    /**
     * @return the connection of the "Connection" document in the stream
     */
    public static Connection readXMLDatabaseConnection(InputStream in) throws Exception {
        return (Connection) XMLTools.readXMLable(XMLableReader.createXMLableReader(in));
    }

    /**
     * Flushes without closing, like the other writers: the stream stays the caller's to close.
     */
    private static void writeXMLable(XMLable xmlable, String tag, OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        XMLTools.writeXMLable(writer, xmlable, tag);
        writer.flush();
    }
}
