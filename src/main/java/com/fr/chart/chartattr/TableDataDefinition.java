package com.fr.chart.chartattr;

import com.fr.base.TableData;
import com.fr.base.chart.chartdata.BaseTableDefinition;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Where a chart takes its data from a data set: the column of its categories and the columns of
 * its series; the rows of one category are summed (or counted, as the chart's summary says). In
 * XML: {@code <TableDataDefinition tableData="orders" category="CUSTOMER" series="QUANTITY"/>},
 * the series columns split by ",".
 */
public class TableDataDefinition implements BaseTableDefinition, XMLable {

    public static final String SUM = "SUM";
    public static final String COUNT = "COUNT";

    private String tableDataName;
    private String categoryColumn;
    private String seriesColumns;
    private transient List<DataModel> dataModels = new ArrayList<DataModel>();

    /**
     * @param dataProcessor the summary of the rows of a category: {@link #COUNT}, else the sum
     * @return the data of the data set's rows
     */
    public ChartData calcu4ChartData(Calculator calculator, Object dataProcessor) {
        TableData tableData = DataCoreUtils.getTableData(calculator, tableDataName);
        if (tableData == null) {
            // Data set not found: null, which ChartCollection turns into empty data.
            return null;
        }
        DataModel model = tableData.createDataModel(calculator);
        // Only the model of the last read is kept.
        dataModels = Collections.singletonList(model);
        // Only a processor equal to COUNT counts; anything else, null included, sums.
        return summarize(model, ComparatorUtils.equals(COUNT, dataProcessor));
    }

    /**
     * @param values the rows, a data model; the rows of a category are summed
     */
    public ChartData createTopChartData(Object values, Calculator calculator) {
        // Anything but a DataModel gives null.
        return values instanceof DataModel ? summarize((DataModel) values, false) : null;
    }

    /**
     * @return the data models the data were last read from
     */
    public List getDataModelList() {
        return dataModels;
    }

    private ChartData summarize(DataModel model, boolean count) {
        try {
            // Matched ignoring case. A missing or null category column puts every row under the
            // single category "".
            int category = column(model, categoryColumn);
            // "QUANTITY, PRICE" gives series "QUANTITY" and "PRICE" once trimmed; null gives no
            // series.
            String[] names = seriesColumns == null ? new String[0] : seriesColumns.split(",");
            List<Object> categories = new ArrayList<Object>();
            List<double[]> rows = new ArrayList<double[]>();
            for (int row = 0; model.hasRow(row); row++) {
                Object key = category < 0 ? "" : model.getValueAt(row, category);
                // Categories are matched with equals and kept in first-seen order.
                int index = categories.indexOf(key);
                if (index < 0) {
                    categories.add(key);
                    rows.add(new double[names.length]);
                    index = categories.size() - 1;
                }
                for (int i = 0; i < names.length; i++) {
                    // A missing series column adds 0 to a sum, but still 1 to a count.
                    int c = column(model, names[i].trim());
                    Object value = c < 0 ? null : model.getValueAt(row, c);
                    // Rows (A,2), (B,5), (A,3) give categories [A, B]: sums [5, 5], counts [2, 1].
                    // Non-numbers add 0 to a sum; COUNT counts every row, nulls included.
                    rows.get(index)[i] += count ? 1 : value instanceof Number ? ((Number) value).doubleValue() : 0;
                }
            }
            List<String> seriesNames = new ArrayList<String>();
            List<double[]> values = new ArrayList<double[]>();
            // Turns one array per category into one array per series, the layout ChartTableData
            // takes.
            for (int i = 0; i < names.length; i++) {
                seriesNames.add(names[i].trim());
                double[] series = new double[categories.size()];
                for (int j = 0; j < categories.size(); j++) {
                    series[j] = rows.get(j)[i];
                }
                values.add(series);
            }
            return new ChartTableData(categories, seriesNames, values);
        } catch (TableDataException e) {
            // Wrapped unchecked, as the callers declare no checked exceptions.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private static int column(DataModel model, String name) throws TableDataException {
        for (int i = 0; i < model.getColumnCount(); i++) {
            // A null name never matches, so the result is -1.
            if (model.getColumnName(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    public String getTableDataName() {
        return tableDataName;
    }

    public void readXML(XMLableReader reader) {
        // Attributes only; a missing one reads as null.
        tableDataName = reader.getAttrAsString("tableData", null);
        categoryColumn = reader.getAttrAsString("category", null);
        seriesColumns = reader.getAttrAsString("series", null);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("TableDataDefinition").attr("tableData", tableDataName).attr("category", categoryColumn)
                .attr("series", seriesColumns).end();
    }

    public Object clone() throws CloneNotSupportedException {
        TableDataDefinition cloned = (TableDataDefinition) super.clone();
        // The clone starts with an empty list of its own and does not share the models last read.
        cloned.dataModels = new ArrayList<DataModel>();
        return cloned;
    }
}
