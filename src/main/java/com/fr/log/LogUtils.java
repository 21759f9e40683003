/*
 * Wraps report execution and export with timing, performance figures and record-log entries.
 * executeAndLogRecord brackets tpwb.execute between FRLogManager.declareExecuteStart and
 * declareExecuteEnd. It then passes the elapsed time and an estimated memory size to the
 * performance recorder and, if the actor allows it, to the record manager. Export follows the same
 * shape: the session is set on FRLogManager, declareExportStart is called, and the exporter runs
 * while registered with ExportSessionManager, with declareExportEnd in a finally block. The
 * remaining record methods each build one record and hand it to the record manager, logging
 * warnings rather than throwing when that fails.
 */
package com.fr.log;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.general.LogDuration;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.ExportSessionManager;
import com.fr.json.JSONArray;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetCreater;
import com.fr.page.PageSetProvider;
import com.fr.performance.EnginePerformanceManager;
import com.fr.performance.PerformanceManager;
import com.fr.performance.info.IExportInfo;
import com.fr.record.ExecuteRecord;
import com.fr.record.ExportRecord;
import com.fr.record.ParamsExeRecord;
import com.fr.record.PrintRecord;
import com.fr.report.report.ECReport;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.StringUtils;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.util.Map;
import java.util.logging.Level;

/**
 * 统计信息收集工具类
 */
public class LogUtils {
    public static ResultWorkBook executeAndLogRecord(TemplateWorkBook tpwb, String sessionID, Map parameterMap, Actor actor) {
        // Delegates with pageIndex -1; what that value means is decided by tpwb.execute, not here.
        return executeAndLogRecord(tpwb, sessionID, parameterMap, actor, -1);
    }

    /**
     * 执行报表并记录执行信息
     * @param tpwb              模版
     * @param sesstionID        sessionID
     * @param parameterMap      参数map
     * @param actor             执行者
     * @param pageIndex         页号
     * @return 结果报表
     */
    public static ResultWorkBook executeAndLogRecord(TemplateWorkBook tpwb, String sesstionID, Map parameterMap, Actor actor, int pageIndex) {

        // A null template returns before anything is declared, so no declareExecuteEnd is owed.
        // The actor is not checked and is dereferenced on the next lines, so it must be non-null.
        if (tpwb == null) {
            return null;
        }

        // The parameter string is built once and reused, both in the start declaration and in the
        // ExecuteInfo recorded after execution.
        String paraStr = FRLogger.createParamString(parameterMap);
        // From here on, the finally block always closes the declaration, whether execute or the
        // recording succeeds or throws.
        FRLogManager.declareExecuteStart(sesstionID, paraStr, actor.getRecordType());

        try {
            long begin = System.currentTimeMillis();

            ResultWorkBook resultWorkBook = tpwb.execute(parameterMap, actor, pageIndex);

            long end = System.currentTimeMillis();

            long runTime =  end - begin;

            // The declared SQL content is read here, before declareExecuteEnd runs in the finally
            // block, so the record captures this execution's SQL. The sheet memory is estimated
            // twice: once per sheet for the performance recorder, and once as a total for the
            // ExecuteInfo.
            performanceRecord(resultWorkBook, runTime);
            recordExecuteInfoWithCondition(sesstionID, actor, new ExecuteInfo(paraStr, runTime, FRLogManager.getDeclareSQLContent(), calResultWorkBookMemory(resultWorkBook)));

            return resultWorkBook;
        } catch (Exception exception) {
            // This method declares no throws, so whatever createLogPackedException returns must be
            // unchecked; failures from both execute and the recording leave this way.
            throw FRLogManager.createLogPackedException(exception);
        } finally {
            FRLogManager.declareExecuteEnd();
        }
    }

    /**
     * 结果报表性能记录
     * @param resultWorkBook    结果报表
     * @param runtime           执行总时间
     */
    public static void performanceRecord(ResultWorkBook resultWorkBook, long runtime) {
        // Per-sheet memory estimates are recorded first, then the total run time.
        recordMemory(resultWorkBook);
        PerformanceManager.getRecorder().recordCalculateTime(runtime);
    }

    /**
     * 记录结果报表的内存占用
     * @param resultWorkBook    结果报表
     */
    private static void recordMemory(ResultWorkBook resultWorkBook) {
        // Only element-case sheets are counted; other sheet kinds add nothing. The sheet name is
        // looked up through the report's own book using the same index i.
        for(int i = 0; i < resultWorkBook.getReportCount(); i ++) {
            if(resultWorkBook.isElementCaseBook(i)) {
                ECReport tplReport = resultWorkBook.getElementCaseReport(i);
                String sheetName = tplReport.getBook().getReportName(i);
                long memory = calSingleSheetMemory(tplReport);
                PerformanceManager.getRecorder().recordReportMemory(sheetName, memory);
            }
        }
    }

    /**
     * The estimate is rows × columns × 200, for example 100 rows × 10 columns = 1000 cells →
     * 200000. If reading the size throws, the message is logged at info level and 1 is returned,
     * so a failing sheet still counts as 1 rather than 0.
     */
    private static long calSingleSheetMemory(ECReport tplReport) {
        try {
            int cellNum = tplReport.getRowCount() * tplReport.getColumnCount();
            return cellNum * 200;
        } catch (Throwable t) {
            FRContext.getLogger().info(t.getMessage());
        }

        return 1L;
    }

    /**
     * 计算结果报表的内存占用
     * @param resultWorkBook    结果报表
     */
    public static long calResultWorkBookMemory(ResultWorkBook resultWorkBook) {
        // Sums the same per-sheet estimate over the element-case sheets; the result is 0 when the
        // book has none.
        long memory = 0;
        for(int i = 0; i < resultWorkBook.getReportCount(); i ++) {
            if(resultWorkBook.isElementCaseBook(i)) {
                ECReport tplReport = resultWorkBook.getElementCaseReport(i);
                memory += calSingleSheetMemory(tplReport);
            }
        }

        return memory;
    }

    /**
     * 记录执行信息
     * 带上执行信息是否需要记录的条件
     * @param sessionID     sessionID
     * @param actor         执行者
     * @param executeInfo   执行信息记录
     */
    public static void recordExecuteInfoWithCondition(String sessionID, Actor actor, ExecuteInfo executeInfo) {
        // The actor decides whether anything is recorded; when it says no, the method returns
        // without touching the record manager.
        if(!actor.shouldRecord()){
            return;
        }

        recordExecuteInfo(sessionID, actor.getRecordType(), executeInfo);
    }

    /**
     * 记录导出信息
     * @param exporter      导出器
     * @param outputStream  输出流
     * @param req           请求处理对象
     * @param typeString    记录类型
     */
    public static void exportAndLogRecord(AppExporter exporter, OutputStream outputStream, ReportRepositoryDeal req, DeclareRecordType typeString) throws Exception{
        // The session info found for the request must be a ReportSessionIDInfor or the cast
        // throws. A null exporter, session or stream returns quietly, without exporting or
        // declaring anything.
        final ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(req);
        if (exporter == null || sessionIDInfor == null || outputStream == null) {
            return;
        }

        // The session serves as the log duration and also supplies the book path and the result
        // book to show. The page set is fetched from the session only when the exporter calls
        // createPageSet.
        exportAndLogRecord(exporter, outputStream, req, typeString, sessionIDInfor, sessionIDInfor.getBookPath(), sessionIDInfor.getFitBook2Show(),
                new PageSetCreater() {
                    public PageSetProvider createPageSet() {
                        return sessionIDInfor.getPrintPreviewPageSet4Traversing();
                    }
                });
    }

    /**
     * 记录导出信息
     * @param exporter      导出器
     * @param outputStream  输出流
     * @param req           请求处理对象
     * @param typeString    记录类型
     * @param sessionID     session
     * @param resource      模板路径
     * @param resultWorkBook 结果报表
     * @param pageSetCreater 纸张设置创建者
     */
    public static void exportAndLogRecord(AppExporter exporter, OutputStream outputStream, ReportRepositoryDeal req,
                                          DeclareRecordType typeString, LogDuration sessionID, String resource,
                                          ResultWorkBook resultWorkBook, PageSetCreater pageSetCreater) throws Exception {
        // The session must also be a SessionIDInfor, because the next line casts it to read the
        // execution parameters.
        FRLogManager.setSession(sessionID);
        String paraString = FRLogger.createParamString(((SessionIDInfor)sessionID).getParameterMap4Execute4Consisent());
        FRLogManager.declareExportStart(resource, paraString, typeString);
        // The optional "sheets" request parameter is read as a JSON array of ints, so "[0,2]"
        // gives showSheets {0, 2}. When it is absent, null is passed to the exporter.
        String sheetInfo = WebUtils.getHTTPRequestParameter(req.getHttpServletRequest(), "sheets");
        ExportSessionManager sm = ExportSessionManager.getInstance();
        // The log session's ID doubles as the key under which the export is registered with
        // ExportSessionManager.
        String exportID = sessionID.getSessionID();
        int[] showSheets = null;
        if(sheetInfo != null) {
            JSONArray sheets = new JSONArray(sheetInfo);
            showSheets = new int[sheets.length()];
            for(int i=0; i<sheets.length(); i++) {
                showSheets[i] = sheets.getInt(i);
            }
        }
        try {
            long start = System.currentTimeMillis();
            // The timing covers registering the export session, running the exporter and removing
            // the session again.
            export(exporter, outputStream, req, exportID, resource, resultWorkBook, pageSetCreater,
                    sm, showSheets, typeString);
            long end = System.currentTimeMillis();
            long executeTime = end - start;
            // The performance record is always written. The record-manager export record further
            // down is written only when the log config enables export recording.
            recordExportInfo(exporter, resultWorkBook, executeTime, typeString);
            // Logs a localized "finished export, time taken" line, built from three text keys
            // joined with a tab and ":" plus the elapsed milliseconds.
            FRContext.getLogger().info(
                    Inter.getLocText(new String[] { "FR-Designer_Finish_Export","INFO-Time_Taken", "Milliseconds" },
                            new String[] { "\t", ":" + (end - start) }));
            if(ConfigManager.getProviderInstance().getLogConfig().isRecordExp()) {
                recordExportInfo(resource, paraString, typeString, executeTime, FRLogManager.getDeclareSQLContent());
            }
        } catch (Exception e) {
            // Failures from the export or the recording are wrapped the same way as in execution,
            // and the finally block still closes the export declaration.
            throw FRLogManager.createLogPackedException(e);
        } finally {
            FRLogManager.declareExportEnd();
        }
    }

    /**
     * This memory figure comes from the engine's estimator, working from the exporter and the
     * result book, not from the rows × columns formula used for execution.
     */
    private static void recordExportInfo(AppExporter exporter, ResultWorkBook resultWorkBook, long executeTime, DeclareRecordType typeString) {
        long memory = EnginePerformanceManager.getMemoryEstimation().estimateMemory(exporter, resultWorkBook);
        IExportInfo exportInfo = PerformanceManager.getInfoFactory().createExportInfo();
        exportInfo.setExportTime(executeTime);
        exportInfo.setMemory(memory);
        exportInfo.setType(typeString.getTypeString());
        PerformanceManager.getRecorder().recordExportInfo(exportInfo);
    }

    /**
     * Nothing is checked here; callers such as recordExecuteInfoWithCondition decide whether to
     * record. Any Throwable from the record manager becomes two warnings and is swallowed, so
     * logging never breaks the caller.
     */
    public static void recordExecuteInfo(String sessionID, DeclareRecordType typeString, ExecuteInfo executeInfo) {
        try {
            FRContext.getLogger().getRecordManager().recordInfo(new ExecuteRecord(sessionID, typeString, executeInfo));
        } catch (Throwable t) {
            FRContext.getLogger().log(Level.WARNING, t.getMessage(), t);
            FRContext.getLogger().log(Level.WARNING, "RecordManager error. Record is close.");
        }
    }

    private static void export(AppExporter exporter, OutputStream outputStream,
                              ReportRepositoryDeal req, String exportID, String tplPath,
                              ResultWorkBook resultWorkBook,
                              PageSetCreater pageSetCreater,
                              ExportSessionManager sm, int[] showSheets, DeclareRecordType typeString) throws Exception {
        // The session is registered before exporting, and the finally block removes it with the
        // same ID and type string even when the export throws.
        sm.addExportSession(exportID, typeString.getTypeString());
        try {
            exporter.export(outputStream,
                    resultWorkBook,
                    pageSetCreater, req,
                    showSheets);
        } finally {
            sm.removeExportSession(exportID, typeString.getTypeString());
        }
    }

    /**
     * 记录没执行就直接访问的执行记录
     * @param sessionID     sessionId
     * @param typeString    类型
     * @param executeInfo   执行信息
     */
    public static void recordAccessNoExecuteInfo(String sessionID, DeclareRecordType typeString, ExecuteInfo executeInfo) {
        // Gated by the config flag for recording executions on page access; otherwise it records
        // exactly as recordExecuteInfo does.
        if(!ConfigManager.getProviderInstance().getLogConfig().isRecordExe4page()) {
            return;
        }
        try {
            FRContext.getLogger().getRecordManager().recordInfo(new ExecuteRecord(sessionID, typeString, executeInfo));
        } catch (Throwable t) {
            FRContext.getLogger().log(Level.WARNING, t.getMessage(), t);
            FRContext.getLogger().log(Level.WARNING, "RecordManager error. Record is close.");
        }
    }

    /**
     * 记录导出信息
     * @param templateID    模板路径
     * @param paraString    导出参数
     * @param dtype         导出类型
     * @param runTime       该次导出所用时长
     * @param sql           sql语句
     */
    public static void recordExportInfo(String templateID, String paraString, DeclareRecordType dtype, long runTime, String sql) {
        try {
            // The export record carries the parameter string, the run time and the SQL content,
            // keyed by template path and record type.
            FRContext.getLogger().getRecordManager().recordInfo(new ExportRecord(templateID, dtype, new ExecuteInfo(paraString, runTime, sql)));
        } catch (Throwable t) {
            FRContext.getLogger().log(Level.WARNING, t.getMessage(), t);
            FRContext.getLogger().log(Level.WARNING, "RecordManager error. Record is close.");
        }
    }

    /**
     * 记录打印信息
     * @param sessionID         sessionid
     * @param parameters        参数
     * @param datcreatorType    记录类型
     * @param session           log session
     */
    public static void recordPrintInfo(String sessionID, Map parameters, DeclareRecordType datcreatorType, ReportSessionIDInfor session) {
        // Returns without recording when print recording is disabled in the log config.
        if(!ConfigManager.getProviderInstance().getLogConfig().isRecordPrt()) {
            return;
        }

        try {
            // The log session is set before the record is built. Because this call sits inside the
            // try, a failure here also only produces warnings.
            FRLogManager.setSession(session);
            FRContext.getLogger().getRecordManager().recordInfo(new PrintRecord(sessionID, datcreatorType, new ExecuteInfo(FRLogger.createParamString(parameters))));
        } catch (Throwable t) {
            FRContext.getLogger().log(Level.WARNING, t.getMessage(), t);
            FRContext.getLogger().log(Level.WARNING, "RecordManager error. Record is close.");
        }
    }

    /**
     * 记录参数执行信息
     * @param templateID  templateID
     * @param parameters  parameters
     * @param sessionID   session
     */
    public static void recordParamsExeRecord(String templateID, String parameters, String sessionID) {
        // Nothing is recorded when StringUtils.isEmpty reports the template ID empty.
        if (StringUtils.isEmpty(templateID)) {
            return;
        }
        try {
            FRContext.getLogger().getRecordManager().recordInfo(new ParamsExeRecord(templateID, sessionID, parameters));
        } catch (Throwable t) {
            FRContext.getLogger().log(Level.WARNING, t.getMessage(), t);
            FRContext.getLogger().log(Level.WARNING, "RecordManager error. Record is close.");
        }
    }
}
