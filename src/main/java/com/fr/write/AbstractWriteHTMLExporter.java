/*
 * Gives empty bodies to two export methods and the offline-email check, so a subclass overrides
 * only the ones it uses. It reports the provider interface's API level and returns -1 as its layer
 * index.
 */
package com.fr.write;

import com.fr.io.exporter.AbstractAppExporter;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.stable.fun.mark.API;
import com.fr.web.core.ReportRepositoryDeal;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@API(level = WriteHTMLExporterProvider.CURRENT_LEVEL)
public class AbstractWriteHTMLExporter extends AbstractAppExporter implements WriteHTMLExporterProvider {

	/**
	 * 不实现具体功能，由越过下面这几个接口的子类实现
	 */
	public void export(OutputStream ouputStream, ResultWorkBook workBook) throws Exception{
	}
	
    public void export(OutputStream out, ReportRepositoryDeal reportDeal) throws Exception{
	}
    
    public void checkAndSendOfflineEmail(HttpServletRequest req, HttpServletResponse res){
	}
    
    public int currentAPILevel() {
    	return CURRENT_LEVEL;
    }
    
	/**
	 * 层级
	 * 
	 * @return -1
	 */
	public int layerIndex() {
		return -1;
	}
}
