/*
 * Runs the verifiers of an Excel submit process, looked up by processid, and writes one JSON
 * result per sheet. The process must be in state 1. While the checks run it is set to 0, and
 * afterwards to 2 when every verifier succeeded or to 3 otherwise. The process's progress tracker
 * is moved to stage 1, with one level-1 step per sheet. When some error cells are found, they are
 * painted red and get the error messages as notes. The book is then exported to a temporary .xls
 * file, and that file's path is stored on the process.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.background.ColorBackground;
import com.fr.data.Verifier;
import com.fr.data.VerifyResult;
import com.fr.file.CacheManager;
import com.fr.general.Inter;
import com.fr.io.exporter.ExcelExporter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitManager;
import com.fr.write.web.excel.SubmitProcess;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcelSubmitVerifyAction extends ActionNoSessionCMD {
    public ExcelSubmitVerifyAction() {
    }

    public String getCMD() {
        return "es_verify";
    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String processID = WebUtils.getHTTPRequestParameter(request, "processid");
        SubmitProcess process =ExcelSubmitManager.getSubmitProcess(processID);
        PrintWriter writer = WebUtils.createPrintWriter(response);
        // A null process means the manager no longer holds this id, which is reported as
        // "Timeout".
        if (process == null) {
            JSONObject jo = new JSONObject();
            jo.put("error", "Timeout");
            jo.write(writer);
        } else if (process.getProcessState() != 1) {
            JSONObject jo = new JSONObject();
            jo.put("error", "Process state is " + process.getProcessStateString() + ", can not do verify!");
            jo.write(writer);
        } else {
            ProgressTracker progress = process.getProcessPercent();
            // Setting stage 1 also resets the lower levels. With stageCount 3, getPercent starts
            // this stage at 1*100/3, which is 33.
            progress.setLevel0Index(1);
            if (process.getBook() == null || process.getTemplate() == null) {
                JSONObject jo = new JSONObject();
                jo.put("error", "Process param wrong!");
                jo.write(writer);
            } else {
                WriteWorkBook book = process.getBook();
                JSONObject jo = new JSONObject();
                // Holds one note map per sheet, indexed by sheet. markErrorCells fills them
                // lazily, so a sheet with no marked cells keeps null.
                Map[] sheetPostils = new Map[book.getReportCount()];
                // Slot 0 becomes true only when at least one existing cell was marked, and that
                // triggers the export. Slot 1 stays true only if every verifier result is SUCCESS.
                boolean[] verifyResult ={false,true};//标志是否有错误和是否成功
                // State 0 marks the run as in progress; the finally block in exportVerifiedBook
                // sets the final state.
                process.setProcessState(0);
                boolean hasWriteAttr=false;
                // Verification runs if any single template report carries a ReportWriteAttr
                // attribute.
                for(int i=0, count=process.getTemplate().getReportCount();i<count;i++){
                    if(((WorkSheet)process.getTemplate().getTemplateReport(i)).getAttributeTarget("ReportWriteAttr")!=null){
                        hasWriteAttr=true;
                    }
                }

                if (hasWriteAttr) {
                    exportVerifiedBook(book, sheetPostils, verifyResult, jo, process, writer, processID, progress, WebUtils.parameters4SessionIDInfor(request));
                }else{
                    jo.put("noattr", true);
                    jo.write(writer);
                }
            }
        }
        writer.flush();
        writer.close();
    }

    // verifies the book and exports it with the error cells marked when there are any
    private void exportVerifiedBook(WriteWorkBook book, Map[] sheetPostils, boolean[] verifyResult, JSONObject jo, SubmitProcess process, PrintWriter writer, String processID, ProgressTracker progress, Map parameterMap) throws Exception {
        long start = System.currentTimeMillis();//用于统计验证的时间
        try {

            verifyReports(book, sheetPostils, jo, verifyResult, progress, parameterMap);
            // The export depends on marked cells, not on failure alone. A failing result with no
            // cell positions, or one that is not ERROR, fails the run without producing a file.
            if (verifyResult[0]) {
                jo.put("exportfile", true);
                ExcelExporter e = new ExcelExporter();
                e.setPostilMap(sheetPostils);
                // Locking on the process makes concurrent requests for the same process take turns
                // writing the file and setting its path.
                synchronized (process) {
                    try {
                        // The file name comes from the process id, so verifying the same process
                        // again overwrites the earlier file.
                        File errorFile = createErrorFile(processID);
                        FileOutputStream fo = new FileOutputStream(errorFile);
                        e.export(fo, (ResultWorkBook) book);
                        process.setFilePath(errorFile.getAbsolutePath());
                        fo.flush();
                        fo.close();
                    } catch (Exception ex) {
                        // An export failure is reported under "exporterror" but does not fail the
                        // request; the state is still set in finally.
                        jo.put("exporterror", "" + ex.getMessage());
                        FRContext.getLogger().error(ex.getMessage(), ex);
                    }
                }
            }
            jo.write(writer);
        } catch (Exception e) {
            // On an unexpected failure the process becomes state 3 and drops its book and template
            // before the exception is rethrown. The finally block then sees state 3 and leaves it
            // alone.
            process.setDealTime(System.currentTimeMillis());
            process.setProcessState(3);
            process.setBook(null);
            process.setTemplate(null);
            throw e;
        } finally {
            // On the normal path the state becomes 2 and the book and template are kept, or it
            // becomes 3 and they are dropped.
            if (process.getProcessState() != 3) {
                process.setDealTime(System.currentTimeMillis());
                process.setProcessState(verifyResult[1] ? 2 : 3);
                if (!verifyResult[1]) {
                    process.setBook(null);
                    process.setTemplate(null);
                }
            }
        }
        FRContext.getLogger().info(Inter.getLocText(new String[]{"Verify", "INFO-Time_Taken", "Milliseconds"}, new String[]{"", System.currentTimeMillis() - start + ""}));
    }

    private void verifyReports(WriteWorkBook book, Map[] sheetPostils, JSONObject jo, boolean[] verifyResult, ProgressTracker progress, Map parameterMap) throws Exception {
        // One level-1 step is counted per sheet. With 4 sheets, on index 2 the percent is 33 +
        // 2*100/12, which truncates to 49.
        progress.setLevel1Total(book.getReportCount());
        for (int i = 0, count = book.getReportCount(); i < count; i++) {
            WriteECReport report = book.getWriteReport(i);
            progress.setLevel1Index(i);
            // an executor its actor released after the run keeps no calculator to take the tracker and parameters
            if (report instanceof CalculatableResWorkSheet && ((CalculatableResWorkSheet) report).getSE().getCurrentCalculator() != null) {
                ((CalculatableResWorkSheet) report).getSE().getCurrentCalculator().setAttribute(ProgressTracker.calculatorKey, progress);
                //请求参数加入到calculator里
                ((CalculatableResWorkSheet) report).getSE().getCurrentCalculator().pushNameSpace(ParameterMapNameSpace.create(parameterMap));
            }
            // If the report is not a CalculatableResWorkSheet, or it has no current calculator,
            // the check runs without the tracker or the request parameters.
            VerifyResult[] vrs = report.checkVerifiers();
            boolean success = true;
            //存储该sheet里的警告信息
            JSONArray warnings = new JSONArray();
            for (int j = 0; j < vrs.length; j++) {
                VerifyResult vr = vrs[j];
                Verifier.Status type = vr.getType();
                // Any status other than SUCCESS fails both this sheet and the whole run. Only
                // ERROR results mark cells and add a message, so other statuses give "success":
                // false with no "warning" array.
                if (type != Verifier.Status.SUCCESS) {
                    success = false;
                    verifyResult[1] = false;
                    if (type == Verifier.Status.ERROR) {
                        markErrorCells(vr, sheetPostils, report, i, verifyResult);
                        warnings.put(vr.getMessage());
                    }
                }
            }
            JSONObject sheetRes = new JSONObject();
            if (success) {
                sheetRes.put("success", true);
            } else {
                sheetRes.put("success", false);
                if (warnings.length() > 0) {
                    sheetRes.put("warning", warnings);
                }
            }
            // Results are keyed by sheet name, so a later sheet with the same name replaces an
            // earlier one's entry.
            jo.put(book.getReportName(i), sheetRes);
        }
    }

    private void markErrorCells(VerifyResult vr, Map[] sheetPostils, WriteECReport report, int sheetIndex, boolean[] verifyResult) {
        // The result may already map sheet indexes to sets of ColumnRow. The plain position
        // strings are added under the current sheet's index, and each is converted with
        // ColumnRow.valueOf.
        Map errorCells = vr.getSheetColumnRowMap();
        String[] positions = vr.getColumnRows();
        if (!ArrayUtils.isEmpty(positions)) {
            if (errorCells == null) {
                // A new map is made only when there are positions to add; with no map and no
                // positions, nothing is marked.
                errorCells = new HashMap(2);
            }
            Set cellInSheet = (Set) errorCells.get(new Integer(sheetIndex));
            if (cellInSheet == null) {
                cellInSheet = new HashSet();
                errorCells.put(new Integer(sheetIndex), cellInSheet);
            }
            for (int i = 0; i < positions.length; i++) {
                cellInSheet.add(ColumnRow.valueOf(positions[i]));
            }
        }

        //在Excel上标出错误的单元格
        if (errorCells != null && !errorCells.isEmpty()) {
            for (Iterator it = errorCells.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                int sheetIdx = ((Integer) entry.getKey()).intValue();
                // Each sheet index in the map must be lower than the book's report count, because
                // it indexes sheetPostils.
                Map sheetPostilMap = sheetPostils[sheetIdx];
                if (sheetPostilMap == null) {
                    sheetPostilMap = new HashMap();
                    sheetPostils[sheetIdx] = sheetPostilMap;
                }
                for (Iterator positionIt = ((Set) entry.getValue()).iterator(); positionIt.hasNext();) {
                    ColumnRow cr = (ColumnRow) positionIt.next();
                    CellElement cellElement = report.getCellElement(cr.getColumn(), cr.getRow());
                    // A position with no cell element is skipped and does not set the export flag.
                    if (cellElement != null) {
                        //设置一下错误单元格的背景颜色
                        cellElement.setStyle(cellElement.getStyle().deriveBackground(ColorBackground.getInstance(Color.RED)));
                        Object postil = sheetPostilMap.get(cr);
                        // Several messages on one cell are joined with newlines; for example "too
                        // big" and then "required" become "too big\nrequired".
                        sheetPostilMap.put(cr, postil == null ? vr.getMessage() : postil + "\n" + vr.getMessage());
                        // This is the only place slot 0 becomes true, so an export needs at least
                        // one existing cell.
                        verifyResult[0] = true;
                    }
                }
            }
        }
    }

    private File createErrorFile(String processID) {
        // Locking on this action keeps the check-then-create of the shared temp directory from
        // running in two threads at once.
        synchronized (this) {
            File dir = new File(CacheManager.getProviderInstance().getCacheDirectory(), "submit-error-temp");
            if (!dir.exists()) {
                StableUtils.mkdirs(dir);
            }
            // For processid 42 the file is ESEF_42.xls under the cache directory's
            // submit-error-temp folder.
            File errorFile = new File(dir, "ESEF_" + processID + ".xls");
            // The file is also set to be removed when the JVM exits.
            errorFile.deleteOnExit();
            return errorFile;
        }
    }
}
