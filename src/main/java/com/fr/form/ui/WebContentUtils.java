/*
 * Builds JavaScript snippets, as plain strings, that run report-viewer actions on the client:
 * paging, printing, exporting, editing, submitting and workflow steps. Each builder appends a
 * method call or property read to the expression from getContentPanel, so every returned script
 * targets the same client object. Arguments are spliced into the text as literals: booleans and
 * longs as true/false or decimal numbers, and export extensions inside single quotes. The string
 * constants give client event names and info keys for callers to use.
 */
package com.fr.form.ui;

import com.fr.stable.web.Repository;

public class WebContentUtils {
	//1.文档事件；2.报表事件
	public static final String EVENT_STARTLOAD = "startload";
	public static final String EVENT_AFTERLOAD = "afterload";
	
	//1.报表事件
	public static final String EVENT_CELLSELECT = "cellselect";
	public static final String EVENT_TABCHANGE = "tabchange";
	
	//1.submitinfo；2.verify
	public static final String FR_SUBMITINFO = "fr_submitinfo";
	public static final String FR_VERIFYINFO = "fr_verifyinfo";
	
	/**
	 * The private constructor stops instantiation; the class is only a holder for static builders.
	 */
	private WebContentUtils() {
		    //空
    }
	
	/**
	 * Every other builder prefixes its call with this expression, so changing it retargets all the
	 * generated scripts at once.
	 */
	public static String getContentPanel(Repository repo){
		return "_g()";
	}
	
	//报表操作
	public static String getFirstPageAction(Repository repo){
		// For example, the result is "_g().gotoFirstPage()"; the other paging builders differ only
		// in the method name.
		return getContentPanel(repo)+".gotoFirstPage()";
	}
	public static String getPreviousPageAction(Repository repo){
		return getContentPanel(repo)+".gotoPreviousPage()";
	}
	public static String getNextPageAction(Repository repo){
		
		return getContentPanel(repo)+".gotoNextPage()";
	}
	public static String getLastPageAction(Repository repo){
		return getContentPanel(repo)+".gotoLastPage()";
	}
	public static String getCurrentPageNumberAction(Repository repo){
		// This yields a property read, not a call, so the script evaluates to the current page
		// index instead of doing an action; totalPageNumber below works the same way.
		return getContentPanel(repo)+".currentPageIndex";
	}
	public static String getTotalPageNumberAction(Repository repo){
		return getContentPanel(repo)+".totalPageNumber";
	}

	public static String getServerPrintAction(Repository repo){
		return getContentPanel(repo)+".printReportServer()";
	}

	public static String getPDFPrintAction(Repository repo, boolean isPreview){
		return getContentPanel(repo)+ ".pdfPrint('" + isPreview + "')";
	}
	
	public static String getNoClientPrintAction(Repository repo, boolean viewCallBack, boolean attrCallBack){
		// Both flags are inserted as bare literals; viewCallBack true and attrCallBack false give
		// "_g().noClientPrint(true, false)".
		return getContentPanel(repo)+ ".noClientPrint(" + viewCallBack + ", " + attrCallBack + ")";
	}
	
	public static String getNativePrintAction(Repository repo, boolean preview){
		return getContentPanel(repo)+".newNativePrint("+preview+")";
	}

	public static String getAPPLETPrintAction(Repository repo){
		return getContentPanel(repo)+".appletPrint()";
	}
	public static String getFlashPrintAction(Repository repo){
		return getContentPanel(repo)+".flashPrint()";
	}

	public static String getPDFExportAction(Repository repo, String ext){
		// The extension string is placed between single quotes unchanged; ext "a" gives
		// "_g().exportReportToPDF('a')". The Excel and image builders follow the same pattern.
		return getContentPanel(repo)+".exportReportToPDF('" + ext + "')";
	}
	
	public static String getExcelExportAction(Repository repo,String ext){
		return getContentPanel(repo) + ".exportReportToExcel('" + ext + "')";
	}
	
	public static String getImageExportAction(Repository repo,String ext){
		return getContentPanel(repo) + ".exportReportToImage('" + ext + "')";
	}
	
	public static String getHTMLExportAction(Repository repo){
		return getContentPanel(repo) + ".exportReportToHtml()";
	}

	public static String getClearAction(Repository repo){
		// The literal this is written into the script, so the client call gets whatever this means
		// where the script is evaluated; undo and redo do the same.
		return getContentPanel(repo)+".clear(this)";
	}	
	public static String getUndoAction(Repository repo){
		return getContentPanel(repo) + ".undo(this)";
	}

	public static String getRedoAction(Repository repo){
		return getContentPanel(repo) + ".redo(this)";
	}
	
	public static String getWordExportAction(Repository repo){
		return getContentPanel(repo)+".exportReportToWord()";
	}
	
	public static String getPageSetupAction(Repository repo){
		return getContentPanel(repo)+".pageSetup()";
	}
	
	public static String getEmailReportAction(Repository repo) {
		return getContentPanel(repo)+".emailReport()";
	}
	
	public static String getPrintPreviewAction(Repository repo) {
		return getContentPanel(repo)+".printPreview()";
	}
	
	public static String getEditAction(Repository repo) {
		return getContentPanel(repo)+".edit()";
	}
	
	/**
	 * True gives "_g().writeReport(_g().selectedIndex)", which passes the client's selected index;
	 * false gives "_g().writeReport()".
	 */
	public static String getSubmitReportFociblyAction(Repository repo, boolean isActiveSensitive){
		String action = "";
		
		if(isActiveSensitive) {
			action = ".writeReport(_g().selectedIndex)";
		} else {
			action = ".writeReport()";
		}
		
		return getContentPanel(repo)+action;
	}
	
	public static String getSubmitReportFociblyVerifyAction(Repository repo, boolean ignoreVerify){
		// ignoreVerify goes in as a bare boolean literal, for example
		// "_g().writeReportIgnoreVerify(true)".
		return getContentPanel(repo)+".writeReportIgnoreVerify(" + ignoreVerify + ")";
	}
	
	public static String getSetPrinterOffsetAction(Repository repo) {
		return getContentPanel(repo)+".SetPrinterOffset()";
	}
	
//	流程引擎事件
	
	public static String getBackAction(Repository repo, long button) {
		// Each workflow builder writes the long button id as a decimal literal; button 3 gives
		// "_g().back(3)".
		return getContentPanel(repo)+".back("+button+")";
	}
	public static String getPassAction(Repository repo, long button) {
		return getContentPanel(repo)+".pass("+button+")";
	}
	public static String getReportAction(Repository repo, long button) {
		return getContentPanel(repo)+".report("+button+")";
	}
	public static String getCloseAction(Repository repo, long button) {
		return getContentPanel(repo)+".close("+button+")";
	}
	public static String getDistributeAction(Repository repo, long button) {
		return getContentPanel(repo)+".distribute("+button+")";
	}
	public static String getAddNoteAction(Repository repo, long button) {
		return getContentPanel(repo)+".addNote("+button+")";
	}

	public static String getViewProcessAction(Repository repo, long button) {
		return getContentPanel(repo)+".viewProcess("+button+")";
	}
	public static String getStashDataAction(Repository repo, long button) {
		return getContentPanel(repo)+".stashData("+button+")";
	}


}
