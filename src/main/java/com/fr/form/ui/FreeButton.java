/*
 * Models a button that can switch between the stock look and a custom style. The custom style has
 * separate backgrounds for the idle, hover and pressed states, its own font, toggle behaviour and
 * a group. The isCustomStyle flag selects the client type name and controls whether backgrounds
 * and icon are sent to the client and whether backgrounds and font are written to XML. It is
 * turned on whenever an initial background is read. readXML also rescales fonts from older XML.
 * dealWithListener4Compatible swaps a known old submit script for the current one.
 */
package com.fr.form.ui;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Icon;
import com.fr.base.TemplateUtils;
import com.fr.base.background.BackgroundUtils;
import com.fr.base.background.ImageBackground;
import com.fr.form.event.Listener;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.js.JavaScriptImpl;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FRLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class FreeButton extends Button {
    private int buttonWidth;
    private int buttonHeight;
    protected Background initialBackground;
    protected Background overBackground;
    protected Background clickBackground;
    protected FRFont font;
    protected boolean toggle;
    protected String group;
    protected boolean isCustomStyle;
    /**
     * Scale applied to font sizes read from older XML: a size 12 font is loaded as 12 × 0.75 = 9.
     */
    private static float fontSizeRate = 0.75f;

    public FreeButton() {
        super();
    }

    public FreeButton(String name) {
        super(name);
    }

    /**
     * Copies the plain button fields and re-adds each listener of the source button. The custom
     * style fields keep their defaults; setCustomButton is what carries those over.
     */
    public FreeButton(Button button) {
        this.text = button.text;
        this.widgetName = button.widgetName;
        this.disabled = button.disabled;
        this.invisible = button.invisible;
        this.hotkeys = button.hotkeys;
        this.iconName = button.iconName;

        for (int i = 0; i < button.getListenerSize(); i++) {
            addListener(button.getListener(i));
        }
    }

    @Override
    public String getXType() {
        // The client type name depends only on the custom style flag, not on which style fields
        // are set.
        return this.isCustomStyle ? "freebutton" : "button";
    }

    /**
     * @return 以 FreeButton 对象封装
     */
    public FreeButton getCustomButton() {
        return this;
    }

    /**
     * 拷贝自定义样式属性
     *
     * @param button 跨类型转型后的 FreeButton
     */
    public void setCustomButton(FreeButton button) {
        // Assigns references, so afterwards both buttons point at the same Background and font
        // objects. The custom style flag and the stored button size are not changed.
        this.initialBackground = button.initialBackground;
        this.overBackground = button.overBackground;
        this.clickBackground = button.clickBackground;

        this.iconName = button.iconName;
        this.font = button.font;
        this.toggle = button.toggle;
        this.group = button.group;
    }

    public void setCustomStyle(boolean isCustomStyle) {
        this.isCustomStyle = isCustomStyle;
    }

    public boolean isCustomStyle() {
        return isCustomStyle;
    }

    public Background getInitialBackground() {
        return initialBackground;
    }

    public void setInitialBackground(Background initialBackground) {
        this.initialBackground = initialBackground;
        // When the initial background is an image, its pixel size becomes the button size. For
        // example, an 80×24 image gives buttonWidth 80 and buttonHeight 24.
        if (this.initialBackground instanceof ImageBackground
                && ((ImageBackground) this.initialBackground).getImage() != null) {
            setButtonSize(((ImageBackground) this.initialBackground).getImage().getWidth(null),
                    ((ImageBackground) this.initialBackground).getImage().getHeight(null));
        }
    }

    private void setButtonSize(int width, int height) {
        // A zero or negative dimension keeps the previous size. java.awt.Image.getWidth returns -1
        // when the width is not yet known, for example.
        if (width > 0 && height > 0) {
            this.buttonWidth = width;
            this.buttonHeight = height;
        }
    }

    public Background getOverBackground() {
        return overBackground;
    }

    public void setOverBackground(Background overBackground) {
        this.overBackground = overBackground;
    }

    public Background getClickBackground() {
        return clickBackground;
    }

    public void setClickBackground(Background clickBackground) {
        this.clickBackground = clickBackground;
    }

    public int getButtonWidth() {
        return buttonWidth;
    }

    public int getButtonHeight() {
        return buttonHeight;
    }


    public FRFont getFont() {
        return font;
    }

    public void setFont(FRFont font) {
        this.font = font;
    }

    public boolean isToggle() {
        return toggle;
    }

    public void setToggle(boolean toggle) {
        this.toggle = toggle;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    @Override
    public JSONObject createJSONConfig(Repository repo, Calculator c, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, c, visitor);
        // The style flag, backgrounds and icon are sent only in custom style. The font, toggle
        // state and group below are sent either way.
        if (isCustomStyle) {
            jo.put("isCustomStyle", isCustomStyle);

            if (initialBackground != null) {
                jo.put("initial", BackgroundUtils.jsonBackground(initialBackground, repo));
            }
            if (overBackground != null) {
                jo.put("over", BackgroundUtils.jsonBackground(overBackground, repo));
            }
            if (clickBackground != null) {
                jo.put("click", BackgroundUtils.jsonBackground(clickBackground, repo));
            }

            if (iconName != null) {
                // Mobile clients get the icon as an image background built from the icon manager's
                // image. If no icon is registered under that name, the icon key is omitted.
                if (repo.getDevice().isMobile()) {
                    try {
                        Icon icon = WidgetManager.getProviderInstance().getIconManager().getIcon(iconName);
                        if (icon != null) {
                            jo.put("icon", BackgroundUtils.jsonBackground(new ImageBackground(icon.getImage()), repo));
                        }
                    } catch (CloneNotSupportedException e) {
                        FRLoggerFactory.getLogger().error(e.getMessage(), e);
                    }
                } else {
                    // Other clients get the icon manager's CSS information, resolved against the
                    // servlet URL.
                    jo.put("icon", WidgetManager.getProviderInstance().getIconManager().getCssInfo(iconName, repo.getServletURL()));
                }
            }
        }
        addFontJSONConfig(jo, repo);
        jo.put("isToggle", toggle);
        if (StringUtils.isNotEmpty(group)) {
            jo.put("group", group);
        }
        return jo;
    }

    private void addFontJSONConfig(JSONObject jo, Repository repo) throws JSONException {
        if (font != null) {
            // Each font property becomes its own key. Bold, italic and the family are added only
            // when set, so a plain font sends only decoration, color and size.
            jo.put("decoration", Label.decorationStr(this.font));
            jo.put("color", StableUtils.javaColorToCSSColor(this.font.getForeground()));
            // Mobile clients get a size computed for the device resolution. Other clients get a
            // point string, so a size 9 font is sent as "9pt".
            jo.put("fontsize", repo.getDevice().isMobile() ? font.getShowSize(repo.getResolution()) : (this.font.getSize() + "pt"));
            if (this.font.isBold()) {
                jo.put("fontweight", "bold");
            }
            if (this.font.isItalic()) {
                jo.put("fontstyle", "italic");
            }
            if (StringUtils.isNotEmpty(this.font.getName())) {
                jo.put("fontfamily", this.font.getName());
            }
        }
    }

    public Background readBackground(XMLableReader reader) {
        // The anonymous XMLObject starts with a null object and keeps only a Background read from
        // a nested Background child. readBackground therefore returns null when no such child is
        // present.
        XMLObject object = new XMLObject(null) {
            @Override
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && "Background".equals(reader.getTagName())) {
                    obj = BaseXMLUtils.readBackground(reader);
                }
            }
        };
        reader.readXMLObject(object);

        return (Background) object.getObject();
    }


    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("initial")) {
                setInitialBackground(readBackground(reader));
                // Reading an initial background marks the style as custom. It also sets the button
                // size from an image background through setInitialBackground.
                isCustomStyle = true;//默认是自定义
            } else if (tagName.equals("over")) {
                overBackground = readBackground(reader);
            } else if (tagName.equals("click")) {
                clickBackground = readBackground(reader);
            } else if (tagName.equals("FRFont")) {
                font = BaseXMLUtils.readFRFont(reader);
                // Fonts from XML older than that version are scaled by fontSizeRate before use.
                if (!reader.getXMLVersion().isAfterREPORT_REFECT_FOR7_0_XML_VERSION()) {
                    //旧版本XML中的字号按比例换算
                    font = font.applySize(font.getSize() * fontSizeRate);
                }
            } else if (tagName.equals("isToggle")) {
                toggle = reader.getAttrAsBoolean("isToggle", false);
            } else if (tagName.endsWith("isCustomType")) {
                isCustomStyle = reader.getAttrAsBoolean("isCustomType", false);
            } else if (tagName.equals("group")) {
                group = reader.getAttrAsString("group", null);
            } else if (tagName.equals("text")) {
                // The text is taken from an attribute of the text tag.
                this.text = reader.getAttrAsString("text", null);
            }
        }
    }

    /**
     * 将旧模板生成的提交js替换为新模板的提交js
     *
     * @param listener 之前生成的监听器
     */
    @Override
    protected void dealWithListener4Compatible(Listener listener) {
        // Only JavaScript actions are inspected. A script is replaced only when it equals the old
        // submit template.
        if (listener != null && listener.getAction() instanceof JavaScriptImpl) {
            JavaScriptImpl js = (JavaScriptImpl) listener.getAction();
            if (isNotEmptyJS(js)) {
                js.setContent(TemplateUtils.readTemplate2String("/com/fr/form/parameter/formsubmitbutton.js", "UTF-8"));
            }
        }
    }

    /**
     * The old template is loaded once when the class is initialised and is used only for
     * comparison.
     */
    private static final String FTPL = TemplateUtils.readTemplate2String("/com/fr/form/parameter/formsubmitbutton_old.js", "UTF-8");

    //去掉回车符后的js文本用来校验
    private static final String FTPLT = FTPL.replaceAll("\\r", "");

    private boolean isNotEmptyJS(JavaScriptImpl js) {
        // True only when the script equals the old template exactly, either as loaded or with
        // every carriage return removed. Scripts saved with different line endings still match,
        // while any edited script is kept.
        return js != null && StringUtils.isNotBlank(js.getContent())
                && (ComparatorUtils.equals(FTPLT, js.getContent()) || ComparatorUtils.equals(FTPL, js.getContent()));
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        // Backgrounds and font are written only in custom style.
        if (isCustomStyle) {
            if (initialBackground != null) {
                writer.startTAG("initial");
                BaseXMLUtils.writeBackground(writer, initialBackground);
                writer.end();
            }
            if (overBackground != null) {
                writer.startTAG("over");
                BaseXMLUtils.writeBackground(writer, overBackground);
                writer.end();
            }
            if (clickBackground != null) {
                writer.startTAG("click");
                BaseXMLUtils.writeBackground(writer, clickBackground);
                writer.end();
            }
            if (font != null) {
                BaseXMLUtils.writeFRFont(writer, font);
            }
        }
        if (isCustomStyle) {
            // Written only when true. On reading, an initial tag already implies custom style;
            // this tag also covers a custom button that has no initial background.
            writer.startTAG("isCustomType").attr("isCustomType", isCustomStyle).end();
        }
        if (toggle) {
            // Written only when true, since readXML leaves toggle false when the tag is absent.
            writer.startTAG("isToggle").attr("isToggle", toggle).end();
        }
        if (StringUtils.isNotEmpty(group)) {
            writer.startTAG("group").attr("group", group).end();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Compares all three backgrounds, the font, the text, the toggle flag and the group on top
        // of the superclass fields.
        return obj != null
                && obj instanceof FreeButton
                && super.equals(obj)
                && ComparatorUtils.equals(this.initialBackground, ((FreeButton) obj).initialBackground)
                && ComparatorUtils.equals(this.overBackground, ((FreeButton) obj).overBackground)
                && ComparatorUtils.equals(this.clickBackground, ((FreeButton) obj).clickBackground)
                && ComparatorUtils.equals(this.font, ((FreeButton) obj).font)
                && ComparatorUtils.equals(this.text, ((FreeButton) obj).text)
                && this.toggle == ((FreeButton) obj).toggle
                && ComparatorUtils.equals(this.group, ((FreeButton) obj).group);
    }
}
