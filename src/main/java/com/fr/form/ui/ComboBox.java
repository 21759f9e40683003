/*
 * Drop-down selection widget that serves its option list from a dictionary. On page build,
 * createValueResult evaluates the widget value and caches a JSON block in controlAttrData holding
 * the default value and matching options. createJSONConfig then emits that block once under
 * "controlAttr" and clears it, so the two must run in that order on the same instance. Later
 * remote requests go through createJSONData, which reads paging and filter parameters from the
 * request and hands the dictionary to a lazily created, cached DataFilter. XML reading and writing
 * persist the dictionary and the widget value.
 */
package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.form.data.DataBinding;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.ui.DataFilter;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * 下拉选择控件
 */
public class ComboBox extends DictContainedCustomWriteAbleEditor implements DataControl {
    protected WidgetValue widgetValue;

    /**
     * Cap on options sent with the default value. createJSONDataByDefaultValue can go past it, as
     * traced there.
     */
    private int defaultLimit = 500;

    protected boolean previewLimitData = false;

    private DataFilter dataFilter;

    private boolean alwaysReload = false;

    /**
     * Holds the result of the last createValueResult until createJSONConfig emits it and sets it
     * back to null. It is instance state, so every call path that reaches the same widget shares
     * it.
     */
    private JSONObject controlAttrData;

    @Override
    public Map getDependenceMap() {
        return dependenceMap;
    }

    @Override
    public void setDependenceMap(Map dependenceMap) {
        this.dependenceMap = dependenceMap;
    }

    @Override
    public String getXType() {
        return "combo";
    }

    @Override
    public int[] getValueType() {
        return new int[] {
                TYPE_STRING,
                TYPE_DATABINDING,
                TYPE_FORMULA
        };
    }

    @Override
    public void setWidgetValue(WidgetValue widgetValue) {
        this.widgetValue = widgetValue;
    }

    @Override
    public WidgetValue getWidgetValue() {
        return widgetValue;
    }

    /**
     * Creates the filter on the first call and reuses it afterwards. Subclasses choose its type by
     * overriding createDataFilter.
     */
    public DataFilter createDataFilterIfNeed() {
        if (dataFilter == null) {
            dataFilter = createDataFilter();
        }
        return dataFilter;
    }

    protected DataFilter createDataFilter() {
        return new ComboBoxDataFilter();
    }

    @Override
    public String[] dependence(CalculatorProvider cp) {
        // With no dictionary there is nothing to depend on, so an empty array is returned rather
        // than null.
        return dictionary == null ? new String[0] : dictionary.dependence(cp);
    }

    protected boolean supportMultiple() {
        return false;
    }

    /**
     * Builds {value, data}. value is the parsed default or "", and data lists {value: model, text:
     * view} entries. Without a non-empty default or without a dictionary, only value is set.
     */
    private JSONObject createJSONDataByDefaultValue(Object defaultValue, Object valueString, Calculator ca) throws Exception {
        controlAttrData = JSONObject.create();
        controlAttrData.put("value", valueString == null ? "" : valueString);

        if (defaultValue == null || StringUtils.isEmpty(defaultValue.toString()) || dictionary == null) {
            return controlAttrData;
        }
        JSONArray jsonArray = new JSONArray(new ArrayList());
        int limit = this.defaultLimit;
        boolean addDefault = false;
        // Resets the dictionary so the iteration starts from its first entry.
        dictionary.reset();
        Iterator iterator = dictionary.entrys(ca);
        Set<Dictionary.MV> viewSet = new HashSet<Dictionary.MV>();
        boolean isMoreThanLimit = true;
        int count = 0;
        while (iterator.hasNext()) {
            Dictionary.MV mv = (Dictionary.MV) iterator.next();
            // Once count reaches the limit and the default has been seen, one more entry is let
            // through as a has-more marker, and the following iteration breaks. Before the default
            // is seen, the loop keeps going past the limit. Counting only entries with non-empty
            // views, take limit 500: a default at entry 10 gives 501 entries, and a default first
            // matched at entry 700 gives 701.
            if (count >= limit && addDefault) {
                if (!isMoreThanLimit) {
                    break;
                } else {
                    // 超过limit再多加一条，作为是否有更多的标志
                    isMoreThanLimit = false;
                }
            }
            Object model = mv.getModel();
            Object view = mv.getView();
            if (ComparatorUtils.equals(defaultValue, model) || ComparatorUtils.equals(defaultValue, view)) {
                addDefault = true;
            }

            // Entries whose view renders as an empty JSON string are neither added nor counted.
            if (StringUtils.isNotEmpty(FieldEditor.toJSONString(view))) {
                // A repeat here is an MV already in the set, as judged by MV's equals and
                // hashCode.
                if (isRemoveRepeat()) {
                    if (!viewSet.contains(mv)) {
                        viewSet.add(mv);
                        jsonArray.put(JSONObject.create().put("value", mv.getModel()).put("text", view));
                        ++count;
                    }
                } else {
                    jsonArray.put(JSONObject.create().put("value", mv.getModel()).put("text", view));
                    ++count;
                }
            }
        }
        controlAttrData.put("data", jsonArray);
        return controlAttrData;
    }

    /**
     * 构造数据
     */
    public JSONArray createJSONData(SessionIDInfor sessionID, Calculator ca, HttpServletRequest req) throws Exception {
        /*
         * 参数处理
         */
        String startParam = WebUtils.getHTTPRequestParameter(req, "startIndex");
        String valueParam = WebUtils.getHTTPRequestParameter(req, "limitIndex");
        String filterParam = WebUtils.getHTTPRequestParameter(req, new String[]{
                "dataFilter", "filter"
        });
        // A parse failure leaves any value not yet assigned at 0. For example, startIndex "20"
        // with a bad limitIndex gives start 20 and limit 0, and the shown filters treat a limit of
        // 0 as no cap.
        int start = 0;
        int limit = 0;
        try {
            start = Integer.valueOf(startParam);
            limit = Integer.valueOf(valueParam);
        } catch (Exception e) {
            // 参数不合法时使用默认值0
        }

        // The parent's data is the base list, and without a dictionary it is returned as is.
        JSONArray jsonData = super.createJSONData(sessionID, ca, req);

        if (dictionary == null) {
            return jsonData;
        }

        // 添加name空间，允许dependence
        java.util.List nameSpaceS = addParameterAndDependenceNameSpaces(ca, sessionID, req);

        filterAndPutData(ca, jsonData, limit, start, filterParam);

        removeParameterAndDependenceNameSpaces(ca, nameSpaceS);

        return jsonData;
    }

    /**
     * 判断是否重新加载前台数据
     */
    public boolean isReloadData(HttpServletRequest req) {
        // True when the widget is set to always reload or the request carries reload=true, with
        // case ignored.
        return alwaysReload || "true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "reload"));
    }

    /**
     * Takes limit before start but passes them to the filter as start, limit. The filter gets this
     * widget's dictionary and no preset JSON list.
     */
    protected void filterAndPutData(Calculator ca, JSONArray jsonData, int limit, int start, String filterParam) throws Exception {
        DataFilter dataFilter = createDataFilterIfNeed();
        dataFilter.filterAndPutData(ca, jsonData, start, limit, filterParam, isRemoveRepeat(), dictionary, null);
    }

    public void createValueResult(DataControl dc, Calculator ca, JSONObject jo, JSONObject bounds) {
        if (widgetValue == null) {
            setWidgetValue(new WidgetValue());
        }
        // A missing WidgetValue is replaced with an empty one, so evaluation always has an object.
        // The result goes under the upper-cased widget name. If building it throws, the error is
        // logged and jo gets no entry for that name.
        Object defaultValue = widgetValue.createAttrResult(new WidgetValue.WidgetValueInfo(getWidgetName(), supportMultiple(), isRemoveRepeat()), ca, bounds);
        String valueString = parseDefaultValue(defaultValue);
        try {
            jo.put(widgetName.toUpperCase(), createJSONDataByDefaultValue(defaultValue, valueString, ca));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 解析默认值
     * 
     */
    public String parseDefaultValue(Object defaultValue) {
        // Single-value form. ComboCheckBox overrides it to join arrays.
        return defaultValue != null ? Utils.objectToString(defaultValue) : null;
    }

    public String getDataBindDefaultValue(Calculator ca) {
        if (widgetValue == null) {
            setWidgetValue(new WidgetValue());
        }
        // Evaluated against an empty bounds object, and a null result stays null.
        Object defaultValue = widgetValue.createAttrResult(new WidgetValue.WidgetValueInfo(getWidgetName(), supportMultiple(), isRemoveRepeat()), ca, JSONObject.create());
        return defaultValue == null ? null : defaultValue.toString();
    }


    @Override
    public JSONObject createJSONConfig(Repository repo, Calculator ca, NodeVisitor nv) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, ca, nv);
        // A Date value is sent as {date_milliseconds: epoch millis}, so the client receives a
        // number.
        Object value = jo.opt("value");
        if (value instanceof Date) {
            jo.put("value", JSONObject.create().put("date_milliseconds", ((Date) value).getTime()));
        }

        // combox共有属性
        jo.put("autoMode", true);
        // Options are fetched remotely through createJSONData, apart from the controlAttr block
        // that carries the default.
        jo.put("mode", "remote");

        String[] dependence = dependence(ca);
        // The dependence key is added only when the dictionary reports at least one dependence.
        if (!ArrayUtils.isEmpty(dependence)) {
            jo.put("dependence", dependence);
        }
        // 输出默认值对应的数据后置为null
        if (controlAttrData != null) {
            jo.put("controlAttr", controlAttrData);
            controlAttrData = null;
        }

        // When a visitor is given, it is called with "needcache" and the finished config.
        if (nv != null) {
            nv.visit("needcache", jo);
        }
        return jo;
    }

    /**
     * 读xml
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            // The Dictionary, MVList and Dict tags all load the dictionary. The text and
            // databinding tags build a WidgetValue from the element text, while widgetValue reads
            // a full nested object.
            String tagName = reader.getTagName();
            if (tagName.equals("Dictionary") || "MVList".equals(tagName)) { // 兼容
                this.dictionary = DataCoreXmlUtils.readXMLDictionary(reader);
            } else if ("Dict".equals(tagName)) {
                this.dictionary = DataCoreXmlUtils.readXMLDictionary(reader);
            } else if ("widgetValue".equals(tagName)) {
                this.widgetValue = new WidgetValue();
                reader.readXMLObject(widgetValue);
            } else if ("text".equals(tagName)) { // 兼容处理
                this.widgetValue = new WidgetValue(reader.getElementValue());
            } else if ("databinding".equals(tagName)) { // 兼容处理
                this.widgetValue = new WidgetValue(DataBinding.String2DataBinding(reader.getElementValue()));
            }
        }
    }

    /**
     * 读xml
     */
    protected void readDirectEditXML(XMLableReader reader) {
        // XML older than that version stores the direct-edit flag as a bare boolean in the element
        // text. Newer XML is read by the parent.
        if (!reader.getXMLVersion().isAfterPRIVILGE_FOR7_0_5_XML_VERSION()) {// 处理7.0.5之前的版本
            setCustomData(Boolean.valueOf(reader.getElementValue()));
        } else {
            super.readDirectEditXML(reader);
        }
    }

    /**
     * 写xml
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        if (this.dictionary != null) {
            // Always written under the Dictionary tag, whichever of the accepted tags it was read
            // from.
            GeneralXMLTools.writeXMLable(writer, this.dictionary, "Dictionary");
        }

        // Writing fills in an empty WidgetValue when it is missing, so a widget value is always
        // written and the field is non-null afterwards.
        if (widgetValue == null) {
            widgetValue = new WidgetValue();
        }
        widgetValue.writeXML(writer);
    }

    /**
     * 是否相等
     */
    public boolean equals(Object obj) {
        // dependenceMap is compared by reference, while dictionary and widgetValue are compared by
        // value.
        return obj instanceof ComboBox
                && super.equals(obj)
                && ComparatorUtils.equals(this.dictionary, ((ComboBox) obj).dictionary)
                && this.dependenceMap == ((ComboBox) obj).dependenceMap
                && ComparatorUtils.equals(widgetValue, ((ComboBox) obj).widgetValue);
    }

    /**
     * 克隆
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The dictionary is cloned so that the copy's can change on its own. Other fields are left
        // as super.clone sets them.
        ComboBox cb = (ComboBox) super.clone();
        if (dictionary != null) {
            cb.dictionary = (Dictionary) dictionary.clone();
        }

        return cb;
    }

    /**
     * 获得格式化文本
     *
     * @return 格式化文本
     */
    public String getFormatText() {
        return StringUtils.EMPTY;
    }
}
