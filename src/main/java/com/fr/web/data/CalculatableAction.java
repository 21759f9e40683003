/*
 * Takes web data-entry requests and applies them to the workbook held in a report session.
 * Submitted content is read as a temporary WorkBook, and each of its cells is written into the
 * session's displayed workbook through the subclass's saveCellElement. Before that, attachments
 * and encrypted inputs are converted. readContent writes one sheet's entry pane, first importing
 * stashed JSON data whenever the stash string has changed. calculateCells recalculates from edited
 * cells and replies with JSON entries for dependent cells, adding extra entries for merged cells
 * whose first row or column is hidden. present runs a cell's Present on a submitted value and
 * returns the encoded result.
 */
package com.fr.web.data;

import com.fr.base.Base64;
import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Painter;
import com.fr.base.ResultFormula;
import com.fr.base.Utils;
import com.fr.base.present.Present;
import com.fr.cache.Attachment;
import com.fr.data.TableDataSource;
import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.MultiFileEditor;
import com.fr.general.ComparatorUtils;
import com.fr.general.DeclareRecordType;
import com.fr.general.Decrypt;
import com.fr.general.FArray;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.performance.PerformanceManager;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.block.ResultElementCaseBlockImplement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.report.core.A.p;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.core.reserve.RelationElem;
import com.fr.report.fun.ReportHeavyTDProcessor;
import com.fr.report.report.AbstractECReport;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.report.report.WriteECReport;
import com.fr.report.web.WebWrite;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.unit.FU;
import com.fr.stable.xml.FRFile;
import com.fr.web.AttachmentHelper;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 数据填报的基类,主要提供存储数据.
 */
public abstract class CalculatableAction extends DataAction{

	/* 将页面上手工录入的数据更新到工作簿中 */
	public CellElement modifyCellElementValue(ReportSessionIDInfor reportSessionIDInfor, HttpServletRequest req, String extendedContent) throws Exception {
		// Without an editrow parameter both stay -1, and the overload then skips the lookup of an
		// edited cell and only merges the workbook.
		int row;
		int col;
		//sub页面填报时, req里面会带有editrow, editcol
		String editRow = WebUtils.getHTTPRequestParameter(req, "editrow");
		if (editRow == null) {
			row = -1;
			col = -1;
		} else {
			// editcol is read only when editrow is present; a non-numeric value throws
			// NumberFormatException to the caller.
			row = Integer.parseInt(editRow);
			col = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "editcol"));
		}
		return modifyCellElementValue(reportSessionIDInfor, req, extendedContent, col, row);
	}

	/* 将页面上手工录入的数据更新到工作簿中 */
	public CellElement modifyCellElementValue(ReportSessionIDInfor reportSessionIDInfor, HttpServletRequest req, String extendedContent, int col, int row) throws Exception {
		// The submitted string is turned into UTF-8 bytes and read into a fresh WorkBook, which is
		// separate from the session's displayed workbook.
		ByteArrayInputStream bis  = new ByteArrayInputStream(extendedContent.getBytes("UTF-8"));
		WorkBook wb = new WorkBook();
		wb.readStream(bis, false);
		ResultWorkBook contentWorkBook = reportSessionIDInfor.getWorkBook2Show();
		CellElement cellElement = null;
		// The returned element comes from the submitted workbook, not the session one. Its report
		// is found by comparing editReportIndex with each report name, and a later match
		// overwrites an earlier one.
		if(row != -1) {
			//填报修改的report, 从req里面拿到
			String editReportIndex = WebUtils.getHTTPRequestParameter(req, "editReportIndex");
			ECReport editReport = null;
			for(int i = 0; i < wb.getReportCount(); i++) {
				if(ComparatorUtils.equals(editReportIndex, wb.getReportName(i))) {
					editReport = (ECReport)wb.getReport(i);
				}
			}
			
			// If no report name matches, null is returned before traversalWorkBook runs, so
			// nothing is merged.
			if(editReport == null) {
				return cellElement;
			}
			
			// 取出正在编辑的单元格返回
			cellElement = editReport.getCellElement(col, row);
		}
		// 更新工作簿期间关闭本线程的性能记录
		boolean enable = PerformanceManager.getRecorderManager().isEnabled();
		// The manager-wide isEnabled value captured above is what gets written back as this
		// thread's setting once the merge is done.
		PerformanceManager.getRecorderManager().setThreadEnabled(false);
		traversalWorkBook(wb,contentWorkBook);
		PerformanceManager.getRecorderManager().setThreadEnabled(enable);
		return cellElement;
	}
	
	/**
	 * Each submitted report's name is parsed as an integer and used as the index of the displayed
	 * report. For example, a report named "2" writes into displayed report 2; a non-numeric name
	 * throws NumberFormatException.
	 */
	private void traversalWorkBook(WorkBook wb, ResultWorkBook contentWorkBook) {
		
		int reportSize = wb.getReportCount();
		for (int i = 0; i < reportSize; i++) {
			ECReport tempReport = (ECReport) wb.getReport(i);
			// 按report的名字作为索引取出展示工作簿中对应的report
			Report dstReport;
			dstReport = contentWorkBook.getReport(Integer.valueOf(wb.getReportName(i)));

			Iterator it = tempReport.cellIterator();
			while (it.hasNext()) {
				CellElement tempCE = (CellElement) it.next();
				// The subclass picks or creates the destination cell, and the converted value is
				// set on whatever it returns.
				CellElement dstCE = saveCellElement(dstReport, tempCE);

				Object value = tempCE.getValue();
				// For a multi-file editor widget, an attachment is wrapped in a one-element
				// FArray. Otherwise it becomes an FRFile built from its type, filename and bytes.
				if (value instanceof Attachment) {
					Attachment attach = (Attachment) value;
					if(dstCE instanceof WidgetAttrElem && ((WidgetAttrElem)dstCE).getWidget() instanceof MultiFileEditor){
						value = new FArray();
						((FArray)value).add(attach);
					} else{
						value = new FRFile(attach.getType(), attach.getFilename(), attach.getBytes());
					}

				}else if(value instanceof Decrypt){
				    // 数据填报时,输入的是加密串,那么填入到cb中的值是明文
                    Decrypt decrypt = (Decrypt)value;
                    value = Decrypt.decrypt(decrypt.getOriginalPassword(),decrypt.getPwd());
                }

				dstCE.setValue(value);
			}
			// Only after all cells of a report are written is shrinkTOFit called, and only on
			// reports of type p, while holding that report's monitor.
			synchronized (dstReport) {
				if (dstReport instanceof p) {
					((p) dstReport).shrinkTOFit();
				}
			}
		}
	}
	
	/**
	 * An unknown or expired session ID is reported through the error handler and nothing else
	 * runs. Otherwise all work happens under the session object's lock.
	 */
	@Override
	protected void readContent(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {

		ReportSessionIDInfor reportSessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);

		if (reportSessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
			return;
		}
      //同步save时候的session
		synchronized (reportSessionIDInfor) {
			// When __cutpage__ is present and the page number is 0, page 1 is used instead, so
			// paged output does not start at page 0.
			String isCutPage = WebUtils.getHTTPRequestParameter(req, "__cutpage__");
			int pageNumber = WebUtils.receivePageNumber(req);
			
			if (isCutPage != null && pageNumber == 0) {
				pageNumber = 1;
			}
			
			// reportIndex defaults to 0 when the parameter is absent.
			int reportIndex = WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0);
			ResultReport rpt = reportSessionIDInfor.getReport2Show(reportIndex);

			//追加暂存的模板数据
			Object stashData = reportSessionIDInfor.getAttribute("stash_data");
			String jsonString = Utils.objectToString(stashData);
			// The stash is imported only when its string form differs from the one recorded after
			// the last import, so reloading with the same stash does not reapply it.
			boolean needImport = !ComparatorUtils.equals(jsonString, reportSessionIDInfor.getAttribute("stash_data_imported"));

			if (needImport) {
				int reportNum = reportSessionIDInfor.getReportCount();
				for (int i = 0; i < reportNum; i++) {
					// A null or empty stash skips the per-sheet import, but its string is still
					// recorded below.
					if(stashData != null && StringUtils.isNotEmpty(jsonString)) {
						processStashData(reportSessionIDInfor,i,reportSessionIDInfor.getReport2Show(i),jsonString);
					}
				}

				// The string is recorded even if every per-sheet import failed, because
				// processStashData logs errors instead of throwing.
				reportSessionIDInfor.setAttribute("stash_data_imported",jsonString);
			}

			// declareWebWriteStart is matched by declareWebWriteEnd in the finally block, so the
			// end is declared whether rendering succeeds or throws.
			FRLogManager.declareWebWriteStart(reportSessionIDInfor.getBookPath(), reportSessionIDInfor.getParameterMap4Execute4Consisent(), getDeclareRecordType());
			//specify the position by javascript
			ReportWebAttr webAttr = reportSessionIDInfor.getContextBook().getReportWebAttr();
			boolean viewAtLeft = isWriteViewAtLeft(webAttr);
			boolean showWidgets = isShowWidgetsNow(webAttr);

			try {
				PrintWriter out = WebUtils.createPrintWriter(res);
				// The processor is an optional registered extension; without it lightHeavyTD stays
				// false.
				ReportHeavyTDProcessor single = (ReportHeavyTDProcessor) ExtraReportClassManager.getInstance().getSingle("ReportHeavyTDProcessor");

				boolean lightHeavyTD = false;
				if (single != null) {
					lightHeavyTD = single.shouldUseLightHeavyTD(reportSessionIDInfor);
				}

				// The shown report must be an ECReport for this cast.
				writeECPane(req, out, (ECReport) rpt, reportIndex, isCutPage, pageNumber, new ReportRepositoryDeal(req, reportSessionIDInfor, 96), viewAtLeft, showWidgets, lightHeavyTD);
				out.flush();
				out.close();
			} catch (Exception e) {
				// Any failure while writing the pane is rethrown wrapped by FRLogManager.
				throw FRLogManager.createLogPackedException(e);
			} finally {
				FRLogManager.declareWebWriteEnd();
			}
		}
	}

	/**
	 * The whole stash array is parsed again for every sheet. A parse or import error is logged by
	 * message only and does not stop the remaining sheets.
	 */
	private void processStashData(ReportSessionIDInfor reportSessionIDInfor, int report,ResultReport resultSessionIDInfo, String jsonString) {
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			importStashData(jsonArray,resultSessionIDInfo,report);
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}
	}

	/**
	 * With no WebWrite from either the template or the global config, the pane is placed at the
	 * left.
	 */
	public boolean isWriteViewAtLeft(ReportWebAttr webAttr) throws Exception {
		WebWrite webWrite = getWebWrite(webAttr);
		return webWrite == null ? true : webWrite.isViewAtLeft();
	}

	/**
	 * With no WebWrite, the default comes from a freshly constructed WebWrite.
	 */
	public boolean isShowWidgetsNow(ReportWebAttr webAttr) throws Exception {
		WebWrite webWrite = getWebWrite(webAttr);
		return webWrite == null ? new WebWrite().isShowWidgets() : webWrite.isShowWidgets();
	}

	/**
	 * The template attribute is used first. The global ReportWebAttr is used when the template
	 * attribute is null or has no WebWrite, and null is returned when neither provides one.
	 */
	protected WebWrite getWebWrite(ReportWebAttr reportWebAttr) {
		if (reportWebAttr == null) {
			reportWebAttr = (ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
		}

		if (reportWebAttr == null) {
			return null;
		}

		if(reportWebAttr.getWebWrite() == null) {
			reportWebAttr = (ReportWebAttr)ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
		}
		
		return reportWebAttr == null? null : reportWebAttr.getWebWrite();
	}

	/**
	 * Record type passed to declareWebWriteStart when the entry pane is written.
	 */
	protected abstract DeclareRecordType getDeclareRecordType();
	
	/*
	 * 获取特定单元格新的值并保存到session对应的工作簿中。
	 */
	protected abstract CellElement saveCellElement(Report dstReport, CellElement tempCE);

	/*
	 * 选定特定单元格， 以此为起点开始重算
	 * 
	 * cellList中的单元格为起点位置。
	 */
	public void calculateCells(ReportSessionIDInfor sessionInfor, List<CellElement> cellList,
				HttpServletRequest req, HttpServletResponse res) throws Exception {
		// A null or empty list writes nothing to the response, not even an empty JSON object.
		if (cellList == null || cellList.isEmpty()) {
			return;
		}

		PrintWriter out = WebUtils.createPrintWriter(res);

		try {
			FineBook showBook = sessionInfor.getWorkBook2Show();
			// Here editReportIndex is parsed as a number, whereas modifyCellElementValue matches
			// it against report names; a negative value returns without writing JSON.
			int reportIndex = Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "editReportIndex")).intValue();
		
			if(reportIndex < 0 || cellList == null ) {
				return;
			}
					
		    
			// loadidxs lists the sheet indexes the page has loaded, and arr marks them with 1. For
			// example, [0,2] on a three-sheet book gives {1,0,1}.
			JSONArray loadidx =  new JSONArray(WebUtils.getHTTPRequestParameter(req,"loadidxs"));
			int[] arr = new int[showBook.getReportCount()];
			for (int i = 0; i < loadidx.length(); i++) {
				arr[loadidx.getInt(i)] = 1;				
			}
			
			JSONArray jsonArray = new JSONArray();
			Set<String> setObj = new HashSet<String>();
			// Entries from several start cells are merged, dropping duplicates by their full JSON
			// text, so two entries for one cell with different values both remain.
			for(CellElement cell : cellList){

                JSONArray ja = dealWithCells(req,sessionInfor,cell,showBook,reportIndex,arr);
                for(int i = 0; i < ja.length(); i ++) {
                    JSONObject eleValue = ja.getJSONObject(i);
                    if(!setObj.contains(eleValue.toString())){
                        jsonArray.put(eleValue);
                        setObj.add(eleValue.toString());
                    }
                }
            }
			setObj.clear();

            // On success the reply is {"success":true,"array":[...]}; on an exception it is
            // {"error": message} instead.
            JSONObject json = new JSONObject();
			json.put("success", true);
			json.put("array", jsonArray);

			json.write(out);
			
		}catch(Exception e) {

			FRContext.getLogger().error(e.getMessage(),e);
			JSONObject res2 = new JSONObject();
			res2.put("error",e.getMessage());
			res2.write(out);
		}
		
		out.flush();
		out.close();
	}

    /**
     * Recalculates from one edited cell in the given report with the session's execute parameters.
     * It then builds an entry with idx, col, row and cv for each affected cell. Any exception ends
     * the loop and returns the entries built so far after an info log.
     */
    private JSONArray dealWithCells(HttpServletRequest request, ReportSessionIDInfor sessionInfor, CellElement cell, FineBook showBook, int reportIndex, int[] arr){
        JSONArray jsonArray = new JSONArray();
        try{
            List<RelationElem> relativeCells = ((CalculatableReport) showBook.getReport(reportIndex)).recalculateCertainCell(ColumnRow.valueOf(cell.getColumn(), cell.getRow()), cell.getValue(),
                    sessionInfor.getParameterMap4Execute());
            // Subclasses must override prepareCalPresent4Recal to return a Calculator, because the
            // dependence namespace is pushed onto the result right away.
            Calculator c = prepareCalPresent4Recal(sessionInfor);
            String dependence = WebUtils.getHTTPRequestParameter(request, "dependence");
            c.pushNameSpace(new FieldEditor.DependenceNameSpace(dependence));
            for (int i = 0, size = relativeCells.size(); i < size; i++) {
                RelationElem re = relativeCells.get(i);
                // 过滤显示需要刷新过的rpt
                if(arr[re.getSheetIndex()] != 1){
                    continue;
                }

                JSONObject eleValue = new JSONObject();
                CellElement cellElement = re.getCell();
                eleValue.put("idx", re.getSheetIndex());
                eleValue.put("col", cellElement.getColumn());
                eleValue.put("row", cellElement.getRow());

                Object val = re.getCell().getValue();
                // A ResultFormula is replaced by its result. An Image result is sent as an object
                // whose src is a PNG data URI, and any other value goes through object2JSONable.
                if (val instanceof ResultFormula) {
                    ResultFormula formula = (ResultFormula)val;
                    val = formula.getResult();
                    if (val instanceof Image) {
                        Image img = (Image) val;
                        JSONObject imgV = new JSONObject().put("src", "data:image/png;base64," + Base64.encode(img, "png"));
                        eleValue.put("cv", imgV);
                    }
                }
                if(!eleValue.has("cv")) {
                    eleValue.put("cv", WebUtils.object2JSONable(val));
                }
                // Both hooks do nothing by default; subclasses can add presentation or hyperlink
                // data to eleValue.
                doPresent4Recal(eleValue, c, showBook, relativeCells.get(i), cellElement, val);
                doHyperlink4Recal(eleValue, showBook, relativeCells.get(i), cellElement, new ReportRepositoryDeal(request, sessionInfor));
                checkHiddenColRow(relativeCells.get(i), sessionInfor, cellElement,jsonArray, eleValue);
                // The row of the affected cell is grown on the report at reportIndex.
                shrinkRowHeight(cellElement, showBook, reportIndex);
                jsonArray.put(eleValue);
            }
        }catch(Exception e){
            FRLogger.getLogger().info("parse error @" + this.getClass().getName());
        }
        return jsonArray;
    }

	/**
	 * Only ever grows a row. Each non-skipped cell's preferred height is measured at its spanned
	 * column width, and the row takes the larger of the tallest result and its current height. For
	 * example, a current height of 20 with cells preferring 15 and 30 becomes 30.
	 */
	private void shrinkRowHeight(CellElement cell, FineBook showBook, int reportIndex) {

		Long heightMax = 0l;

		int rowNumber = cell.getRow();

		ResultElementCaseBlockImplement ri  = (ResultElementCaseBlockImplement)(((AbstractECReport) showBook.getElementCaseReport(reportIndex)).getBlock());

		DynamicUnitList rowHeightList = ri.getRowHeightList_DEC();

		int shrinkMode = ReportUtils.getReportSettings(showBook.getElementCaseReport(reportIndex)).getShrinkToFitMode();
		
		Iterator rowI = ri.getCellCase().getRow(rowNumber);

		// A row whose height is not above zero is left as it is.
		if (!rowHeightList.get(rowNumber).more_than_zero()) {
			return;
		}

		while (rowI.hasNext()) {
			ResultCellElement ce = (ResultCellElement) rowI.next();

			if(!isCellHeightSkip(shrinkMode, ce.getCellGUIAttr())){
				long cellWidth = ri.getColumnWidthList_DEC().getRangeValue(ce.getColumn(), ce.getColumn() + ce.getColumnSpan()).toFU();

				// Cells whose spanned columns have zero total width are not measured.
				if(cellWidth == 0) {
					continue;
				}

				Long heightTemp = PaintUtils.analyzeCellElementPreferredHeight(ce, FU.getInstance(cellWidth)).toFU();

				heightMax = heightTemp > heightMax ? heightTemp : heightMax;
			}
		}

		rowHeightList.setToFU(rowNumber, Math.max(heightMax, rowHeightList.get(rowNumber).toFU()));
	}

	// 这个单元格是否跳过高度计算 (按缩放模式和单元格的调整方式判断)
	private boolean isCellHeightSkip(int shrinkMode, CellGUIAttr guiAttr) {
		// With no GUI attribute, a cell is skipped only under shrink mode 2.
		if (guiAttr == null) {
			return shrinkMode == 2;
		}
		// Adjust modes 0 and 2 are always skipped, and adjust mode 3 is skipped only under shrink
		// mode 2. For example, shrink mode 1 with adjust mode 3 is measured.
		return (shrinkMode == 2 && guiAttr.getAdjustMode() == 3)
				|| guiAttr.getAdjustMode() == 2
				|| guiAttr.getAdjustMode() == 0;
	}
	
	
    /**
     * 对于所传入relation数组中的值是否需要展示, 进行求值,计算以及预览,便于和前端保持一致.
     * @throws Exception
     */
    protected void doPresent4Recal(JSONObject eleValue, Calculator calculator, FineBook showBook, RelationElem relation, CellElement cellElement, Object value) throws Exception {
    	
    }

    /**
     * Empty hook called for each affected cell after doPresent4Recal.
     */
    protected void doHyperlink4Recal(JSONObject eleValue, FineBook showBook, RelationElem relation, CellElement cellElement, ReportRepositoryDeal repositoryDeal) throws Exception{
    	
    }
    
    /**
     * Default returns null; see the requirement in dealWithCells.
     */
    protected Calculator prepareCalPresent4Recal(ReportSessionIDInfor sessionInfor) {
    	return null;
    }
    
    /**
     * Any exception from the hidden row or column checks is logged, and the caller still adds the
     * main entry afterwards.
     */
    private void checkHiddenColRow(RelationElem relation, ReportSessionIDInfor sessionInfor, CellElement cellElement, JSONArray result, JSONObject eleValue) {
        
        WriteECReport report = ((WriteWorkBook)sessionInfor.getWorkBook2Show()).getWriteReport(relation.getSheetIndex());
        try{
            addHiddenRow(cellElement, report, result, eleValue);
            addHiddenColumn(cellElement, report, result, eleValue);
        }catch(Exception e){
            FRContext.getLogger().error(e.getMessage());
        }
    }
    
    /**
     * For a merged cell whose first column has zero width, the loop scans right to the first
     * column with width. If that column lies inside the span, a copy of the entry with col set to
     * it is added. For example, col 3 with span 3 and columns 3 and 4 hidden finds 5, and since 6
     * > 5 a copy with col 5 is added.
     */
    private void addHiddenColumn(CellElement cellElement, WriteECReport report,  JSONArray result, JSONObject eleValue) throws Exception{
        if(cellElement.getColumnSpan() > 1 && report.getColumnWidth(cellElement.getColumn()).equal_zero()){
            int column = cellElement.getColumn() + 1;
            while(report.getColumnWidth(column).equal_zero()){
                column++;
            }
            
            if(cellElement.getColumn() + cellElement.getColumnSpan() > column){
                addMergeCell(result, eleValue, "col", column);
            }
        }
    }
    
    /**
     * Same check as addHiddenColumn, applied to rows and row heights.
     */
    private void addHiddenRow(CellElement cellElement, WriteECReport report,  JSONArray result, JSONObject eleValue) throws Exception{
        if(cellElement.getRowSpan() > 1 && report.getRowHeight(cellElement.getRow()).equal_zero()){
            int row = cellElement.getRow() + 1;
            while(report.getRowHeight(row).equal_zero()){
                row++;
            }
            
            if(cellElement.getRow() + cellElement.getRowSpan() > row){
                addMergeCell(result, eleValue, "row", row);
            }
        }
   }
    
    private void addMergeCell(JSONArray result, JSONObject eleValue, String key, int value) throws Exception {
        // The entry is copied through its JSON text so that changing the key leaves the original
        // eleValue, added later by dealWithCells, pointing at its own position.
        JSONObject jo = new JSONObject(eleValue.toString());
        jo.put(key, value);
        result.put(jo);
    }
	
	
	/**
	 * Invalid indexes, a missing cell or a cell without a Present return with an empty response.
	 */
	protected static void present(ReportSessionIDInfor sessionInfor,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
			WriteWorkBook showBook = (WriteWorkBook) sessionInfor.getWorkBook2Show();
			int rptIdx = Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "rptIdx")).intValue();
			int col =  Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "col")).intValue();
			int row =  Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "row")).intValue();

			if(needToReturn(rptIdx, col, row, showBook)){
		    	return;
		    }
		    
		    WriteECReport rpt = showBook.getWriteReport(rptIdx);
	    	    
		    WriteCellElement tempCE = (WriteCellElement)rpt.getWriteCellElement(col, row);
		    if (tempCE == null) {
		    	return;
		    }
		    Present present = tempCE.getPresent();
		    
		    if (present == null) {
		    	return;
		    }

		    // The calculator is given the report, cell-value names, the context book as table data
		    // source and the cell position before the Present runs.
		    Calculator c = Calculator.createCalculator();
			c.setAttribute(Report.KEY, rpt);
			c.pushNameSpace(SimpleCellValueNameSpace.getInstance());
			c.setAttribute(TableDataSource.KEY, sessionInfor.getContextBook());
			c.setCurrentFromColumnRow(ColumnRow.valueOf(col, row));

		    Object obj = present.present(BaseUtils.jsonDecode(WebUtils.getHTTPRequestParameter(req, "value")), c);
		    
		    // The raw presented value is stored on the cell before any image conversion, and the
		    // response is written only when the converted result is non-null.
		    tempCE.setPresentValue(obj);
		    
		 
		    obj = dealWithImageObject(tempCE, rpt, obj);
		    
		    if (obj != null) {
			    // 返回编码后的对象
				PrintWriter out = WebUtils.createPrintWriter(res);
				out.print(BaseUtils.jsonEncode(obj));
				out.flush();
				out.close();
		    }
	}

	private static boolean needToReturn(int rptIdx, int col, int row,
			WriteWorkBook showBook) {
		// rptIdx must lie in [0, reportCount); col and row are only checked to be non-negative.
		return rptIdx < 0 || showBook.getReportCount() <=  rptIdx || col < 0 || row < 0;
	}
	
	private static Object dealWithImageObject(WriteCellElement tempCE,
			WriteECReport rpt, Object obj) {
		// The row heights and column widths covered by the span are summed in FU and converted
		// with toPixI(96). The image is then rendered with the cell style, stored as an
		// attachment, and its config is returned. For example, a cell spanning two rows uses the
		// sum of both heights.
		if (obj instanceof Image || obj instanceof Painter) {
	    	//计算出标准的高度和宽度
	    	long realHeight = 0;
			for (int h = tempCE.getRow(), toH = tempCE.getRowSpan() + tempCE.getRow(); h < toH; h++) {
				realHeight += rpt.getRowHeight(h).toFU();
			}
			
			long realWidth = 0;
			for (int w = tempCE.getColumn(), toW = tempCE.getColumnSpan() + tempCE.getColumn(); w < toW; w++) {
				realWidth += rpt.getColumnWidth(w).toFU();
			}
	
		    //返回的图片对象，使用附件包装
		    obj =AttachmentHelper.addAttachment(CellUtils.value2Image(obj,
		    	96,
		    	tempCE.getStyle(),
		    	FU.getInstance(realWidth).toPixI(96),
		    	FU.getInstance(realHeight).toPixI(96))).toConfig();
		    
		}
		return obj;
	}
	
	/**
	 * 恢复暂存模板数据
	 * @param provider  需要同步数据的Provider
	 */
	private void importStashData(JSONArray jsonArray, ResultReport provider, int reportIndex) {
		// Only WriteECReport sheets accept stash data; others are skipped.
		if (!(provider instanceof WriteECReport)) {
			return;
		}
		
		try {
			// Sheets beyond the end of the stash array have nothing to import.
			if(reportIndex > jsonArray.length() - 1) {
			    //沙盒无此sheet的暂存工作簿,跳出该sheet模板数据导入方法
			    return;
			}
			JSONObject reportJson = jsonArray.getJSONObject(reportIndex);

			// An empty object for a sheet means nothing to import. Otherwise the cvs, rs, irs, drs
			// and cvst parts are handed to the report's importStashData.
			if (reportJson.length() > 0) {
				JSONObject cvsJson = reportJson.getJSONObject("cvs");
				JSONArray irsJson = reportJson.getJSONArray("irs");
				JSONArray drsJson = reportJson.getJSONArray("drs");
				JSONArray rsJson = reportJson.getJSONArray("rs");
				JSONObject cvstJson = reportJson.getJSONObject("cvst");
				((WriteECReport) provider).importStashData(cvsJson,rsJson, irsJson, drsJson, cvstJson);
			}
		} catch (Exception e) {

			// Failures are logged by message only, and the remaining sheets still import.
			FRContext.getLogger().error(e.getMessage());
		}
	}

}
