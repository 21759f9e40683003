/*
 * Provides a base for field editors whose choices come from a Dictionary, with optional removal of
 * duplicate choices. createValueResult and getDataBindDefaultValue evaluate the WidgetValue to get
 * a default value. createJSONDataByDefaultValue turns that value, plus the dictionary's choices,
 * into a cached joData object, and createJSONConfig later sends that object to the client as
 * "controlAttr". Choice lists are built by createJSONData, either directly or inside
 * request-scoped name spaces pushed onto the Calculator. readXML and writeXML keep noRepeat, the
 * dictionary and the widget value in step. The widget value is created lazily on first use.
 */
package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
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
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 可选项抽象类
 */

public abstract  class WriteUnableRepeatEditor extends FieldEditor implements DictionaryContainer, DataControl{
    /**
     * Defaults to true, which is why writeXML only emits noRepeat when this is false.
     */
    private boolean removeRepeat = true;
    protected Dictionary model;
    /**
     * Compared by reference in equals, not by content.
     */
    private Map dependenceMap = null;
    /**
     * Cached across calls and reused: "value" is overwritten on every call, and "data" is rebuilt
     * only when needed. Also sent as controlAttr once it exists.
     */
    private JSONObject joData;

    protected WidgetValue widgetValue;


    public boolean isRemoveRepeat() {
        return removeRepeat;
    }

    public void setRemoveRepeat(boolean removeRepeat) {
        this.removeRepeat = removeRepeat;
    }

    /**
     * 设置Dictionary
     *
     * @param model 可选择项
     */
    public void setDictionary(Dictionary model) {
        this.model = model;
    }

    /**
     * 获取Dictionary
     *
     * @return Dictionary 可选择项
     */
    public Dictionary getDictionary() {
        return this.model;
    }

    /***
     * info:编辑值的设置
     * @param widgetValue widgetValue
     */
    public void setWidgetValue(WidgetValue widgetValue) {
        this.widgetValue = widgetValue;
    }

    /***
     * info:编辑值的获取
     * @return 对应的编辑值设置
     */
    public WidgetValue getWidgetValue() {
        return this.widgetValue;
    }

    public String[] dependence(CalculatorProvider cal) {
        // With no dictionary there is nothing to evaluate, so an empty array is returned rather
        // than null.
        return model == null ? new String[0] : model.dependence(cal);
    }



    /**
     * Gets the map of dependence.
     * <p>
     * 本handler依赖map, 比如{dependence={$variable=a}}.
     *
     * @return The map.
     */
    public Map getDependenceMap() {
        return dependenceMap;
    }

    /**
     * Sets the map of dependence.
     * <p>
     * 本handler依赖map, 比如{dependence={$variable=a}}.
     *
     * @param dependenceMap The map.
     */
    public void setDependenceMap(Map dependenceMap) {
        this.dependenceMap = dependenceMap;
    }

    /**
     * 组件请求构件是否是需要发送数据[如Table,iframe]的
     *
     * @return 是则返回true
     */
    public boolean hasDataOnInit() {
        return true;
    }

    /**
     * 为客户端生成默认的值 多个单个对应的
     *
     * @param cc  DataControl
     * @param cal Calculator
     * @param jo  默认值JSON
     */
    public void createValueResult(DataControl cc, Calculator cal, JSONObject jo, JSONObject userData) {
        // A widget value is created on first use, so the calls below never see null.
        if (widgetValue == null) {
            setWidgetValue(new WidgetValue());
        }
        Object obj = widgetValue.createAttrResult(new WidgetValue.WidgetValueInfo(getWidgetName(), this.supportMultiple(), this.isRemoveRepeat()), cal, userData);
        // A null result stays null; createJSONDataByDefaultValue later stores it as an empty
        // string.
        String rv = parseDefaultValue(obj);
        JSONObject jsonObject;
        try {
            jsonObject = createJSONDataByDefaultValue(rv, cal);
            // The entry key is the upper-cased widget name, so a widget named "city" lands under
            // "CITY". Any error is logged and leaves jo without this entry.
            if (this.widgetName != null) {
                jo.put(this.widgetName.toUpperCase(), jsonObject);
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

    }

    public String parseDefaultValue(Object obj){
        return obj != null ? Utils.objectToString(obj) : null;
    }


    /**
     * Uses the same evaluation as createValueResult, but with empty user data and toString instead
     * of Utils.objectToString.
     */
    public String getDataBindDefaultValue(Calculator cal) {
        if (widgetValue == null) {
            setWidgetValue(new WidgetValue());
        }
        Object obj = widgetValue.createAttrResult(new WidgetValue.WidgetValueInfo(getWidgetName(), supportMultiple(), isRemoveRepeat()), cal, JSONObject.create());
        String rv = null;
        if (obj != null) {
            rv = obj.toString();
        }
        return rv;
    }

    /**
     * 是否支持多选
     * @return 如果支持多选，则返回true
     */
    public abstract boolean supportMultiple();

    /**
     * 通过默认值得到JSONObject
     *
     * @param rv  默认值
     * @param cal Calculator
     * @return 返回对应的JSON, 格式{data:json, value:rv}
     * @throws Exception 转换出错
     */
    protected JSONObject createJSONDataByDefaultValue(Object rv, Calculator cal) throws Exception{
        if (joData == null) {
            joData = JSONObject.create();
        }

        // value
        joData.put("value", rv == null ? "" : rv);

        // Choices are computed once and then reused while the dictionary has no dependencies. If
        // dependence returns even one name, for example ["a"], the length is 1 and "data" is
        // rebuilt on every call. With no dictionary, only "value" is set.
        if (model == null || (joData.has("data") && dependence(cal).length == 0)) {
            return joData;
        }

        // data
        JSONArray da = new JSONArray(new ArrayList());

        createJSONData(cal, da);
        joData.put("data", da);

        return joData;
    }

    /**
     * 编辑器的获取JSON数据
     *
     * @param sessionIDInfor 请求参数
     * @param cal            计算器的基础
     * @param request        当前请求
     * @return 返回JSONArray
     * @throws Exception 可能的异常
     */
    public JSONArray createJSONData(SessionIDInfor sessionIDInfor, Calculator cal, HttpServletRequest request) throws Exception {
        JSONArray da = super.createJSONData(sessionIDInfor, cal, request);

        if (model ==null) {
            return da;
        }

        // Request parameters, and then the values from the "dependence" request parameter, are
        // pushed as name spaces so that dictionary formulas can resolve them. They are removed in
        // reverse order afterwards.
        ParameterMapNameSpace newSpace = ParameterMapNameSpace.create(sessionIDInfor.getParameterMap4Execute());
        FieldEditor.DependenceNameSpace dependenceNameSpace = new FieldEditor.DependenceNameSpace(WebUtils.getHTTPRequestParameter(request, "dependence"));
        cal.pushNameSpace(newSpace);
        cal.pushNameSpace(dependenceNameSpace);

        createJSONData(cal, da);

        cal.removeNameSpace(dependenceNameSpace);
        cal.removeNameSpace(newSpace);
        return da;
    }

    /**
     * 原model中的数据转换c成JSONObject
     *
     * @param cal Calculator
     * @param da  da数据
     * @throws Exception 转换发生异常
     */
    public void createJSONData(Calculator cal, JSONArray da) throws Exception {
        // The dictionary is reset before it is iterated. Callers must ensure model is non-null, as
        // both callers here do.
        model.reset();
        // 取可选择列表的KV作为json值
        Iterator modelKvItr = model.entrys(cal);
        List modelList = new ArrayList();
        while (modelKvItr.hasNext()) {
            Dictionary.MV kv = (Dictionary.MV) modelKvItr.next();
            String strValue = toJSONString(kv.getModel());
            String strText = toJSONString(kv.getView());
            // Entries whose text is empty are left out of the list.
            if (StringUtils.isNotEmpty(strText)) {
                if (isRemoveRepeat()) {
                    // Duplicates are detected through List.contains, which relies on the entry's
                    // equals; each new entry is checked against every kept one.
                    if (!modelList.contains(kv)) {
                        // Each kept entry becomes an object of the form {"value": model, "text":
                        // view}.
                        da.put(JSONObject.create().put("value", strValue).put("text", strText));
                        modelList.add(kv);
                    }
                } else {
                    da.put(JSONObject.create().put("value", strValue).put("text", strText));
                }
            }
        }

    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor nodeVisitor)
            throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator, nodeVisitor);
        // The client only receives "norepeat" when removal is on; absence means off.
        if (isRemoveRepeat()) {
            jo.put("norepeat", true);
        }

        String[] formulas = dependence(calculator);  // 有没公式可求值
        // joData only exists after createJSONDataByDefaultValue has run. createValueResult calls
        // it only after making sure widgetValue exists, which the dependence call on the next line
        // relies on.
        if (joData != null) {
            jo.put("controlAttr", joData);
            // 添加服务端运行时的依赖列表
            jo.put("widgetExeDependence", ArrayUtils.addAll(widgetValue.dependence(calculator), formulas));
        }

        if (!ArrayUtils.isEmpty(formulas)) {
            jo.put("dependence", formulas);
        }

        return jo;
    }

    /**
     * 从XML文件中读出该对象。
     *
     * @param reader XML读取器
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        String tagName = reader.getTagName();
        // Boolean.valueOf yields true only for the text "true", ignoring case. Any other text
        // turns duplicate removal off.
        if (reader.isCharacters()) {
            // noRepeat
            if ("noRepeat".equals(tagName)) {
                this.setRemoveRepeat(Boolean.valueOf(reader.getContent()));
            }
        } else if (reader.isChildNode()) {
            String cname = reader.getTagName();
            // The dictionary is replaced wholesale. The widgetValue, text and databinding children
            // each replace widgetValue, so whichever of them appears last wins.
            if (tagName.equals("Dictionary")) { // Model
                this.model = DataCoreXmlUtils.readXMLDictionary(reader);
            } else if ("widgetValue".equals(cname)) {
                this.widgetValue = new WidgetValue();
                reader.readXMLObject(this.widgetValue);
            } else if ("text".equals(cname)) {
                this.widgetValue = new WidgetValue(reader.getElementValue());
            } else if ("databinding".equals(cname)) {
                this.widgetValue = new WidgetValue(DataBinding.String2DataBinding(reader.getElementValue()));
            }
        }
    }

    /**
     * 把变量编辑器Widget写入XML文件.
     *
     * @param writer writer
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Written only when it differs from the default of true, which matches readXML's handling.
        if (!removeRepeat) {
            writer.startTAG("noRepeat").textNode(String.valueOf(removeRepeat)).end();
        }
        if (this.model != null) {
            GeneralXMLTools.writeXMLable(writer, this.model, "Dictionary");
        }
        // Creates a widget value if none exists, so this object changes as a side effect of being
        // written.
        if (widgetValue == null) {
            widgetValue = new WidgetValue();
        }
        widgetValue.writeXML(writer);
    }

    /**
     * 判断对象相等
     *
     * @param obj 对象
     * @return 相等返回true
     */
    public boolean equals(Object obj) {
        // Two editors are equal only if they share the same dependence map object, pass the
        // superclass check, and have equal dictionaries.
        return obj instanceof WriteUnableRepeatEditor
                && this.dependenceMap == ((WriteUnableRepeatEditor) obj).dependenceMap && super.equals(obj)
                && ComparatorUtils.equals(this.model, ((WriteUnableRepeatEditor) obj).model);
    }

    /**
     * 得到显示值
     *
     * @param value    值
     * @param cal      计算器
     * @param sessionIDInfor SessionIDInfor
     * @param request  请求
     * @return 显示值
     */
    public Object getViewValue(Object value, Calculator cal, SessionIDInfor sessionIDInfor, HttpServletRequest request) {
        // This class always throws here; subclasses that need the display value must override this
        // method.
        throw new UnsupportedOperationException();
    }

    /**
     * 得到模型值
     *
     * @param value    值
     * @param cal      计算器
     * @param sessionIDInfor SessionIDInfor
     * @param request  请求
     * @return 模型值
     */
    public Object getModuleValue(Object value, Calculator cal,SessionIDInfor sessionIDInfor,  HttpServletRequest request) {
        // This class always throws here; subclasses that need the model value must override this
        // method.
        throw new UnsupportedOperationException();
    }


}
