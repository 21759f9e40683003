package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A data set whose rows form a tree: the rows of another data set (the original), each with its
 * mark column and the column naming its parent's mark. The columns go by name, else by index.
 * A tree widget builds its {@link RecursionDataModel} from them. In XML:
 * {@code <RecursionTableDataAttr originalTableDataName="regions" markFieldName="ID"
 * parentmarkFieldName="PARENT_ID" markFieldIndex="0" parentmarkFields="1"/>}.
 */
public class RecursionTableData implements TableData {

    private String originalTableDataName;
    private String markFieldName;
    private int markFieldIndex;
    private String parentmarkFieldName;
    /**
     * The parent column's index kept as text, unlike markFieldIndex.
     */
    private String parentmarkFields;

    public String getOriginalTableDataName() {
        return originalTableDataName;
    }

    public String getMarkFieldName() {
        return markFieldName;
    }

    public int getMarkFieldIndex() {
        return markFieldIndex;
    }

    public String getParentmarkFieldName() {
        return parentmarkFieldName;
    }

    /**
     * @return the index of the parent column, as text
     */
    public String getParentmarkFields() {
        return parentmarkFields;
    }

    /**
     * @return the rows of the original data set, an empty model where there is none of that name
     */
    public DataModel createDataModel(Calculator calculator) {
        // Returns the original rows as they are; the mark and parent columns are not applied here.
        TableData original = DataCoreUtils.getTableData(calculator, originalTableDataName);
        return original == null ? DataModel.EMPTY_DATAMODEL : original.createDataModel(calculator);
    }

    public Parameter[] getParameters() {
        // Looked up without a calculator, so it finds only data sets reachable without one.
        TableData original = DataCoreUtils.getTableData(null, originalTableDataName);
        return original == null ? new Parameter[0] : original.getParameters();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "RecursionTableDataAttr".equals(reader.getTagName())) {
            originalTableDataName = reader.getAttrAsString("originalTableDataName", null);
            markFieldName = reader.getAttrAsString("markFieldName", null);
            // Defaults to column 0 when the attribute is absent; the text attributes default to
            // null.
            markFieldIndex = reader.getAttrAsInt("markFieldIndex", 0);
            parentmarkFieldName = reader.getAttrAsString("parentmarkFieldName", null);
            parentmarkFields = reader.getAttrAsString("parentmarkFields", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("RecursionTableDataAttr").attr("originalTableDataName", originalTableDataName)
                .attr("markFieldName", markFieldName).attr("markFieldIndex", markFieldIndex)
                .attr("parentmarkFieldName", parentmarkFieldName).attr("parentmarkFields", parentmarkFields).end();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy suffices: every field is a String or an int, so the copy shares nothing
        // mutable.
        return super.clone();
    }
}
