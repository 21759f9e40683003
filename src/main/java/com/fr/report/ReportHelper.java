package com.fr.report;

import com.fr.base.DynamicUnitList;
import com.fr.report.cell.FloatElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.ElementGetter;
import com.fr.stable.unit.UNITConstants;

import java.awt.Point;

/**
 * Sizes of element cases and where floating elements lie on their grids.
 */
public class ReportHelper {

    /**
     * Holds only static helpers and is never made.
     */
    private ReportHelper() {
    }

    /**
     * @return the widths of the columns of the grid as it shows them
     */
    public static DynamicUnitList createColumnWidthList(ElementGetter getter) {
        // Widths are set for the columns the grid has; beyond them the list gives its default
        // width.
        DynamicUnitList list = new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH, getter.getColumnCount());
        for (int i = 0; i < getter.getColumnCount(); i++) {
            list.set(i, getter.getColumnWidth(i));
        }
        return list;
    }

    /**
     * @return the heights of the rows of the grid as it shows them
     */
    public static DynamicUnitList createRowHeightList(ElementGetter getter) {
        DynamicUnitList list = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT, getter.getRowCount());
        for (int i = 0; i < getter.getRowCount(); i++) {
            list.set(i, getter.getRowHeight(i));
        }
        return list;
    }

    /**
     * @return where the content of the page lies on its paper, in pixels at the resolution: inside
     * the margins, below the header and above the footer
     */
    public static java.awt.geom.Rectangle2D getPaintArea(com.fr.page.ReportPageProvider page, int resolution) {
        com.fr.page.ReportSettingsProvider settings = page.getReportSettings();
        // Top covers both the margin and the header, so the height takes away top together with
        // the bottom margin and the footer. For example, a paper height of 1100 with top and
        // bottom margins of 100 and a header and footer of 50 gives a top of 150 and a height of
        // 800.
        double top = page.getMarginTop().toPixF(resolution) + settings.getHeaderHeight().toPixF(resolution);
        return new java.awt.geom.Rectangle2D.Double(page.getMarginLeft().toPixF(resolution), top,
                page.getPaperWidth().toPixF(resolution) - page.getMarginLeft().toPixF(resolution) - page.getMarginRight().toPixF(resolution),
                page.getPaperHeight().toPixF(resolution) - page.getMarginBottom().toPixF(resolution) - settings.getFooterHeight().toPixF(resolution) - top);
    }

    /**
     * @return the pixel size at the resolution of the cells and floating elements of the page
     */
    public static java.awt.Dimension getCellElmentsSize(com.fr.page.ReportPageProvider page, int resolution) {
        // The page is derived at the resolution, so its content size comes in those pixels.
        com.fr.page.ReportPageProvider derived = page.deriveResolution(resolution);
        return new java.awt.Dimension(derived.getContentWidth(), derived.getContentHeight());
    }

    /**
     * @return the scale that fits the cells of the page into its paint area, 1 for an empty page
     */
    public static double getFitPaperScaleFactor(com.fr.page.ReportPageProvider page) {
        // Both sizes are measured at 96, so the ratio does not depend on the resolution. For
        // example, an area of 600x800 and cells of 1200x800 give 0.5.
        java.awt.geom.Rectangle2D area = getPaintArea(page, 96);
        java.awt.Dimension size = getCellElmentsSize(page, 96);
        // A zero size would divide by zero, so an empty page keeps scale 1.
        if (size.width <= 0 || size.height <= 0) {
            return 1;
        }
        // The smaller ratio is taken so that both width and height fit. It is above 1 where the
        // cells are smaller than the area.
        return Math.min(area.getWidth() / size.width, area.getHeight() / size.height);
    }

    public static DynamicUnitList getColumnWidthList(ElementCase elementCase) {
        return createColumnWidthList(elementCase);
    }

    public static DynamicUnitList getRowHeightList(ElementCase elementCase) {
        return createRowHeightList(elementCase);
    }

    /**
     * @return at index 0 the {@link Point} of the last column and row the float's area touches
     */
    public static Object[] calculateLastColumnAndRowOfFloatElement(ElementCase elementCase, FloatElement floatElement) {
        DynamicUnitList columns = createColumnWidthList(elementCase);
        DynamicUnitList rows = createRowHeightList(elementCase);
        // The float ends at its left distance plus its width. An end lying exactly on a border
        // counts in the column before that border.
        return new Object[]{new Point(
                indexOf(columns, floatElement.getLeftDistance().toFU() + floatElement.getWidth().toFU(), false),
                indexOf(rows, floatElement.getTopDistance().toFU() + floatElement.getHeight().toFU(), false))};
    }

    /**
     * @return the column and row the float's top-left corner lies in
     */
    public static Point calculateStartColumnAndRowOfFloatElement(DynamicUnitList columnWidths, DynamicUnitList rowHeights,
                                                                  FloatElement floatElement) {
        return new Point(indexOf(columnWidths, floatElement.getLeftDistance().toFU(), true),
                indexOf(rowHeights, floatElement.getTopDistance().toFU(), true));
    }

    /**
     * @param start true for the index a distance starts in, false for the one it ends in
     */
    private static int indexOf(DynamicUnitList list, long distance, boolean start) {
        // Adds lengths while the distance lies past them. For example, widths of 100 with a
        // distance of 200 give 2 as a start and 1 as an end.
        long sum = 0;
        int i = 0;
        for (long length = list.get(0).toFU(); start ? sum + length <= distance : sum + length < distance; length = list.get(++i).toFU()) {
            // past the set lengths nothing more is found where the default length is zero
            if (length == 0 && i >= list.size()) {
                break;
            }
            sum += length;
        }
        return i;
    }
}
