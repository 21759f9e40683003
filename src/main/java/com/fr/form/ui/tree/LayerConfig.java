package com.fr.form.ui.tree;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * One layer of a tree built from the columns of data: the data set and, of each of its rows, the
 * column of the node's value (model) and of its text (view). The layers of a tree read the same
 * rows, usually of one data set, so that row by row they give a path from a root to a leaf. In XML
 * (the attributes of the LayerConfig element):
 * {@code <LayerConfig tableData="regions" modelColumn="CITY" viewColumn="CITY"/>}.
 */
public class LayerConfig implements XMLable {

    private String tableDataName;
    private String modelColumn;
    private String viewColumn;
    /**
     * This is set only by init, and clone clears it. getRowCount, getModel and getView need init
     * to have been called first.
     */
    private transient DataModel dataModel;

    public String getTableDataName() {
        return tableDataName;
    }

    /**
     * @return the parameters the layer's data set asks for
     */
    public List<String> getDataModelParam(CalculatorProvider cal) {
        List<String> names = new ArrayList<String>();
        // A calculator of another kind looks up the data set with none.
        TableData tableData = DataCoreUtils.getTableData(cal instanceof Calculator ? (Calculator) cal : null, tableDataName);
        // A data set that can't be found asks for no parameters.
        Parameter[] parameters = tableData == null ? new Parameter[0] : tableData.getParameters();
        for (Parameter parameter : parameters) {
            names.add(parameter.getName());
        }
        return names;
    }

    /**
     * Makes the rows of the layer's data set for the calculation.
     */
    public void init(Calculator cal) {
        TableData tableData = DataCoreUtils.getTableData(cal, tableDataName);
        // A missing data set gives no rows rather than failing.
        dataModel = tableData == null ? DataModel.EMPTY_DATAMODEL : tableData.createDataModel(cal);
    }

    public int getRowCount() throws TableDataException {
        return dataModel.getRowCount();
    }

    /**
     * @return the value of the row's node, null where the row has none
     */
    public Object getModel(int row) throws TableDataException {
        return valueAt(row, modelColumn);
    }

    /**
     * @return the text of the row's node
     */
    public Object getView(int row) throws TableDataException {
        return valueAt(row, viewColumn);
    }

    private Object valueAt(int row, String column) throws TableDataException {
        // A row past the end gives null. TreeComboboxData ends the path at that layer.
        if (!dataModel.hasRow(row)) {
            return null;
        }
        for (int i = 0; i < dataModel.getColumnCount(); i++) {
            // Column names match in any letter case, and the first match wins. No match, or a null
            // column name, gives null.
            if (dataModel.getColumnName(i).equalsIgnoreCase(column)) {
                return dataModel.getValueAt(row, i);
            }
        }
        return null;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing attribute reads as null.
            tableDataName = reader.getAttrAsString("tableData", null);
            modelColumn = reader.getAttrAsString("modelColumn", null);
            viewColumn = reader.getAttrAsString("viewColumn", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // This writes attributes only; the caller opens and closes the element.
        writer.attr("tableData", tableDataName).attr("modelColumn", modelColumn).attr("viewColumn", viewColumn);
    }

    public Object clone() {
        try {
            LayerConfig cloned = (LayerConfig) super.clone();
            // The copy holds no rows until its own init is called.
            cloned.dataModel = null;
            return cloned;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
