package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The choices of a data set: of each row, the value of the key column is the model value and
 * that of the value column the view value. In XML:
 * {@code <TableDataDictAttr tableData="customers" keyColumn="ID" valueColumn="NAME"/>}; the data
 * set is the template's one of that name, else the server's. A {@code <Condition class="..">}
 * beside it is the condition of {@link #getCondition()}.
 */
public class TableDataDictionary implements Dictionary {

    private String tableDataName;
    private String keyColumnName;
    private String valueColumnName;
    private Condition condition;

    /**
     * Filled on the first call to entrys and kept until reset or clone. Being transient, a
     * deserialized copy starts empty and loads the rows again.
     */
    private transient List<MV> entries;

    /**
     * @return the index of the key column in the model, -1 where it has no such column
     */
    public int getKeyColumnIndex(DataModel dataModel) throws TableDataException {
        return columnIndex(dataModel, keyColumnName);
    }

    /**
     * @return the index of the value column in the model, -1 where it has no such column
     */
    public int getValueColumnIndex(DataModel dataModel) throws TableDataException {
        return columnIndex(dataModel, valueColumnName);
    }

    /**
     * Names are compared ignoring case, so "id" finds the column "ID". Where two columns differ
     * only in case, the first one wins. A null name matches no column, because
     * equalsIgnoreCase(null) is false.
     */
    private static int columnIndex(DataModel dataModel, String name) throws TableDataException {
        for (int i = 0; i < dataModel.getColumnCount(); i++) {
            if (dataModel.getColumnName(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the data set of the choices, by its name
     */
    public TableData getTableData() {
        return new NameTableData(tableDataName);
    }

    /**
     * Loads the rows once and then hands out iterators over the same list until reset. It is
     * synchronized with reset so that two first callers don't both load. A data set that can't be
     * found gives an empty list, which is kept like any other.
     */
    public synchronized Iterator entrys(Calculator calculator) {
        if (entries == null) {
            List<MV> loaded = new ArrayList<MV>();
            TableData tableData = DataCoreUtils.getTableData(calculator, tableDataName);
            if (tableData != null) {
                DataModel dataModel = tableData.createDataModel(calculator);
                try {
                    int key = getKeyColumnIndex(dataModel);
                    int value = getValueColumnIndex(dataModel);
                    // Reads rows until hasRow says there are no more; an empty data set gives no
                    // choices.
                    for (int row = 0; dataModel.hasRow(row); row++) {
                        loaded.add(new MV(dataModel.getValueAt(row, key), dataModel.getValueAt(row, value)));
                    }
                    dataModel.release();
                } catch (Exception e) {
                    // Any failure, TableDataException included, is thrown unchecked with its
                    // cause. The list stays null, so the next call tries again.
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
            // Assigned only after every row is read, so a failed load leaves nothing cached.
            entries = loaded;
        }
        return entries.iterator();
    }

    public synchronized void reset() {
        entries = null;
    }

    /**
     * @return the parameters of the data set
     */
    public String[] dependence(CalculatorProvider calculator) {
        // Only a Calculator is passed on; any other provider looks the data set up with null. A
        // data set that can't be found gives no names.
        TableData tableData = DataCoreUtils.getTableData(calculator instanceof Calculator ? (Calculator) calculator : null, tableDataName);
        Parameter[] parameters = tableData == null ? new Parameter[0] : tableData.getParameters();
        String[] names = new String[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            names[i] = parameters[i].getName();
        }
        return names;
    }

    public Condition getCondition() {
        return condition;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "TableDataDictAttr".equals(reader.getTagName())) {
            tableDataName = reader.getAttrAsString("tableData", null);
            keyColumnName = reader.getAttrAsString("keyColumn", null);
            valueColumnName = reader.getAttrAsString("valueColumn", null);
        } else if (reader.isChildNode() && "Condition".equals(reader.getTagName())) {
            condition = (Condition) XMLTools.readXMLable(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("TableDataDictAttr").attr("tableData", tableDataName)
                .attr("keyColumn", keyColumnName).attr("valueColumn", valueColumnName).end();
        XMLTools.writeXMLable(writer, condition, "Condition");
    }

    public Object clone() throws CloneNotSupportedException {
        TableDataDictionary cloned = (TableDataDictionary) super.clone();
        // The copy shares the names and the condition but not the loaded rows, so it loads its own
        // on first use.
        cloned.entries = null;
        return cloned;
    }
}
