/*
 * Base widget that holds a border style, background, margin and a map of extra attribute marks,
 * and carries them through JSON output, XML reading and writing, and cloning. Each XML child node
 * is dispatched by tag: Margin, Border and Background fill the fields, and any other tag is looked
 * up among registered attribute mark prototypes, whose clone is read and stored. setBorderStyle
 * also replaces the background with the border's own, so the order of Border and Background nodes
 * decides which background wins. Subclasses decide whether a margin may be set.
 */
package com.fr.form.ui;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.solution.sandbox.collection.PluginSandboxCollections;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.BaseHTMLWriterUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class AbstractBorderStyleWidget extends Widget implements RichStyleWidgetProvider {

    protected LayoutBorderStyle borderStyle = new LayoutBorderStyle();
    protected Background background;
    protected PaddingMargin margin = new PaddingMargin();
    /**
     * Extra attribute marks keyed by their XML tag; stays null until the first mark is added, and
     * every method here that reads it treats null as no marks.
     */
    private Map<String, IOFileAttrMark> widgetAttrMarkMap;

    @Override
    public abstract String getXType();

    @Override
    public abstract boolean isEditor();

    @Override
    public abstract String[] supportedEvents();

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public LayoutBorderStyle getBorderStyle() {
        return borderStyle;
    }

    /**
     * 设置边框样式.
     *
     * @param borderStyle 边框样式
     */
    public void setBorderStyle(LayoutBorderStyle borderStyle) {
        this.borderStyle = borderStyle;
        // Keeps background in step with the border: after this call background is the border's
        // background, even when that is null.
        setBackground(borderStyle.getBackground());
    }

    /**
     * 得到margin
     *
     * @return margin
     */
    public PaddingMargin getMargin() {
        return margin;
    }

    public void setMargin(PaddingMargin margin) {
        // Subclasses veto margins through canCurrentMarginAvailable; a rejected margin throws and
        // leaves the current one in place.
        if (!canCurrentMarginAvailable(margin)) {
            throw new UnsupportedOperationException();
        }
        this.margin = margin;
    }

    public void clearMargin() {
        // Resets to an all-zero margin rather than null, so writeXML still calls margin.writeXML;
        // this path does not consult canCurrentMarginAvailable.
        this.margin = new PaddingMargin(0, 0, 0, 0);

    }

    public void addWidgetAttrMark(IOFileAttrMark provider) {
        // The map is created lazily as a plugin sandbox map; a mark whose tag matches an existing
        // one replaces it.
        if (this.widgetAttrMarkMap == null) {
            this.widgetAttrMarkMap = PluginSandboxCollections.newSandboxMap();
        }
        this.widgetAttrMarkMap.put(provider.xmlTag(), provider);
    }

    @SuppressWarnings("unchecked")
    public <T extends IOFileAttrMark> T getWidgetAttrMark(String xmlTag) {
        if (this.widgetAttrMarkMap == null) {
            return null;
        }
        // Unchecked cast, so a caller expecting the wrong type fails at its own assignment; null
        // means there is no map or no mark under that tag.
        return (T) this.widgetAttrMarkMap.get(xmlTag);
    }

    //获取是否可以设内边距
    public abstract boolean canCurrentMarginAvailable(PaddingMargin margin);

    /**
     * Unlike setBorderStyle, leaves the current background field as it is.
     */
    public void setBorderStyleNoBackground(LayoutBorderStyle borderStyle) {
        this.borderStyle = borderStyle;
    }

    /**
     * 创建json数据.
     *
     * @return 返回创建的json对象.
     * @throws JSONException 异常
     */
    @Override
    public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator, visitor);

        // The margin goes into the JSON only when PaddingMargin.need accepts it, whereas writeXML
        // writes any non-null margin.
        if (PaddingMargin.need(this.margin)) {
            this.margin.createJSONConfig(jo);
        }

        if (background != null) {
            createBackgroundJson(repository, jo);
        }

        if (borderStyle != null) {
            borderStyle.createJSONConfig(repository, jo);
        }

        // Each mark's JSON is stored under its XML tag as the key.
        if (this.widgetAttrMarkMap != null) {
            for (Map.Entry<String, IOFileAttrMark> entry : this.widgetAttrMarkMap.entrySet()) {
                jo.put(entry.getKey(), entry.getValue().createJSONConfig());
            }
        }

        return jo;
    }

    private void createBackgroundJson(Repository repository, JSONObject jo) throws JSONException {
        // Mobile devices get the background's own JSON form, other devices the HTML writer's form;
        // both use the key widgetBackground.
        if (repository.getDevice().isMobile()) {
            jo.put("widgetBackground", background.toJSONObject(repository));
        } else {
            jo.put("widgetBackground", BaseHTMLWriterUtils.jsonBackground(background, repository));
        }
    }

    /**
     * 解析xml.
     *
     * @param reader xml包装汇总reader
     */
    @Override
    public void readXML(XMLableReader reader) {
        // The superclass reads its own nodes first; this method then inspects the same child node
        // and acts only on the tags below.
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if ("Margin".equals(tagName)) {
                PaddingMargin margin = new PaddingMargin();
                reader.readXMLObject(margin);
                this.margin = margin;
            } else if ("Border".equals(tagName)) {
                final LayoutBorderStyle border = new LayoutBorderStyle();
                // The border is read through a wrapper XMLReadable that hands the reader to
                // readXMLObject(border); setBorderStyle then also overwrites background with the
                // border's background.
                reader.readXMLObject(new XMLReadable() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        reader.readXMLObject(border);
                    }
                });
                setBorderStyle(border);
            } else if ("Background".equals(tagName)) {
                // A Background node replaces whatever background the Border node copied in;
                // writeXML emits Background after Border, so a round trip keeps the explicit
                // background.
                this.background = BaseXMLUtils.readBackground(reader);
            } else {
                // Any other tag may be an attribute mark contributed by the platform or a plugin.
                readExtra(reader);
            }
        }
    }

    /**
     * 写入xml.
     *
     * @param writer xml包装汇总writer
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Write order is margin, border, background, then extra marks; Background must follow
        // Border so that reading restores it over the border's background.
        super.writeXML(writer);
        if (this.margin != null) {
            this.margin.writeXML(writer);
        }
        if (this.borderStyle != null) {
            this.borderStyle.writeXML(writer);
        }
        if (this.background != null) {
            BaseXMLUtils.writeBackground(writer, background);
        }
        writeExtra(writer);
    }

    private void writeExtra(XMLPrintWriter writer) {
        if (this.widgetAttrMarkMap != null) {
            for (Map.Entry<String, IOFileAttrMark> entry : this.widgetAttrMarkMap.entrySet()) {
                GeneralXMLTools.writeXMLable(writer, entry.getValue(), entry.getKey());
            }
        }
    }

    protected void readExtra(XMLableReader reader) {
        String tagName = reader.getTagName();
        Map<String, IOFileAttrMark> existMarks = this.getExistMarks();
        // Tags with no registered prototype are skipped. The prototype is cloned before reading so
        // the registered instance is not filled with this widget's data.
        if (existMarks.containsKey(tagName)) {
            IOFileAttrMark attrMark = existMarks.get(tagName).clone();
            reader.readXMLObject(attrMark);
            this.addWidgetAttrMark(attrMark);
        }
    }

    /**
     * Rebuilt on every call from the stable factory's IOFileAttrMark collection and, when the
     * plugin agent is present, its IOFileAttrMark set; plugin entries are put last, so they win
     * over a factory entry with the same tag.
     */
    private Map<String, IOFileAttrMark> getExistMarks() {
        Map<String, IOFileAttrMark> map = new HashMap<String, IOFileAttrMark>();
        IOFileAttrMark[] marks = StableFactory.getMarkedObjectsFromCollection("IOFileAttrMark", IOFileAttrMark.class);
        for (IOFileAttrMark attrMark : marks) {
            map.put(attrMark.xmlTag(), attrMark);
        }

        ExtraClassManagerProvider process = PluginModule.getAgent(PluginModule.ExtraCore);
        if (process != null) {
            Set<IOFileAttrMark> providerSet = process.getArray("IOFileAttrMark");
            for (IOFileAttrMark attrMark : providerSet) {
                map.put(attrMark.xmlTag(), attrMark);
            }
        }
        return map;
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies references, so each mutable part is then replaced with its own copy:
        // margin, every attribute mark in a fresh sandbox map, background and border style.
        AbstractBorderStyleWidget widget = (AbstractBorderStyleWidget) super.clone();
        if (margin != null) {
            widget.margin = (PaddingMargin) margin.clone();
        }
        if (this.widgetAttrMarkMap != null) {
            Map<String, IOFileAttrMark> map = PluginSandboxCollections.newSandboxMap();
            for (Map.Entry<String, IOFileAttrMark> entry : this.widgetAttrMarkMap.entrySet()) {
                map.put(entry.getKey(), entry.getValue().clone());
            }
            widget.widgetAttrMarkMap = map;
        }
        if (background != null) {
            widget.background = (Background) background.clone();
        }
        widget.borderStyle = (LayoutBorderStyle) borderStyle.clone();
        return widget;
    }
}
