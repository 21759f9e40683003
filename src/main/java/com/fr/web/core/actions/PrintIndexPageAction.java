/*
 * Serializes one page of a report session's print-preview page set as XML to the response. It
 * looks up the session, collects pages up to the first null, maps the requested pageIndex into
 * range by subtracting the page count, and hands the page to the PageXmlOperator instance. A
 * request flag together with the page set's chain info decides the boolean passed to xmlizable.
 */
package com.fr.web.core.actions;

import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PageXmlProvider;
import com.fr.page.ReportPageProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 输出报表第index页的内容.
 */
public class PrintIndexPageAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "printIndexPage";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDString) throws Exception {

        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionIDString);

        // An unknown or expired session gets the time-out error and no page output.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionIDString + "\" time out.");

            return;
        }

        int pageIdx = WebUtils.getHTTPRequestIntParameter(req, "pageIndex");// 获取前台页码信息
        ReportSessionIDInfor reportSessionIDInfor = (ReportSessionIDInfor) sessionIDInfor;
        PageSetProvider pageSet = reportSessionIDInfor.getPrintPreviewPageSet4Traversing();// 每次都取printPreviewPageSet4Traversing
        List<ReportPageProvider> pages = collectPages(reportSessionIDInfor, pageSet);
        int pageCount = pages.size();
        // Wraps an index past the end: with 7 pages, index 16 becomes 9 and then 2. The pageCount
        // > 0 test keeps the loop from running forever when no pages were collected.
        while (pageCount > 0 && pageIdx >= pageCount) {
            pageIdx -= pageCount;
        }
        ReportPageProvider page = pages.get(pageIdx);
        PageXmlProvider pageXML = (PageXmlProvider) StableFactory.getMarkedInstanceObjectFromClass("PageXmlOperator", PageXmlProvider.class);
        OutputStream out = res.getOutputStream();
        // 判断是否跳过读取报表设置
        boolean isPage = shouldSkipReportSettings(pageSet, req);
        pageXML.xmlizable(page, out, isPage);
        out.flush();
        out.close();
    }

    private boolean shouldSkipReportSettings(PageSetProvider pageSet, HttpServletRequest req) {
        String viewId = WebUtils.getHTTPRequestParameter(req, "noreadreportsettings");
        boolean ispage = true;
        if (pageSet instanceof PageSetChainProvider) {
            PageSetChainProvider pageSetChainProvider = (PageSetChainProvider) pageSet;
            if (pageSetChainProvider.getChainPageInfo() != null) {
                ispage = pageSetChainProvider.getChainPageInfo().size() == 1;
            }

        }
        // Returns false only when noreadreportsettings is non-blank and the page set is not a
        // chain, has no chain info, or has exactly one chain entry; every other case returns true.
        return !(StringUtils.isNotBlank(viewId) && ispage);
    }

    private List<ReportPageProvider> collectPages(ReportSessionIDInfor reportSessionIDInfor, PageSetProvider pageSet) {
        List<ReportPageProvider> pages = new ArrayList<ReportPageProvider>();

        // Stops at the first null page, so pages after it are not collected even if size() counts
        // them.
        for (int pageNum = 0; pageNum < pageSet.size(); pageNum++) {
            ReportPageProvider page = pageSet.getPage(pageNum);

            if (page == null) {// 到了分面尾
                break;
            }
            pages.add(page);

        }
        return pages;
    }
}
