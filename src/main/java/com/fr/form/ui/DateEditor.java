/*
 * Holds a date widget's allowed range, display format and value, and turns them into JSON for the
 * browser and into XML for storage. Each bound is kept either as MM/dd/yyyy text or as a formula;
 * setStartDate and setEndDate clear one form when they set the other. createJSONConfig and
 * createJSONData resolve the bounds, evaluating formulas through the calculator, and pass each
 * result through value2Config so the browser gets text in formatText. readXML and writeXML keep
 * the same text-or-formula choice for each bound, and readXML gives nodes of the old date-time
 * widget class a default pattern with hours and minutes.
 */
package com.fr.form.ui;

import com.fr.base.BaseFormula;
import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Utils;
import com.fr.data.core.FormatField;
import com.fr.form.FormUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 控件-日期控件
 */
public class DateEditor extends DirectWriteEditor implements DataControl {

    /**
     * When set, this text is preferred over startDateFM by createJSONConfig and writeXML, while
     * getStartDate and getStartDateValue check the formula first.
     */
    private String startDate;  //值域开始下限 MM/dd/yyyy形式
    private String endDate;    //值域上限 MM/dd/yyyy形式
    /**
     * Evaluated on each request rather than stored as a fixed date.
     */
    private BaseFormula startDateFM;//支持设置为一个公式来设置开始下限
    private BaseFormula endDateFM;//支持设置为一个公式来设置结束下限
    /**
     * SimpleDateFormat pattern used whenever a Date is turned into text; writeXML leaves it out
     * while it equals getDefaultFormatText.
     */
    private String formatText = "yyyy-MM-dd";//文本日期格式
    /**
     * When true, createValueResult sends a Date unformatted and createJSONConfig adds a returnDate
     * flag to the config.
     */
    private boolean returnDate = false;
    /**
     * May be set to null: createValueResult then writes nothing, and getDataBindDefaultValue
     * replaces it with a new empty WidgetValue.
     */
    private WidgetValue widgetValue = new WidgetValue();


    /**
     * xType 前台相应的xType
     */
    @Override
    public String getXType() {
        return "datetime";
    }
    /**
     * 文本日期设置
     */
    public String getFormatText() {
        return formatText;
    }

    /**
     * 文本日期设置
     */
    public void setFormatText(String formatText) {
        this.formatText = formatText;
    }

    /**
     * 数据的类型
     */
    public int[] getValueType() {
        return new int[]{4, 3, 2};
    }

    public void setWidgetValue(WidgetValue widgetValue) {
        this.widgetValue = widgetValue;
    }

    /**
     * 控件值
     */

    public WidgetValue getWidgetValue() {
        return this.widgetValue;
    }

    /**
     * 计算自身依赖的控件
     */
    public String[] dependence(CalculatorProvider cal) {
        // Each bound is passed as getStartDate/getEndDate returns it: the unevaluated formula if
        // set, otherwise a parsed Date or null.
        String sd[] = FormUtils.getDependence(getStartDate(), cal);
        String ed[] = FormUtils.getDependence(getEndDate(), cal);
        // Start names come first and end names already present are skipped; start [A, B] and end
        // [B, C] give [A, B, C].
        List<String> list = new ArrayList<String>();
        list.addAll(Arrays.asList(sd));
        for (int i = 0; i < ed.length; i++) {
            if (!list.contains(ed[i])) {
                list.add(ed[i]);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * 得到公式获得的开始日期
     *
     * @param calculator
     * @return
     * @throws Exception
     */
    public Object getStartDateValue(Calculator calculator) throws Exception {
        // The formula wins over the text and is evaluated against whatever namespaces the caller
        // has pushed, as createJSONData does with session parameters and dependence values.
        if (startDateFM != null) {
            return calculator.eval(startDateFM);
        } else if (startDate != null) {
            return DateUtils.string2Date(startDate, true);
        } else {
            return null;
        }
    }

    /**
     * 得到公式获得的结束日期
     *
     * @param calculator
     * @return
     * @throws Exception
     */
    public Object getEndDateValue(Calculator calculator) throws Exception {
        if (endDateFM != null) {
            return calculator.eval(endDateFM);
        } else if (endDate != null) {
            return DateUtils.string2Date(endDate, true);
        } else {
            return null;
        }
    }

    /**
     * 得到开始日期
     *
     * @return 开始日期
     */

    public Object getStartDate() {
        // Unlike getStartDateValue, a formula is returned unevaluated, which is what dependence
        // inspects.
        if (startDateFM != null) {
            return startDateFM;
        } else if (startDate != null) {
            return DateUtils.string2Date(startDate, true);
        } else {
            return null;
        }
    }

    /**
     * 设置开始日期
     *
     * @param value 开始日期
     */

    public void setStartDate(Object value) {
        // After this setter at most one of startDateFM and startDate is non-null; a Date is stored
        // as MM/dd/yyyy text, and any other value, including null or a String, clears both.
        if (value instanceof BaseFormula) {
            startDateFM = (BaseFormula) value;
            startDate = null;
        } else if (value instanceof Date) {
            startDateFM = null;
            startDate = DateUtils.getDate2Str("MM/dd/yyyy", (Date) value);
        } else {
            startDateFM = null;
            startDate = null;
        }
    }

    /**
     * 得到结束日期
     *
     * @return 结束日期
     */

    public Object getEndDate() {
        if (endDateFM != null) {
            return endDateFM;
        } else if (endDate != null) {
            return DateUtils.string2Date(endDate, true);
        } else {
            return null;
        }
    }

    /**
     * 设置结束日期
     *
     * @param value 结束日期
     */
    public void setEndDate(Object value) {
        // Same rule as setStartDate, applied to the end bound.
        if (value instanceof BaseFormula) {
            endDateFM = (BaseFormula) value;
            endDate = null;
        } else if (value instanceof Date) {
            endDateFM = null;
            endDate = DateUtils.getDate2Str("MM/dd/yyyy", (Date) value);
        } else {
            endDateFM = null;
            endDate = null;
        }
    }

    /**
     * 得到开始日期的String形式
     *
     * @return 开始日期的String形式
     */

    public String getStartText() {
        // Raw MM/dd/yyyy text, or null when the bound is a formula or unset.
        return this.startDate;
    }

    /**
     * 设置开始日期的String形式
     *
     * @param value 开始日期
     */

    public void setStartText(String value) {
        // Writes the field directly and leaves startDateFM as it is.
        this.startDate = value;
    }

    /**
     * 得到结束日期的String形式
     *
     * @return 结束日期的String形式
     */

    public String getEndText() {
        return this.endDate;
    }

    /**
     * 设置结束日期的String形式
     *
     * @param value 结束日期
     */

    public void setEndText(String value) {
        // Writes the field directly and leaves endDateFM as it is.
        this.endDate = value;
    }

    /**
     * 得到开始日期的公式
     *
     * @return 返回开始日期的公式
     */
    public BaseFormula getStartDateFM() {
        return startDateFM;
    }

    /**
     * 设置开始日期的公式
     *
     * @param startDateFM 开始日期的公式
     */
    public void setStartDateFM(BaseFormula startDateFM) {
        // Leaves startDate as it is; createJSONConfig and writeXML use a non-null startDate in
        // preference to this formula.
        this.startDateFM = startDateFM;
    }

    /**
     * 得到的结束日期的公式
     *
     * @return 返回结束期的公式
     */
    public BaseFormula getEndDateFM() {
        return endDateFM;
    }

    /**
     * 设置的结束日期的公式
     *
     * @param endDateFM 结束日期公式
     */
    public void setEndDateFM(BaseFormula endDateFM) {
        // Leaves endDate as it is; createJSONConfig and writeXML use a non-null endDate in
        // preference to this formula.
        this.endDateFM = endDateFM;
    }


    /**
     * 判断当前的返回值是不是date型
     *
     * @return 为date型则返回true
     */
    public boolean isReturnDate() {
        return returnDate;
    }

    /**
     * 设置值是否为date型
     *
     * @param returnDate 为true时值为date型
     */
    public void setReturnDate(boolean returnDate) {
        this.returnDate = returnDate;
    }

    /**
     * 控件参数回显
     */
    public void createValueResult(DataControl dc, Calculator cal, JSONObject jo, JSONObject backParameter) {
        // With no widgetValue nothing is written to jo for this widget.
        if (widgetValue == null) {
            return;
        }
        WidgetValue.WidgetValueInfo wi = new WidgetValue.WidgetValueInfo(this.getWidgetName());
        Object target = this.getWidgetValue().createAttrResult(wi, cal, backParameter);
        // A Date becomes text in formatText unless the widget returns dates or has no pattern;
        // other values are passed through as they are.
        if (!returnDate && target instanceof Date && formatText != null) {
            target = new SimpleDateFormat(formatText).format((Date) target);
        }
        try {
            // The key is the upper-cased widget name, and a null result is sent as an empty
            // string.
            jo.put(this.widgetName.toUpperCase(), target == null ? "" : target);
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 数据绑定时控件的默认值
     */
    public String getDataBindDefaultValue(Calculator cal) {
        String defaultValue = null;
        // Unlike createValueResult, a missing widgetValue is recreated here and returnDate is
        // ignored.
        if (widgetValue == null) {
            this.setWidgetValue(new WidgetValue());
        }
        WidgetValue.WidgetValueInfo wi = new WidgetValue.WidgetValueInfo(this.getWidgetName());
        Object value = this.getWidgetValue().createAttrResult(wi, cal, JSONObject.create());
        // Null stays null, a Date is formatted with a non-null formatText, and anything else goes
        // through Utils.objectToString.
        if (value == null) {
            value = defaultValue;
        } else if (value instanceof Date && formatText != null) {
            value = new SimpleDateFormat(formatText).format((Date) value);
        } else {
            value = Utils.objectToString(value);
        }
        return (String) value;
    }

    /**
     * 生成控件的配置 （查询控件用）
     */
    public JSONObject createJSONConfig(Repository repository, Calculator cal, NodeVisitor nodeVisitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cal, nodeVisitor);

        //处理value为date的情况
        try {
            // A null value key is dropped, and a Date is replaced by an object holding its epoch
            // milliseconds; any error while reading the key is ignored so the rest of the config
            // is still built.
            Object obj = jo.get("value");
            if (obj == null) {
                jo.remove("value");
            } else if (obj instanceof Date) {
                jo.put("value", new JSONObject().put("date_milliseconds", ((Date) obj).getTime()));
            }
        } catch (Exception e) {
        }


        // The format is sent only when non-empty, and customFormat marks a pattern that is not
        // among FormatField's predefined date formats.
        if (StringUtils.isNotEmpty(formatText)) {
            jo.put("format", formatText);

            if (!ArrayUtils.contains(FormatField.getInstance().getDateFormatArray(), formatText)) {
                jo.put("customFormat", true);
            }
        }

        // The text bound goes first; a formula is evaluated only when no text is set, and an
        // evaluation error is logged and leaves startDate out of the config.
        if (startDate != null) {
            jo.put("startDate", value2Config(startDate, cal));
        } else {
            if (startDateFM != null) {
                try {
                    // The formula's content text is evaluated with the calculator as passed in,
                    // without the session and dependence namespaces that createJSONData pushes.
                    Object dateValue = cal.evalValue(startDateFM.getContent());
                    jo.put("startDate", value2Config(dateValue, cal));
                } catch (UtilEvalError e) {
                    FRContext.getLogger().error(e.getMessage());
                }
            }
        }
        // Same precedence as the start bound: text first, then the evaluated formula.
        if (endDate != null) {
            jo.put("endDate", value2Config(endDate, cal));
        } else {
            if (endDateFM != null) {
                try {
                    Object dateValue = cal.evalValue(endDateFM.getContent());
                    jo.put("endDate", value2Config(dateValue, cal));
                } catch (UtilEvalError e) {
                    FRContext.getLogger().error(e.getMessage());
                }
            }
        }

        if (this.returnDate) {
            jo.put("returnDate", true);
        }


        // Dependence names are sent only when at least one exists.
        String[] dependence = this.dependence(cal);
        if (!ArrayUtils.isEmpty(dependence)) {
            jo.put("dependence", dependence);
        }


        return jo;
    }

    /**
     * 生成控件的数据 （查询控件用）
     *
     * @throws Exception
     */
    public JSONArray createJSONData(SessionIDInfor sessionID, Calculator cal, HttpServletRequest request) throws Exception {
        // The parent's data array gets one extra object holding both bounds as text.
        JSONArray ja = super.createJSONData(sessionID, cal, request);
        ParameterMapNameSpace ps = ParameterMapNameSpace.create(sessionID.getParameterMap4Execute());
        FieldEditor.DependenceNameSpace dps = new FieldEditor.DependenceNameSpace(WebUtils.getHTTPRequestParameter(request, "dependence"));
        // Session parameters and the request's dependence values are pushed so bound formulas can
        // read them, and the same two namespaces are removed before returning.
        cal.pushNameSpace(ps);
        cal.pushNameSpace(dps);
        JSONObject jo = JSONObject.create();
        jo.put("startDate", value2Config(getStartDateValue(cal), cal));
        jo.put("endDate", value2Config(getEndDateValue(cal), cal));
        ja.put(jo);
        cal.removeNameSpace(ps);
        cal.removeNameSpace(dps);
        return ja;
    }


    /**
     * 把Object转换为Json对象
     *
     * @param object
     * @param cal    公式计算器
     * @return
     */
    public Object value2Config(Object object, CalculatorProvider cal) {
        // Turns a bound into browser text: a Date is formatted, null becomes an empty string, and
        // other values are stringified, parsed as a date and reformatted, falling back to toString
        // when parsing fails. A stored MM/dd/yyyy text bound thus comes out in formatText.
        if (object instanceof Date) {
            return new SimpleDateFormat(formatText).format((Date) object);
        }
        if (object == null) {
            return "";
        }

        //try convert obj to date.
        String s = Utils.objectToString(object);
        try {
            Date date = DateUtils.string2Date(s, false);
            return new SimpleDateFormat(formatText).format(date);
        } catch (Exception e) {
            //do Nothing
        }

        return object.toString();
    }

    @Override
    public String[] supportedEvents() {
        return new String[]{"afterinit", "afteredit", "stopedit"};
    }

    /**
     * 判断两个大控件是否相等
     */
    public boolean equals(Object object) {
        // Beyond the parent's fields only the text bounds and returnDate are compared; formulas,
        // formatText and widgetValue are not.
        if (!(object instanceof DateEditor)) {
            return false;
        }
        return super.equals(object)
                && ComparatorUtils.equals(startDate, ((DateEditor) object).startDate)
                && ComparatorUtils.equals(endDate, ((DateEditor) object).endDate)
                && returnDate == ((DateEditor) object).returnDate;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Each call handles one node: a DateAttr child sets format, bounds and returnDate, and a
        // widgetValue child replaces the value object.
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("DateAttr".equals(tag)) {
                BaseFormula bf = null;
                String format = null;
                if ((format = reader.getAttrAsString("format", null)) != null) {
                    setFormatText(format);
                }
                String docs = null;
                // Text is read in preference to a formula, mirroring writeXML; when neither
                // attribute is present the fields keep their current values.
                if ((docs = reader.getAttrAsString("start", null)) != null) {
                    this.startDate = docs;
                } else if ((docs = reader.getAttrAsString("startdatefm", null)) != null) {
                    bf = BaseFormula.createFormulaBuilder().build(docs);
                    startDateFM = bf;
                }
                docs = null;
                if ((docs = reader.getAttrAsString("end", null)) != null) {
                    this.endDate = docs;
                } else if ((docs = reader.getAttrAsString("enddatefm", null)) != null) {
                    bf = BaseFormula.createFormulaBuilder().build(docs);
                    endDateFM = bf;
                }
                // Missing means false, matching writeXML, which writes the attribute only when
                // true.
                this.returnDate = reader.getAttrAsBoolean("returnDate", false);
            } else if ("widgetValue".equals(tag)) {
                this.widgetValue = new WidgetValue();
                reader.readXMLObject(this.widgetValue);

            }
        }
        // Runs on every call: a node whose class attribute names the old date-time widget and has
        // no format attribute gets the old pattern with hours and minutes.
        if (ComparatorUtils.equals(reader.getAttrAsString("class", null), oldDateTimeWidgetTag) &&
                reader.getAttrAsString("format", null) == null) {
            setFormatText(oldDateTimeFormat);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("DateAttr");
        // Omitting the default lets readXML keep the field's initial value when the attribute is
        // absent.
        if (!ComparatorUtils.equals(this.getFormatText(), getDefaultFormatText())) {
            writer.attr("format", this.getFormatText());
        }
        // An empty start text counts as unset, so the formula is written instead.
        if (!StringUtils.isEmpty(startDate)) {
            writer.attr("start", startDate);
        } else if (startDateFM != null) {
            writer.attr("startdatefm", startDateFM.getContent());
        }
        if (!StringUtils.isEmpty(endDate)) {
            writer.attr("end", endDate);
        } else if (endDateFM != null) {
            writer.attr("enddatefm", endDateFM.getContent());
        }
        if (returnDate) {
            writer.attr("returnDate", true);
        }
        writer.end();
        // Written after DateAttr is closed, so readXML meets it as a separate widgetValue child.
        if (widgetValue != null) {
            this.widgetValue.writeXML(writer);
        }
    }

    /**
     * Overridable, so a subclass can change which format is left out of the XML.
     */
    protected String getDefaultFormatText() {
        return "yyyy-MM-dd";
    }

    //表示旧版本标签.
    public static String oldDateTimeWidgetTag = "com.fr.report.web.ui.DateTimeEditor";
    //表示旧版本标签默认的format.
    public static String oldDateTimeFormat = "yyyy-MM-dd HH:mm";
}
