/*
 * Base for report web settings. It keeps the toolbar managers and event listeners of a report
 * page, names the client events those listeners may bind to, and reads and writes both as XML.
 * createListeners hands out copies of the inherited listeners, with their JavaScript formulas
 * evaluated against the session's execution parameters. clone copies every toolbar manager.
 */
package com.fr.report.web;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.form.event.Listener;
import com.fr.form.event.Observer;
import com.fr.js.JavaScript;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.RepositoryHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络显示相关.
 *
 */
public abstract class WebContent extends Observer implements XMLable {
    public static final String EVENT_BEFORE_TO_PDF = "beforetopdf"; ///< PDF导出前
    public static final String EVENT_AFTER_TO_PDF = "aftertopdf"; ///< PDF导出后
    public static final String EVENT_BEFORE_TO_EXCEL = "beforetoexcel"; ///< EXCEL导出前
    public static final String EVENT_AFTER_TO_EXCEL = "aftertoexcel"; ///< EXCEL导出后
    public static final String EVENT_BEFORE_IM_EXCEL = "beforeimportexcel"; /// 表单从Excel模板导入前
    public static final String EVENT_AFTER_IM_EXCEL = "afterimportexcel";  /// 表单从Excel模板导入后
    public static final String EVETN_BEFORE_TO_WORD = "beforetoword"; ///< WORD导出前
    public static final String EVENT_AFTER_TO_WORD = "aftertoword"; ///< WORD导出后
    public static final String EVETN_BEFORE_TO_IMAGE = "beforetoimage"; ///< IMAGE导出前
    public static final String EVENT_AFTER_TO_IMAGE = "aftertoimage"; ///< IMAGE导出后
    public static final String EVENT_BEFORE_PDF_PRINT = "beforepdfprint"; ///< PDF打印预览前
    public static final String EVENT_AFTER_PDF_PRINT = "afterpdfprint"; ///< PDF打印预览后
    public static final String EVENT_BEFORE_FLASH_PRINT = "beforeflashprint"; ///< FLASH打印预览前
    public static final String EVENT_AFTER_FLASH_PRINT = "afterflashprint"; ///< FLASH打印预览后
    public static final String EVENT_BEFORE_APPLET_PRINT = "beforeappletprint"; ///< APPLET打印预览前
    public static final String EVENT_AFTER_APPLET_PRINT = "afterappletprint"; ///< APPLET打印预览后
    public static final String EVENT_BEFORE_PRINT = "beforeprint"; ///< 打印预览前
    public static final String EVENT_AFTER_PRINT = "afterprint"; ///< 打印预览后
    
    public static final String EVENT_BEFORE_EMAIL = "beforeemail";
    public static final String EVENT_AFTER_EMAIL = "afteremail";
    
    /**
     * Static and shared by all instances. getDefaultArg looks entries up by key and casts the
     * value to String[], returning null for a missing key.
     */
    public static final Map DEFAULT_ARGS = new HashMap();

    protected ToolBarManager[] managers; ///< 工具栏

    public static String[] getDefaultArg(String cl) {
        return (String[]) DEFAULT_ARGS.get(cl);
    }

    
    /**
     * Returns a new array on each call, starting with the two load events followed by each
     * before/after pair for exports and print previews. The email and Excel-import events declared
     * above are not included.
     */
    public String[] supportedEvents() {
		return new String[] {
				"startload", "afterload",
			    EVENT_BEFORE_TO_PDF,
                EVENT_AFTER_TO_PDF,
                EVENT_BEFORE_TO_EXCEL,
                EVENT_AFTER_TO_EXCEL,
                EVETN_BEFORE_TO_WORD,
                EVENT_AFTER_TO_WORD,
                EVETN_BEFORE_TO_IMAGE,
                EVENT_AFTER_TO_IMAGE,
                EVENT_BEFORE_PDF_PRINT,
                EVENT_AFTER_PDF_PRINT,
                EVENT_BEFORE_FLASH_PRINT,
                EVENT_AFTER_FLASH_PRINT,
                EVENT_BEFORE_APPLET_PRINT,
                EVENT_AFTER_APPLET_PRINT,
                EVENT_BEFORE_PRINT,
                EVENT_AFTER_PRINT
		};
	}

	/**
	 * Each listener is cloned before its formulas are evaluated, so evaluation works on copies
	 * rather than on the listeners the superclass returns. If cloning fails, the error is logged
	 * and the original listener is evaluated in place.
	 */
	public Listener[] createListeners(Repository ds) {
        Listener[] ls = super.createListeners(ds);
        for (int i = 0; i < ls.length; i++) {
        	try {
        		ls[i] = (Listener)ls[i].clone();
			} catch (CloneNotSupportedException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
            // Each listener gets a new calculator with the session's execution parameters pushed
            // as a namespace, so formulas in the action can resolve them. The namespace is removed
            // once the action is processed.
            Calculator calculator = Calculator.createCalculator();
            ParameterMapNameSpace ns = ParameterMapNameSpace.create(
            		RepositoryHelper.getSessionIDInfor(ds).getParameterMap4Execute());
            calculator.pushNameSpace(ns);
            JavaScript js = ls[i].getAction();
            // Marks the action for recalculation before ScriptUtils processes its formulas with
            // the calculator.
            js.setShouldRecalculate(true);
            ScriptUtils.dealJavaScriptFormula(js, calculator, null);
            calculator.removeNameSpace(ns);
        }
        return ls;
    }

    public ToolBarManager[] getToolBarManagers() {
        return this.managers;
    }
    
    /**
     * False for both a null and an empty array.
     */
    public boolean isUseToolBar(){
    	return this.managers != null && this.managers.length != 0;
    }

    public void setToolBarManagers(ToolBarManager[] managers){
        this.managers = managers;
    }
    
    /**
     * The superclass reads first. The attribute pass then resets managers and listeners, so
     * reading into a reused object starts empty. Later child nodes add listeners one by one or
     * replace the managers from a ToolBars element.
     */
    public void readXML(XMLableReader reader) {
    	super.readXML(reader);
    	
    	if (reader.isAttr()){
    		this.managers = null;
            clearListeners();
    	}
    	
    	if (reader.isChildNode()){
    		String tn = reader.getTagName();
        	if ( tn.equals("Listener") ){   		
                Listener listener = new Listener();
                reader.readXMLObject(listener);
                addListener(listener);
        	} else if ( tn.equals("ToolBars") ){
        		final List managerList = new ArrayList();
        		reader.readXMLObject(new XMLReadable(){
			
        			public void readXML(XMLableReader r) {
        				// Children other than ToolBarManager elements are ignored. An empty
        				// ToolBars element yields an empty array, which isUseToolBar treats as no
        				// toolbar.
        				if (r.isChildNode() && r.getTagName().equals(ToolBarManager.XML_TAG)) {
        					ToolBarManager manager = new ToolBarManager();
        					r.readXMLObject(manager);
        					managerList.add(manager);
        				}
        			}
        		});
        		
        		this.managers = (ToolBarManager[])managerList.toArray(new ToolBarManager[managerList.size()]);
        	}
    	}
    }
    
    public void writeXML(XMLPrintWriter writer){
    	super.writeXML(writer);
    	
    	// A null array writes no ToolBars element. An empty array writes an empty element, which
    	// reads back as an empty array.
    	if ( this.managers != null){
    		writer.startTAG("ToolBars");
    		int len = this.managers == null ? 0 : this.managers.length;
    		for (int i = 0; i < len; i++) {
				this.managers[i].writeXML(writer);
			}
    		writer.end();
    	}
    }
    
    public Object clone() throws CloneNotSupportedException {
    	WebContent wc = (WebContent)super.clone();
    	// Each manager is cloned through ToolBarManager.clone, so the copy gets its own array and
    	// managers instead of sharing them with this content.
    	if ( this.managers != null){
    		wc.managers = new ToolBarManager[this.managers.length];
    		for (int i = 0; i < managers.length; i++) {
        		wc.managers[i] = (ToolBarManager)managers[i].clone();
        	}
    	}
    	
        return wc;
    }
}
