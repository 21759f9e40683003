package com.fr.form.ui;

import com.fr.base.BaseFormula;
import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.core.DataCoreUtils;
import com.fr.form.FormUtils;
import com.fr.form.data.DataBinding;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.AssistUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The value a widget starts with: a plain value, a formula ({@link FormulaProvider}) evaluated
 * when the widget is shown, or a column of a data set ({@link DataBinding}). Written as a
 * "widgetValue" element holding an "O" element, a "Formula" element or a "DataBinding" element.
 */
public class WidgetValue implements XMLable {

    public static final String XML_TAG = "widgetValue";

    private Object value;

    public WidgetValue() {
    }

    public WidgetValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * @return the text, evaluated where it is a formula ("=..."); the text itself where the formula
     * fails
     */
    public static Object text2Config(String text, CalculatorProvider calculator) {
        // A text that is not a formula is returned as it is. So is any text when there is no
        // calculator.
        if (!StableUtils.canBeFormula(text) || calculator == null) {
            return text;
        }
        try {
            return calculator.evalValue(BaseFormula.createFormulaBuilder().build(text));
        } catch (UtilEvalError e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // A failed formula falls back to its own text, unlike createAttrResult, which gives
            // null.
            return text;
        }
    }

    /**
     * Puts the widget's starting value, evaluated as {@link #createAttrResult} does, into the data
     * under the upper-cased widget name; no value gives "".
     */
    public static void createWidgetValueResult(DataControl control, Calculator calculator, JSONObject data, JSONObject backValues) {
        WidgetValue wv = control.getWidgetValue();
        if (wv == null) {
            return;
        }
        // The control must be a Widget with a non-null name, since the name is upper-cased below.
        String name = ((Widget) control).getWidgetName();
        Object result = wv.createAttrResult(new WidgetValueInfo(name), calculator, backValues);
        try {
            // A null result is sent as "", so the page gets an empty value rather than none.
            data.put(name.toUpperCase(), result == null ? "" : result);
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * @param backValues the values the user gave the widgets before, by widget name (upper-cased
     *                   or as it is), null for none
     * @return the value the user gave the widget before where there is one; else the value
     * evaluated: a formula's result, a bound column's values (the first one for a widget of one
     * value), or the plain value. A widget of several values gets them as an FArray, its repeats
     * left out where it removes repeats.
     */
    public Object createAttrResult(WidgetValueInfo info, Calculator calculator, JSONObject backValues) {
        String name = info.getWidgetName();
        if (backValues != null && name != null) {
            // The page sends names upper-cased, so that key is tried first. A value the user gave
            // wins over the formula or binding, even when that value is empty.
            if (backValues.has(name.toUpperCase())) {
                return backValues.opt(name.toUpperCase());
            }
            if (backValues.has(name)) {
                return backValues.opt(name);
            }
        }
        Object result = value;
        if (value instanceof FormulaProvider) {
            try {
                // A formula value needs a non-null calculator. An evaluation error gives null, not
                // the formula text.
                result = calculator.evalValue(value);
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
                result = null;
            }
        } else if (value instanceof DataBinding) {
            result = columnValues((DataBinding) value, calculator);
        }
        if (result instanceof FArray) {
            FArray array = (FArray) result;
            if (!info.isMultiple()) {
                // A widget of one value takes the first element. An empty array gives null.
                return array.length() == 0 ? null : array.elementAt(0);
            }
            if (info.isRemoveRepeat()) {
                // A LinkedHashSet keeps each value at its first place: [b, a, b] becomes [b, a].
                // Elements are compared with equals.
                Set<Object> distinct = new LinkedHashSet<Object>();
                for (Object element : array) {
                    distinct.add(element);
                }
                return new FArray(distinct);
            }
        }
        // A result that is not an FArray goes as it is, even for a widget of several values.
        return result;
    }

    /**
     * @return the values of the bound column, in row order; an empty array where the data set or
     * the column is missing or can't be read
     */
    private static FArray columnValues(DataBinding binding, Calculator calculator) {
        FArray values = new FArray();
        TableData tableData = DataCoreUtils.getTableData(calculator, binding.getDataSourceName());
        if (tableData == null) {
            return values;
        }
        DataModel model = tableData.createDataModel(calculator);
        try {
            for (int col = 0; col < model.getColumnCount(); col++) {
                // Only the first column whose name matches is read. With no matching column the
                // array stays empty.
                if (ComparatorUtils.tableDataColumnNameEquals(model.getColumnName(col), binding.getDataBindingKey())) {
                    for (int row = 0; row < model.getRowCount(); row++) {
                        values.add(model.getValueAt(row, col));
                    }
                    break;
                }
            }
            model.release();
        } catch (Exception e) {
            // Values read before the failure stay in the returned array.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return values;
    }

    /**
     * Puts the starting value, evaluated as {@link #createAttrResult} does, into the widget's config
     * as "value", unless there is none. Several values go as they are.
     */
    public void createJSONConfig(JSONObject jo, Calculator calculator) throws JSONException {
        // No name means no back values are consulted. multiple is true, so an array goes whole.
        // Repeats are kept.
        Object result = createAttrResult(new WidgetValueInfo(null, true, false), calculator, null);
        if (result != null) {
            jo.put("value", result);
        }
    }

    /**
     * @return the names of the widgets and parameters a formula value depends on, none for another
     * value
     */
    public String[] dependence(CalculatorProvider calculator) {
        return FormUtils.getDependence(value, calculator);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("O".equals(tagName)) {
                value = XMLTools.readObject(reader);
            } else if ("Formula".equals(tagName)) {
                // The element text is the formula content, as writeXML writes it.
                value = BaseFormula.createFormulaBuilder().build(reader.getElementValue());
            } else if ("DataBinding".equals(tagName)) {
                value = DataBinding.String2DataBinding(reader.getElementValue());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (value instanceof FormulaProvider) {
            writer.startTAG("Formula").textNode(((FormulaProvider) value).getContent()).end();
        } else if (value instanceof DataBinding) {
            writer.startTAG("DataBinding").textNode(value.toString()).end();
        } else {
            // A plain value is written as an "O" element and read back by XMLTools.readObject
            // above.
            XMLTools.writeObject(writer, value);
        }
        writer.end();
    }

    /**
     * The copy has its own formula, so evaluating the copy leaves this one's result alone.
     */
    public Object clone() throws CloneNotSupportedException {
        WidgetValue wv = (WidgetValue) super.clone();
        if (value instanceof FormulaProvider) {
            // Only a formula is copied. A DataBinding or plain value is shared with the copy.
            wv.value = ((FormulaProvider) value).clone();
        }
        return wv;
    }

    public boolean equals(Object obj) {
        return obj instanceof WidgetValue && ComparatorUtils.equals(value, ((WidgetValue) obj).value);
    }

    public int hashCode() {
        return AssistUtils.hashCode(value);
    }

    /**
     * What a widget tells of itself when its value is evaluated: its name, whether it takes
     * several values, and whether it leaves repeated ones out.
     */
    public static class WidgetValueInfo {

        private final String widgetName;
        private final boolean multiple;
        private final boolean removeRepeat;

        /**
         * A widget of one value, with repeats kept.
         */
        public WidgetValueInfo(String widgetName) {
            this(widgetName, false, false);
        }

        public WidgetValueInfo(String widgetName, boolean multiple, boolean removeRepeat) {
            this.widgetName = widgetName;
            this.multiple = multiple;
            this.removeRepeat = removeRepeat;
        }

        public String getWidgetName() {
            return widgetName;
        }

        public boolean isMultiple() {
            return multiple;
        }

        public boolean isRemoveRepeat() {
            return removeRepeat;
        }
    }
}
