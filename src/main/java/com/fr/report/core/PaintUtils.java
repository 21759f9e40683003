package com.fr.report.core;

import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Measures what cells show, at 96 dpi, and paints floating elements and painters.
 */
public class PaintUtils {

    /**
     * Text is measured at 96 dpi, and FU.valueOfPix is given that same resolution to turn pixels
     * back into units.
     */
    private static final int RESOLUTION = 96;

    private PaintUtils() {
    }

    /**
     * @return the width the cell's text takes on one line a paragraph, with the style's padding
     */
    public static UNIT getPreferredWidth(CellElement cell, UNIT height) {
        Style style = style(cell);
        FontMetrics fm = metrics(style);
        int width = 0;
        // The limit -1 keeps trailing empty strings, so text ending in a newline has an empty last
        // line.
        String[] lines = text(cell, style).split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            width = Math.max(width, fm.stringWidth(lines[i]));
        }
        // E.g. 100 px of text with padding 2 and 2 gives 100 + 4 + 2 = 106 px at 96 dpi.
        return FU.valueOfPix(width + style.getPaddingLeft() + style.getPaddingRight() + 2, RESOLUTION);
    }

    /**
     * @return the height the cell's text takes in the width, its lines broken to the width where
     * the style wraps text
     */
    public static UNIT analyzeCellElementPreferredHeight(CellElement cell, UNIT width) {
        Style style = style(cell);
        FontMetrics fm = metrics(style);
        // At least 1, so a width narrower than the padding can't divide by zero below.
        int room = Math.max(1, width.toPixI(RESOLUTION) - style.getPaddingLeft() - style.getPaddingRight());
        int lines = 0;
        String[] paragraphs = text(cell, style).split("\n", -1);
        for (int i = 0; i < paragraphs.length; i++) {
            // Text style 0 wraps, lines rounded up: 250 px in 100 px room takes 3 lines, and an
            // empty paragraph still takes 1. Other styles keep each paragraph on one line.
            lines += style.getTextStyle() == 0 ? Math.max(1, (fm.stringWidth(paragraphs[i]) + room - 1) / room) : 1;
        }
        // E.g. 3 lines of 16 px height give 3 * 16 + 2 = 50 px.
        return FU.valueOfPix(lines * fm.getHeight() + 2, RESOLUTION);
    }

    private static Style style(CellElement cell) {
        return cell.getStyle() == null ? Style.DEFAULT_STYLE : cell.getStyle();
    }

    private static String text(CellElement cell, Style style) {
        return Style.valueToText(cell.getShowValue(), style.getFormat());
    }

    private static FontMetrics metrics(Style style) {
        // A 1x1 image gives a Graphics2D to measure fonts without a screen; it is disposed in the
        // finally block.
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        try {
            return g.getFontMetrics(style.getFRFont().applyResolutionNP(RESOLUTION));
        } finally {
            g.dispose();
        }
    }

    /**
     * Lets the painter write itself into the tag of a web page, in a box of the size given.
     */
    public static void paintTag(Painter painter, Repository repo, int width, int height, Style style, Tag tag) {
        painter.paintTag(repo, width, height, style, tag);
    }

    /**
     * Paints the value of the floating element in its style, in a box of the size given.
     */
    /**
     * Paints the floating element in the area, cut to the clip, which is relative to the area.
     */
    public static void paintFloatElement(Graphics2D g2d, FloatElement element, java.awt.Rectangle paintArea, java.awt.Rectangle clip, int resolution) {
        Style.paintContent(g2d, element.getValue(), resolution, element.getStyle(), paintArea, clip);
    }

    /**
     * @return of the text the cell paints in the area, the lines that lie wholly in the clip (the
     * part of the cell on a page), one a line
     */
    public static Object clipBlockValue(Object value, Style style, java.awt.Rectangle paintArea, java.awt.Rectangle clip, int resolution) {
        // A null style falls back to the default, as in measuring.
        style = style == null ? Style.DEFAULT_STYLE : style;
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        FontMetrics fm = g.getFontMetrics(style.getFRFont().applyResolutionNP(resolution));
        g.dispose();
        // Lines are broken to the area's width less the padding.
        java.util.List lines = Style.getTextLines(Style.valueToText(value, style.getFormat()), style, fm,
                paintArea.width - style.getPaddingLeft() - style.getPaddingRight());
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            // Line tops are measured from the top of the area, as the clip is relative to it.
            int top = i * fm.getHeight();
            // Lines cut by the clip's edge are left out, e.g. height 16 and clip 32 to 72: lines
            // at 32 and 48 fit, the one at 64 ends at 80.
            if (top >= clip.y && top + fm.getHeight() <= clip.y + clip.height) {
                // Lines are joined by "\n" with none in front of the first.
                text.append(text.length() > 0 ? "\n" : "").append(lines.get(i));
            }
        }
        return text.toString();
    }

    public static void paintFloatElement(Graphics2D g2d, FloatElement element, int width, int height, int resolution) {
        Style.paintContent(g2d, element.getValue(), element.getStyle(), width, height, resolution);
    }

    /**
     * Paints the HTML of a cell as its text ({@link com.fr.io.exporter.HTMLPainter}), in the area
     * and clipped as {@link Style#paintContent(Graphics2D, Object, int, Style, java.awt.Rectangle, java.awt.Rectangle)}.
     */
    public static void paintHTMLContent(Graphics2D g2d, String html, int resolution, Style style, java.awt.Rectangle paintArea, java.awt.Rectangle clip) {
        // The HTML is painted as the text HTMLPainter's toString gives.
        Style.paintContent(g2d, new com.fr.io.exporter.HTMLPainter(html).toString(), resolution, style, paintArea, clip);
    }
}
