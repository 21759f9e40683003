/*
 * Renders one report page of a session as an HTML fragment: a script block from the page, then a
 * div holding either the cell table or a snapshot image, then a registration or plugin prompt div.
 * writeReportPage resolves the session and page through its base class and rescales the page to
 * 96, and writeHtmlPage brackets the output with FRLogManager write start and end declarations.
 * createPageTag configures a PageCellWriter from the workbook's web attributes, the browser and
 * optional plugin processors, and fillPageTag chooses between table and image. A single shared
 * instance comes from getInstance; the protected constructor, createCellWriter and fillPageTag let
 * subclasses change the cell writer and the div content.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.general.Inter;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.core.ReportUtils;
import com.fr.report.fun.ExportRegInfoProcessor;
import com.fr.report.fun.ReportHeavyTDProcessor;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.output.html.HTMLOutlet;
import com.fr.web.output.html.chwriter.PageCellWriter;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportPageHtmlWriter extends ReportPageWriterBase {

    /**
     * Shared instance; it holds no per-request fields, and all request data travels through method
     * arguments.
     */
    private static ReportPageHtmlWriter INSTANCE = new ReportPageHtmlWriter();
    private static final int DEFAULT_WIDTH = 440;
    private static final int DEFAULT_HEIGHT = 400;

    protected ReportPageHtmlWriter() {
    }

    public static ReportPageHtmlWriter getInstance() {
        return INSTANCE;
    }

    /**
     * 取电子表格式html内容
     *
     * @param sessionID sessionID
     * @param req req
     * @param res res
     */
    public void writeReportPage(String sessionID, HttpServletRequest req, HttpServletResponse res) throws Exception {

        // A null session info ends the request here without writing anything.
        ReportSessionIDInfor sessionIDInfor = getSessionInfor(sessionID);
        if (sessionIDInfor == null) {
            return;
        }
        ReportPageProvider page = shouldSkipReportSettings(req, sessionIDInfor);

        if (page == null) {
            // 单元格遍历完毕
            return;
        }
        // Resolution 96 matches the one given to ReportRepositoryDeal in createPageTag.
        writeHtmlPage(page.deriveResolution(96), sessionIDInfor, req, res);
    }

    private void writeHtmlPage(ReportPageProvider page, ReportSessionIDInfor sessionIDInfor,
                               HttpServletRequest req, HttpServletResponse res) {
        FRLogManager.declareWebWriteStart(sessionIDInfor.getBookPath(),
                sessionIDInfor.getParameterMap4Execute4Consisent(), DeclareRecordType.WEB_WRITE_TYPE_PAGE);
        // Any failure is repackaged through FRLogManager.createLogPackedException and rethrown;
        // the finally block declares the write end in every case, so the start declared above is
        // always closed.
        try {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            page.writeScriptForWebPage(writer);
            // Timing starts after the page script is written, so the logged duration covers
            // building and writing the div and the prompt.
            long start = System.currentTimeMillis();

            Tag pageDIV = createPageTag(sessionIDInfor, page, req);
            pageDIV.writeHtml(writer);

            ExportRegInfoProcessor processor = (ExportRegInfoProcessor) ExtraReportClassManager.getInstance().getSingle("ExportRegInfoProcessor");
            // A registered ExportRegInfoProcessor replaces the default registration div with its
            // own prompt.
            if (processor != null){
                processor.addPromptDiv(req, writer);
            }
            else {
                SessionDealWith.writeRegistrationDiv(req, writer);
            }

            writer.flush();
            writer.close();
            long end = System.currentTimeMillis();
            FRContext.getLogger().info(Inter.getLocText(Inter.getLocText(new String[]{
                    Inter.getLocText("INFO-End_Converting_ReportPage_To_Html"), "\t",
                    Inter.getLocText("INFO-Time_Taken"), String.valueOf(end - start),
                    Inter.getLocText("FR-Base-Time_Milliseconds")})));
        } catch (Exception e) {
            throw FRLogManager.createLogPackedException(e);
        }finally {
            FRLogManager.declareWebWriteEnd();
        }
    }

    private Tag createPageTag(ReportSessionIDInfor sessionIDInfor, ReportPageProvider page,
                              HttpServletRequest req) throws Exception {
        Tag pageDIV = new Tag("div").cls("pageContentDIV");
        Repository repository = new ReportRepositoryDeal(req, sessionIDInfor, 96);
        FRContext.getLogger().info(Inter.getLocText("INFO-Start_Converting_ReportPage_To_Html"));
        // The cell writer uses sheet id 0 and the settings of the workbook's first report.
        PageCellWriter cellWriter = createCellWriter(repository, 0,
                ReportUtils.getReportSettings(sessionIDInfor.getContextBook().getReport(0)));
        boolean pageByPage = sessionIDInfor.getActor().isPageByPage(req);
        ReportWebAttr webAttr = sessionIDInfor.getContextBook().getReportWebAttr();
        // The heavy setting from the web attributes applies only to browsers that consider it; a
        // plugin ReportHeavyTDProcessor can then also switch on the light-heavy mode.
        if (repository.getBrowser().shouldConsiderHeavyTD()) {// 重量级排斥
            cellWriter.setHeavy(ReportUtils.isWebPageTDHeavy(webAttr));
        }
        //轻量级重量级选择
        ReportHeavyTDProcessor heavyTDProcessor = (ReportHeavyTDProcessor) ExtraReportClassManager.getInstance()
                .getSingle("ReportHeavyTDProcessor");
        if (heavyTDProcessor != null) {
            cellWriter.setUseLightHeavyTD(heavyTDProcessor.shouldUseLightHeavyTD(sessionIDInfor));
        }
        cellWriter.setQuickModel(repository.getBrowser().isQuirksModel());
        boolean isPageCenter = ReportUtils.isWebPageViewAtCenter(webAttr);
        fillPageTag(pageDIV, page, cellWriter, isPageCenter, ReportUtils.isWebPagePaintModel(webAttr), pageByPage, repository);
        // Wrapping in a center tag happens only in page-by-page mode with centered view, for
        // browsers that need it; the returned tag is then the wrapper, not the div.
        if (pageByPage && isPageCenter && repository.getBrowser().shouldWrapCenter()) {
            pageDIV = new Tag("center").sub(pageDIV);
        }
        return pageDIV;
    }

    protected PageCellWriter createCellWriter(Repository repository, int sid, ReportSettingsProvider reportSettings) {
        return new PageCellWriter(repository, sid, reportSettings, false);
    }

    protected void fillPageTag(Tag pageDIV, ReportPageProvider page, PageCellWriter cellWriter, boolean isPageCenter,
                               boolean isPagePaintModel, boolean isPageByPage, Repository repository) throws Exception {
        // Size comes from the page's web dimensions; the snapshot branch sets the height again
        // from the image.
        pageDIV.css("width", page.getWebPageWidth() + "px").css("height", page.getWebPageHeight() + "px");
        if (repository.getBrowser().shouldRelativePosition4ZoomCSS()) {
            pageDIV.css("position", "relative");
        }
        // Outside page-by-page mode the div gets neither the centering nor the left-alignment
        // class.
        if (isPageByPage) {
            if (isPageCenter) {
                pageDIV.cls("contentDIV").cls("main-content-center");
            } else {
                pageDIV.cls("main-content-left");
            }
        }
        if (isPagePaintModel) {
            // 快照
            fillBackgroundImage(page, pageDIV, repository);
        } else {
            HTMLOutlet tableOutlet = new HTMLOutlet(page, cellWriter, repository);
            // Pages without report page attributes get no frozen rows or columns.
            tableOutlet.setFrozenColumnRow(page.getReportPageAttr() == null ?
                    null : page.getReportPageAttr().getFreezeColumnRow());
            tableOutlet.setShowHeaderAndFooter(true);
            tableOutlet.out(pageDIV);// 最终取得的pageDIV 包含 table
        }

    }

    private void fillBackgroundImage(ReportPageProvider page, Tag pageDIV, Repository repository) {
        // The image height is applied after the page height set in fillPageTag, so the div takes
        // the picture's height.
        Image reportSnapshotImage = page.toImage(false, true);
        // 输出图片前, 设置高度属性.
        pageDIV.css("background-repeat", "no-repeat")
                .css("height", reportSnapshotImage.getHeight(null) + "px");
        ReportHTMLWriterUtils.writeTagBackground(pageDIV, reportSnapshotImage, repository);
    }

}
