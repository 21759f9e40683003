/*
 * Base for choice widgets that lay out their options in a grid, holding a column count and an
 * adaptive flag. Both values reach the JSON config and XML only when they differ from their
 * defaults, zero columns and adaptive true, so a fresh object keeps those defaults when the nodes
 * are absent. The inherited model dictionary is part of the hash and is deep-copied on clone.
 */
package com.fr.form.ui;

import com.fr.data.Dictionary;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 多选型控件：包括复选框、单选框，按钮组
 */
public abstract class ButtonGroup extends WriteUnableRepeatEditor {
    /**
     * Zero or less means no column count was set; only positive values are sent or written.
     */
    private int columnsInRow;
    private boolean isAdaptive = true;

    public boolean isEditor() {
        return false;
    }

    public int getColumnsInRow() {
        return columnsInRow;
    }

    public void setColumnsInRow(int columnsInRow) {
        this.columnsInRow = columnsInRow;
    }

    public void setAdaptive(boolean isAdaptive){
        this.isAdaptive = isAdaptive;
    }

    public boolean isAdaptive(){
        return this.isAdaptive;
    }

    /**
     * 获取关联Dictionary的数据转换类型
     *
     * @return 数据转换类型
     */
    public int[] getValueType() {
        // Builds a new array on each call, so changes a caller makes to it do not carry over.
        return new int[]{
                1,
                2,
                3
        };
    }

    /**
     * 该控件支持的js响应事件，如after_click,after_edit
     *
     * @return 不同widget支持的事件
     */
    public String[] supportedEvents() {
        return new String[]{
                "afterinit", "statechange"
        };
    }

    /**
     * 创建json数据.
     *
     * @return 返回创建的json对象.
     * @throws JSONException 异常
     */
    public JSONObject createJSONConfig(Repository repository,Calculator cal, NodeVisitor nodeVisitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository,cal, nodeVisitor);
        if (columnsInRow > 0) {
            jo.put("columnsInRow", columnsInRow);
        }
        if (isAdaptive()) {
            jo.put("adaptive", true);
        }
        // When a visitor is given, it is called with the needcache key and the finished config.
        if (nodeVisitor != null) {
            nodeVisitor.visit("needcache", jo);
        }
        return jo;
    }

    /**
     * 读取xml
     *
     * @param reader xml读取控制器
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("BGAttr")) {
                // A BGAttr node without the attribute gives zero columns.
                columnsInRow = reader.getAttrAsInt("columnsInRow", 0);
            } else if(tagName.equals("NotAdaptive")){
                // The presence of the empty NotAdaptive marker alone turns adaptive off.
                setAdaptive(false);
            }
        }
    }

    /**
     * 写出XML
     *
     * @param writer xml写出控制器
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (columnsInRow > 0) {
            writer.startTAG("BGAttr").attr("columnsInRow", columnsInRow).end();
        }
        if(!isAdaptive()){
            writer.startTAG("NotAdaptive").end();
        }
    }

    /**
     * 判断两个多选型控件是否相等.
     *
     * @param obj 待比较的对象
     * @return 相等为true, 否则为false.
     */
    public boolean equals(Object obj) {
        // The column count and adaptive flag must match on top of the superclass comparison.
        return obj instanceof ButtonGroup && super.equals(obj) &&
                this.columnsInRow == ((ButtonGroup) obj).columnsInRow
                && this.isAdaptive == ((ButtonGroup) obj).isAdaptive;
    }

    /**
     * hashCode.
     *
     * @return 返回hashCode值
     */
    public int hashCode() {
        // Example: with 3 columns and no model, 17 * 7 + 3 = 122 and 17 * 122 + 0 = 2074, to which
        // the superclass hash is added; isAdaptive is not hashed.
        int result = 7;
        result = 17 * result + columnsInRow;
        result = 17 * result + (model != null ? model.hashCode() : 0);
        return result + super.hashCode();
    }

    /**
     * 克隆.
     *
     * @throws CloneNotSupportedException 克隆
     * @return 克隆对象
     */
    public Object clone() throws CloneNotSupportedException {
        ButtonGroup buttonGroup = (ButtonGroup) super.clone();
        // The dictionary is cloned so the copy's options can change without touching the
        // original's.
        if (model != null) {
            buttonGroup.model = (Dictionary) model.clone();
        }
        return buttonGroup;
    }
}
