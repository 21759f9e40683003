/*
 * Widget for a clickable button with optional text, icon and hotkeys. Text and icon each have a
 * show flag that defaults to true; hidden parts are left out of the JSON config, and hidden text
 * also makes value2Config return null. In XML the flags are written only when false, so an absent
 * flag keeps its default. The icon is rendered as image background JSON on mobile devices and as
 * CSS info elsewhere.
 */
package com.fr.form.ui;

import com.fr.base.Icon;
import com.fr.base.Utils;
import com.fr.base.background.BackgroundUtils;
import com.fr.base.background.ImageBackground;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FRLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 按钮
 */
public class Button extends Widget {
    protected String text;//按钮文字
    protected String iconName;//按钮图片
    /**
     * Defaults to true; writeXML records it only when false, and a missing ShowIcon node leaves it
     * true.
     */
    protected boolean showIcon = true;
    protected boolean showText = true;
    protected String hotkeys;//快捷键

    public Button() {
    }

    public Button(String text) {
        this.text = text;
    }

    public Button(String text, String iconName) {
        this.text = text;
        this.iconName = iconName;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public boolean isShowText() {
        return showText;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    public String getHotkeys() {
        return hotkeys;
    }

    public void setHotkeys(String hotkeys) {
        this.hotkeys = hotkeys;
    }

    /**
     * 控件类型
     *
     * @return 控件类型
     */
    public String getXType() {
        return "button";
    }

    /**
     * 是否是编辑器
     *
     * @return true为编辑器
     */
    public boolean isEditor() {
        return false;
    }

    /**
     * 该控件支持的js响应事件，如after_click,after_edit
     *
     * @return 支持的事件
     */
    public String[] supportedEvents() {
        return new String[]{
                "afterinit", "click"
        };
    }

    /**
     * 返回按钮显示的文字.
     *
     * @return 按钮显示的文字
     */
    public String resolveText(Repository repository) {
        // Blank or null text yields an empty string. Text whose first non-space character is '='
        // is passed, untrimmed, to repository.i18n, so " =x" goes to i18n as " =x". Any other text
        // is returned as stored.
        if (StringUtils.isNotBlank(text)) {
            if (StringUtils.trim(text).charAt(0) == '=') {
                return repository.i18n(text);
            }
            return getText();
        } else {
            return "";
        }
    }

    /**
     * 返回按钮显示的文字.
     *
     * @return 按钮显示的文字
     */
    public String getText() {
        return text;
    }

    /**
     * 获取按钮上的图标文件名.
     *
     * @return 图标文件名
     */
    public String getIconName() {
        return iconName;
    }

    /**
     * 设置按钮显示的文字.
     *
     * @param text 按钮显示的文字
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * 设置按钮上的图标文件名.
     *
     * @param iconName 图标名
     */
    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    protected JSONObject createChildConfig(Repository repository) throws JSONException {
        JSONObject json = new JSONObject();
        // The text goes through i18n here regardless of showText, and the icon is given as CSS
        // info built with the servlet URL.
        json.put("src", repository.i18n(this.text));
        json.put("iconSrc", WidgetManager.getProviderInstance().getIconManager().getCssInfo(this.getIconName(), repository.getServletURL()));
        json.put("showIconSrc", isShowIcon());
        json.put("showTextSrc", isShowText());
        return json;
    }

    /**
     * 创建json数据.
     *
     * @return 返回创建的json对象.
     * @throws JSONException 异常
     */
    @Override
    public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor nodeVisitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator, nodeVisitor);

        // render is always set to true; text, hotkeys and icon are added only when present, and
        // text and icon only when their show flag is on.
        jo.put("render", true);
        if (text != null && isShowText()) {
            // Text is localised first, then converted with the repository's own calculator rather
            // than the calculator argument.
            jo.put("text", WidgetValue.text2Config(repository.i18n(text), repository.getCalculator()));
        }
        // Any non-empty hotkeys string is sent, including one of only spaces, while writeXML skips
        // blank values.
        if (StringUtils.isNotEmpty(hotkeys)) {
            jo.put("hotkeys", hotkeys);
        }
        if (iconName != null && isShowIcon()) {
            // Mobile clients get the icon image as background JSON; if the icon manager has no
            // icon by that name, no icon key is added.
            if (repository.getDevice().isMobile()) {
                try {
                    Icon icon = WidgetManager.getProviderInstance().getIconManager().getIcon(iconName);
                    if (icon != null) {
                        jo.put("icon", BackgroundUtils.jsonBackground(new ImageBackground(icon.getImage()), repository));
                    }
                } catch (CloneNotSupportedException e) {
                    FRLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            } else {
                // Other devices receive CSS info built from the icon name and the servlet URL.
                jo.put("icon", WidgetManager.getProviderInstance().getIconManager().getCssInfo(iconName, repository.getServletURL()));
            }
        }
        return jo;
    }

    @Override
    public Object value2Config(Object value, CalculatorProvider cp) {
        // Null when text is hidden or the value is null; otherwise the value's string form is
        // converted like the button text.
        return isShowText() && value != null ? WidgetValue.text2Config(Utils.objectToString(value), cp) : null;
    }

    /**
     * 读取xml
     *
     * @param reader xml读取控制器
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        // Each call handles at most one child tag; the locals shadow the fields and hold only the
        // raw element value.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            String text = null, iconName = null, showIcon = null, showText = null, hotkeys = null;
            if (tagName.equals("Text")) {
                text = reader.getElementValue();
                // A Text element with no value becomes "", not null, so writeXML will later write
                // a Text node for it.
                setText(text == null ? "" : text);
            } else if (tagName.equals("Hotkeys")) {
                if ((hotkeys = reader.getElementValue()) != null) {
                    setHotkeys(hotkeys);
                }
            } else if (tagName.equals("ShowIcon")) {
                if ((showIcon = reader.getElementValue()) != null) {
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // value, such as "1", sets the flag false.
                    setShowIcon(Boolean.valueOf(showIcon));
                }
            } else if (tagName.equals("ShowText")) {
                if ((showText = reader.getElementValue()) != null) {
                    setShowText(Boolean.valueOf(showText));
                }
            } else if (tagName.equals("IconName")) {
                if ((iconName = reader.getElementValue()) != null) {
                    setIconName(iconName);
                }
            } else if (Icon.XML_TAG.equals(tagName)) {
                // The Icon tag form carries the icon name in its name attribute instead of the
                // element text; writeXML always uses the IconName form.
                if ((iconName = reader.getAttrAsString("name", null)) != null) {
                    setIconName(iconName);
                }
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

        if (text != null) {
            writer.startTAG("Text").textNode(text).end();
        }
        // Blank hotkeys are not written, so they read back as null.
        if (StringUtils.isNotBlank(hotkeys)) {
            writer.startTAG("Hotkeys").textNode(hotkeys).end();
        }
        // Only the non-default false is written; reading with no ShowIcon node keeps the default
        // true.
        if (!showIcon) {
            writer.startTAG("ShowIcon").textNode(String.valueOf(showIcon)).end();
        }
        if (!showText) {
            writer.startTAG("ShowText").textNode(String.valueOf(showText)).end();
        }
        if (iconName != null) {
            writer.startTAG("IconName").textNode(String.valueOf(iconName)).end();
        }
    }

    /**
     * 判断两个按钮是否相等.
     *
     * @param obj 待比较的对象
     * @return 相等为true, 否则为false.
     */
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Button)) {
            return false;
        }

        Button button = (Button) obj;

        // Compares the superclass state, then text, icon name, both show flags and hotkeys.
        return super.equals(obj)
                && ComparatorUtils.equals(this.getText(), button.getText())
                && ComparatorUtils.equals(this.getIconName(), button.getIconName())
                && this.isShowIcon() == button.isShowIcon()
                && this.isShowText() == button.isShowText()
                && ComparatorUtils.equals(hotkeys, button.getHotkeys());

    }

    /**
     * 克隆.
     *
     * @throws CloneNotSupportedException 克隆
     * @return 返回clone得到的对象.
     */
    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough because every field here is a String or a boolean.
        return (Button) super.clone();
    }
}
