/*
 * Stands in for a widget whose XML could not be loaded normally, and keeps that XML so it can be
 * written back. While reading, an InnerWidget tag gives the original class name, taken from the
 * oriClass attribute or else the class attribute. The marker then tries to create that class as a
 * Widget and lets it read the XML. When that works, XType, editor status, events and JSON config
 * come from that inner widget. Otherwise the marker acts as its parent label and stores each child
 * element as a tree of PluginXmlHolder nodes, which writeXML emits after the original class name.
 */
package com.fr.form.ui;

import com.fr.base.xml.ParentNodeProvider;
import com.fr.base.xml.PluginXmlHolder;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 兼容控件无法加载时的错误Marker控件 替换原有布局中的不能加载的控件 在保存控件时根据存储的原始class name和xml信息再次进行输出
 * 即便保存之后依然没有对应的class 也可以通过原有xml信息包装输出 保证数据不丢
 */
@SuppressWarnings("WeakerAccess")
public class ErrorMarker extends Label implements ParentNodeProvider {
    private static final String XML_TAG = "ErrorMarker";
    /**
     * Raw copies of child XML elements, filled by readXmlRecursion only while no inner widget
     * exists; writeXML replays them in order.
     */
    private List<PluginXmlHolder> xmlTags = new ArrayList<PluginXmlHolder>();
    /**
     * Starts empty; after an InnerWidget tag it holds the original class, or null when no oriClass
     * is given and the class attribute names this marker.
     */
    private String oriClzName = "";
    /**
     * Transient, so Java serialization does not carry it; null means the original class could not
     * be loaded.
     */
    private transient Widget innerWidget;

    /**
     * 通过已有的文本创建Marker控件
     * @param value 已有的文本
     * @return Marker控件
     */
    public static ErrorMarker build(String value) {
        return new ErrorMarker(value);
    }

    /**
     * 构造函数
     */
    public ErrorMarker() {
    }

    private ErrorMarker(String value) {
        this.setWidgetValue(new WidgetValue(value));
    }

    /**
     * 获取XType
     * @return XType
     */
    public String getXType() {
        return innerWidget == null ? super.getXType() : innerWidget.getXType();
    }

    /**
     * 是否为编辑器
     * @return 是否为编辑器
     */
    public boolean isEditor() {
        return innerWidget != null && innerWidget.isEditor();
    }

    /**
     * 获取支持的事件
     * @return 支持的事件
     */
    public String[] supportedEvents() {
        // Without an inner widget, no events are offered.
        return innerWidget == null ? new String[0] : innerWidget.supportedEvents();
    }

    public String getOriClzName() {
        return oriClzName;
    }

    /**
     * 获取子XML节点数组
     * @return 子XML节点数组
     */
    public PluginXmlHolder[] getChildren() {
        return xmlTags.toArray(new PluginXmlHolder[xmlTags.size()]);
    }

    public Widget getInnerWidget() {
        // Returns this marker itself when nothing could be loaded, so callers get a non-null
        // widget.
        return innerWidget == null ? this : innerWidget;
    }

    /**
     * 添加子节点
     * @param holder 节点
     */
    public void addChild(PluginXmlHolder holder) {
        xmlTags.add(holder);
    }

    public void readXML(XMLableReader reader) {
        // Class resolution runs on the InnerWidget tag, before any delegation or raw capture of
        // later elements.
        if ("InnerWidget".equals(reader.getTagName())) {
            initOriClzName(reader);
            initPluginWidget(reader);
        }
        if (innerWidget != null) {
            innerWidget.readXML(reader);
        } else if (reader.isChildNode()) {
            readXmlRecursion(reader, this);
        }
    }

    private void initOriClzName(XMLableReader reader) {
        oriClzName = reader.getAttrAsString("oriClass", null);
        if (oriClzName == null) {
            String className = reader.getAttrAsString("class", null);
            // A marker saved without oriClass records its own class here; returning keeps
            // oriClzName null, so no load is tried and no oriClass attribute is written.
            if (className.endsWith("ErrorMarker")) {
                return;
            }
            oriClzName = className;
        }
    }

    private void initPluginWidget(XMLableReader reader) {
        if (oriClzName != null) {
            try {
                Class clz = StableUtils.classForName(oriClzName);
                // A class that cannot be found or is not a Widget leaves innerWidget null, so
                // later elements go to the raw capture path.
                if (clz == null || !Widget.class.isAssignableFrom(clz)) {
                    return;
                }
                final Object obj = clz.newInstance();
                if (obj != null) {
                    Widget widget = (Widget)obj;
                    widget.readXML(reader);
                    innerWidget = widget;
                }
            } catch (Exception ignore) {
            }
        }
    }

    private void readXmlRecursion(XMLableReader reader, final ParentNodeProvider provider) {
        final String tagName = reader.getTagName();
        // Each element becomes a holder with its tag and attributes, attached to the given parent,
        // so nesting is kept: for <A><B>x</B></A>, A's holder gets a child B whose value is x.
        final PluginXmlHolder currentHolder = new PluginXmlHolder(tagName, reader.getAttrs());
        provider.addChild(currentHolder);
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    readXmlRecursion(reader, currentHolder);
                }
                if (reader.isCharacters()) {
                    String content = reader.getContent();
                    if (content != null) {
                        currentHolder.setElementVal(content);
                    }
                }
            }
        });
    }

    /**
     * 创建JSON 配置对象
     * @param repo 环境仓库
     * @param calculator 计算器
     * @param nodeVisitor 请求节点描述
     * @return JSON 对象
     * @throws JSONException 生成失败异常
     */
    public JSONObject createJSONConfig(Repository repo, Calculator calculator, NodeVisitor nodeVisitor) throws JSONException {
        if (innerWidget != null) {
            return innerWidget.createJSONConfig(repo, calculator, nodeVisitor);
        } else {
            return super.createJSONConfig(repo, calculator, nodeVisitor);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The output comes only from the class name and the captured holders; with oriClass
        // present, a later read can try loading the original class again.
        if (oriClzName != null) {
            writer.attr("oriClass", oriClzName);
        }
        for (PluginXmlHolder pluginXmlHolder : xmlTags) {
            pluginXmlHolder.writeXML(writer);
        }
    }
}
