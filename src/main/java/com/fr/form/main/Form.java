package com.fr.form.main;

import com.fr.base.TableData;
import com.fr.base.io.IOFile;
import com.fr.data.TableDataSource;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A form template read from its file (a .frm), in the XML of a workbook's data sets:
 * <pre>
 * &lt;Form xmlVersion=".."&gt;
 *   &lt;TableDataMap&gt;&lt;TableData name=".." class=".."&gt;..&lt;/TableData&gt;..&lt;/TableDataMap&gt;
 *   ..
 * &lt;/Form&gt;
 * </pre>
 */
public class Form implements TableDataSource, IOFile, XMLReadable {

    private Map<String, TableData> tableDatas = new LinkedHashMap<String, TableData>();

    public TableData getTableData(String name) {
        return tableDatas.get(name);
    }

    public void putTableData(String name, TableData tableData) {
        tableDatas.put(name, tableData);
    }

    public Iterator getTableDataNameIterator() {
        return tableDatas.keySet().iterator();
    }

    /**
     * Reads the form from the XML in the stream, and closes the stream.
     */
    public void readStream(InputStream in) throws Exception {
        try {
            XMLTools.readInputStreamXML(this, in);
        } finally {
            in.close();
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "TableDataMap".equals(reader.getTagName())) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "TableData".equals(r.getTagName())) {
                        String name = r.getAttrAsString("name", null);
                        TableData tableData = (TableData) XMLTools.readXMLable(r);
                        if (name != null && tableData != null) {
                            tableDatas.put(name, tableData);
                        }
                    }
                }
            });
        }
    }
}
