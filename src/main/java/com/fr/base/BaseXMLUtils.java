package com.fr.base;

import com.fr.base.background.ColorBackground;
import com.fr.base.background.GradientBackground;
import com.fr.base.background.ImageBackground;
import com.fr.general.Background;
import com.fr.general.FRFont;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * Reads and writes the XML of styles, fonts and backgrounds:
 * <pre>
 * &lt;Style horizontal_alignment=".." vertical_alignment=".." textStyle=".." verticalText=".."
 *        imageLayout=".." paddingLeft=".." paddingRight=".."&gt;
 *   &lt;FRFont name=".." style=".." size=".." foreground=".." underline=".." strikethrough=".."
 *           shadow=".." superscript=".." subscript=".."/&gt;
 *   &lt;Background name="ColorBackground" color=".."/&gt;
 *   &lt;Border top=".." topColor=".." left=".." leftColor=".." bottom=".." bottomColor=".."
 *           right=".." rightColor=".."/&gt;
 *   &lt;Format class="java.text.DecimalFormat" pattern=".."/&gt;
 * &lt;/Style&gt;
 * </pre>
 * A gradient background is written as {@code <Background name="GradientBackground" start=".."
 * end=".." direction=".."/>}, an image background as {@code <Background name="ImageBackground">}
 * with its image as Base64 PNG inside. Colors are written as their ARGB number. The parameters'
 * XML is that of {@link StableXMLUtils}.
 */
public class BaseXMLUtils extends StableXMLUtils {

    private BaseXMLUtils() {
    }

    /**
     * Writes the background element; a null background writes nothing.
     */
    public static void writeBackground(XMLPrintWriter writer, Background background) {
        if (background == null) {
            return;
        }
        writer.startTAG("Background");
        if (background instanceof ColorBackground) {
            Color color = ((ColorBackground) background).getColor();
            // getRGB is ARGB as a signed int, so opaque colours are negative: opaque red is
            // -65536.
            writer.attr("name", "ColorBackground").attr("color", color == null ? null : String.valueOf(color.getRGB()));
        } else if (background instanceof GradientBackground) {
            GradientBackground gradient = (GradientBackground) background;
            // Both gradient colours must be non-null here.
            writer.attr("name", "GradientBackground").attr("start", gradient.getStartColor().getRGB())
                    .attr("end", gradient.getEndColor().getRGB()).attr("direction", gradient.getDirection());
        } else if (background instanceof ImageBackground) {
            // The image goes in as the element's text, not as an attribute.
            writer.attr("name", "ImageBackground").textNode(imageToBase64(((ImageBackground) background).getImage()));
        }
        writer.end();
    }

    /**
     * @return the background of the "Background" element the reader stands on; null for a kind
     * it does not know
     */
    public static Background readBackground(XMLableReader reader) {
        String name = reader.getAttrAsString("name", null);
        if ("ColorBackground".equals(name)) {
            // A missing color attribute gives a null colour.
            return ColorBackground.getInstance(reader.getAttrAsColor("color", null));
        } else if ("GradientBackground".equals(name)) {
            // Missing gradient colours default to white and the direction to 0.
            return new GradientBackground(reader.getAttrAsColor("start", Color.WHITE),
                    reader.getAttrAsColor("end", Color.WHITE), reader.getAttrAsInt("direction", 0));
        } else if ("ImageBackground".equals(name)) {
            return new ImageBackground(base64ToImage(reader.getElementValue()));
        }
        return null;
    }

    private static String imageToBase64(Image image) {
        if (image == null) {
            return null;
        }
        RenderedImage rendered;
        // A RenderedImage is written as it is. Other images are drawn into an ARGB buffer so PNG
        // keeps their alpha; they must be fully loaded.
        if (image instanceof RenderedImage) {
            rendered = (RenderedImage) image;
        } else {
            BufferedImage buffered = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = buffered.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
            rendered = buffered;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // A failed write is logged and gives the Base64 of the bytes written so far.
            ImageIO.write(rendered, "png", out);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static Image base64ToImage(String text) {
        if (text == null) {
            return null;
        }
        try {
            // The text is trimmed at its ends only. A null from ImageIO.read means no reader knew
            // the bytes.
            return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(text.trim())));
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public static void writeFRFont(XMLPrintWriter writer, FRFont font) {
        // The foreground must be non-null. The size is written as a float, so sizes like 10.5
        // survive.
        writer.startTAG("FRFont").attr("name", font.getName()).attr("style", font.getStyle())
                .attr("size", font.getSize2D()).attr("foreground", font.getForeground().getRGB())
                .attr("underline", font.getUnderline()).attr("strikethrough", font.isStrikethrough())
                .attr("shadow", font.isShadow()).attr("superscript", font.isSuperscript())
                .attr("subscript", font.isSubscript()).end();
    }

    /**
     * @return the font of the "FRFont" element the reader stands on; what it leaves out is as in
     * the default font
     */
    public static FRFont readFRFont(XMLableReader reader) {
        FRFont font = FRFont.getInstance();
        // A missing style is Font.PLAIN and a missing foreground black, whatever the default font
        // has. The size is read as a double and cut to float.
        return FRFont.getInstance(reader.getAttrAsString("name", font.getName()), reader.getAttrAsInt("style", Font.PLAIN),
                (float) reader.getAttrAsDouble("size", font.getSize2D()), reader.getAttrAsColor("foreground", Color.BLACK),
                reader.getAttrAsInt("underline", 0), reader.getAttrAsBoolean("strikethrough", false),
                reader.getAttrAsBoolean("shadow", false), reader.getAttrAsBoolean("superscript", false),
                reader.getAttrAsBoolean("subscript", false));
    }

    /**
     * Writes the whole style as a "Style" element.
     */
    public static void writeStyle(XMLPrintWriter writer, Style style) {
        // Children are written as font, background, border, then format. The reader matches them
        // by tag name, so their order does not matter on reading.
        writer.startTAG("Style").attr("horizontal_alignment", style.horizontalAlignment)
                .attr("vertical_alignment", style.verticalAlignment).attr("textStyle", style.textStyle)
                .attr("verticalText", style.verticalText).attr("imageLayout", style.imageLayout)
                .attr("paddingLeft", style.paddingLeft).attr("paddingRight", style.paddingRight);
        writeFRFont(writer, style.frFont);
        writeBackground(writer, style.background);
        // All four border colours must be non-null.
        writer.startTAG("Border")
                .attr("top", style.borderTop).attr("topColor", style.borderTopColor.getRGB())
                .attr("left", style.borderLeft).attr("leftColor", style.borderLeftColor.getRGB())
                .attr("bottom", style.borderBottom).attr("bottomColor", style.borderBottomColor.getRGB())
                .attr("right", style.borderRight).attr("rightColor", style.borderRightColor.getRGB())
                .end();
        Format format = style.format;
        if (format != null) {
            // The class is recorded so readFormat can rebuild the format by reflection. Only
            // DecimalFormat and SimpleDateFormat get a pattern.
            writer.startTAG("Format").classAttr(format.getClass());
            if (format instanceof DecimalFormat) {
                writer.attr("pattern", ((DecimalFormat) format).toPattern());
            } else if (format instanceof SimpleDateFormat) {
                writer.attr("pattern", ((SimpleDateFormat) format).toPattern());
            }
            writer.end();
        }
        writer.end();
    }

    /**
     * @return the style of the "Style" element the reader stands on; what it leaves out is as in
     * the default style
     */
    public static Style readFullStyle(XMLableReader reader) {
        final Style style = new Style();
        // Each missing attribute keeps the fresh Style's value.
        style.horizontalAlignment = reader.getAttrAsInt("horizontal_alignment", style.horizontalAlignment);
        style.verticalAlignment = reader.getAttrAsInt("vertical_alignment", style.verticalAlignment);
        style.textStyle = reader.getAttrAsInt("textStyle", style.textStyle);
        style.verticalText = reader.getAttrAsInt("verticalText", style.verticalText);
        style.imageLayout = reader.getAttrAsInt("imageLayout", style.imageLayout);
        style.paddingLeft = reader.getAttrAsInt("paddingLeft", style.paddingLeft);
        style.paddingRight = reader.getAttrAsInt("paddingRight", style.paddingRight);
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // Skips the callback for the Style element itself; only its children are read
                // here.
                if (!reader.isChildNode()) {
                    return;
                }
                String tagName = reader.getTagName();
                if ("FRFont".equals(tagName)) {
                    style.frFont = readFRFont(reader);
                } else if ("Background".equals(tagName)) {
                    style.background = readBackground(reader);
                } else if ("Border".equals(tagName)) {
                    // Inside a Border element, missing sides are 0 and black. Without any Border
                    // element, the default style's borders stay.
                    style.borderTop = reader.getAttrAsInt("top", 0);
                    style.borderTopColor = reader.getAttrAsColor("topColor", Color.BLACK);
                    style.borderLeft = reader.getAttrAsInt("left", 0);
                    style.borderLeftColor = reader.getAttrAsColor("leftColor", Color.BLACK);
                    style.borderBottom = reader.getAttrAsInt("bottom", 0);
                    style.borderBottomColor = reader.getAttrAsColor("bottomColor", Color.BLACK);
                    style.borderRight = reader.getAttrAsInt("right", 0);
                    style.borderRightColor = reader.getAttrAsColor("rightColor", Color.BLACK);
                } else if ("Format".equals(tagName)) {
                    style.format = readFormat(reader);
                }
            }
        });
        return style;
    }

    /**
     * @return the format of the class the element names, made from its pattern where it has one
     */
    private static Format readFormat(XMLableReader reader) {
        String pattern = reader.getAttrAsString("pattern", null);
        try {
            Class clazz = reader.getAttrAsClass();
            // Needs a public no-argument constructor, or a String one where a pattern exists. Any
            // failure is logged and gives no format.
            return (Format) (pattern == null ? clazz.getConstructor().newInstance() : clazz.getConstructor(String.class).newInstance(pattern));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Writes the numbers as the text of the tag open, parted by commas.
     */
    public static void writeDynamicNumberList(XMLPrintWriter writer, DynamicNumberList list) {
        long[] values = new long[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.get(i);
        }
        // For example, {10, 20} is written as "10,20".
        writer.textNode(BaseUtils.toLongArrayString(values, ','));
    }

    /**
     * @return the numbers {@link #writeDynamicNumberList} wrote as the text of the tag read
     */
    public static DynamicNumberList readDynamicNumberList(XMLableReader reader) {
        long[] values = BaseUtils.toLongArrayFromStr(reader.getElementValue(), ',');
        // Starts at 0 everywhere, then every index is overwritten. The numbers were written from
        // ints, so the cast keeps them.
        DynamicNumberList list = new DynamicNumberList(0, values.length);
        for (int i = 0; i < values.length; i++) {
            list.set(i, (int) values[i]);
        }
        return list;
    }
}
