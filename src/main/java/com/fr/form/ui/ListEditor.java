/*
 * A list widget that is not an editor and adds an optional header flag plus selection background
 * and foreground colours to its parent's JSON config and XML form. createJSONConfig adds needHead
 * only when it is true. readXML handles the List, selectionBG and selectionFG child tags. writeXML
 * writes each tag only when its value is set, so unset values read back as false or null.
 */
package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

public class ListEditor extends WriteUnableRepeatEditor {
    /**
     * XML_TAG
     */
    public static final String XML_TAG = "List";
    /**
     *  needHead
     */
    private boolean needHead;
    /**
     *  选中项背景色
     */
    private Color selectionBG;
    /**
     * 选中项前景色
     */
    private Color selectionFG;
    /**
     * xtype
     */
    @Override
    public String getXType() {
        return "list";
    }

    @Override
    public boolean isEditor() {
        return false;
    }

    public Color getSelectionBackground() {
        return selectionBG;
    }

    public int[] getValueType() {
        return new int[]{1, 2, 3};
    }

    public void setSelectionBackground(Color selectionBG) {
        this.selectionBG = selectionBG;
    }

    public Color getSelectionForeground() {
        return selectionFG;
    }

    public void setSelectionForeground(Color selectionFG) {
        this.selectionFG = selectionFG;
    }

    /**
     * @return 是否需要head
     */
    public boolean isNeedHead() {
        return needHead;
    }

    /**
     * @param needHead 设置head
     */
    public void setNeedHead(boolean needHead) {
        this.needHead = needHead;
    }

    /**
     * 支持的事件类型
     * @return 事件类型数组
     */
    @Override
    public String[] supportedEvents() {
        return new String[]{"afterinit", "click"};
    }

    @Override
    public boolean supportMobile() {
        // Reports that this widget is not supported on mobile devices.
        return false;
    }

    @Override
    public JSONObject createJSONConfig(Repository repository, Calculator calculator,
                                       NodeVisitor visitor
    ) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator, visitor);

        // The front end receives no needHead key at all when it is false.
        if (needHead) {
            jo.put("needHead", true);
        }

        return jo;
    }

    /**
     *  读取xml
     */
    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals(XML_TAG)) {
                this.needHead = reader.getAttrAsBoolean("needHead", false);
            } else if ("selectionBG".equals(tagName)) {
                String bgstr;
                // The attribute holds the decimal ARGB integer written by writeXML. new Color(int,
                // true) keeps the alpha, so opaque white, written as -1, reads back as
                // (255,255,255,255). A non-numeric value makes Integer.parseInt throw
                // NumberFormatException.
                if ((bgstr = reader.getAttrAsString("background", null)) != null) {
                    setSelectionBackground(new Color(Integer.parseInt(bgstr), true));
                } else {
                    // A selectionBG tag without the attribute clears any colour set earlier.
                    setSelectionBackground(null);
                }
            } else if ("selectionFG".equals(tagName)) {
                String fgstr;
                if ((fgstr = reader.getAttrAsString("foreground", null)) != null) {
                    setSelectionForeground(new Color(Integer.parseInt(fgstr), true));
                } else {
                    setSelectionForeground(null);
                }
            }
        }
    }

    /**
     * 生成xml
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Tags are skipped for default values, so an editor with no header and no colours adds
        // nothing after the parent's XML.
        if (needHead) {
            writer.startTAG(XML_TAG)
                    .attr("needHead", needHead)
                    .end();
        }
        if (selectionBG != null) {
            writer.startTAG("selectionBG")
                    .attr("background", selectionBG.getRGB())
                    .end();
        }
        if (selectionFG != null) {
            writer.startTAG("selectionFG")
                    .attr("foreground", selectionFG.getRGB())
                    .end();
        }
    }
    /**
     *  是否相等
     */
    public boolean equals(Object obj) {
        // Compares the parent state, the header flag and both colours; ComparatorUtils lets either
        // colour be null.
        return obj instanceof ListEditor &&
                super.equals(obj) &&
                ((ListEditor) obj).needHead == needHead &&
                ComparatorUtils.equals(((ListEditor) obj).selectionBG, selectionBG) &&
                ComparatorUtils.equals(((ListEditor) obj).selectionFG, selectionFG);
    }

    @Override
    public boolean supportMultiple() {
        // Reports no multiple selection for this list.
        return false;
    }

    public String getFormatText() {
        // Always gives empty format text, whatever is selected.
        return "";
    }

}
