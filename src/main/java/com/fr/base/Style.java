package com.fr.base;

import com.fr.general.Background;
import com.fr.general.FRFont;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The look of a cell: font, background, alignment, borders, padding, text layout, image layout
 * and the format of its value. A style never changes; the derive methods return a changed copy.
 * <p>
 * Alignments are the SwingConstants numbers: 0 center, 1 top, 2 left, 3 bottom, 4 right, and
 * 6 justifies the text (painted from the left); the horizontal alignment -1 leaves it to the
 * value (numbers to the right, the rest to the left). Border lines are numbered as in Excel: 0 none, 1 thin,
 * 2 medium, 3 dashed, 4 dotted, 5 thick, 6 double, 7 hair, 8 medium dashed, 9 dash dot,
 * 10 medium dash dot, 11 dash dot dot, 12 medium dash dot dot, 13 slanted dash dot.
 * Text style 0 wraps the text, any other keeps each line whole; vertical text 1 stands the
 * characters one under another. Image layout 0 tiles an image, 1 centers it, 2 fits it to the
 * cell.
 */
public class Style implements Cloneable, Serializable {

    /**
     * Many cells share this one object, which works because a style never changes once made.
     */
    public static final Style DEFAULT_STYLE = new Style();

    // Set only while a style is made: BaseXMLUtils reads them into a new style.
    FRFont frFont = FRFont.getInstance();
    Background background;
    /**
     * -1 leaves the alignment to the value: numbers go to the right, and other text goes to the
     * left.
     */
    int horizontalAlignment = -1;
    int verticalAlignment = 0;
    int textStyle = 0;
    int verticalText = 0;
    int imageLayout = 1;
    int paddingLeft = 2;
    int paddingRight = 2;
    int borderTop;
    int borderLeft;
    int borderBottom;
    int borderRight;
    Color borderTopColor = Color.BLACK;
    Color borderLeftColor = Color.BLACK;
    Color borderBottomColor = Color.BLACK;
    Color borderRightColor = Color.BLACK;
    Format format;

    Style() {
    }

    public FRFont getFRFont() {
        return frFont;
    }

    public Background getBackground() {
        return background;
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public int getVerticalText() {
        return verticalText;
    }

    public int getImageLayout() {
        return imageLayout;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getBorderLeft() {
        return borderLeft;
    }

    public int getBorderRight() {
        return borderRight;
    }

    public Color getBorderLeftColor() {
        return borderLeftColor;
    }

    public int getBorderTop() {
        return borderTop;
    }

    public int getBorderBottom() {
        return borderBottom;
    }

    public Color getBorderTopColor() {
        return borderTopColor;
    }

    public Color getBorderBottomColor() {
        return borderBottomColor;
    }

    public Color getBorderRightColor() {
        return borderRightColor;
    }

    /**
     * @return the width in pixels of the top border line
     */
    public int getBorderTopWidth() {
        return BaseUtils.getBorderWidth(borderTop);
    }

    public int getBorderLeftWidth() {
        return BaseUtils.getBorderWidth(borderLeft);
    }

    public Format getFormat() {
        return format;
    }

    public Style deriveFormat(Format format) {
        // copy() shares the format object with this style, while clone() copies it.
        Style style = copy();
        style.format = format;
        return style;
    }

    public Style deriveBackground(Background background) {
        Style style = copy();
        style.background = background;
        return style;
    }

    private Style copy() {
        try {
            // Style implements Cloneable, so this never throws. The catch is there only because
            // the exception is checked.
            return (Style) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the text of the value in the format; a number in text is formatted as the number,
     * and a value the format does not take is shown as it is
     */
    public static String valueToText(Object value, Format format) {
        // Null shows as empty text, whatever the format.
        if (value == null) {
            return StringUtils.EMPTY;
        }
        if (format != null) {
            Object formatted = value;
            // A NumberFormat is given the number the text stands for. So the text "3.5" with a
            // "0.00" format gives "3.50".
            if (format instanceof NumberFormat && value instanceof String && StableUtils.isNumber((String) value)) {
                formatted = StableUtils.string2Number((String) value);
            }
            try {
                // Format throws IllegalArgumentException for a value of the wrong kind, such as a
                // date given to a number format. The value then falls through to the plain text
                // below.
                return format.format(formatted);
            } catch (IllegalArgumentException e) {
                // not a value of this format
            }
        }
        if (value instanceof Date) {
            // Without a usable format, a date shows to the second as yyyy-MM-dd HH:mm:ss.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return value.toString();
    }

    /**
     * @return the CSS of the style's font, alignment, padding and text layout, by property
     */
    public Map getContentStyleCssMap() {
        // LinkedHashMap keeps the properties in the order they are put, so the CSS comes out the
        // same each time.
        Map map = new LinkedHashMap();
        map.put("font-family", frFont.getName());
        map.put("font-size", frFont.getSize2D() + "pt");
        map.put("color", StableUtils.javaColor2String(frFont.getForeground()));
        if (frFont.isBold()) {
            map.put("font-weight", "bold");
        }
        if (frFont.isItalic()) {
            map.put("font-style", "italic");
        }
        // Only one decoration is written here, and underline wins where both are set.
        if (frFont.getUnderline() != 0 || frFont.isStrikethrough()) {
            map.put("text-decoration", frFont.getUnderline() != 0 ? "underline" : "line-through");
        }
        // The array is indexed by the alignment: 0 center, 2 left, 4 right, 6 justify. -1 and the
        // vertical numbers add no text-align.
        String[] horizontal = {"center", null, "left", null, "right", null, "justify"};
        if (horizontalAlignment >= 0 && horizontalAlignment < horizontal.length && horizontal[horizontalAlignment] != null) {
            map.put("text-align", horizontal[horizontalAlignment]);
        }
        // Only 1 and 3 move the text; every other value, 0 included, gives middle.
        map.put("vertical-align", verticalAlignment == 1 ? "top" : verticalAlignment == 3 ? "bottom" : "middle");
        map.put("padding-left", paddingLeft + "px");
        map.put("padding-right", paddingRight + "px");
        if (textStyle != 0) {
            map.put("white-space", "nowrap");
        }
        if (verticalText == 1) {
            map.put("writing-mode", "vertical-rl");
        }
        return map;
    }

    /**
     * @return the CSS of the borders that have a line, by property
     */
    public Map getBorderStyleCssMap() {
        Map map = new LinkedHashMap();
        putBorderCss(map, "border-top", borderTop, borderTopColor);
        putBorderCss(map, "border-left", borderLeft, borderLeftColor);
        putBorderCss(map, "border-bottom", borderBottom, borderBottomColor);
        putBorderCss(map, "border-right", borderRight, borderRightColor);
        return map;
    }

    private static void putBorderCss(Map map, String key, int line, Color color) {
        if (line != 0) {
            // Double (6) and the dotted lines (4, 7) are checked first. Every other line with a
            // dash pattern (3, 8 to 13) is dashed, and the rest (1, 2, 5) are solid. dash is
            // called with width 1 only to test for a pattern.
            String kind = line == 6 ? "double" : line == 4 || line == 7 ? "dotted" : dash(line, 1) != null ? "dashed" : "solid";
            map.put(key, BaseUtils.getBorderWidth(line) + "px " + kind + " " + StableUtils.javaColor2String(color));
        }
    }

    /**
     * The page carries no shared style sheet: the CSS maps write every property inline, so the
     * content of a style adds no class, whatever the value.
     */
    public String getContentClsCss(Object value) {
        return StringUtils.EMPTY;
    }

    /**
     * Like {@link #getContentClsCss}, the borders are written inline and add no class.
     */
    public String getBorderClsCss() {
        return StringUtils.EMPTY;
    }

    public static void paintBackground(Graphics2D g2d, Style style, int width, int height) {
        if (style.background != null) {
            style.background.paint(g2d, new Rectangle2D.Double(0, 0, width, height));
        }
    }

    /**
     * Paints in the area, cut to the clip, which is relative to the area.
     */
    public static void paintBackground(Graphics2D g2d, Style style, Rectangle paintArea, Rectangle clip) {
        // The graphics are translated to the area before clipping, so the clip is read relative to
        // the area.
        Graphics2D g = clipTo(g2d, paintArea, clip);
        paintBackground(g, style, paintArea.width, paintArea.height);
        g.dispose();
    }

    public static void paintBorder(Graphics2D g2d, Style style, int width, int height) {
        // A copy of the graphics is used, so the stroke and colour set below don't change the
        // caller's.
        Graphics2D g = (Graphics2D) g2d.create();
        paintSide(g, style.borderTop, style.borderTopColor, 0, 0, width, 0, 0, 1);
        paintSide(g, style.borderLeft, style.borderLeftColor, 0, 0, 0, height, 1, 0);
        paintSide(g, style.borderBottom, style.borderBottomColor, 0, height, width, height, 0, -1);
        paintSide(g, style.borderRight, style.borderRightColor, width, 0, width, height, -1, 0);
        g.dispose();
    }

    public static void paintBorder(Graphics2D g2d, Style style, Rectangle paintArea, Rectangle clip) {
        Graphics2D g = clipTo(g2d, paintArea, clip);
        paintBorder(g, style, paintArea.width, paintArea.height);
        g.dispose();
    }

    /**
     * Paints a border line along the edge from (x1, y1) to (x2, y2), inside the cell, which lies
     * to the side (dx, dy) of it.
     */
    private static void paintSide(Graphics2D g, int line, Color color, double x1, double y1, double x2, double y2, int dx, int dy) {
        // No line or no colour paints nothing.
        if (line == 0 || color == null) {
            return;
        }
        int width = BaseUtils.getBorderWidth(line);
        g.setColor(color);
        // (dx, dy) points into the cell, so each line is moved inside it. A single line is centred
        // half its width in (1.5 for width 3), so the whole stroke lies in the cell. A double line
        // is two 1-pixel lines at 0.5 and width - 0.5, e.g. 0.5 and 2.5 for width 3, with the gap
        // between them.
        double[] offsets = line == 6 ? new double[]{0.5, width - 0.5} : new double[]{width / 2.0};
        // A null dash array gives a solid stroke. 10 is the miter limit, which BasicStroke needs
        // to be at least 1.
        g.setStroke(new BasicStroke(line == 6 ? 1 : width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dash(line, width), 0));
        for (int i = 0; i < offsets.length; i++) {
            double o = offsets[i];
            g.draw(new Line2D.Double(x1 + dx * o, y1 + dy * o, x2 + dx * o, y2 + dy * o));
        }
    }

    private static float[] dash(int line, float width) {
        switch (line) {
            case 3:
            case 8:
                // The patterns scale with the line width: dashed at width 2 gives 6 on and 2 off.
                // Hair (7) stays 1 on and 1 off at any width.
                return new float[]{3 * width, width};
            case 4:
                return new float[]{width, width};
            case 7:
                return new float[]{1, 1};
            case 9:
            case 10:
            case 13:
                return new float[]{3 * width, width, width, width};
            case 11:
            case 12:
                return new float[]{3 * width, width, width, width, width, width};
            default:
                return null;
        }
    }

    /**
     * Paints the value in the area, cut to the clip, which is relative to the area.
     */
    public static void paintContent(Graphics2D g2d, Object value, int resolution, Style style, Rectangle paintArea, Rectangle clip) {
        Graphics2D g = clipTo(g2d, paintArea, clip);
        paintContent(g, value, style, paintArea.width, paintArea.height, resolution);
        g.dispose();
    }

    /**
     * Paints the value in a box of the size at the origin: an image in the image layout, anything
     * else as its text in the font, alignment and text layout of the style, at the resolution.
     */
    public static void paintContent(Graphics2D g2d, Object value, Style style, int width, int height, int resolution) {
        if (value == null) {
            // A null value paints nothing, not even empty text.
            return;
        }
        Graphics2D g = (Graphics2D) g2d.create();
        // The painting is cut to the box, so long text or a large image stays out of the next
        // cell.
        g.clipRect(0, 0, width, height);
        if (value instanceof Image) {
            paintImage(g, (Image) value, style.imageLayout, width, height);
        } else {
            // The number flag drives the automatic alignment. It looks at the value, not at its
            // formatted text.
            paintText(g, valueToText(value, style.format), value instanceof Number, style, width, height, resolution);
        }
        g.dispose();
    }

    private static void paintImage(Graphics2D g, Image image, int layout, int width, int height) {
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        // The image is stretched to the box, whatever its shape.
        if (layout == 2) {
            g.drawImage(image, 0, 0, width, height, null);
        } else if (layout == 0 && w > 0 && h > 0) {
            for (int x = 0; x < width; x += w) {
                for (int y = 0; y < height; y += h) {
                    g.drawImage(image, x, y, null);
                }
            }
        } else {
            // An image larger than the box gets negative offsets and is cut by the clip on every
            // side.
            g.drawImage(image, (width - w) / 2, (height - h) / 2, null);
        }
    }

    private static void paintText(Graphics2D g, String text, boolean number, Style style, int width, int height, int resolution) {
        FRFont font = style.frFont.applyResolutionNP(resolution);
        g.setFont(font);
        g.setColor(font.getForeground());
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        FontMetrics fm = g.getFontMetrics();
        int left = style.paddingLeft;
        int right = width - style.paddingRight;
        List lines = textLines(text, style, fm, right - left);
        int y = (height - fm.getHeight() * lines.size())
                * (style.verticalAlignment == 1 ? 0 : style.verticalAlignment == 3 ? 2 : 1) / 2;
        // Justify (6) and any other value paint from the left.
        int align = style.horizontalAlignment == -1 ? (number ? 4 : 2) : style.horizontalAlignment;
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.get(i);
            int w = fm.stringWidth(line);
            int x = align == 0 ? left + (right - left - w) / 2 : align == 4 ? right - w : left;
            int baseline = y + fm.getAscent();
            g.drawString(line, x, baseline);
            if (font.getUnderline() != 0) {
                // The underline lies one pixel below the baseline. The strike-through lies a third
                // of the ascent above it.
                g.drawLine(x, baseline + 1, x + w, baseline + 1);
            }
            if (font.isStrikethrough()) {
                g.drawLine(x, baseline - fm.getAscent() / 3, x + w, baseline - fm.getAscent() / 3);
            }
            y += fm.getHeight();
        }
    }

    /**
     * @return the lines of the text: one character a line for vertical text, else its own lines,
     * broken to the width where the text wraps
     */
    static List textLines(String text, Style style, FontMetrics fm, int width) {
        List lines = new ArrayList();
        if (style.verticalText == 1) {
            // Vertical text is never wrapped, and a "\n" becomes a line of its own.
            for (int i = 0; i < text.length(); i++) {
                lines.add(String.valueOf(text.charAt(i)));
            }
            return lines;
        }
        // The limit -1 keeps trailing empty parts, so "a\n" gives two lines, the last one empty.
        // An empty line still takes its height.
        String[] paragraphs = text.split("\n", -1);
        for (int i = 0; i < paragraphs.length; i++) {
            String rest = paragraphs[i];
            // At least one character stays on each line, so a character wider than the box still
            // ends the loop.
            while (style.textStyle == 0 && rest.length() > 1 && fm.stringWidth(rest) > width) {
                int end = 1;
                // end grows while the prefix one character longer still fits.
                while (end < rest.length() && fm.stringWidth(rest.substring(0, end + 1)) <= width) {
                    end++;
                }
                // a line breaks after its last space where it has one
                int space = rest.lastIndexOf(' ', end);
                // The search starts at the first character that didn't fit, so a space there
                // counts. A space at 0 is skipped, since breaking there would give an empty line.
                // E.g. "ab cd" where four characters fit gives end 4 and a space at 2, so the
                // lines are "ab " and "cd".
                end = space > 0 ? space + 1 : end;
                lines.add(rest.substring(0, end));
                rest = rest.substring(end);
            }
            lines.add(rest);
        }
        return lines;
    }

    /**
     * @return the lines the text is painted in, in the style, the font metrics and the width
     */
    public static List getTextLines(String text, Style style, FontMetrics fm, int width) {
        return textLines(text, style, fm, width);
    }

    /**
     * The translation comes first, so the clip is taken relative to the area.
     */
    private static Graphics2D clipTo(Graphics2D g2d, Rectangle paintArea, Rectangle clip) {
        Graphics2D g = (Graphics2D) g2d.create();
        g.translate(paintArea.x, paintArea.y);
        g.clip(clip);
        return g;
    }

    private Object[] fields() {
        // equals and hashCode read the same array, so they always agree. The ints are boxed, so
        // Arrays compares them by value.
        return new Object[]{frFont, background, horizontalAlignment, verticalAlignment, textStyle, verticalText,
                imageLayout, paddingLeft, paddingRight, borderTop, borderLeft, borderBottom, borderRight,
                borderTopColor, borderLeftColor, borderBottomColor, borderRightColor, format};
    }

    public boolean equals(Object obj) {
        // The classes must match exactly, so a subclass never equals a Style.
        return obj != null && obj.getClass() == getClass() && Arrays.equals(fields(), ((Style) obj).fields());
    }

    public int hashCode() {
        return Arrays.hashCode(fields());
    }

    public Object clone() throws CloneNotSupportedException {
        Style style = (Style) super.clone();
        if (format != null) {
            // java.text formats have setters such as applyPattern, so the clone gets its own
            // format.
            style.format = (Format) format.clone();
        }
        return style;
    }
}
