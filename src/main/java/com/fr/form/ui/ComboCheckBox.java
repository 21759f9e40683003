/*
 * Multi-select drop-down built on ComboBox. supportMultiple returns true, so the widget value can
 * evaluate to several values. parseDefaultValue joins them into one string using the delimiter and
 * the start and end symbols, and createJSONConfig adds those settings to the client config. Option
 * requests go through ComboCheckBoxDataFilter, which receives the delimiter so that a filter
 * holding several chosen values can be split. The settings persist in an RAAttr XML element.
 */
package com.fr.form.ui;

import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONUtils;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.springframework.util.CollectionUtils;
import com.fr.ui.DataFilter;

import java.util.Iterator;

/**
 * 下拉框复选组件
 */
public class ComboCheckBox extends ComboBox {
    private String delimiter = ","; // 多选值的分隔符，默认逗号

    private String startSymbol = "";

    private String endSymbol = "";

    /**
     * Stored inverted against the public isReturnString and setReturnString pair.
     */
    private boolean returnArray = true; // 下拉复选框组件是否返回数组，默认返回数组

    /**
     * Picks the client type in getXType: "tagcombocheckbox" when true, "combocheckbox" otherwise.
     */
    private boolean supportTag = true;
    
    
    /**
     * 获得分隔符
     * 
     * @return 分隔符
     */
    public String getDelimiter() {
        return delimiter;
    }

    /**
     * 设置分隔符
     * 
     * @param delimiter 分隔符
     */
    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public String getStartSymbol() {
        return this.startSymbol;
    }

    public void setStartSymbol(String start) {
        this.startSymbol = start;
    }

    public String getEndSymbol() {
        return this.endSymbol;
    }

    public void setEndSymbol(String end) {
        this.endSymbol = end;
    }

    public boolean isReturnString() {
        return !this.returnArray;
    }

    public void setReturnString(boolean returnString) {
        this.returnArray = !returnString;
    }

    @Override
    public String getXType() {
        if (supportTag) {
            return "tagcombocheckbox";
        }
        return "combocheckbox";
    }

    public boolean isSupportTag() {
        return supportTag;
    }

    public void setSupportTag(boolean supportTag) {
        this.supportTag = supportTag;
    }

    protected boolean supportMultiple() {
        return true;
    }

    /**
     * An FArray or a Java array becomes a delimiter-joined string wrapped in the symbols. For
     * example, values a and b with delimiter ";", start "(" and end ")" give "(a;b)", and an empty
     * array gives "()". Other objects get the single-value conversion, and null stays null.
     */
    @Override
    public String parseDefaultValue(Object defaultVals) {
        if (defaultVals == null) {
            return null;
        }
        if (defaultVals instanceof FArray) {
            StringBuilder obb = new StringBuilder(this.startSymbol);
            processIterableValue(obb, ((FArray) defaultVals).iterator());
            obb.append(this.endSymbol);
            return obb.toString();
        } else if (defaultVals.getClass().isArray()) {
            StringBuilder obb = new StringBuilder(this.startSymbol);
            processIterableValue(obb, CollectionUtils.arrayToList(defaultVals).iterator());
            obb.append(this.endSymbol);
            return obb.toString();    
        }
        return Utils.objectToString(defaultVals);
    }

    /**
     * Appends each element's toString, with the delimiter only between elements and none after the
     * last.
     */
    private void processIterableValue(StringBuilder obb, Iterator ai) {
        while (ai.hasNext()) {
            obb.append(ai.next().toString());
            if (ai.hasNext()) {
                obb.append(this.delimiter);
            }
        }
    }

    @Override
    public String getDataBindDefaultValue(Calculator ca) {
        if (widgetValue == null) {
            setWidgetValue(new WidgetValue());
        }
        // The parent uses toString here, but this result goes through parseDefaultValue so that
        // arrays are joined.
        Object defaultVals = widgetValue.createAttrResult(new WidgetValue.WidgetValueInfo(getWidgetName(), supportMultiple(), isRemoveRepeat()), ca, JSONObject.create());
        return parseDefaultValue(defaultVals);
    }

    @Override
    public JSONObject createJSONConfig(Repository repository, Calculator ca, NodeVisitor nv) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, ca, nv);
        // An empty delimiter or empty symbols are left out of the config, while returnArray and
        // supportTag are always sent.
        if (StringUtils.isNotEmpty(this.delimiter)) {
            jo.put("delimiter", this.delimiter);
        }
        jo.put("returnArray", this.returnArray);
        jo.put("supportTag", this.supportTag);
        
        if (StringUtils.isNotEmpty(this.startSymbol)) {
            jo.put("startSymbol", this.startSymbol);
        }
        
        if (StringUtils.isNotEmpty(this.endSymbol)) {
            jo.put("endSymbol", this.endSymbol);
        }
        
        return jo;
    }

    /**
     * 按照 start/limit 过滤数据
     */
    protected void filterAndPutData(Calculator ca, JSONArray jsonData, int limit, int start, String filterParam) throws Exception {
        DataFilter filter = createDataFilterIfNeed();
        // Same as the parent, except that the delimiter is passed as an extra final argument for
        // splitting multi-value filters.
        filter.filterAndPutData(ca, jsonData, start, limit, filterParam, isRemoveRepeat(), dictionary, null, this.delimiter);
    }

    @Override
    protected DataFilter createDataFilter() {
        return new ComboCheckBoxDataFilter();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("RAAttr".equals(tagName)) {
                // Each attribute falls back to the current field value, so a missing attribute
                // keeps whatever the field held.
                this.returnArray = reader.getAttrAsBoolean("isArray", this.returnArray);
                this.delimiter = reader.getAttrAsString("delimiter", this.delimiter);
                this.startSymbol = reader.getAttrAsString("start", this.startSymbol);
                this.endSymbol = reader.getAttrAsString("end", this.endSymbol);
                this.supportTag = reader.getAttrAsBoolean("supportTag", this.supportTag);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("RAAttr");
        // delimiter, isArray, start and end are written only when the widget returns a string. A
        // comma delimiter and empty symbols are left out even then.
        if (!this.returnArray) {
            // 分隔符为默认的","时,不需要写xml
            if (!",".equals(this.delimiter)) {
                writer.attr("delimiter", this.delimiter);
            }
            
            writer.attr("isArray", this.returnArray);
            if (StringUtils.isNotEmpty(this.startSymbol)) {
                writer.attr("start", this.startSymbol);
            }
            if (StringUtils.isNotEmpty(this.endSymbol)) {
                writer.attr("end", this.endSymbol);
            }
        }
        // supportTag is written only when false. On a fresh instance, readXML's fallback to the
        // current value restores true when the attribute is absent.
        if (!this.supportTag) {
            writer.attr("supportTag", false);
        }
        writer.end();
    }


    public boolean equals(Object obj) {
        // Adds supportTag, delimiter and returnArray to ComboBox's comparison.
        return obj instanceof ComboCheckBox && super.equals(obj)
               &&this.supportTag == ((ComboCheckBox)obj).supportTag
               && ComparatorUtils.equals(delimiter, ((ComboCheckBox) obj).delimiter)
               && returnArray == ((ComboCheckBox) obj).returnArray;
    }

    @Override
    public Object dealWithPresentableValue(String par) throws Exception{
        // A value wrapped as [ ... ] is decoded as JSON, for example ["a","b"]. Anything else,
        // null included, is returned unchanged.
        if (par != null 
                && par.startsWith("[")
                && par.endsWith("]")) {
                return JSONUtils.jsonDecode(par);
        }
        return par;
    }
}
