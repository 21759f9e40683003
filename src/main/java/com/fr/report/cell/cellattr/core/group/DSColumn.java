package com.fr.report.cell.cellattr.core.group;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.RowsDataModel;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.AssistUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The value of a cell that shows a column of a data set: the cell expands to one cell per group of
 * the rows it takes. The rows are filtered by the condition, grouped by the grouper, the groups
 * sorted by their values (order 1 ascending, 2 descending) and each group's value turned by the
 * result formula ("$$$" the value, the group's rows the current rows of the data set).
 * <p>
 * In XML it is an "O" element of type XMLable whose attributes name the data set ("dsName"), the
 * column ("column"), the order and whether the column takes all rows of its data set ("reselect");
 * its children are the "Condition", the grouper ("RG", with its class), the "Result" formula and
 * each dynamic parameter of the data set ("Parameter" with its name and its "O" value).
 */
public class DSColumn implements XMLable {

    private String dsName;
    private TableDataColumn column;
    private Condition condition;
    private RecordGrouper grouper = new FunctionGrouper();
    private int order;
    private String result;
    private Parameter[] parameters = new Parameter[0];
    private boolean reselect;

    public String getDSName() {
        return dsName;
    }

    public TableDataColumn getColumn() {
        return column;
    }

    /**
     * @return the test of the rows, null where every row passes
     */
    public Condition getCondition() {
        return condition;
    }

    public RecordGrouper getGrouper() {
        return grouper;
    }

    /**
     * @return the values the data set is queried with, for a data set that takes parameters
     */
    public Parameter[] getParameters() {
        return parameters;
    }

    /**
     * @return true where the column takes all rows of its data set, not only those of its parents
     */
    public boolean isReselect() {
        return reselect;
    }

    /**
     * @return true where the rows are filtered, sorted or turned, or the data set takes parameters
     */
    public boolean isAttrNotEmpty() {
        return condition != null || order != 0 || result != null || parameters.length > 0;
    }

    /**
     * @param model      the data set's rows
     * @param columnIndex the index of the column in the model, -1 for the row number
     * @param rows       the rows the cell takes
     * @return the groups the cell expands to, in their order
     */
    public Group[] dealwith_condition_group_sort_select_result(DataModel model, int columnIndex, int[] rows, Calculator calculator) {
        // Rows not passing the condition are dropped before grouping, so a group never holds them.
        int[] selected = condition == null ? rows : condition.evalTableData(model, rows, columnIndex, calculator);
        // The grouper always gets an array, empty where the condition gave null.
        Group[] groups = grouper.group(model, columnIndex, selected == null ? new int[0] : selected, calculator);
        if (order != 0) {
            // Arrays.sort keeps groups of equal value in the grouper's order; any order but 2
            // sorts ascending.
            Arrays.sort(groups, new Comparator<Group>() {
                public int compare(Group a, Group b) {
                    int c = ComparatorUtils.compare(a.getValue(), b.getValue());
                    return order == 2 ? -c : c;
                }
            });
        }
        if (result != null) {
            for (int i = 0; i < groups.length; i++) {
                // The group keeps its rows and only its value is replaced by the formula's result.
                groups[i] = new Group(result(model, groups[i], calculator), groups[i].getArray());
            }
        }
        return groups;
    }

    private Object result(DataModel model, Group group, Calculator calculator) {
        CurrentValueNameSpace ns = new CurrentValueNameSpace(group.getValue());
        // The current rows are saved first so the finally block can restore them after evaluating.
        Object rows = calculator.getAttribute(RowsDataModel.KEY);
        // "$$$" is bound to the group's value only while the formula is evaluated.
        calculator.pushNameSpace(ns);
        calculator.setAttribute(RowsDataModel.KEY, new RowsDataModel(model, group.getArray()));
        try {
            return calculator.evalValue(result);
        } catch (UtilEvalError e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // A formula that fails is logged and the group keeps its own value.
            return group.getValue();
        } finally {
            // Restored even on failure, so later evaluations see the rows and names they had
            // before.
            calculator.removeNameSpace(ns);
            calculator.setAttribute(RowsDataModel.KEY, rows);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            dsName = reader.getAttrAsString("dsName", null);
            String name = reader.getAttrAsString("column", null);
            // The column is kept as an object made from its name; an absent name leaves no column.
            column = name == null ? null : TableDataColumn.createColumn(name);
            order = reader.getAttrAsInt("order", 0);
            reselect = reader.getAttrAsBoolean("reselect", false);
            // Attributes are read apart from the child elements, which come in later calls.
            return;
        }
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("Condition".equals(tag)) {
            condition = DataCoreXmlUtils.readCondition(reader);
        } else if ("RG".equals(tag)) {
            grouper = (RecordGrouper) XMLTools.readXMLable(reader);
        } else if ("Result".equals(tag)) {
            // An absent "Result" element leaves the result null, so the values are not turned.
            result = reader.getElementValue();
        } else if ("Parameter".equals(tag)) {
            // Each parameter's value comes from its "O" child, null where there is none.
            final Parameter parameter = new Parameter(reader.getAttrAsString("name", null), null);
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "O".equals(reader.getTagName())) {
                        parameter.setValue(XMLTools.readObject(reader));
                    }
                }
            });
            // Appending rebuilds the array, keeping the parameters in XML order.
            List<Parameter> list = new ArrayList<Parameter>(Arrays.asList(parameters));
            list.add(parameter);
            parameters = list.toArray(new Parameter[list.size()]);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("dsName", dsName).attr("column", column == null ? null : TableDataColumn.getColumnName(column))
                .attr("order", order).attr("reselect", reselect);
        DataCoreXmlUtils.writeXMLCondition(writer, condition);
        XMLTools.writeXMLable(writer, grouper, "RG");
        // No "Result" element is written without a formula, which reads back as null.
        if (result != null) {
            writer.startTAG("Result").textNode(result).end();
        }
        for (Parameter parameter : parameters) {
            writer.startTAG("Parameter").attr("name", parameter.getName());
            XMLTools.writeObject(writer, parameter.getValue());
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DSColumn cloned = (DSColumn) super.clone();
        cloned.condition = (Condition) StableUtils.cloneObject(condition);
        // Condition, grouper and parameters are copied; the column object is shared with the copy.
        cloned.grouper = (RecordGrouper) grouper.clone();
        cloned.parameters = (Parameter[]) StableUtils.cloneObject(parameters);
        return cloned;
    }

    private Object[] fields() {
        // The column is compared by name, and the parameters as a list so each one's equals is
        // used rather than array identity.
        return new Object[]{dsName, column == null ? null : TableDataColumn.getColumnName(column), condition, grouper,
                order, result, Arrays.asList(parameters), reselect};
    }

    public boolean equals(Object obj) {
        return obj instanceof DSColumn && Arrays.equals(fields(), ((DSColumn) obj).fields());
    }

    public int hashCode() {
        // Only name and result, both of which equal columns share, so this agrees with equals.
        return AssistUtils.hashCode(dsName, result);
    }
}
