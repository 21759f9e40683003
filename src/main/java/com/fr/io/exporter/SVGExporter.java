package com.fr.io.exporter;

import com.fr.base.DynamicNumberList;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetCreater;
import com.fr.page.ReportPageProvider;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.stable.StableUtils;
import com.fr.web.core.ReportRepositoryDeal;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Writes the pages of the report, one below the other, as an SVG drawing at 96 dpi: each page a
 * white paper with its cells' backgrounds, texts and border lines where the page paints them.
 */
public class SVGExporter implements AppExporter {

    private static final int RESOLUTION = 96;

    public void export(OutputStream out, ResultWorkBook book, PageSetCreater pageSetCreater,
                       ReportRepositoryDeal reportDeal, int[] sheets) throws Exception {
        List pages = PDFExporter.pagesOf(pageSetCreater.createPageSet(), sheets);
        Dimension size = ImageExporter.stackedSize(pages, RESOLUTION);
        // Matches the UTF-8 declaration. The writer is flushed, not closed, so the caller's stream
        // stays open.
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
        writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        writer.println("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + size.width + "\" height=\"" + size.height + "\">");
        // Each page's group starts below the previous one by that page's height.
        int top = 0;
        for (int i = 0; i < pages.size(); i++) {
            ReportPageProvider page = ((ReportPageProvider) pages.get(i)).deriveResolution(RESOLUTION);
            writer.println("<g transform=\"translate(0," + top + ")\">");
            writer.println("<rect x=\"0\" y=\"0\" width=\"" + page.getWebPageWidth() + "\" height=\"" + page.getWebPageHeight() + "\" fill=\"#ffffff\"/>");
            Rectangle2D area = ReportHelper.getPaintArea(page, RESOLUTION);
            ClippedPageProvider[] parts = page.getPages();
            for (int j = 0; j < parts.length; j++) {
                // Each part is placed at the paint area's corner plus its own offset, both in
                // pixels at 96 dpi.
                writePart(writer, parts[j], (int) area.getX() + parts[j].getOffsetX().toPixI(RESOLUTION),
                        (int) area.getY() + parts[j].getOffsetY().toPixI(RESOLUTION));
            }
            writer.println("</g>");
            top += page.getWebPageHeight();
        }
        writer.println("</svg>");
        writer.flush();
    }

    private void writePart(PrintWriter writer, ClippedPageProvider part, int x, int y) {
        DynamicNumberList columns = part.getColumnWidthDynamicPixList();
        DynamicNumberList rows = part.getRowHeightDynamicPixList();
        Iterator it = part.cellIterator();
        while (it.hasNext()) {
            CellElement cell = (CellElement) it.next();
            Style style = cell.getStyle() == null ? Style.DEFAULT_STYLE : cell.getStyle();
            // The sums of the widths before the cell and over its span. With widths 50, 80, 60, a
            // cell at column 1 spanning 2 gets cx = x + 50 and w = 140.
            int cx = x + columns.getRangeValue(0, cell.getColumn());
            int cy = y + rows.getRangeValue(0, cell.getRow());
            int w = columns.getRangeValue(cell.getColumn(), cell.getColumn() + cell.getColumnSpan());
            int h = rows.getRangeValue(cell.getRow(), cell.getRow() + cell.getRowSpan());
            // Only plain colour backgrounds are drawn.
            if (style.getBackground() instanceof ColorBackground) {
                writer.println("<rect x=\"" + cx + "\" y=\"" + cy + "\" width=\"" + w + "\" height=\"" + h + "\" fill=\""
                        + StableUtils.javaColor2String(((ColorBackground) style.getBackground()).getColor()) + "\"/>");
            }
            writeText(writer, Style.valueToText(cell.getShowValue(), style.getFormat()), cell.getShowValue() instanceof Number, style, cx, cy, w, h);
            writeBorders(writer, style, cx, cy, w, h);
        }
    }

    /**
     * Writes each line of the text in the style's font, aligned in the cell as the style says.
     */
    private void writeText(PrintWriter writer, String text, boolean number, Style style, int x, int y, int w, int h) {
        // Empty text writes no element.
        if (text.length() == 0) {
            return;
        }
        Map css = style.getContentStyleCssMap();
        String align = (String) css.get("text-align");
        // Without an alignment in the style, numbers go right and other text left.
        align = align == null ? (number ? "right" : "left") : align;
        String anchor = "center".equals(align) ? "middle" : "right".equals(align) ? "end" : "start";
        // Padding moves left- and right-aligned text only. Centred text sits at the cell's middle.
        int tx = "middle".equals(anchor) ? x + w / 2 : "end".equals(anchor) ? x + w - style.getPaddingRight() : x + style.getPaddingLeft();
        float lineHeight = style.getFRFont().getSize2D() * RESOLUTION / 72f * 1.2f;
        // -1 keeps trailing empty lines, so "a\n" is two lines high.
        String[] lines = text.split("\n", -1);
        String vertical = (String) css.get("vertical-align");
        // A baseline lies 0.8 of a line below the line's top. At the bottom, the last baseline is
        // 0.25 of a line above the cell's edge. In the middle, the lines are centred: h 40, a 16
        // px line gives y + 24.8.
        float first = "top".equals(vertical) ? y + lineHeight * 0.8f
                : "bottom".equals(vertical) ? y + h - lineHeight * (lines.length - 1) - lineHeight * 0.25f
                : y + (h - lineHeight * lines.length) / 2 + lineHeight * 0.8f;
        StringBuilder font = new StringBuilder();
        Iterator it = css.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            // The font keys and text-decoration go into the style attribute, escaped because font
            // names can hold quotes.
            if (key.startsWith("font") || key.equals("text-decoration")) {
                font.append(key).append(':').append(entry.getValue()).append(';');
            }
        }
        for (int i = 0; i < lines.length; i++) {
            writer.println("<text x=\"" + tx + "\" y=\"" + (first + i * lineHeight) + "\" text-anchor=\"" + anchor
                    + "\" fill=\"" + css.get("color") + "\" style=\"" + escape(font.toString()) + "\">" + escape(lines[i]) + "</text>");
        }
    }

    /**
     * Writes the border lines: each CSS border ("1px dashed #000000") as a line on its side.
     */
    private void writeBorders(PrintWriter writer, Style style, int x, int y, int w, int h) {
        Map borders = style.getBorderStyleCssMap();
        String[] sides = {"border-top", "border-left", "border-bottom", "border-right"};
        // In the order of sides: top, left, bottom, right.
        int[][] ends = {{x, y, x + w, y}, {x, y, x, y + h}, {x, y + h, x + w, y + h}, {x + w, y, x + w, y + h}};
        for (int i = 0; i < sides.length; i++) {
            String border = (String) borders.get(sides[i]);
            if (border == null) {
                continue;
            }
            // Needs "width style colour" as three parts split by single spaces: "1px dashed
            // #000000" gives stroke-width 1, dashes 4,2, stroke #000000.
            String[] parts = border.split(" ");
            String width = parts[0].replace("px", "");
            // Styles other than dashed and dotted are drawn solid.
            String dash = "dashed".equals(parts[1]) ? " stroke-dasharray=\"4,2\"" : "dotted".equals(parts[1]) ? " stroke-dasharray=\"1,1\"" : "";
            writer.println("<line x1=\"" + ends[i][0] + "\" y1=\"" + ends[i][1] + "\" x2=\"" + ends[i][2] + "\" y2=\"" + ends[i][3]
                    + "\" stroke=\"" + parts[2] + "\" stroke-width=\"" + width + "\"" + dash + "/>");
        }
    }

    private static String escape(String text) {
        // & is replaced first, or the entities made after it would be escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
