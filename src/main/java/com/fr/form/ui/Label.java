/*
 * A form label widget that keeps its text in widgetValue along with font, alignment, wrapping,
 * background and border settings. It turns these into a JSON config for the web front end and into
 * XML for storage. createJSONConfig extends the parent's config with style keys derived from the
 * fields. readXML runs once per child node and fills fields by tag name, while writeXML emits
 * LabelAttr, the font, the background and a border tag that readXML reads back. Font sizes read
 * from files at or below a fixed XML version are scaled by fontRate.
 */
package com.fr.form.ui;

import com.fr.base.BaseFormula;
import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.base.background.BackgroundUtils;
import com.fr.form.data.DataBinding;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

public class Label extends AbstractDataControl {
    
    /**
     *  label
     * @return label
     */
    public String getXType() {
        return "label";
    }

    /**
     * Alignment codes: LEFT is 2, CENTER is 0 and RIGHT is 4. setTextalign accepts only these
     * three, and asAlignString maps them to CSS words.
     */
    public final static int LEFT = 2;

    public final static int CENTER = 0;

    public final static int RIGHT = 4;

    /**
     * Starts at 0, which is CENTER. readXML assigns this field directly, without the check in
     * setTextalign.
     */
    public int textalign;

    // 标签中的文字显示风格.
    public FRFont font = FRFont.getInstance();

    /**
     * Stored inverted: setWrap(true) leaves false here, and isWrap and the JSON "wrap" key flip it
     * back.
     */
    public boolean noWrap;

    /**
     * Defaults to true for a new label, but readXML falls back to false when the attribute is
     * absent. writeXML writes it only when true, so a saved label reads back with the same value.
     */
    public boolean verticalCenter = true;

    /**
     * Defaults to true here, but readXML falls back to false when absent. writeXML always writes
     * it, so saved values survive a reload.
     */
    private boolean autoLine = true;

    /**
     * Scale for font sizes from older files: a stored size of 12 becomes 12 * 0.75 = 9.
     */
    private float fontRate = 0.75f;

    private Background background;
    /**
     * Border style code; 0 means no border, and createBorderJSON then adds no borderStyle key.
     */
    private int border = 0;
    /**
     * Border colour, used only by createBorderJSON and the border XML tag. readXML replaces it
     * with black when the attribute is missing.
     */
    private Color color = new Color(244, 244, 244);
    private boolean corner = false;

    public Label() {
        // widgetValue starts non-null, so the LabelAttr branch of readXML can call setValue on it
        // directly.
        widgetValue = new WidgetValue();
    }

    public String[] supportedEvents() {
        return new String[]{"afterinit", "click", "change"};
    }

    public int[] getValueType() {
        return new int[]{1, 3, 2};
    }

    /**
     * @return the verticalCenter
     */
    public boolean isVerticalCenter() {
        return verticalCenter;
    }

    /**
     * @param verticalCenter the verticalCenter to set
     */
    public void setVerticalCenter(boolean verticalCenter) {
        this.verticalCenter = verticalCenter;
    }

    /**
     * @return the textalign
     */
    public int getTextalign() {
        return textalign;
    }

    /**
     * @param textalign the textalign to set
     */
    public void setTextalign(int textalign) {
        // Any other value is ignored and the previous alignment stays; for example,
        // setTextalign(1) does nothing.
        if (textalign == LEFT || textalign == CENTER || textalign == RIGHT) {
            this.textalign = textalign;
        }
    }

    public boolean isAutoLine() {
        return autoLine;
    }

    public void setAutoLine(boolean autoLine) {
        this.autoLine = autoLine;
    }

    public FRFont getFont() {
        return font;
    }

    /**
     * @param font the font to set
     */
    public void setFont(FRFont font) {
        this.font = font;
    }

    /**
     * @param wrap the wrap to set
     */
    public void setWrap(boolean wrap) {
        this.noWrap = !wrap;
    }

    /**
     * @return the wrap
     */
    public boolean isWrap() {
        return !noWrap;
    }

    /**
     * Strikethrough is checked first, but any non-zero underline overrides it. A font that is both
     * struck through and underlined therefore yields "underline", and a plain font yields "none".
     */
    public static String decorationStr(FRFont font) {
        String decoration = "none";
        if (font.isStrikethrough()) {
            decoration = "line-through";
        }
        switch (font.getUnderline()) {
            case 0:
                break;
            default:
                decoration = "underline";
        }
        return decoration;
    }

    /**
     * Codes other than RIGHT and CENTER, including LEFT and any out-of-range value read from XML,
     * map to "left".
     */
    private String asAlignString(int align) {
        switch (align) {
            case Label.RIGHT:
                return "right";
            case Label.CENTER:
                return "center";
            default:
                return "left";
        }
    }

    public int hashCode() {
        // Mixes the parent hash, textalign and widgetValue. All of these are also compared in
        // equals, so equal labels hash alike.
        return 89 * (89 * super.hashCode() + this.textalign) + (widgetValue != null ? widgetValue.hashCode() : 0);
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public boolean isCorner() {
        return corner;
    }

    public void setCorner(boolean corner) {
        this.corner = corner;
    }

    public int getBorder() {
        return border;
    }

    public void setBorder(int border) {
        this.border = border;
    }

    /**
     * 按照倍率缩放, 改变字号
     *
     * @param parentWidth  父件宽
     * @param parentHeight 父件高
     * @param rate         倍率
     */
    public void resize(double parentWidth, double parentHeight, double rate) {
        FRFont _font = getFont();
        // Ignores the parent size and only rescales the font, truncating toward zero. Size 12 at
        // rate 1.5 becomes 18; at rate 0.7 it becomes 8 (8.4 cut down).
        setFont(_font.applySize((int) (_font.getSize() * rate)));
    }

    public void createValueResult(DataControl dataControl,
                                  Calculator cal,
                                  JSONObject items,
                                  JSONObject calaulatedItems
    ) {
        // The dataControl argument is not used; the static WidgetValue helper writes this label's
        // value into the given JSON objects.
        WidgetValue.createWidgetValueResult(this, cal, items, calaulatedItems);
    }

    @Override
    public JSONObject createJSONConfig(Repository repository, Calculator calculator,
                                       NodeVisitor visitor
    ) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator, visitor);
        // Alignment is sent as a word such as "center", not as the integer code.
        jo.put("verticalcenter", verticalCenter).put("textalign", asAlignString(textalign));
        // The font can be null after setFont(null), in which case all font keys are left out.
        if (font != null) {
            jo.put("decoration", decorationStr(font))
                    .put("color", StableUtils.javaColorToCSSColor(font.getForeground()))
                    .put("textColor", StableUtils.javaColor2String(font.getForeground()))
                    .put("fontsize", font.getShowSize(repository.getResolution()));
            if (font.isBold()) {
                jo.put("fontweight", "bold");
            }
            if (font.isItalic()) {
                jo.put("fontstyle", "italic");
            }
            if (StringUtils.isNotEmpty(font.getName())) {
                jo.put("fontfamily", font.getName());
            }
        }

        // "wrap" is the inverse of noWrap; "autoline" is always present.
        jo.put("wrap", !this.noWrap)
                .put("autoline", this.isAutoLine());
        if (background != null) {
            // Mobile clients get the background rendered for a fixed 160x160 size; other devices
            // use BackgroundUtils.
            if (repository.getDevice().isMobile()) {
                jo.put("widgetBackground", background.toJSONObject(repository, new Dimension(160, 160)));
            } else {
                jo.put("widgetBackground", BackgroundUtils.jsonBackground(background, repository));
            }
        }

        // Added last so borderStyle sits beside the font and background keys; it adds nothing when
        // border is 0.
        this.createBorderJSON(jo);
        return jo;
    }

    private void createBorderJSON(JSONObject jo) throws JSONException {
        if (this.border != 0) {
            JSONObject borderStyle = JSONObject.create();
            String color = StableUtils.javaColorToCSSColor(this.color);
            // The width and line type are both derived from the single border code.
            borderStyle.put("width", BaseUtils.getBorderWidth(this.border))
                    .put("type", BaseUtils.border2Style(this.border))
                    .put("color", color)
                    .put("corner", this.corner);
            jo.put("borderStyle", borderStyle);
        }
    }

    /**
     * 读取.
     *
     * @param reader 读取类.
     */
    public void readXML(XMLableReader reader) {
        // The parent handles its own tags first; the tags below are then matched against the same
        // child node.
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("LabelAttr".equals(tagName)) {
                String text = reader.getAttrAsString("text", null);

                if (text != null) {
                    // A leading '=' marks a formula, so "=A1" is built into a formula object while
                    // "Hello" stays a string. An empty string is kept as plain text, and a missing
                    // attribute leaves the value unchanged.
                    if (!text.isEmpty() && text.charAt(0) == '=') {
                        widgetValue.setValue(BaseFormula.createFormulaBuilder().build(text));
                    } else {
                        widgetValue.setValue(text);
                    }
                }

                // These defaults apply when an attribute is missing; they match what writeXML
                // omits.
                verticalCenter = reader.getAttrAsBoolean("verticalcenter", false);
                textalign = reader.getAttrAsInt("textalign", CENTER);
                noWrap = reader.getAttrAsBoolean("noWrap", false);
                this.setAutoLine(reader.getAttrAsBoolean("autoline", false));
            } else if ("LabelFont".equals(tagName)) {
                // The LabelFont tag stores family, AWT style and size separately; a missing size
                // gives size 0.
                font = FRFont.getInstance(new Font(
                        reader.getAttrAsString("fontfamily", null),
                        reader.getAttrAsInt("fontstyle", Font.PLAIN),
                        reader.getAttrAsInt("fontsize", 0)
                ));
                //旧版本文件中的字号按0.75倍换算
                if (!reader.getXMLVersion().isAfterREPORT_REFECT_FOR7_0_XML_VERSION()) {
                    // For older files, for example, size 12 becomes applySize(9.0f).
                    font = font.applySize(font.getSize() * fontRate);
                }
            } else if (tagName.equals("FRFont")) {
                // The FRFont tag is read with the same library helper that writeXML uses, and gets
                // the same scaling for older files.
                font = BaseXMLUtils.readFRFont(reader);
                if (!reader.getXMLVersion().isAfterREPORT_REFECT_FOR7_0_XML_VERSION()) {
                    font = font.applySize(font.getSize() * fontRate);
                }
            } else if ("text".equals(tagName)) {
                // Both this tag and databinding replace the whole widgetValue object rather than
                // setting its value.
                widgetValue = new WidgetValue(reader.getElementValue());
            } else if ("databinding".equals(tagName)) {
                widgetValue = new WidgetValue(DataBinding.String2DataBinding(reader.getElementValue()));
            } else if ("Background".equals(tagName)) {
                background = BaseXMLUtils.readBackground(reader);
            } else if ("border".equals(tagName)) {
               setStyleFromReader(reader);
            }
        }
    }

    private void setStyleFromReader(XMLableReader reader) {
        // The fallbacks here (style 0, black, no corner) differ from the field defaults, whose
        // colour is light grey.
        this.setBorder(reader.getAttrAsInt("style", 0));
        this.setColor(reader.getAttrAsColor("color", Color.BLACK));
        this.setCorner(reader.getAttrAsBoolean("corner", false));
    }

    /**
     * 写
     *
     * @param writer 输出.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("LabelAttr");
        if (verticalCenter) {
            writer.attr("verticalcenter", true);
        }
        // textalign is always written, while verticalCenter and noWrap are written only when true,
        // relying on the false defaults in readXML.
        writer.attr("textalign", textalign);
        if (noWrap) {
            writer.attr("noWrap", true);
        }
        writer.attr("autoline", this.isAutoLine())
                .end();
        if (font != null) {
            BaseXMLUtils.writeFRFont(writer, font);
        }
        writeStyle(writer);
    }

    private void writeStyle(XMLPrintWriter writer) {
        if (background != null) {
            BaseXMLUtils.writeBackground(writer, background);
        }
        // The border tag is always written, even with style 0, so readXML always resets border,
        // color and corner.
        writer.startTAG("border").attr("style", this.border);
        // The comparison is by reference: Color.black is skipped, and readXML restores black when
        // the attribute is missing.
        if (this.color != Color.black) {
            writer.attr("color", this.color.getRGB());
        }
        if (this.corner) {
            writer.attr("corner", true);
        }
        writer.end();
    }

    /**
     * Compares the parent state, verticalCenter, textalign, font, noWrap and widgetValue.
     * autoLine, background, border, color and corner do not take part.
     */
    public boolean equals(Object obj) {
        return obj instanceof Label &&
                super.equals(obj) &&
                ((Label) obj).verticalCenter == verticalCenter &&
                ((Label) obj).textalign == textalign &&
                ComparatorUtils.equals(((Label) obj).font, this.font) &&
                ((Label) obj).noWrap == noWrap &&
                ComparatorUtils.equals(((Label) obj).widgetValue, widgetValue);
    }
}
