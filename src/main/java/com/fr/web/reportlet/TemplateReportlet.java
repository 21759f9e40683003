/*
 * Builds the workbook for a template path by fetching its ReportEntry from the report cache and
 * wrapping it in a WorkBookTemplateDelegate. A class-wide flag compares the licensed reportlet
 * level with the number of templates listed under "reportlets". The flag is computed when the
 * class loads and again on every license change, and while it is set every createReport call
 * throws. Request parameters decide whether the delegate uses sharing and which designer mode the
 * entry gets.
 */
package com.fr.web.reportlet;

import com.fr.base.FRContext;
import com.fr.base.vcs.DesignerMode;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBookTemplateDelegate;
import com.fr.regist.FRCoreContext;
import com.fr.regist.LicenseListener;
import com.fr.web.WebletException;
import com.fr.web.cache.ReportCacheManager;
import com.fr.web.cache.ReportEntry;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;

import java.util.Map;

/**
 * 模板Reportlet
 */
public class TemplateReportlet extends Reportlet {

    private String bookPath;
    
    /**
     * Static, so one result applies to every instance and is rewritten by the license listener.
     */
    private static boolean isReportletsOverflow = false;
    
    static {
    	// Runs once when the class loads, before any instance exists, and the listener below
    	// repeats it on each license change.
    	refresh();
    	FRCoreContext.listenLicense(new LicenseListener() {
			
			@Override
			public void onChange() {
				refresh();
			}
		});
    }
    
    private static void refresh() {
    	try {
	    	// With a licensed level of 50 and 51 listed templates, the flag becomes true. If the
	    	// license or environment lookup throws, the error is logged and the old value stays.
	    	isReportletsOverflow = FRCoreContext.getLicense().maxReportletLevel() < FRContext.getCurrentEnv().listCpt("reportlets", true).length;
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
    }
    

    public TemplateReportlet(String bookPath) {
        this.bookPath = bookPath;
    }

    /**
     * 创建TemplateWorkBook
     */
    public TemplateWorkBook createReport(ReportletRequest req) throws WebletException {
        
    	if (isReportletsOverflow) {
    		throw new WebletException(Inter.getLocText("EX-Reportlets_Count_Overflow"));
    	}
        //获取模板
        ReportEntry entry = ReportCacheManager.getInstance().getReportEntry(bookPath);
        
        boolean hasCluster = false;
        
        // A null request skips both checks, so the delegate is built without sharing and the
        // entry's mode is left as it is.
        if (req != null) {
        	String clusterRD = "__cluster_rd_share";
        	Object visitFlag = req.getParameter(clusterRD);
        	// Either "__cluster_rd_share" or "__cache__" turns sharing on, whatever its value.
        	hasCluster = visitFlag != null;
        	if (!hasCluster) {
        		String cacheFlag = "__cache__";
        		visitFlag = req.getParameter(cacheFlag);
        		hasCluster = visitFlag != null;
        	}
        	
        	Object mode = req.getParameter("mode");
        	if (mode != null) {
        		// DesignerMode.valueOf throws IllegalArgumentException for a name that is not one
        		// of its constants.
        		entry.setDesignerMode(DesignerMode.valueOf(mode.toString()));
        	}
        }
        
        return new WorkBookTemplateDelegate(entry, hasCluster);
    }


    /**
     * 设置reportlet的模板路径
     * @param reportletPath reportlet的路径 
     */
    public void setTplPath(String reportletPath) {
        this.bookPath = reportletPath;
    }

    /**
     * 设置参数
     * @param map reportlet的参数
     */
    public void setParameterMap(Map map) {
        //do nothing
    }
}
