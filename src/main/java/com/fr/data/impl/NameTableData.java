package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A data set named only: the template's data set of that name, else the server's, found when
 * its rows are asked for. In XML: {@code <Name>customers</Name>}.
 */
public class NameTableData implements TableData {

    private String name;
    /**
     * Remembered only as a convenience and not serialized. clone() clears it so the copy looks the
     * name up again.
     */
    private transient TableData tableData;

    public NameTableData() {
    }

    public NameTableData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the data set the name was found to stand for, null before it was looked for
     */
    public TableData getTableData() {
        return tableData;
    }

    /**
     * @return the data set of the name for the calculation, null where there is none
     */
    public TableData createTableData(Calculator calculator) {
        // Every call looks the name up afresh and overwrites the remembered data set, with null
        // where none is found.
        tableData = DataCoreUtils.getTableData(calculator, name);
        return tableData;
    }

    /**
     * @return the rows of the named data set, an empty model where there is none
     */
    public DataModel createDataModel(Calculator calculator) {
        TableData found = createTableData(calculator);
        return found == null ? DataModel.EMPTY_DATAMODEL : found.createDataModel(calculator);
    }

    public Parameter[] getParameters() {
        // Looked up without a calculator, and the remembered data set is left unchanged.
        TableData found = DataCoreUtils.getTableData(null, name);
        return found == null ? new Parameter[0] : found.getParameters();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Name".equals(reader.getTagName())) {
            name = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Name").textNode(name).end();
    }

    public Object clone() throws CloneNotSupportedException {
        NameTableData cloned = (NameTableData) super.clone();
        cloned.tableData = null;
        return cloned;
    }
}
