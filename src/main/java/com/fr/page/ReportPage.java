package com.fr.page;

import com.fr.base.DynamicNumberList;
import com.fr.base.DynamicUnitList;
import com.fr.base.Style;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.PageExportCellElement;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.stable.FT;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.web.output.Outlet;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A page of a report that is one element case: a band of its rows across a band of its columns.
 */
public class ReportPage implements ReportPageProvider {

    private final Report report;
    private final ElementCase elementCase;
    private final int rowFrom;
    private final int rowTo;
    private final int columnFrom;
    private final int columnTo;
    private int pageNumber;
    private int totalPages;
    /**
     * Pixels an inch for the sizes this page gives; deriveResolution makes a copy with another
     * value.
     */
    int resolution = 96;

    /**
     * @param rows       the first row of the page and the row after its last
     * @param columns    the first column of the page and the column after its last
     * @param pageNumber the number of the page among those of the report, from 1
     */
    public ReportPage(Report report, ElementCase elementCase, int[] rows, int[] columns, int pageNumber, int totalPages) {
        // Rows and columns run from index 0 to index 1, the end exclusive; the values are copied,
        // not the arrays.
        this.report = report;
        this.elementCase = elementCase;
        this.rowFrom = rows[0];
        this.rowTo = rows[1];
        this.columnFrom = columns[0];
        this.columnTo = columns[1];
        this.pageNumber = pageNumber;
        this.totalPages = totalPages;
    }

    public int getCurrentPageNumber() {
        return pageNumber;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setCurrentPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    /**
     * Templates set no other start for page numbers, so the first page shows 1.
     */
    public int getFirstPage() {
        return 1;
    }

    public ReportSettingsProvider getReportSettings() {
        return ReportUtils.getReportSettings(report);
    }

    /**
     * One part, built anew on each call.
     */
    public ClippedPageProvider[] getPages() {
        return new ClippedPageProvider[]{part()};
    }

    /**
     * @return the page's one part: of a result report, its rows and columns clipped by
     * {@link ClippedECPage}; of another sheet (a page read back from XML), those it holds from its corner
     */
    private ClippedPageProvider part() {
        // Anything but a result report and a result case, such as a sheet read back from XML, goes
        // through Part.
        if (!(report instanceof ResultReport) || !(elementCase instanceof ResultElementCase)) {
            return new Part();
        }
        ClippedECPage page = new ClippedECPage((ResultReport) report, (ResultElementCase) elementCase, totalPages, getPaperSetting(),
                new FT[]{new FT(rowFrom, rowTo)}, new FT[]{new FT(columnFrom, columnTo)}, 0, 0);
        // The part gets this page's resolution and numbers, so it paints as this page.
        page.resolution = resolution;
        page.setCurrentPageNumber(pageNumber);
        page.setFirstPageNumber(getFirstPage());
        return page;
    }

    public ReportPageProvider deriveResolution(int resolution) {
        // The copy shares the report and the case and keeps the numbers; only the resolution
        // differs.
        ReportPage page = new ReportPage(report, elementCase, new int[]{rowFrom, rowTo},
                new int[]{columnFrom, columnTo}, pageNumber, totalPages);
        page.resolution = resolution;
        return page;
    }

    private PaperSettingProvider getPaperSetting() {
        return getReportSettings().getPaperSetting();
    }

    public UNIT getPaperWidth() {
        return ReportUtils.getPaperWidth(getPaperSetting());
    }

    public UNIT getPaperHeight() {
        return ReportUtils.getPaperHeight(getPaperSetting());
    }

    public UNIT getMarginTop() {
        return getPaperSetting().getMargin().getTop();
    }

    public UNIT getMarginLeft() {
        return getPaperSetting().getMargin().getLeft();
    }

    public UNIT getMarginBottom() {
        return getPaperSetting().getMargin().getBottom();
    }

    public UNIT getMarginRight() {
        return getPaperSetting().getMargin().getRight();
    }

    public int getWebPageWidth() {
        return getPaperWidth().toPixI(resolution);
    }

    public int getWebPageHeight() {
        return getPaperHeight().toPixI(resolution);
    }

    public int getContentWidth() {
        DynamicUnitList widths = ReportHelper.getColumnWidthList(elementCase);
        // The columns' span, at least 1 pixel, widened to reach past every float. E.g. columns of
        // 300 pixels and a float at 250 with width 80 give max(300, 331) = 331.
        int max = Math.max(1, FU.getInstance(widths.getRangeValueFromZero(columnTo).toFU()
                - widths.getRangeValueFromZero(columnFrom).toFU()).toPixI(resolution));
        // Each call builds a new part and clones its floats.
        Iterator it = part().floatIterator();
        while (it.hasNext()) {
            FloatElement fe = (FloatElement) it.next();
            max = Math.max(max, (int) (fe.getLeftDistance_inClippedPage().toPixF(resolution) + fe.getWidth().toPixF(resolution) + 1));
        }
        return max;
    }

    public int getContentHeight() {
        DynamicUnitList heights = ReportHelper.getRowHeightList(elementCase);
        int max = Math.max(1, FU.getInstance(heights.getRangeValueFromZero(rowTo).toFU()
                - heights.getRangeValueFromZero(rowFrom).toFU()).toPixI(resolution));
        Iterator it = part().floatIterator();
        while (it.hasNext()) {
            FloatElement fe = (FloatElement) it.next();
            max = Math.max(max, (int) (fe.getTopDistance_inClippedPage().toPixF(resolution) + fe.getHeight().toPixF(resolution) + 1));
        }
        return max;
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return elementCase.getReportPageAttr();
    }

    public ReportHFProvider getHeader() {
        return pageHF(true);
    }

    public ReportHFProvider getFooter() {
        return pageHF(false);
    }

    private ReportHFProvider pageHF(boolean header) {
        // The first type set wins: first page, last page, odd or even, then default; -1 marks a
        // type that does not apply. Numbering from 1 makes page 1 odd.
        int[] types = {pageNumber == 1 ? Report.FIRST_PAGE : -1, pageNumber == totalPages ? Report.LAST_PAGE : -1,
                pageNumber % 2 == 1 ? Report.ODD_PAGE : Report.EVEN_PAGE, Report.DEFAULT_PAGE};
        for (int i = 0; i < types.length; i++) {
            ReportHFProvider hf = types[i] < 0 ? null : header ? report.getHeader(types[i]) : report.getFooter(types[i]);
            if (hf != null) {
                return hf;
            }
        }
        // Null where the report sets none of them.
        return null;
    }

    public BufferedImage toImage() {
        // The cast holds: the method below only ever makes a BufferedImage.
        return (BufferedImage) toImage(true, true);
    }

    public Image toImage(boolean wholePaper, boolean withFloats) {
        // The whole paper draws the content at the margins on a paper-sized image; otherwise the
        // image is only the content, from 0,0.
        int x = wholePaper ? getMarginLeft().toPixI(resolution) : 0;
        int y = wholePaper ? getMarginTop().toPixI(resolution) : 0;
        // ARGB, so what nothing paints stays transparent.
        BufferedImage image = new BufferedImage(wholePaper ? getWebPageWidth() : getContentWidth(),
                wholePaper ? getWebPageHeight() : getContentHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        ClippedPageProvider part = part();
        int[] columnX = starts(part.getColumnWidthDynamicPixList());
        int[] rowY = starts(part.getRowHeightDynamicPixList());
        Iterator cells = part.cellIterator();
        while (cells.hasNext()) {
            CellElement cell = (CellElement) cells.next();
            // columnX has one entry more than there are columns, so the end of a span on the last
            // column is in range. E.g. widths 40, 60 give starts 0, 40, 100, and a cell in column
            // 1 with span 1 is 60 wide.
            int width = columnX[cell.getColumn() + cell.getColumnSpan()] - columnX[cell.getColumn()];
            int height = rowY[cell.getRow() + cell.getRowSpan()] - rowY[cell.getRow()];
            // The clip is a pixel wider and higher than the cell, so painting at x = width or y =
            // height is not cut.
            Graphics2D g = (Graphics2D) g2d.create(x + columnX[cell.getColumn()], y + rowY[cell.getRow()], width + 1, height + 1);
            Style.paintBackground(g, cell.getStyle(), width, height);
            Style.paintContent(g, cell.getShowValue(), cell.getStyle(), width, height, resolution);
            Style.paintBorder(g, cell.getStyle(), width, height);
            g.dispose();
        }
        // Floats come after the cells so they lie on top of them.
        Iterator floats = withFloats ? part.floatIterator() : Collections.emptyIterator();
        while (floats.hasNext()) {
            FloatElement element = (FloatElement) floats.next();
            int width = element.getWidth().toPixI(resolution);
            int height = element.getHeight().toPixI(resolution);
            Graphics2D g = (Graphics2D) g2d.create(x + element.getLeftDistance_inClippedPage().toPixI(resolution),
                    y + element.getTopDistance_inClippedPage().toPixI(resolution), width + 1, height + 1);
            Style.paintBackground(g, element.getStyle(), width, height);
            PaintUtils.paintFloatElement(g, element, width, height, resolution);
            Style.paintBorder(g, element.getStyle(), width, height);
            g.dispose();
        }
        g2d.dispose();
        return image;
    }

    /**
     * @return where each column (row) of the sizes begins, and at the end where the last ends
     */
    private static int[] starts(DynamicNumberList sizes) {
        // starts[0] stays 0; empty sizes give {0}.
        int[] starts = new int[sizes.size() + 1];
        for (int i = 0; i < sizes.size(); i++) {
            starts[i + 1] = starts[i] + sizes.get(i);
        }
        return starts;
    }

    public void writeScriptForWebPage(PrintWriter writer) {
        writer.write("<script type=\"text/javascript\">FR.currentPageIndex=" + pageNumber
                + ";FR.reportTotalPage=" + totalPages + ";</script>");
    }

    public int print(java.awt.Graphics graphics, java.awt.print.PageFormat pageFormat, int pageIndex) {
        // Printer graphics count 72 units an inch. pageIndex is not read and PAGE_EXISTS is always
        // returned, so the caller stops by the count of pages.
        new PagePainter(this, (Graphics2D) graphics, 72, true).convert();
        return java.awt.print.Printable.PAGE_EXISTS;
    }

    /**
     * A page read back from its XML ({@link PageXmlOperator}): the sheet holds its cells from the
     * page's corner; the settings, header and footer are those the XML brought, the settings of
     * another page where it brought none.
     */
    public static class XMLReportPage extends ReportPage {

        /**
         * Set by PageXmlOperator after the page is made.
         */
        ReportSettingsProvider rsettings;
        ReportHFProvider header;
        ReportHFProvider footer;
        private final com.fr.report.worksheet.WorkSheet sheet;
        private final int[] rows;
        private final int[] columns;

        public XMLReportPage(com.fr.report.worksheet.WorkSheet sheet, int[] rows, int[] columns, int pageNumber, int totalPages) {
            // The sheet is both the report and the case, so part() builds a Part over the cells it
            // holds.
            super(sheet, sheet, rows, columns, pageNumber, totalPages);
            this.sheet = sheet;
            this.rows = rows;
            this.columns = columns;
        }

        public ReportSettingsProvider getReportSettings() {
            return rsettings != null ? rsettings : super.getReportSettings();
        }

        public ReportHFProvider getHeader() {
            // No fallback: null where the XML brought no header.
            return header;
        }

        public ReportHFProvider getFooter() {
            return footer;
        }

        public ReportPageProvider deriveResolution(int resolution) {
            // Shares the rows and columns arrays with this page; the constructor copies their
            // values.
            XMLReportPage page = new XMLReportPage(sheet, rows, columns, getCurrentPageNumber(), getTotalPages());
            page.rsettings = rsettings;
            page.header = header;
            page.footer = footer;
            page.resolution = resolution;
            return page;
        }
    }

    private class Part implements ClippedPageProvider {

        public <T> T output(Outlet<T> outlet, T ret, Repository repository, String filePath, NodeVisitor visitor) throws Exception {
            return outlet.clippedPageOutput(this, ret, filePath, visitor);
        }

        /**
         * @return 0: the page's one part begins where its content does
         */
        public FU getOffsetX() {
            return FU.getInstance(0);
        }

        public FU getOffsetY() {
            return FU.getInstance(0);
        }

        public int getContentWidth() {
            return ReportPage.this.getContentWidth();
        }

        public int getContentHeight() {
            return ReportPage.this.getContentHeight();
        }

        public DynamicNumberList getColumnWidthDynamicPixList() {
            int[] widths = new int[getColumnCount()];
            for (int i = 0; i < widths.length; i++) {
                // Each width is rounded to pixels on its own, so their sum can differ by rounding
                // from getContentWidth, which converts the span at once.
                widths[i] = getColumnWidth(i).toPixI(resolution);
            }
            return new DynamicNumberList(widths);
        }

        public DynamicNumberList getRowHeightDynamicPixList() {
            int[] heights = new int[getRowCount()];
            for (int i = 0; i < heights.length; i++) {
                heights[i] = getRowHeight(i).toPixI(resolution);
            }
            return new DynamicNumberList(heights);
        }

        public void paintPage(PagePainterProvider painterPro, Graphics2D g2, int resolution) {
            DynamicNumberList columns = getColumnWidthDynamicPixList();
            DynamicNumberList rows = getRowHeightDynamicPixList();
            int x = getOffsetX().toPixI(resolution);
            int y = getOffsetY().toPixI(resolution);
            // Cells first, so floats paint on top.
            painterPro.prepareCell(this, columns, rows, x, y);
            painterPro.prepareFloat(this, columns, rows, x, y);
        }

        public int getColumnCount() {
            return columnTo - columnFrom;
        }

        public int getRowCount() {
            return rowTo - rowFrom;
        }

        public FU getColumnWidth(int column) {
            return elementCase.getColumnWidth(columnFrom + column);
        }

        public FU getRowHeight(int row) {
            return elementCase.getRowHeight(rowFrom + row);
        }

        /**
         * @return copies of the cells on the page, a cell the page's edges cut holding only the
         * rows and columns of it on the page
         */
        public Iterator cellIterator() {
            List<CellElement> cells = new ArrayList<CellElement>();
            // The case gives every cell touching the page, including those starting above or left
            // of it; those are cut below.
            Iterator it = elementCase.intersect(columnFrom, rowFrom, getColumnCount(), getRowCount());
            while (it.hasNext()) {
                CellElement cell = (CellElement) it.next();
                // E.g. page columns 5 to 10 and a cell at column 3 with span 4: it is kept from 5
                // to 7, so it is written at column 0 with span 2.
                int column = Math.max(cell.getColumn(), columnFrom);
                int row = Math.max(cell.getRow(), rowFrom);
                int columnEnd = Math.min(cell.getColumn() + cell.getColumnSpan(), columnTo);
                int rowEnd = Math.min(cell.getRow() + cell.getRowSpan(), rowTo);
                cells.add(new PageExportCellElement(cell, column - columnFrom, row - rowFrom, columnEnd - column, rowEnd - row));
            }
            // Row, then column. The subtraction cannot overflow, as indexes are not negative.
            Collections.sort(cells, new Comparator<CellElement>() {
                public int compare(CellElement a, CellElement b) {
                    return a.getRow() != b.getRow() ? a.getRow() - b.getRow() : a.getColumn() - b.getColumn();
                }
            });
            return cells.iterator();
        }

        /**
         * @return copies of the floating elements whose top-left corner lies on the page, placed from
         * the page's edges
         */
        public Iterator floatIterator() {
            DynamicUnitList widths = ReportHelper.getColumnWidthList(elementCase);
            DynamicUnitList heights = ReportHelper.getRowHeightList(elementCase);
            List<FloatElement> floats = new ArrayList<FloatElement>();
            Iterator it = elementCase.floatIterator();
            while (it.hasNext()) {
                FloatElement element = (FloatElement) it.next();
                // A float belongs to the one page holding its top-left corner, so it is on no
                // other page, though it may reach past this page's edges.
                Point start = ReportHelper.calculateStartColumnAndRowOfFloatElement(widths, heights, element);
                if (start.x < columnFrom || start.x >= columnTo || start.y < rowFrom || start.y >= rowTo) {
                    continue;
                }
                try {
                    // A clone, so setting the page distances leaves the case's element as it is.
                    FloatElement onPage = (FloatElement) element.clone();
                    // E.g. columns before columnFrom of 200 FU and a left distance of 250 FU give
                    // 50 FU on the page.
                    onPage.setLeftDistance_inClippedPage(FU.getInstance(element.getLeftDistance().toFU() - widths.getRangeValueFromZero(columnFrom).toFU()));
                    onPage.setTopDistance_inClippedPage(FU.getInstance(element.getTopDistance().toFU() - heights.getRangeValueFromZero(rowFrom).toFU()));
                    floats.add(onPage);
                } catch (CloneNotSupportedException e) {
                    // A float that cannot be cloned is a state this code does not handle.
                    throw new IllegalStateException(e);
                }
            }
            return floats.iterator();
        }
    }
}
