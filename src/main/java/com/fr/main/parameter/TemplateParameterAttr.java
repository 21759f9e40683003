/*
 * Holds a template's parameter-panel settings: window visibility, delayed playing, window
 * position, popup or embed alignment, background, title, an optional ParameterUI and a list of
 * Parameter objects. readXML sets fields by tag name, one child node per call. writeXML emits
 * Attributes, PWTitle, the parameter UI, each parameter and, when it is not the default grey, the
 * background. clone and equals treat the UI and the parameter list as part of the value.
 */
package com.fr.main.parameter;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.base.background.ColorBackground;
import com.fr.base.parameter.ParameterUI;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 固定位置的参数属性。
 */
public class TemplateParameterAttr implements XMLable {

    /**
     * 参数窗口弹出
     */
    public static final int POPUP = 0;
    /**
     * 参数窗口嵌入模板中
     */
    public static final int EMBED = 1;

    /**
     * Defaults to true, which is also the fallback readXML uses when the attribute is missing.
     */
    protected boolean delayPlaying = true;     // 解析参数后在播放
    /**
     * writeXML saves this flag, but this class's readXML never sets it. Only ReportParameterAttr
     * restores it from XML.
     */
    protected boolean useParamsTemplate = true;     // 使用配置橄的参数控件，还是老报表自带的。
    protected boolean showWindow = true;

    /**
     * Takes LEFTPOSITION, CENTERPOSITION or RIGHTPOSITION (0 to 2) and starts at centre.
     */
    protected int windowPosition = CENTERPOSITION;

    public static final int LEFTPOSITION = 0;
    public static final int CENTERPOSITION = 1;
    public static final int RIGHTPOSITION = 2;
    /**
     * Takes POPUP (0) or EMBED (1). A new object starts at POPUP, but readXML falls back to EMBED
     * when "align" is missing, so the two can differ.
     */
    protected int align = POPUP;
    /**
     * writeXML compares against this same grey (238,238,238) to decide whether to save the
     * background. If this default changes, that comparison must change with it.
     */
    protected Background background = ColorBackground.getInstance(new Color(238, 238, 238));
    protected ParameterUI parameterUI = null;
    /**
     * Raw list of Parameter objects, kept in insertion order. Only addParameter filters out
     * duplicate names.
     */
    protected List parameters = new ArrayList();
    /**
     * The default title is a localized text.
     */
    protected String parameterWindowTitle = Inter.getLocText("Parameter");

    public String getParameterWindowTitle() {
        return parameterWindowTitle;
    }

    public void setParameterWindowTitle(String parameterWindowTitle) {
        this.parameterWindowTitle = parameterWindowTitle;
    }

    public boolean isShowWindow() {
        return this.showWindow;
    }

    public void setShowWindow(boolean showWindow) {
        this.showWindow = showWindow;
    }

    public boolean isDelayPlaying() {
        return this.delayPlaying;
    }

    public void setDelayPlaying(boolean delay) {
        this.delayPlaying = delay;
    }

    public boolean isUseParamsTemplate() {
        return useParamsTemplate;
    }

    public void setUseParamsTemplate(boolean useParamsTemplate) {
        this.useParamsTemplate = useParamsTemplate;
    }

    public int getWindowPosition() {
        return this.windowPosition;
    }

    public void setWindowPosition(int windowPosition) {
        this.windowPosition = windowPosition;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public int getAlign() {
        return this.align;
    }

    public ParameterUI getParameterUI() {
        return parameterUI;
    }

    public void setParameterUI(ParameterUI parameterUI) {
        this.parameterUI = parameterUI;
    }

    // 过滤相同name的参数
    public void addParameter(Parameter parameter) {
        // Duplicates are detected by name alone. The first parameter with a given name is kept,
        // and later ones are dropped silently.
        if (hasParameter(parameter)) {
            return;
        }

        parameters.add(parameter);
    }

    /**
     * 没有name相同的参数，返回false
     * @param parameter 当前参数
     * @return 是否包含，包含返回true
     */
    private boolean hasParameter(Parameter parameter) {
        // Scans a fresh array copy one entry at a time, so adding n parameters this way costs on
        // the order of n² name comparisons.
        Parameter[] parameters = getParameters();

        for (int i = 0; i < parameters.length; i++) {
            if (ComparatorUtils.equals(parameter.getName(), parameters[i].getName())) {

                return true;
            }
        }
        return false;
    }

    /**
     * 清除所有的参数
     */
    public void clearParameters() {
        parameters.clear();
    }

    /**
     * 清除参数
     *
     * @param para 参数
     */
    public void clearParameter(Parameter para) {
        // Uses List.remove(Object), which goes by Parameter equality rather than by name and
        // removes only the first matching entry.
        parameters.remove(para);
    }

    /**
     * 参数列表
     *
     * @return 要展示的参数
     */
    public Parameter[] getParameters() {
        // Returns a new array on every call, so resizing or reordering it does not touch the list.
        // The Parameter objects themselves are shared.
        return (Parameter[]) parameters.toArray(new Parameter[parameters.size()]);
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    /**
     * 从xml流读取属性
     *
     * @param reader xml流
     */
    public void readXML(XMLableReader reader) {
        Object obj = null;
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attributes".equals(tagName)) {
                this.setShowWindow(reader.getAttrAsBoolean("showWindow", true));
                this.setDelayPlaying(reader.getAttrAsBoolean("delayPlaying", true));
                this.setWindowPosition(reader.getAttrAsInt("windowPosition", CENTERPOSITION));
                //设置是否是嵌入式参数面板
                this.setAlign(reader.getAttrAsInt("align", EMBED));
            } else {
                if ("ParameterUI".equals(tagName)) {
                    this.setParameterUI(ReportXMLUtils.readParameterUI(reader));
                } else if ("PWTitle".equals(tagName)) {
                    this.setParameterWindowTitle(reader.getElementValue());
                } else if ("Parameter".equals(tagName)) {
                    // Single Parameter tags and grouped Parameters tags are both accepted, and
                    // neither is checked for duplicate names.
                    parameters.add(BaseXMLUtils.readParameter(reader));
                } else if ("Parameters".equals(tagName)) {
                    parameters.addAll(Arrays.asList(BaseXMLUtils.readParameters(reader)));
                } else if ("Background".equals(tagName)) {
                    this.setBackground(BaseXMLUtils.readBackground(reader));
                }
            }
        }
    }

    /**
     * 输出属性XML文件
     *
     * @param writer xml流
     */
    public void writeXML(XMLPrintWriter writer) {
        // Each tag is dispatched by name on reading, so readXML does not depend on the order in
        // which these tags are written.
        writer.startTAG("Attributes")
                .attr("showWindow", this.showWindow)
                .attr("delayPlaying", this.delayPlaying)
                .attr("windowPosition", this.windowPosition)
                .attr("align", this.align)
                .attr("useParamsTemplate", this.useParamsTemplate)// 存完之后，就没有报表块老属性的区分了。
                .end();

        writer.startTAG("PWTitle")
                .textNode(this.getParameterWindowTitle())
                .end();

        // Written through ReportXMLUtils, matching readParameterUI on the reading side.
        ReportXMLUtils.writeParameterUI(writer, this.parameterUI);

        // Each parameter is written on its own, in list order.
        for (int i = 0, len = parameters.size(); i < len; i++) {
            StableXMLUtils.writeParameter(writer, (Parameter) parameters.get(i));
        }

        // A background equal to the default grey is not written, so reading a file without one
        // keeps the field's default.
        if (!ColorBackground.getInstance(new Color(238, 238, 238)).equals(background)) {
            BaseXMLUtils.writeBackground(writer, background);
        }
    }

    /**
     * 克隆
     *
     * @return 复制的对象
     * @throws CloneNotSupportedException 克隆异常
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields by reference, so the background and title stay shared. Only
        // the UI and the parameter list are replaced below.
        TemplateParameterAttr ta = (TemplateParameterAttr) super.clone();

        if (this.parameterUI != null) {
            ta.parameterUI = (ParameterUI) this.parameterUI.clone();
        }
        // A new list is required. Otherwise the clone and the original would share one list, and
        // adding to either would change both.
        ta.parameters = new ArrayList();
        for (int i = 0, len = this.parameters.size(); i < len; i++) {
            ta.parameters.add(((Parameter) this.parameters.get(i)).clone());
        }

        return ta;
    }

    /**
     * 重写父类equals
     * @param obj 对象
     * @return 是否相等
     *
     */
    public boolean equals(Object obj) {
        return obj instanceof TemplateParameterAttr
                && this.delayPlaying == ((TemplateParameterAttr) obj).delayPlaying
                && this.showWindow == ((TemplateParameterAttr) obj).showWindow
                && this.align == ((TemplateParameterAttr) obj).align
                && this.windowPosition == ((TemplateParameterAttr) obj).windowPosition
                && ComparatorUtils.equals(this.background, ((TemplateParameterAttr) obj).background)
                && ComparatorUtils.equals(this.parameters, ((TemplateParameterAttr) obj).parameters)
                && ComparatorUtils.equals(this.parameterWindowTitle, ((TemplateParameterAttr) obj).parameterWindowTitle)
                && ComparatorUtils.equals(this.parameterUI, ((TemplateParameterAttr) obj).parameterUI);
    }
}
