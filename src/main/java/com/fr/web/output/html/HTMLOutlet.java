/*
 * Turns one report page into a tree of absolutely positioned HTML Tag elements. out() creates a
 * paper div, gives it a size and an optional background, and adds header and footer images only
 * when showHeaderAndFooter is set and no frozen cell is valid. It then builds a content wrapper
 * and passes this outlet to each clipped page's output; the overridden chartOutput and
 * clippedPageOutput build the block for one page. A frozen page is written as frozen panes, with
 * float element images split across the regions, and an unfrozen page is written as one table with
 * its float elements on top. The setters change shared fields that later steps read, so call them
 * before out().
 */
package com.fr.web.output.html;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Margin;
import com.fr.base.Style;
import com.fr.base.chart.BaseChartPainter;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.cell.FloatElement;
import com.fr.report.core.PaintUtils;
import com.fr.report.fun.HTMLWriterProvider;
import com.fr.stable.ColumnRow;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.ReportFunctionProcessor;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.FU;
import com.fr.stable.web.BrowserProvider;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.Browser;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.reportcase.WebPageReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.output.AbstractOutlet;
import com.fr.web.output.common.ReportHFUtils;
import com.fr.web.output.html.chwriter.CellHtmlWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.Set;

/**
 * 转化报表页面及其内容为HTML的类
 *
 */
public class HTMLOutlet extends AbstractOutlet<Tag> {
    /**
     * A width or height exactly equal to this value makes initParentTag and setBGWidthHeight write
     * no CSS width or height at all.
     */
    private static final int MAX_PIX = 56364;
    protected ReportPageProvider reportPage;
    protected Repository repo;
    /**
     * When ColumnRow.validate accepts this value, writePaperContent skips the paper header and
     * footer and clippedPageOutput takes the frozen-pane path.
     */
    protected ColumnRow frozenColumnRow;
    private CellHtmlWriter cellHtmlWriter;
    /**
     * Defaults to false, so header and footer are left out unless setShowHeaderAndFooter(true) is
     * called before out().
     */
    private boolean showHeaderAndFooter;

    /**
     * 构造函数
     *
     * @param reportPage     报表页面
     * @param cellHtmlWriter 单元格输出类
     * @param repo           报表库
     */
    public HTMLOutlet(ReportPageProvider reportPage, CellHtmlWriter cellHtmlWriter, Repository repo) {
        this.reportPage = reportPage;
        this.cellHtmlWriter = cellHtmlWriter;
        this.repo = repo;
    }

    /**
     * Only output written after this call sees the new value, because the frozen check is made
     * while writing each paper and page.
     */
    public void setFrozenColumnRow(ColumnRow frozenColumnRow) {
        this.frozenColumnRow = frozenColumnRow;
    }

    /**
     * 是否显示页眉页脚。
     *
     * @param showHeaderAndFooter 是否显示
     */
    public void setShowHeaderAndFooter(boolean showHeaderAndFooter) {
        this.showHeaderAndFooter = showHeaderAndFooter;
    }

    /**
     * 初始化div，在这个div下添加页面输出
     *
     * @return 输出后的div
     * @throws Exception 执行过程异常
     */
    public Tag out() throws Exception {
        // The new div becomes the parent, and writePaper gives the inner paper div this div's id
        // list string as its id.
        return out(new Tag("div"));
    }

    /**
     * 输出报表
     *
     * @param parent 父节点
     * @return 父节点
     * @throws Exception 执行过程异常
     */
    @Override
    public Tag out(Tag parent) throws Exception {
        // Returns the caller's own tag, not the paper div, so callers keep their handle on the
        // outer element.
        writePaper(parent);
        return parent;
    }

    /**
     * Places the header image at (leftMargin, topMargin) with the header height converted at the
     * given resolution. Nothing is written when the width or the height is zero or negative, for
     * example when the header height is zero.
     */
    private void writePaperHeader(Tag paper, ReportSettingsProvider recordSettings, int leftMargin, int topMargin, int realWebPageWidth, int resolution) {
        ReportHFProvider header = reportPage.getHeader();
        if (header != null) {
            double height = recordSettings.getHeaderHeight().toPixD(resolution);
            if (realWebPageWidth > 0 && height > 0) {
                Rectangle2D.Double r = new Rectangle2D.Double(leftMargin, topMargin, realWebPageWidth, height);
                // writePaperContent calls this only when the frozen cell is invalid, so the frozen
                // flag is false here and left/top are always written.
                writeReportHeaderFooter(paper, "HF-header", ColumnRow.validate(frozenColumnRow), header, r, reportPage, repo);
            }
        }
    }

    /**
     * Variant that computes the width itself as the full width minus both margins and converts the
     * header height at the repository's resolution; like writePaperHeader, it writes nothing when
     * the rectangle has no positive area.
     */
    private void writeHeaderToHtml(final ReportSettingsProvider recordSettings, final Tag page, final int offsetY, final int leftMargin, final int rightMargin, final int width) {
        ReportHFProvider header = reportPage.getHeader();
        if (header != null) {
            java.awt.geom.Rectangle2D r = new Rectangle2D.Double(leftMargin, offsetY,
                    width - leftMargin - rightMargin,
                    recordSettings.getHeaderHeight().toPixD(repo.getResolution()));
            if (r.getWidth() > 0 && r.getHeight() > 0) {
                writeReportHF(page, "HF-header", ColumnRow.validate(frozenColumnRow),header, r, reportPage,repo);
            }
        }
    }

    private void writePaperFooter(Tag paper, ReportSettingsProvider recordSettings, int leftMargin, int topMargin, int realWebPageWidth, int resolution) {
        ReportHFProvider footer = reportPage.getFooter();
        if (footer != null) {
            double height = recordSettings.getFooterHeight().toPixD(resolution);
            if (realWebPageWidth > 0 && height > 0) {
                Rectangle2D.Double r = new Rectangle2D.Double(leftMargin, topMargin, realWebPageWidth, height);
                writeReportHeaderFooter(paper, "HF-footer", ColumnRow.validate(frozenColumnRow), footer, r, reportPage,repo);
            }
        }
    }

    /**
     * The footer sits just above the bottom margin: with height 1000, bottomMargin 50 and a 40 px
     * footer, its top is 1000 - 50 - 40 = 910.
     */
    private void writeFooterToHtml(final ReportSettingsProvider recordSettings, final Tag page, final int leftMargin, final int bottomMargin, final int rightMargin, final int width, final int height) {
        ReportHFProvider footer = reportPage.getFooter();
        if (footer != null) {
            Rectangle2D r = new Rectangle2D.Double(leftMargin, height - bottomMargin -
                    recordSettings.getFooterHeight().toPixD(repo.getResolution()),
                    width - leftMargin - rightMargin,
                    recordSettings.getFooterHeight().toPixD(repo.getResolution()));
            if (r.getWidth() > 0 && r.getHeight() > 0) {
                writeReportHF(page, "HF-footer", ColumnRow.validate(frozenColumnRow), footer, r, reportPage,repo);
            }
        }
    }

    /**
     * Draws the header or footer into an image through ReportHFUtils and sets it as the background
     * of a clipping div. Coordinates stay doubles, so CSS values such as "12.5px" can appear.
     */
    private void writeReportHeaderFooter(Tag paper, String cls, boolean frozen,
                                         ReportHFProvider rh, Rectangle2D r,
                                         ReportPageProvider rscc, Repository repo) {
        Tag reportHF = new Tag("div").cls(cls);
        reportHF.css("overflow", "hidden");
        reportHF.css("position", "absolute");
        // For frozen output no left/top is written; only the size is set.
        if (!frozen) {
            reportHF.css("left", r.getX() + "px");
            reportHF.css("top", r.getY() + "px");
        }
        reportHF.css("width", r.getWidth() + "px");
        reportHF.css("height", r.getHeight() + "px");
        ReportHTMLWriterUtils.writeTagBackground(reportHF, ReportHFUtils.createReportHFBufferedImage(rh, r, rscc, repo), repo);
        paper.sub(reportHF);
    }

    /**
     * Unlike writeReportHeaderFooter, this attaches the div to the root before styling it and
     * truncates every coordinate to int, for example 12.7 becomes "12px".
     */
    private void writeReportHF(final Tag rootElement, final String position, final boolean isFrozen,
                               final ReportHFProvider rh, final Rectangle2D r, final ReportPageProvider rscc,final Repository repo) {
        final Tag reportHF = new Tag("div").cls(position);
        rootElement.sub(reportHF);
        reportHF.css("overflow", "hidden");
        reportHF.css("position", "absolute");
        if (!isFrozen) {
            reportHF.css("left",  (int)r.getX()+ "px");
            reportHF.css("top",  (int)r.getY()+ "px");
        }
        reportHF.css("width", (int)r.getWidth() + "px");
        reportHF.css("height",  (int)r.getHeight() + "px");
        ReportHTMLWriterUtils.writeTagBackground(reportHF,
                ReportHFUtils.createReportHFBufferedImage(rh, r, rscc,repo),repo);
    }

    /**
     * Every clipped page writes into the same wrapper and receives the paper's id list string as
     * its id. A RuntimeException stops the loop and leaves later pages unwritten, while a checked
     * exception is logged and the loop moves on to the next page.
     */
    private void writePaperReportContent(Tag paper, Rectangle2D clipBound) throws Exception {
        Tag container = createPaperReportContentWrapper(paper, clipBound);
        ClippedPageProvider[] pages = reportPage.getPages();

        for (ClippedPageProvider page : pages) {
            try {
                page.output(this, container, repo, paper.getIDList().toString(), null);
            } catch (Exception e) {
                // Runtime failures go up to the caller of out(), so a partly built paper tree may
                // remain in the parent tag.
                if (e instanceof RuntimeException) {
                    throw e;
                } else {
                    // 非运行时异常只记录日志
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Same page loop as writePaperReportContent, but its container comes from writeBackground,
     * which also sizes the report-background div and paints the report background.
     */
    private void writeReportPageContent(Tag page, Rectangle2D clipBound) throws Exception {
        Tag content = writeBackground(page, clipBound);
        ClippedPageProvider[] pages = reportPage.getPages();
        for (int i = 0; i < pages.length; i++) {
            ClippedPageProvider pageProvider = pages[i];
            try {
                pageProvider.output(this, content, repo, page.getIDList().toString(),null);
            } catch (Exception e) {
                if (e instanceof RuntimeException) {
                    throw e;
                } else {
                    // 非运行时异常只记录日志
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    @Override
    public Tag chartOutput(ClippedPageProvider page, Tag pageTag, BaseChartPainter painter, Dimension box, NodeVisitor visitor) throws Exception {
        // prepareWriteContent has already attached the positioned page-block to pageTag, so the
        // table added below lands inside it.
        Tag pageFloor = prepareWriteContent(pageTag, page, repo);
        // 图表放在table的td中输出
        Tag chartTag = new Tag("td");
        // The chart is painted at the box size into the td, which is then wrapped as table > tr >
        // td.
        PaintUtils.paintTag(painter, repo, box.width, box.height, null, chartTag);
        Tag table = new Tag("table").cls("x-chart-table");
        Tag tr = new Tag("tr").sub(chartTag);
        table.sub(tr);
        pageFloor.sub(table);
        // Returns the caller's pageTag, not the page-block, matching clippedPageOutput.
        return pageTag;
    }

    @Override
    public Tag clippedPageOutput(ClippedPageProvider page, Tag pageTag, String id, NodeVisitor visitor) throws Exception {
        Tag pageFloor = prepareWriteContent(pageTag, page, repo);
        // Chooses the first registered writer that accepts the repository, or the default writer.
        HTMLWriter htmlWriter = createHTMLWriterCase();
        // A valid frozen cell switches to frozen-pane output, and the frozen feature is recorded
        // with the function processor when one is registered.
        if (ColumnRow.validate(frozenColumnRow)) {
            //记录含有冻结的表单 Function
            FunctionProcessor processor = ExtraClassManager.getInstance().getFunctionProcessor();
            if (processor != null) {
                processor.recordFunction(ReportFunctionProcessor.FROZEN);
            }
            writeFrozenWhenSupport(htmlWriter, pageFloor, page, id);
        } else {
            writeContentWhenNotFrozen(htmlWriter, pageFloor, page, id);
        }
        return pageTag;
    }

    /**
     * The paper takes the root's id list string as its id. writePaperBackground must run first,
     * because it attaches the paper to the tree, directly or inside a wrapper, before content is
     * added to it.
     */
    private void writePaper(Tag rootElement) throws Exception {
        Tag paper = new Tag("div").ids(rootElement.getIDList().toString());
        writePaperBackground(paper, rootElement);
        writePaperContent(paper);
    }

    private void writePaperBackground(Tag paper, Tag rootElement) {
        // The paper is pinned at left 0, top 0 of its parent and sized to the web page, unless
        // either side equals MAX_PIX.
        paper.cls("paper-background").css("position", "absolute");
        double paperWidth = reportPage.getWebPageWidth();
        double paperHeight = reportPage.getWebPageHeight();
        ReportSettingsProvider recordSettings = reportPage.getReportSettings();
        //为paper设置width和height
        setBGWidthHeight(paperWidth, paperHeight, paper);
        BrowserProvider browser = repo.getBrowser();
        paper.css("left", "0").css("top", "0");
        if (recordSettings.getBackground() != null) {
            // The background image is sized to the paper's pixel size, truncated to int.
            BaseHTMLWriterUtils.writeBackground(paper, recordSettings.getBackground(), new Dimension((int) paperWidth, (int) paperHeight), false, repo);
        }
        // 低版本IE下外面再套一层没有背景的div
        if (browser.isLowIEVersion()) {
            // The wrapper div gets the same size as the paper and id "fr-page-content", and the
            // paper goes inside it instead of directly under the root.
            Tag paperContentDiv = new Tag("div").cls("fr-page-content").css("position", "absolute").css("left", "0").css("top", "0").attr("id", "fr-page-content");
            setBGWidthHeight(paperWidth, paperHeight, paperContentDiv);
            paperContentDiv.sub(paper);
            rootElement.sub(paperContentDiv);
        } else {
            rootElement.sub(paper);
        }
    }

    /**
     * Builds the content rectangle. Its x is the left margin, and its y is the top margin plus the
     * header height only when showHeaderAndFooter is set. Width and height always subtract both
     * margins and both header and footer heights. Example: a 800x1000 page with 20 px margins and
     * 30 px header and footer gives (20, 50, 760, 900) with the flag, and (20, 20, 760, 900)
     * without it.
     */
    private void writePaperContent(Tag paper) throws Exception {
        ReportSettingsProvider recordSettings = reportPage.getReportSettings();
        int resolution = repo.getResolution();
        int webPageWidth = reportPage.getWebPageWidth();
        int webPageHeight = reportPage.getWebPageHeight();
        int marginTop = reportPage.getMarginTop().toPixI(resolution);
        int marginLeft = reportPage.getMarginLeft().toPixI(resolution);
        int marginBottom = reportPage.getMarginBottom().toPixI(resolution);
        int marginRight = reportPage.getMarginRight().toPixI(resolution);
        // Rounded int header and footer extents, used for the rectangle's y and for the footer's
        // top position.
        int header = showHeaderAndFooter ? (marginTop + recordSettings.getHeaderHeight().toPixI(resolution)) : marginTop;
        int footer = showHeaderAndFooter ? (marginBottom + recordSettings.getFooterHeight().toPixI(resolution)) : marginBottom;
        double width = webPageWidth - marginLeft - marginRight;
        double height = webPageHeight - marginTop - marginBottom - recordSettings.getHeaderHeight().toPixD(resolution)
                - recordSettings.getFooterHeight().toPixD(resolution);
        Rectangle2D.Double r = new Rectangle2D.Double(marginLeft,
                header, width, height);
        if (showHeaderAndFooter && !ColumnRow.validate(frozenColumnRow)) {//冻结时，页眉页脚不在此输出
            writePaperHeader(paper, recordSettings, marginLeft, marginTop, webPageWidth - marginLeft - marginRight, resolution);
            writePaperReportContent(paper, r);
            // The footer top is the page height minus the bottom margin and footer height: 1000 -
            // (20 + 30) = 950 in the example above.
            writePaperFooter(paper, recordSettings, marginLeft, webPageHeight - footer, webPageWidth - marginLeft - marginRight, resolution);
        } else {
            writePaperReportContent(paper, r);
        }
    }

    /**
     * Computes an offset for centering the content inside realPrintRectangle, and a size for the
     * content div. With no paper setting, both offsets stay 0 and the size is the raw content
     * size. The report-background div created here gets a position but no width or height.
     */
    private Tag createPaperReportContentWrapper(Tag rootElement, Rectangle2D realPrintRectangle) {
        int contentWidth = reportPage.getContentWidth();
        int contentHeight = reportPage.getContentHeight();
        double reportX = 0, reportY = 0;
        double width = contentWidth, height = contentHeight;
        ReportSettingsProvider recordSettings = reportPage.getReportSettings();
        PaperSettingProvider paperSetting = recordSettings.getPaperSetting();
        if (paperSetting == null) {
        } else {
            if (recordSettings.isHorizontalCenterOnPage()) {
                // Centering can give a negative offset when the content is wider than the
                // rectangle: with width 760 and content 600, reportX is 80; with content 900, it
                // is -70.
                reportX = (realPrintRectangle.getWidth() - contentWidth) / 2;
            }

            if (recordSettings.isVerticalCenterOnPage()) {
                reportY = (realPrintRectangle.getHeight() - contentHeight) / 2;
            }
            // Margins are converted at a fixed 96 pixels per inch here, independent of
            // repo.getResolution().
            int resolution = 96;
            Margin margin = paperSetting.getMargin();
            double paperMarginHeight = margin.getTop().add(margin.getBottom()).add(recordSettings.getHeaderHeight())
                    .add(recordSettings.getFooterHeight()).toPixD(resolution);
            width -= margin.getLeft().add(margin.getRight()).toPixI(resolution);;
            height -= paperMarginHeight;
        }
        Tag realReportPage = new Tag("div").cls("report-background").css("position", "absolute");
        // z-index -1 is applied only when the browser reports the resizable feature and no
        // box-model support.
        if (repo.getBrowser().shouldWriteResizableFeature() && !repo.getBrowser().supportBoxModel()) {
            //当且仅当报表块大小可变时才需要对报表块设置下面属性
            realReportPage.css("z-index", "-1");
        }
        Tag contentDiv = initParentTag(height, width, reportX, reportY, realPrintRectangle);
        // For low IE, the content div is attached to the root, the report-background div sits
        // inside it at 0,0, and the content div is returned as the container. Otherwise the
        // report-background div gets the same offset directly, is attached and returned, and the
        // content div is left out of the tree.
        if (repo.getBrowser().isLowIEVersion()) {
            realReportPage.css("z-index", "-1").css("left", "0px").css("top", "0px");
            rootElement.sub(contentDiv);
            contentDiv.sub(realReportPage);
        } else {
            realReportPage.css("left", reportX + realPrintRectangle.getX() + "px").css("top", reportY + realPrintRectangle.getY() + "px");
            rootElement.sub(realReportPage);
        }
        if (repo.getBrowser().isLowIEVersion()) {
            return contentDiv;
        }
        return realReportPage;
    }

    /**
     * Same layout as createPaperReportContentWrapper, but it starts from the web page size instead
     * of the content size. It also writes that size on the report-background div and paints the
     * report background at the computed size, truncated to int.
     */
    private Tag writeBackground(final Tag rootElement, final Rectangle2D realPrintRectangle) {
        final int contentWidth = reportPage.getContentWidth();
        final int contentHeight = reportPage.getContentHeight();
        double reportX = 0, reportY = 0;
        double width = reportPage.getWebPageWidth(), height = reportPage.getWebPageHeight();
        ReportSettingsProvider recordSettings = reportPage.getReportSettings();
        PaperSettingProvider paperSetting = recordSettings.getPaperSetting();
        if (paperSetting == null) {
        } else {
            if (recordSettings.isHorizontalCenterOnPage()) {
                reportX = (realPrintRectangle.getWidth() - contentWidth) / 2;
            }

            if (recordSettings.isVerticalCenterOnPage()) {
                reportY = (realPrintRectangle.getHeight() - contentHeight) / 2;
            }
            int resolution = 96;
            Margin margin = paperSetting.getMargin();
            double paperMarginHeight = margin.getTop().add(margin.getBottom()).add(recordSettings.getHeaderHeight())
                    .add(recordSettings.getFooterHeight()).toPixD(resolution);
            width -= margin.getLeft().add(margin.getRight()).toPixI(resolution);
            height -= paperMarginHeight;
        }
        final Tag realReportPage = new Tag("div").cls("report-background").css("position", "absolute");
        //对背景div写背景
        setBGWidthHeight(width, height, realReportPage);
        if (repo.getBrowser().shouldWriteResizableFeature() && !repo.getBrowser().supportBoxModel()) {
            //当且仅当报表块大小可变时才需要对报表块设置下面属性
            realReportPage.css("z-index", "-1");
        }
        final Tag contentDiv = initParentTag(height, width, reportX, reportY, realPrintRectangle);
        // The browser object is cast to Browser here, so any other BrowserProvider implementation
        // would throw ClassCastException.
        if (((Browser)repo.getBrowser()).isLowIEVersion()) {
            realReportPage.css("z-index", "-1").css("left", "0px").css("top", "0px");
            rootElement.sub(contentDiv);
            contentDiv.sub(realReportPage);
        } else {
            realReportPage.css("left", (reportX + realPrintRectangle.getX()) + "px")
                    .css("top", (reportY + realPrintRectangle.getY()) + "px");
            rootElement.sub(realReportPage);
        }

        if (recordSettings.getBackground() != null) {
            BaseHTMLWriterUtils.writeBackground(realReportPage, recordSettings.getBackground(), new Dimension((int) width, (int) height), false, repo);
        }

        if (((Browser)repo.getBrowser()).isLowIEVersion()) {
            return contentDiv;
        }
        return realReportPage;
    }

    /**
     * The offset is the centering offset plus the rectangle's origin, e.g. reportX 80 with x 20
     * gives left "100.0px".
     */
    private Tag initParentTag( double height, double width, double reportX, double reportY, Rectangle2D realPrintRectangle) {
        Tag contentDiv = new Tag("div").cls("fr-page-content")
                .css("position", "absolute")
                .css("left", (reportX + realPrintRectangle.getX()) + "px")
                .css("top", (reportY + realPrintRectangle.getY()) + "px");
        // If either dimension equals MAX_PIX, both are omitted: width 56364 with height 500 writes
        // neither.
        if (!(width == MAX_PIX || height == MAX_PIX)) {
            contentDiv.css("width", width + "px").css("height", height + "px");
        }

        contentDiv.attr("id", "fr-page-content");
        return contentDiv;
    }


    private void setBGWidthHeight(double width, double height, Tag realReportPage) {
        if (!(width == MAX_PIX || height == MAX_PIX)) {
            realReportPage.css("width", width + "px").css("height", height + "px");
        }
    }

    /**
     * The page-block is placed at the clipped page's offset, converted at the repository
     * resolution. It is sized one pixel larger than the content in each direction, so 600x400
     * content gives a 601x401 block, and it is already attached to rootElement when returned.
     */
    private Tag prepareWriteContent(Tag rootElement, ClippedPageProvider page, Repository repo) {
        int contentWidth = page.getContentWidth();
        int contentHeight = page.getContentHeight();
        int x = page.getOffsetX().toPixI(repo.getResolution());
        int y = page.getOffsetY().toPixI(repo.getResolution());
        contentWidth += 1;
        contentHeight += 1;
        Tag pageFloor = new Tag("div").cls("page-block");
        rootElement.sub(pageFloor);
        pageFloor.css("position", "absolute");
        pageFloor.css("left", x + "px");
        pageFloor.css("top", y + "px");
        pageFloor.css("width", contentWidth + "px");
        pageFloor.css("height",  contentHeight + "px");
        return pageFloor;
    }

    /**
     * The writer returns the frozen region tags, and this method uses index 0 as leftElement and
     * index 1 as cornerElement. Each float element is then measured against the pixel width of the
     * frozen columns and the height of the frozen rows. Charts are placed whole, and other
     * elements are rendered to an image and split across regions when they reach past both frozen
     * edges.
     */
    private void writeFrozenWhenSupport(final HTMLWriter htmlWriter, final Tag pageFloor,
                                        final ClippedPageProvider page, final String id) {
        pageFloor.cls("frozen-page");
        Tag[] frozenElements = htmlWriter.writeFrozenContentWithCenterCornerNW(pageFloor,
                new WebPageReportCase(page), frozenColumnRow, 0, cellHtmlWriter, repo, id);
        Tag leftElement = frozenElements[0];
        Tag cornerElement = frozenElements[1];
        Iterator iterator = page.floatIterator();
        while (iterator.hasNext()) {
            FloatElement element = (FloatElement)iterator.next();
            int x = 0;
            int y = 0;
            // Offsets are clamped to at least 1 px, so an element at 0 is placed at 1.
            int left = Math.max(element.getLeftDistance_inClippedPage().toPixI(repo.getResolution()), 1);
            int top = Math.max(element.getTopDistance_inClippedPage().toPixI(repo.getResolution()), 1);
            int columnFrozen = frozenColumnRow.getColumn();
            int rowFrozen = frozenColumnRow.getRow();
            int columnLength = 0, rowLength = 0;
            // Sums the widths of all columns before the frozen column index, e.g. a frozen column
            // of 2 with widths 80 and 70 gives columnLength 150.
            for (int c = 0; c < columnFrozen; c++) {
                columnLength += page.getColumnWidthDynamicPixList().get(c);
            }
            for (int r = 0; r < rowFrozen; r++) {
                rowLength += page.getRowHeightDynamicPixList().get(r);
            }
            // Positive values mean the element's right edge passes the frozen columns and its
            // bottom edge passes the frozen rows: left 100 and width 120 with columnLength 150
            // give 70, and floatRelativeLeft is -50.
            int floatAbsoluteRight = left + element.getWidth().toPixI(repo.getResolution()) - columnLength;
            int floatAbsoluteBottom = top + element.getHeight().toPixI(repo.getResolution()) - rowLength;
            int floatRelativeLeft = left - columnLength;
            int floatRelativeTop = top - rowLength;
            if (element.getValue() instanceof BaseChartPainter) {//图表
                // A chart is never split: it goes whole into cornerElement when it reaches past
                // both frozen edges, otherwise into pageFloor, at its clamped page offset.
                Tag target = null;
                if (floatAbsoluteRight > 0 && floatAbsoluteBottom > 0) {
                    target = cornerElement;
                } else {
                    target = pageFloor;
                }
                writeFloatElementTag(element, target, left, top, repo.getResolution());
            } else {
                int width = element.getWidth().toPixI(repo.getResolution());
                int height = element.getHeight().toPixI(repo.getResolution());

                // Renders the non-chart element into an ARGB image: background first, then content
                // painted into width-1 by height-1, then border, so the border is drawn over the
                // content.
                BufferedImage img = CoreGraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
                Graphics2D g2d = img.createGraphics();
                g2d.setPaint(Color.white);
                Style.paintBackground(g2d, element.getStyle(), width, height);
                //这里   原点(0,0)  有可能显示不全
                PaintUtils.paintFloatElement(g2d, element, width - 1, height - 1, repo.getResolution());
                Style.paintBorder(g2d, element.getStyle(), width, height);
                img.flush();
                g2d.dispose();

                // Only an element reaching past both frozen edges is split; any other element is
                // written whole to pageFloor.
                if (floatAbsoluteRight > 0 && floatAbsoluteBottom > 0) {
                    writeFloatElement(element, floatRelativeLeft, floatRelativeTop, img, pageFloor, left, top, leftElement, cornerElement, rowLength, columnLength);
                } else {
                    writeFloatElementTag(element, pageFloor, left, top, repo.getResolution());
                }
            }
        }
    }

    /**
     * Cuts the rendered image along the frozen edges by the signs of the relative offsets. With
     * both negative, e.g. width 120, height 80, relLeft -50, relTop -30, it writes a full-width
     * 120x30 top strip to pageFloor, a 50x50 piece to leftElement and a 70x50 piece to
     * cornerElement. When an offset is zero or the other sign pattern applies, the unsplit element
     * goes to cornerElement.
     */
    private void writeFloatElement(final FloatElement element, final int floatRelativeLeft, final int floatRelativeTop,
                                   final BufferedImage img, final Tag pageFloor, final int left, final int top,
                                   final Tag leftElement, final Tag cornerElement, final int rowLength, final int columnLength) {
        int width = element.getWidth().toPixI(repo.getResolution());
        int height = element.getHeight().toPixI(repo.getResolution());
        FU wfu = element.getWidth();
        FU hfu = element.getHeight();

        if (floatRelativeLeft < 0 && floatRelativeTop < 0) {
            // The top strip keeps the element's full width and the frozen-row overlap height, and
            // the two lower pieces split the remaining height at the frozen column edge.
            BufferedImage centerImg = img.getSubimage(0, 0, width, -floatRelativeTop);
            BufferedImage leftImg = img.getSubimage(0, -floatRelativeTop, -floatRelativeLeft, height + floatRelativeTop);
            BufferedImage cornerImg = img.getSubimage(-floatRelativeLeft, -floatRelativeTop, width + floatRelativeLeft, height + floatRelativeTop);
            writeFloatEl(element, centerImg, wfu, FU.valueOfPix(-floatRelativeTop, repo.getResolution()), pageFloor, left, top, repo.getResolution());
            writeFloatEl(element, leftImg, FU.valueOfPix(-floatRelativeLeft, repo.getResolution()), FU.valueOfPix(height + floatRelativeTop, repo.getResolution()), leftElement, left, 0, repo.getResolution());
            writeFloatEl(element, cornerImg, FU.valueOfPix(width + floatRelativeLeft, repo.getResolution()), FU.valueOfPix(height + floatRelativeTop, repo.getResolution()), cornerElement, 0, 0, repo.getResolution());
        } else if (floatRelativeLeft < 0 && floatRelativeTop > 0) {
            // Only the frozen columns are crossed: the image is cut vertically and both pieces are
            // placed at top minus the frozen row height.
            BufferedImage leftImg = img.getSubimage(0, 0, -floatRelativeLeft, height);
            BufferedImage cornerImg = img.getSubimage(-floatRelativeLeft, 0, width + floatRelativeLeft, height);
            // 冻结列
            writeFloatEl(element, leftImg, FU.valueOfPix(-floatRelativeLeft, repo.getResolution()), hfu, leftElement, left, top - rowLength, repo.getResolution());
            writeFloatEl(element, cornerImg, FU.valueOfPix(width + floatRelativeLeft, repo.getResolution()), hfu, cornerElement, 0, top - rowLength, repo.getResolution());

        } else if (floatRelativeLeft > 0 && floatRelativeTop < 0) {
            // Only the frozen rows are crossed: the top strip stays on pageFloor and the rest goes
            // to cornerElement, shifted left by the frozen column width.
            BufferedImage centerImg = img.getSubimage(0, 0, width, -floatRelativeTop);
            BufferedImage rightImg = img.getSubimage(0, -floatRelativeTop, width, height + floatRelativeTop);
            writeFloatEl(element, centerImg, wfu, FU.valueOfPix(-floatRelativeTop, repo.getResolution()), pageFloor, left, top, repo.getResolution());
            writeFloatEl(element, rightImg, wfu, FU.valueOfPix(height + floatRelativeTop, repo.getResolution()), cornerElement, left - columnLength, 0, repo.getResolution());
        } else {
            // This branch writes the element's own value, not the rendered image.
            writeFrozenFloatElementTag(element, cornerElement, left, top, repo.getResolution());
        }

    }


    /**
     * Changes the element in place, replacing its value with the image piece and its size with the
     * piece size, before writing it. After a split, the element keeps the last piece's value and
     * size.
     */
    private void writeFloatEl(FloatElement element, BufferedImage img, FU w, FU h, Tag pageFloor, int left, int top, int resolution) {
        element.setValue(img);
        element.setWidth(w);
        element.setHeight(h);
        writeFrozenFloatElementTag(element, pageFloor, left, top, resolution);
    }


    /**
     * Wraps an element that has hyperlinks in a span whose onclick passes the link group as JSON
     * to FR.doHyperlink. If the JSON cannot be written, the error is logged and "{}" is used. The
     * name attribute goes on the outermost tag, and the inner div clips the element's frozen tag
     * to its pixel size.
     */
    private void writeFrozenFloatElementTag(FloatElement element, Tag pageFloor, int left, int top, int resolution) {
        Tag floatElement = null;
        NameJavaScriptGroup jsg = element.getNameHyperlinkGroup();
        // 此处的超链由于是静态控件,必须在最外层加 span
        if (jsg != null && jsg.size() > 0) {
            floatElement = new Tag("span");
            String json = "{}";
            try {
                json = BaseUtils.writeJSLinkContent(jsg, repo);
            } catch (JSONException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            floatElement.attr("onclick", "FR.doHyperlink(event ||window.event," + json + ")");
            floatElement.css("cursor", "pointer");
            // The span gets z-index 30 and the inner div 20, but only when hyperlinks are present.
            floatElement.css("z-index", "30");
        }
        int width = element.getWidth().toPixI(resolution);
        int height = element.getHeight().toPixI(resolution);
        Tag wrapper = new Tag("div");
        if (floatElement == null) {
            // 如果上面floatElement为null就直接使用div
            floatElement = wrapper;
        } else {
            floatElement.sub(wrapper);
        }
        floatElement.attr("name", element.getName());
        pageFloor.sub(floatElement);
        wrapper.css("overflow", "hidden");
        wrapper.css("position", "absolute");
        wrapper.css("left", left + "px");
        wrapper.css("top", top + "px");
        wrapper.css("width", width + "px");
        wrapper.css("height",  height + "px");
        wrapper.sub(element.toFrozenTag(repo));
        if (jsg != null && jsg.size() > 0) {
            wrapper.css("z-index", "20");
        }
    }

    /**
     * Appends the whole report table to the page-block, then overlays each float element at its
     * clipped-page offset. Unlike the frozen path, offsets are not clamped to 1 px and charts are
     * not treated separately.
     */
    private void writeContentWhenNotFrozen(final HTMLWriter htmlWriter, final Tag pageFloor,
                                           final ClippedPageProvider page, final String id){
        Tag report = htmlWriter.writeReportToHtml(new WebPageReportCase(page), 0, cellHtmlWriter, repo, id);

        pageFloor.sub(report);
        Iterator iterator = page.floatIterator();
        while (iterator.hasNext()){
            FloatElement element = (FloatElement)iterator.next();
            writeFloatElementTag(element, pageFloor, element.getLeftDistance_inClippedPage().toPixI(repo.getResolution()), element.getTopDistance_inClippedPage().toPixI(repo.getResolution()), repo.getResolution());

        }
    }

    /**
     * Same markup as writeFrozenFloatElementTag except that the content comes from element.toTag
     * instead of toFrozenTag.
     */
    private void writeFloatElementTag(FloatElement element, Tag pageFloor,int left,int top, int resolution) {
        Tag floatElement = null;
        NameJavaScriptGroup jsg = element.getNameHyperlinkGroup();
        // 此处的超链由于是静态控件,必须在最外层加 span
        if (jsg != null && jsg.size() > 0) {
            floatElement = new Tag("span");
            String jsonContent = "{}";
            try {
                jsonContent = BaseUtils.writeJSLinkContent(jsg,repo);
            } catch (JSONException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            floatElement.attr("onclick", "FR.doHyperlink(event ||window.event," + jsonContent + ")");
            floatElement.css("cursor", "pointer");
            floatElement.css("z-index","30");
        }
        int width = element.getWidth().toPixI(resolution);
        int height = element.getHeight().toPixI(resolution);
        Tag wrapper = new Tag("div");
        if(floatElement==null) {
            // 如果上面floatElement为null就直接使用div
            floatElement = wrapper;
        }else{
            floatElement.sub(wrapper);
        }
        floatElement.attr("name", element.getName());
        pageFloor.sub(floatElement);
        wrapper.css("overflow", "hidden");
        wrapper.css("position", "absolute");
        wrapper.css("left", left + "px");
        wrapper.css("top", top + "px");
        wrapper.css("width", width + "px");
        wrapper.css("height",  height + "px");
        wrapper.sub(element.toTag(repo));
        if(jsg!=null&&jsg.size()>0){
            wrapper.css("z-index","20");
        }
    }

    /**
     * Returns the writer of the first registered provider whose accept(repo) is true. When several
     * accept, the Set's iteration order decides which one wins. HTMLWriter.getInstance() is used
     * when none accept.
     */
    private HTMLWriter createHTMLWriterCase() {
        // The registry returns an untyped set, which is cast through a raw Set, so every entry
        // must implement HTMLWriterProvider or the loop throws ClassCastException.
        Set<HTMLWriterProvider> writerProviders = (Set<HTMLWriterProvider>) (Set) ExtraReportClassManager.getInstance().getArray("HTMLWriterProvider");
        for (HTMLWriterProvider writerProvider : writerProviders) {
            if (writerProvider.accept(repo)) {
                return writerProvider.getWriter();
            }
        }
        return HTMLWriter.getInstance();
    }
}
