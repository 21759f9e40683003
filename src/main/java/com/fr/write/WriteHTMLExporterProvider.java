/*
 * Declares an exporter contract with two export entry points that write to an output stream. One
 * takes a report repository; the other takes a result workbook, a page-set creator, the repository
 * and an int array. The contract also includes an offline-email check on a servlet request and
 * response.
 */
package com.fr.write;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetCreater;
import com.fr.stable.fun.mark.Immutable;
import com.fr.web.core.ReportRepositoryDeal;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface WriteHTMLExporterProvider extends Immutable{

	public static final String TAG = "WriteHTMLExporterProvider";
	
	int CURRENT_LEVEL = 1;

    /**
     * 浏览填报Entry
     * 
     * @param ouputStream
     * @param reportDeal
     * @throws Exception
     */
	void export(OutputStream ouputStream, ReportRepositoryDeal reportDeal) throws Exception;

    void export(OutputStream outputStream, ResultWorkBook wb, PageSetCreater creater, ReportRepositoryDeal reportDeal, int[] info) throws Exception;
    
    void checkAndSendOfflineEmail(HttpServletRequest req, HttpServletResponse res);
}
