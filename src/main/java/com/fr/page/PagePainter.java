/*
 * Paints one report page onto a Graphics2D at a given resolution. convert first runs preparePaint:
 * it fills white paper when not printing, draws the header and footer, then paints the background
 * and moves into the centred content area. It then hands this painter to every clipped page. Cells
 * are drawn in two passes: backgrounds and content first, then all borders, so a later cell cannot
 * paint over a neighbour's border. During preparation g2d is swapped for a translated copy, so
 * everything painted afterwards uses content-area coordinates.
 */
package com.fr.page;

import com.fr.base.BaseFormula;
import com.fr.base.DynamicNumberList;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.data.PresentationType;
import com.fr.general.Background;
import com.fr.general.GeneralUtils;
import com.fr.io.exporter.HTMLPainter;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.BrokenCellInfo;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.PageExportCellElement;
import com.fr.report.core.PaintUtils;
import com.fr.report.fun.PrintCellValueProvider;
import com.fr.stable.core.Converter;
import com.fr.stable.monitor.MemoryHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PagePainter implements Converter, PagePainterProvider {
    protected Graphics2D g2d;
    protected int resolution;
    private ReportPageProvider reportPage;
    private boolean isPrint;
    private boolean isShowAsImageInWeb;

    public PagePainter(ReportPageProvider reportPage, Graphics2D g2d, int resolution, boolean isPrint) {
        this(reportPage, g2d, resolution, isPrint, false);
    }

    public PagePainter(ReportPageProvider reportPage, Graphics2D g2d, int resolution, boolean isPrint, boolean isShowAsImageInWeb) {
        // The page is re-derived at the target resolution, so its lengths convert to the same
        // pixel scale used here.
        this.reportPage = reportPage.deriveResolution(resolution);
        this.g2d = g2d;
        this.resolution = resolution;
        this.isPrint = isPrint;
        this.isShowAsImageInWeb = isShowAsImageInWeb;
    }

    public void convert() {
        preparePaint();
        paintPages();
        // By this point g2d is the copy made in prepareContentArea, so only that copy is disposed,
        // not the graphics passed to the constructor.
        g2d.dispose();
    }

    private void paintPages() {
        // Each clipped page receives this painter, so it can reach prepareCell and prepareFloat.
        ClippedPageProvider[] clippedPages = reportPage.getPages();
        for (int i = 0; i < clippedPages.length; i++) {
            clippedPages[i].paintPage(this, g2d, resolution);
        }
    }

    protected void preparePaint() {
        ReportSettingsProvider reportSettings = reportPage.getReportSettings();
        int paperWidth = reportPage.getPaperWidth().toPixI(resolution);
        int paperHeight = reportPage.getPaperHeight().toPixI(resolution);
        int marginLeft = reportPage.getMarginLeft().toPixI(resolution);
        int marginRight = reportPage.getMarginRight().toPixI(resolution);
        // Paper is filled white only for non-print output. When printing, the physical paper is
        // left as it is.
        if (!isPrint) {
            ColorBackground.getInstance(Color.white).paint(g2d, new Rectangle2D.Double(0, 0, paperWidth, paperHeight));
        }
        // The header and footer span the paper width minus both margins. For example, 800 px paper
        // with 50 px margins gives 700 px.
        prepareHF(paperWidth - marginLeft - marginRight, reportSettings);
        // Must run after prepareHF, because prepareContentArea replaces g2d with a translated
        // copy, while the header and footer use paper coordinates.
        prepareContentArea(g2d, ReportHelper.getPaintArea(reportPage, resolution), reportSettings, isPrint);
    }

    protected void prepareHF(int paintWidth, ReportSettingsProvider reportSettings) {
        ReportHFProvider headerProvider = reportPage.getHeader();
        if (headerProvider != null) {
            headerProvider.paint(g2d,
                    new Rectangle2D.Double(reportPage.getMarginLeft().toPixI(resolution),
                            reportPage.getMarginTop().toPixI(resolution),
                            paintWidth, reportSettings.getHeaderHeight().toPixI(resolution)),
                    paintWidth,
                    reportPage.getCurrentPageNumber(),
                    reportPage.getTotalPages(),
                    reportPage.getFirstPage(),
                    isPrint,
                    resolution);
        }

        ReportHFProvider footerProvider = reportPage.getFooter();
        if (footerProvider != null) {
            // The footer's top is paper height minus bottom margin minus footer height, computed
            // in floats and then truncated. For example, 1100 - 40 - 30 gives 1030.
            footerProvider.paint(g2d,
                    new Rectangle2D.Double(reportPage.getMarginLeft().toPixI(resolution),
                            (int) (reportPage.getPaperHeight().toPixF(resolution)
                                    - reportPage.getMarginBottom().toPixF(resolution)
                                    - reportSettings.getFooterHeight().toPixF(resolution)),
                            paintWidth, reportSettings.getFooterHeight().toPixI(resolution)),
                    paintWidth,
                    reportPage.getCurrentPageNumber(),
                    reportPage.getTotalPages(),
                    reportPage.getFirstPage(),
                    isPrint,
                    resolution);
        }

    }

    private void prepareContentArea(Graphics2D g2d, Rectangle2D x, ReportSettingsProvider reportSettings, boolean isPrint) {
        // Works on a copy so the translations below do not move the caller's graphics. Every later
        // paint uses this copy.
        this.g2d = (Graphics2D) g2d.create();
        this.g2d.translate(x.getX(), x.getY());

        Background background = reportSettings.getBackground();
        // The configured background wins. Failing that, PDF output still gets a white fill.
        if (needBackground(reportSettings, background)) {
            background.paint(this.g2d, new Rectangle2D.Double(0, 0, x.getWidth(), x.getHeight()));
        } else if (isPDFPrint()) {
            ColorBackground.getInstance(Color.WHITE).paint(this.g2d, new Rectangle2D.Double(0, 0, x.getWidth(), x.getHeight()));
        }
        Dimension size = ReportHelper.getCellElmentsSize(reportPage, resolution);
        int x1 = 0, y1 = 0;
        // Centres the cell block inside the paint area. With a width of 701 and cells 500 wide,
        // 201 / 2 gives x1 = 100. If the content is wider than the area, the offset is negative.
        if (reportSettings.isHorizontalCenterOnPage()) {
            x1 = (int) (x.getWidth() - size.getWidth()) / 2;
        }
        if (reportSettings.isVerticalCenterOnPage()) {
            y1 = (int) (x.getHeight() - size.getHeight()) / 2;
        }
        this.g2d.translate(x1,
                y1);
    }

    private boolean isPDFPrint() {
        // Recognizes PDF output only by the text of the graphics object's toString.
        return g2d.toString().contains("PdfGraphics2D");
    }

    private boolean needBackground(ReportSettingsProvider reportSettings, Background background) {
        // A background is drawn only when one exists and one of three holds: printing with
        // print-background on, exporting with export-background on, or image-in-web mode, which
        // ignores both settings.
        return background != null && ((isPrint && reportSettings.isPrintBackground()) || (!isPrint && reportSettings.isExportBackground()) || isShowAsImageInWeb);
    }

    public void prepareCell(ClippedPageProvider clippedPage, DynamicNumberList columns, DynamicNumberList rows, int x, int y) {
        // Three parallel lists, each entry i belonging to the same cell: the element, its paint
        // area and its clip rectangle. The border pass reads them together.
        List columnPrepared = new ArrayList();
        List rowPrepared = new ArrayList();
        List clipInfoPrepared = new ArrayList();
        Iterator it = clippedPage.cellIterator();
        long checkTimes = 0L;
        while (it.hasNext()) {
            // Checks memory on the first cell and then on every 4096th (mask 0xfff). The check may
            // interrupt painting of a very large page.
            if ((checkTimes++ & 0xfff) == 0) {
                MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet();
            }
            PageExportCellElement cellElement =
                    new PageExportCellElement((CellElement) it.next());
            CellGUIAttr cellGUIAttr = cellElement.getCellGUIAttr();
            if (cellGUIAttr == null) {
                // Cells without GUI attributes are painted with the defaults.
                cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
            }
            Rectangle location =
                    new Rectangle(cellElement.getColumn(), cellElement.getRow(), cellElement.getColumnSpan(), cellElement.getRowSpan());
            // x and y come from the column and row ranges before the cell, width and height from
            // the range it spans. For example, a cell at column 2 spanning 2 takes x from
            // range(0,2) and width from range(2,4).
            Rectangle paintArea = new Rectangle(columns.getRangeValue(0, location.x), rows.getRangeValue(0, location.y),
                    columns.getRangeValue(location.x, location.x + location.width), rows.getRangeValue(location.y, location.y + location.height));
            // 加上偏移量
            paintArea.x += x;
            // Moves the cell by the clipped page's origin.
            paintArea.y += y;
            paintCellAfterPrepare(cellElement, cellGUIAttr, paintArea, columnPrepared, rowPrepared, clipInfoPrepared);
        }

        // The border pass runs after every cell's background and content, so borders end up on
        // top.
        for (int i = 0, size = columnPrepared.size(); i < size; i++) {
            CellElement cellElement = (CellElement) columnPrepared.get(i);
            Rectangle paintArea = (Rectangle) rowPrepared.get(i);
            Rectangle clipRectangle = (Rectangle) clipInfoPrepared.get(i);
            Style.paintBorder(g2d, cellElement.getStyle(), paintArea, clipRectangle);
        }
    }

    private void paintCellAfterPrepare(PageExportCellElement cellElement, CellGUIAttr cellGUIAttr, Rectangle paintArea, List columnPrepared, List rowPrepared, List clipPrepared) {
        Rectangle clipRectangle;
        BrokenCellInfo brokenCellInfo = cellElement.getBrokenCellInfo();
        // A cell broken across pages uses its stored clip. Any other cell is clipped to its own
        // full size, starting at 0,0.
        if (brokenCellInfo != null && brokenCellInfo.getClipInfo() != null) {
            clipRectangle = brokenCellInfo.getClipInfo();
        } else {
            clipRectangle = new Rectangle(0, 0, paintArea.width, paintArea.height);
        }
        if (brokenCellInfo != null) {
            Rectangle paintInfo = brokenCellInfo.getPaintInfo();
            // For a broken cell, the paint info moves and resizes the area so the part shown here
            // lines up with the whole cell.
            if (paintInfo != null) {
                paintArea.x += paintInfo.x;
                paintArea.y += paintInfo.y;
                paintArea.width = paintInfo.width;
                paintArea.height = paintInfo.height;
            }
        }

        // The same Rectangle objects are stored, so changes that paintCellContent makes to
        // paintArea and the clip later are seen by the border pass.
        columnPrepared.add(cellElement);
        rowPrepared.add(paintArea);
        clipPrepared.add(clipRectangle);
        if (shouldPaintCellBackground(cellGUIAttr)) {

            Style.paintBackground(g2d, cellElement.getStyle(), paintArea, clipRectangle);
        }

        paintCellContent(cellGUIAttr, isPrint, cellElement, paintArea, clipRectangle);
    }

    private boolean shouldPaintCellBackground(CellGUIAttr cellGUIAttr) {
        // Both branches test the same flag, so the result follows isPrintBackground whatever
        // isPrint is.
        return (isPrint && cellGUIAttr.isPrintBackground()) || (!isPrint && cellGUIAttr.isPrintBackground());
    }

    /**
     * 对某个单元格元素进行绘制
     *
     * @param cellGUIAttr 该元素的显示属性
     * @param isPrint     是否是用于打印
     * @param o           单元格元素
     * @param paintArea   原绘制区域
     * @param clipInfo    从那里裁剪
     */
    protected void paintCellContent(CellGUIAttr cellGUIAttr, boolean isPrint, PageExportCellElement o, Rectangle paintArea, Rectangle clipInfo) {
        // Content is skipped unless the cell allows printing content or the page is rendered as an
        // image in the web.
        if (!cellGUIAttr.isPrintContent() && !isShowAsImageInWeb) {
            // 不打内容
            return;
        }

        Object value = null;
        BrokenCellInfo brokenCellInfo = o.getBrokenCellInfo();
        // A broken cell paints its original value when it has one, not the value of this fragment.
        if (brokenCellInfo != null && brokenCellInfo.getOriValue() != null) {
            value = brokenCellInfo.getOriValue();
        } else {
            value = o.getValue();
        }

        // Unwraps nested formulas until a plain result remains.
        while (value instanceof BaseFormula) {
            value = ((BaseFormula) value).getResult();
        }
        // The pattern matches zero-looking text such as "0", "-0", "0.", "00" and "-0.000", but
        // not "0.5" or "1.0". A matching value is skipped when zero printing is off.
        if (!cellGUIAttr.isPrintZeroValue() && value != null && value.toString().matches("[\\-]?0[\\.]?[0]*")) {
            // 零值不打印
            return;
        }

        value = Utils.resolveOtherValue(value, cellGUIAttr.isShowAsImage(), PresentationType.EXPORT);

        // Each registered provider may replace the value, in the set's iteration order. Each sees
        // the previous provider's result and the clip size.
        Set<PrintCellValueProvider> cellValueProviders = (Set<PrintCellValueProvider>) (Set) ExtraReportClassManager.getInstance().getArray("PrintCellValueProvider");

        for (PrintCellValueProvider cellValueProvider : cellValueProviders) {
            value = cellValueProvider.getCellValue(o, cellGUIAttr, value, clipInfo.width, clipInfo.height);
        }
        if(cellGUIAttr.isShowAsHTML()){
            // The value's string form is wrapped so it is painted as HTML.
            value = new HTMLPainter(GeneralUtils.objectToString(value));
        }
        // Only a String that is clipped in height but not in width is cut to its visible block.
        // For example, a 100x300 area with clip (0,120,100,80) becomes an area at y+120 sized
        // 100x80, with the clip moved to 0,0.
        if (paintArea.width == clipInfo.width && paintArea.height != clipInfo.height
                && value instanceof String) {
            // 宽度一样的 Block元素 clip成Block或行都可以
            value = PaintUtils.clipBlockValue(value, o.getStyle(), paintArea, clipInfo, resolution);
            paintArea.setBounds(paintArea.x + clipInfo.x, paintArea.y + clipInfo.y, clipInfo.width, clipInfo.height);
            clipInfo.setLocation(0, 0);
        }
        Style.paintContent(g2d, value, resolution, o.getStyle(), paintArea, clipInfo);
    }

    public void prepareFloat(ClippedPageProvider clippedPage, DynamicNumberList columns, DynamicNumberList rows, int x, int y) {
        Iterator it = clippedPage.floatIterator();
        while (it.hasNext()) {
            FloatElement floatElement = (FloatElement) it.next();
            // Position and size come from the float element's distances within the clipped page,
            // converted to pixels.
            Rectangle paintArea = new Rectangle(
                    floatElement.getLeftDistance_inClippedPage().toPixI(resolution),
                    floatElement.getTopDistance_inClippedPage().toPixI(resolution),
                    floatElement.getWidth().toPixI(resolution),
                    floatElement.getHeight().toPixI(resolution));

            // A copy is offset so paintArea stays unchanged. The clip covers the whole element.
            Rectangle fullPaintArea = new Rectangle(paintArea.x, paintArea.y, paintArea.width, paintArea.height);
            fullPaintArea.x += x;
            fullPaintArea.y += y;
            Rectangle clipInfo = new Rectangle(0, 0, fullPaintArea.width, fullPaintArea.height);
            PaintUtils.paintFloatElement(g2d, floatElement, fullPaintArea, clipInfo, resolution);
        }

    }


}
