/*
 * Runs one export into an HTTP response, using an exporter and record type that the caller sets
 * first through the setters. doExport refuses to start when no record type is set. Otherwise it
 * streams the export through LogUtils.exportAndLogRecord into the response output stream, and
 * reports any failure both as an error response and as a log entry. The stream is flushed and
 * closed afterwards whether or not the export succeeded.
 */
package com.fr.io.collection;

import com.fr.base.FRContext;
import com.fr.general.DeclareRecordType;
import com.fr.io.exporter.AppExporter;
import com.fr.log.LogUtils;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.utils.ExportUtils;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExportCollection {
    /**
     * 导出器
     */
    private AppExporter exporter;
    /**
     * 记录类型
     */
    private DeclareRecordType recordType;

    /**
     * 工厂方法
     *
     * @return ExportCollection
     */
    public static ExportCollection create() {
        return new ExportCollection();
    }

    /**
     * 构造函数
     */
    private ExportCollection() {

    }

    /**
     * 获取exporter
     *
     * @return AppExporter exporter
     */
    public AppExporter getExporter() {
        return exporter;
    }

    /**
     * 设置exporter
     *
     * @param exporter exporter
     */
    public void setExporter(AppExporter exporter) {
        this.exporter = exporter;
    }

    /**
     * 获取recordType
     *
     * @return DeclareRecordType recordType
     */
    public DeclareRecordType getRecordType() {
        return recordType;
    }

    /**
     * 设置recordType
     *
     * @param recordType recordType
     */
    public void setRecordType(DeclareRecordType recordType) {
        this.recordType = recordType;
    }

    /**
     * 具体导出逻辑
     *
     * @param req    request
     * @param res    response
     * @param sessID sessionIDInfo
     * @param reType 导出类型
     * @throws Exception exception
     */
    public void doExport(HttpServletRequest req, HttpServletResponse res, ReportSessionIDInfor sessID, String reType)
            throws Exception {

        // A null record type stands for an unrecognized export format, and the error is sent
        // before res.getOutputStream is called.
        if (getRecordType() == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Cannot recognize the specifed export format:" + reType
                                                                 +
                                                                 ",\nThe correct format can be PDF,Excel,Word,SVG,CSV,Text or Image.");
            return;
        }
        OutputStream outStream = res.getOutputStream();
        try {
            LogUtils.exportAndLogRecord(exporter, outStream, new ReportRepositoryDeal(req, sessID), recordType);
        } catch (Exception e) {
            // The response content is reset before the error handler writes to it, and the
            // exception is also logged.
            ExportUtils.resetContent(res);
            ErrorHandlerHelper.getErrorHandler().error(req, res, e);

            FRContext.getLogger().error(e.getMessage(), e);
        }
        // Runs after both success and failure; an IOException from flush or close is ignored.
        try {
            outStream.flush();
            outStream.close();
        } catch (IOException e1) {
            //quiet
        }
    }

}
