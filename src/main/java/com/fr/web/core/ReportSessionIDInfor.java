/*
 * Keeps one report session's state: the template workbook, the result workbook computed from it on
 * first demand, and cached page sets for browsing and print preview. getWorkBook2Show and its
 * index variant run the computation under the object's monitor. The EXECUTING flag stops a nested
 * call from starting a second run. Paging, printing, title, cell and widget lookups all read that
 * computed book through getContextBook or getWorkBook2Show. clearPageSet and release drop the
 * caches, so the next access recomputes. resolveVariable lets formulas read the current role, cell
 * ranges of the result and the template path.
 */
package com.fr.web.core;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Margin;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.base.chart.CacheWebSource;
import com.fr.base.io.IOFile;
import com.fr.base.parameter.ParameterUI;
import com.fr.base.print.PrintSessionConfig;
import com.fr.cache.list.IntList;
import com.fr.data.TableDataSource;
import com.fr.form.ui.WidgetProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.privilege.PrivilegeConstants;
import com.fr.io.TemplateWorkBookIO;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FRLoggerFactory;
import com.fr.log.LogUtils;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBookHelper;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.performance.PerformanceManager;
import com.fr.performance.status.ReportStatus;
import com.fr.plugin.ExtraClassManager;
import com.fr.privilege.Authentication;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SimpleColumnRowNameSpace;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.fun.ReportFitProcessor;
import com.fr.report.poly.AbstractPolyECBlock;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.report.report.WriteECReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.web.Printer;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.monitor.MemoryHelper;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.unit.MM;
import com.fr.web.ImageDataUrlCacheManager;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.utils.WebUtils;
import com.fr.write.DMLReport;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 此类记录报表并进行计算结果集, 可解析公式以及其他过滤器对模板的模拟计算
 * <p>
 * 此类也可进行打印预览界面的相关计算已经浏览中的分页计算
 */
public class ReportSessionIDInfor extends WidgetSessionIDInfor implements ReportSession {
	
	/**
	 * Formula variable name that resolveEmbStringPara answers with bookPath.
	 */
	private static final String __REPORTLET__ = "__reportlet__";
	
	private static final long serialVersionUID = 1321560154824930837L;
	
	/**
	 * Builds a session from a template alone, with no path, authentication or result book yet; the
	 * result is computed later on first access.
	 */
	public ReportSessionIDInfor(String remoteAddress, Map map, TemplateWorkBook book, String webTitle,
			Actor actor, String browser) {
		this(remoteAddress, map, book, null, webTitle, null, actor, null, browser);
	}


    /**
     * Same as the template constructor, but also keeps the template path and the authentication
     * that resolveVariable returns for the current role.
     */
    public ReportSessionIDInfor(String remoteAddress, Map map, TemplateWorkBook book, String webTitle,
            String bookPath, Actor actor, Authentication authentication, String browser) {
        this(remoteAddress, map, book, null, webTitle, bookPath, actor, authentication, browser);
    }
    
    /**
     * webTitle stays null here, so getWebTitle later derives a title from the workbook, the global
     * web attribute or the file name.
     */
    public ReportSessionIDInfor(String remoteAddress, Map map, TemplateWorkBook book, String bookPath,
           Actor actor, Authentication authentication, String browser) {
        this(remoteAddress, map, book, null, null, bookPath, actor, authentication, browser);
    }
    
    /**
     * Wraps an already computed result book with no template, so getContextBook falls back to that
     * result and no recomputation is needed while book2Show is set.
     */
    public ReportSessionIDInfor(String remoteAddress, Map map, ResultWorkBook reportBook, 
    		String webTitle, String bookPath, Actor actor, String browser){
    	this(remoteAddress, map, null, reportBook, webTitle, bookPath, actor, null, browser);
    }
	
    public ReportSessionIDInfor(String remoteAddress, Map map,
						        TemplateWorkBook workBookDefine, ResultWorkBook resultWorkBook, String webTitle,
						        String bookPath, Actor actor, Authentication authentication, String browser) {
		// All fields, including the template, are assigned before the incoming parameter map is
		// applied and before updateTime stamps the session.
		this.remoteAddress = remoteAddress;
		this.workBookDefine = workBookDefine;
		this.book2Show = resultWorkBook;
		this.webTitle = webTitle;
		this.bookPath = bookPath;
		this.policy = actor;
        this.currentAuthentication = authentication;

		this.browser = browser;
		
		// Starts with a default Margin; checkPrintPreviewPageSet passes it to the paper settings
		// until a setoffset call replaces it.
		offsetMargin = new Margin();
		this.printConfig = new PrintSessionConfig();

		applySessionIDInforParameters(map);
		
		updateTime();
	}

	@Deprecated
	public void apply4Parameters(Map<String, Object> parameterMap) {
        // Kept only as an alias that forwards to applyParameter.
        applyParameter(parameterMap);
    }

    public void applyParameter(Map<String, Object> parameterMap) {
        // Merges the caller's values into the session's existing parameters, lets the template's
        // parameter attribute adjust them, then stores the merged map back; a null map or a
        // missing template skips only its own step.
        SessionParaMap paraMap = this.getAllSessionPara();

        if (parameterMap != null) {
            paraMap.putAll(parameterMap);
        }

        if (workBookDefine != null) {
            WorkBookHelper.apply4Parameters(paraMap, workBookDefine.getReportParameterAttr());
		}

        this.putAllPara(paraMap);
	}    

	public void updateTableDataSource(){
		 //重新读取报表定义
	    try {
	    	// Reloads the template from bookPath in the current environment; on failure only the
	    	// message is logged and workBookDefine keeps its previous value, which may be null.
	    	this.workBookDefine = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), bookPath);
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}
	}
    
	@Override
	public String getBookPath() {
		return this.bookPath;
	}
		
    /**
     * 当前报表数量
     * @return 直接获取报表数量
     * 
     */
    public int getReportCount() {
    	// Counts reports in the template when there is one, otherwise in the computed result,
    	// which may trigger computation.
    	return getContextBook().getReportCount();
    }

	/**
	 * 返回打印预览的分页管理器。
	 * 
	 * @return 分页管理器。
	 */
	public PageSetProvider getPrintPreviewPageSet4Traversing() {
		// checkPrintPreviewPageSet rebuilds printPageSet on each call, so the traversal always
		// reflects the current result book and offset margin.
		checkPrintPreviewPageSet();
		return printPageSet.traverse4Export();
	}

	// 取得打印预览中分页所在报表和报表中的行.
	public IntList getPrintPageSetChainPageInfo(){
		// Returns, for each print preview page, the report and row it belongs to, taken from a
		// freshly built print page set.
		synchronized(this){
			checkPrintPreviewPageSet();
			return printPageSet.getChainPageInfo();
		}
	}
	
    @Override
    public void clearPrintPreviewPageSet() {
    	// Releases the page set before nulling it, so the next print preview request builds a new
    	// one.
    	synchronized (this) {
			if (printPageSet != null) {
	            printPageSet.release();
	            printPageSet = null;
	        }
		}
    }
	
	/**
	 * 设置 book2Show
	 */
	private void initBook2Show() {
		// Computes all reports (index -1) with the execute parameters, after plugin-only
		// parameters are removed and the log manager is bound to this session so log records are
		// tied to it.
		synchronized (this) {
			Map map = getParameterMap4Execute();

            removeExtendPara(map);
            
            //初始化信息系统日志的session
			FRLogManager.setSession(this);

			book2Show = calResultWorkBook(map, -1);
		}	
	}
	
	/**
	 * Same as the parameterless version, but asks calResultWorkBook for the given report index
	 * only.
	 */
	private void initBook2Show(int reportIndex) {
		synchronized (this) {
			Map pm = getParameterMap4Execute();

            removeExtendPara(pm);

            //初始化信息系统日志的session
			FRLogManager.setSession(this);

			book2Show = calResultWorkBook(pm, reportIndex);
		}	
	}
    
    /**
     * 由报表适配插件移除扩展参数
     * @param map 参数集合
     */
    private void removeExtendPara(Map map){

        // Without a registered ReportFitProcessor plugin the map is left untouched.
        ReportFitProcessor processor = (ReportFitProcessor) ExtraClassManager.getInstance().getSingle("ReportFitProcessor");
        if(processor == null){
            return;
        }

        processor.removeExtendPara(map);
    }

	/**
	 * 计算数据
	 * @param pm  参数集合
	 * @param reportIndex  报表索引
	 * @return  结果集
	 * 
	 */
    public ResultWorkBook calResultWorkBook(Map pm, int reportIndex) {
		// An optional marked TemplateWorkBookSearch may swap in another template for these
		// parameters and this actor. When it gives null, the session's own template is used, and
		// it is reloaded from bookPath first if it was released.
		TemplateWorkBookSearch search = (TemplateWorkBookSearch) StableFactory.getMarkedObject("TemplateWorkBookSearch", TemplateWorkBookSearch.class);

		TemplateWorkBook searchedWorkBook = workBookDefine;
		if (search != null) {
			searchedWorkBook = search.search(workBookDefine, pm, policy);
		}
		if (searchedWorkBook == null) {
			if (workBookDefine == null) {
				updateTableDataSource();
			}
			searchedWorkBook = workBookDefine; //查找到的searchedWorkBook可能是null
		}
		// The chosen template can still be null here when the reload failed.
		return LogUtils.executeAndLogRecord(searchedWorkBook, getSessionID(), pm, policy, reportIndex);
	}
	
	/**
	 * Computes book2Show once and then returns the cached one. The monitor is reentrant, so a
	 * nested call from the same thread during computation sees EXECUTING at 0 and returns the
	 * current, still null, book instead of recursing. The memory alarm checks run before and after
	 * the computation.
	 */
	public ResultWorkBook getWorkBook2Show() {
		synchronized (this) {
			if (book2Show == null && EXECUTING == -1) {// 开始计算时可能有人访问, 所以要设定执行中的标志
				setExecuting();
				MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet();
				initBook2Show();
				MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet();
				setComplete();
			}

			return book2Show;
		}
	}
	
	/**
	 * Run state of the result computation: -1 when idle, 0 while a computation is running; only
	 * setExecuting and setComplete change it.
	 */
	private int EXECUTING = -1; 
	
    /**
     * Also recomputes when the requested report is still ResultReport.EMPTY in the cached book,
     * for example a sheet not yet calculated. The whole book2Show is replaced by the new result.
     */
    public ResultWorkBook getWorkBook2Show(int reportIndex) {
		synchronized (this) {
			if ((book2Show == null 
					|| book2Show.getResultReport(reportIndex) == ResultReport.EMPTY)
				&& EXECUTING == -1) {// 开始计算时可能有人访问, 所以要设定执行中的标志
	    		setExecuting();
				MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet();
				initBook2Show(reportIndex);
				MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet();
	    		setComplete();
			}

			return book2Show;
		}
    }
    
    /**
     * Marks the report status complete and clears the run flag so the next empty-book request may
     * compute again.
     */
    private void setComplete(){
        setStatus(ReportStatus.COMPLETE);
    	EXECUTING = -1;
    }
    
    /**
     * Marks the report status executing and raises the run flag checked by both getWorkBook2Show
     * variants.
     */
    private void setExecuting(){
        setStatus(ReportStatus.EXECUTING);
    	EXECUTING = 0;
    }
	
	@Override
	public TableDataSource getTableDataSource() {
		// The template itself serves as the table data source; it is null once release has run.
		synchronized (this) {
			return this.workBookDefine;
		}
	}

	/**
     * 返回报表定义
     */
    public TemplateWorkBook getWorkBookDefine(){
    	// Returns the template as is; it is null for sessions built from a result book only and
    	// after release.
    	return workBookDefine;
    }
	 
    /**
     * Prefers the template and falls back to the result book, which computes it if it has not been
     * computed yet.
     */
    public FineBook getContextBook() {
    	if (getWorkBookDefine() != null) {
    		return getWorkBookDefine();
    	}
    	return getWorkBook2Show();
    }

    /**
     * 在执行写报表时设置一下DMLReport，用于前端执行插件部分dmlcommit时使用相关信息
     *
     * @param calculator
     */
    public void setUpAttribute4dbCommit(com.fr.script.Calculator calculator){

        // Acts only when the shown book is a write book; for other books the calculator is left
        // unchanged.
        ResultWorkBook book = this.getWorkBook2Show();

        if (book instanceof WriteWorkBook) {
            WriteWorkBook writeWorkBook = (WriteWorkBook) book;
            TemplateWorkBook templateWorkBook = this.getWorkBookDefine();

            //获取sheetIndex
            int sheetIndex = 0;
            // The sheet number attribute is read as a string. A missing, non-string or non-numeric
            // value leaves sheet 0, while "2" selects write report 2.
            try {
                sheetIndex = Integer.parseInt((String) calculator.getAttribute(com.fr.script.Calculator.SHEET_NUMBER_KEY));
            } catch (Exception ex) {

            }

            WriteECReport writeReport = writeWorkBook.getWriteReport(sheetIndex);
            //将写报表的一些信息存到Calculator中
            calculator.setAttribute(DMLReport.KEY, writeReport);
            calculator.setAttribute(TemplateWorkBook.KEY, templateWorkBook);
        }
    }
			
	/**
	 * Resolution order: the workbook's own web title, rendered with parameters; the global web
	 * attribute title; the file name of bookPath without its extension; and finally a localized
	 * default. Only the localized default is stored in webTitle, so the earlier sources are
	 * evaluated again on each call.
	 */
	@Override
	public String getWebTitle() {
		if (webTitle == null) { //webTitle本身不一定为空
			String tmpTitle = titleFromReportWebAttr();
			if (StringUtils.isNotBlank(tmpTitle)) {
				//支持设置网页标题中添加参数
				com.fr.script.Calculator calculator = com.fr.script.Calculator.createCalculator();
				// Pushing the execute parameters as a namespace lets placeholders in the title
				// template resolve to the current parameter values.
				calculator.pushNameSpace(ParameterMapNameSpace.create(this.getParameterMap4ExecuteAll()));
				return TemplateUtils.renderTpl(calculator, tmpTitle);
			}
			if (ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class) != null) {
				tmpTitle = ((ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class)).getTitle();
				if (StringUtils.isNotBlank(tmpTitle)) {
					return tmpTitle;
				}
			}
			
			if (StringUtils.isNotBlank(bookPath)) {
				// For a bookPath of "demo/sales.cpt" the name is "sales.cpt", and cutting at the
				// last dot gives "sales".
				File reportFile = new File(bookPath);
				String reportFileName = reportFile.getName();
				int index;
				if ((index = reportFileName.lastIndexOf('.')) != -1) {
					reportFileName = reportFileName.substring(0, index);
				}
				return reportFileName;
			} 

			webTitle = Inter.getLocText("FR-Engine-Reportlet_Net");
		}
		 
		return webTitle;
	}

	private String titleFromReportWebAttr() {
		// Returns null when the context book has no web attribute; reading the context book may
		// trigger computation.
		FineBook tmpBook = getContextBook();
		
		String tmpTitle = null;
		if (tmpBook.getReportWebAttr() != null) {
			tmpTitle = tmpBook.getReportWebAttr().getTitle();
		}
		
		return tmpTitle;
	}

    /**
     * 根据索引返并返回报表中名字
     * @param sheetIndex  索引
     * @return 名字
     * 
     */
    public String getReportName(int sheetIndex) {
        // A template name starting with "=" is a formula, so the calculated name is taken from the
        // result book instead. A plain name such as "Sheet1" is returned as stored.
        String name = getContextBook().getReportName(sheetIndex);
        if(StringUtils.isNotEmpty(name) && name.startsWith("=")){
            name = getWorkBook2Show().getReportName(sheetIndex);
        }
    	return name;
    }

    /**
     * 根据索引返回报表
     * @param sheetIndex 索引
     * @return 报表
     * 
     */
    public ResultReport getReport2Show(int sheetIndex) {
    	// Uses the index-aware getter so that a sheet still EMPTY in the cached book is computed
    	// before it is returned.
    	return getWorkBook2Show(sheetIndex).getResultReport(sheetIndex);
    }
    
	public Printer getPrinter() {
		return ReportUtils.getPrinterFromWorkBook(getContextBook());
	}
	
	/**
	 * Set by callers to report whether applet printing has finished; this class only stores it.
	 */
	private boolean isAppletPrintOver = false;
	
	public void setAppletPrintOver(boolean appletPrintOver) {
		this.isAppletPrintOver = appletPrintOver;
	}
	
	public boolean isAppletPrintOver() {
		return this.isAppletPrintOver;
	}
	
	public String[] getServerPrinterNames() {
		String[] printerNames = null;
		// Printer lookup order: the workbook's printer, then the global web attribute's printer,
		// then the system printer names when neither yields any names.
		Printer printer = getPrinter();
		if(printer == null){
			ReportWebAttr reportWebAttr = (ReportWebAttr)ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
			if(reportWebAttr != null){
				printer = reportWebAttr.getPrinter();
			}
		}
		if (printer != null) {
			printerNames = printer.getPrinters();
		}
		if(ArrayUtils.isEmpty(printerNames)) {
			printerNames = GeneralUtils.getSystemPrinterNameArray(); //没有指定打印机，取系统默认的
		}
		return printerNames;
	}

	public Actor getActor() {
		return policy;
	}

	/**
	 * for create print/preview content page
	 *
	 * @return 分页的缓存
	 */
	private PageSetChainProvider createPageSetChain() {
		// Built once from the, possibly plugin-fitted, result book by the actor's page-set
		// factory, and reused until clearPageSet releases it.
		synchronized (this) {
			if (pageSetChain == null) {
				ResultWorkBook book = getResultWorkBook(getParameterMap4Execute());
				pageSetChain = getActor().getPageSet(book);
			}
			return pageSetChain;
		}
	}
	
	public ResultWorkBook getFitBook2Show() {
		// Returns the plugin-adapted result when a ReportFitProcessor is registered, otherwise the
		// plain computed book.
		return getResultWorkBook(getParameterMap4Execute());
	}

	//自适应是可选的插件功能
	private ResultWorkBook getResultWorkBook(Map parameterMap4Execute) {
		// With no fit plugin this is simply getWorkBook2Show; otherwise the plugin produces the
		// book from the parameters and this session.
		ReportFitProcessor processor = (ReportFitProcessor) ExtraClassManager.getInstance().getSingle("ReportFitProcessor");

		if(processor == null){
			return this.getWorkBook2Show();
		}

		return (ResultWorkBook) processor.getResultWorkBook(parameterMap4Execute, this);
	}

	@Override
	public void clearPageSet() {
        // Drops the session's chart cache, the browsing page chain, the plugin's fitted result and
        // book2Show, so the next page or book request recomputes from the template.
        synchronized (this) {
        	CacheWebSource.clear(getSessionID());
        	
			if (pageSetChain != null) {
				pageSetChain.release();
				pageSetChain = null;
			}
			//同时删除插件中对应的resultworkbook
			ReportFitProcessor processor = (ReportFitProcessor) ExtraClassManager.getInstance().getSingle("ReportFitProcessor");
			if(processor != null){
				processor.removeResultWorkBook(this.getSessionID());
			}
            book2Show = null;
            setComplete();// page set 假使被手动清空 , 那就说明单个点击操作已经完成, 设置成complete, 防止当前domain被锁死 
		}
	}

    @Override
    public void clearPerformanceInfo() {
        // Clears only the performance info; the page sets and the result book stay as they are.
        setPerformanceInfo(null);
    }

	public int getPageCount() {
		synchronized (this) {
			createPageSetChain();
			// Returns -1 when the page chain cannot tell its size in advance.
			return pageSetChain.isSizePredictable() ? pageSetChain.size() : -1;
		}
	}
	
	public int getPrintPageCount() {
		synchronized (this) {
			checkPrintPreviewPageSet();
			// Rebuilds the print page set first, so the count follows the current offset margin;
			// it is -1 when the size is unpredictable.
			return printPageSet.isSizePredictable() ? printPageSet.size() : -1;
		}
	}
    
	/**
	 * Extra margin added to every paper setting when print preview pages are generated.
	 */
	private Margin offsetMargin;
	
	/**
	 * A two-value array is read as horizontal, then vertical. For example {5, 10} gives top 10,
	 * left 5, bottom 10 and right 5 as MM values; other lengths are ignored.
	 */
	public void setoffset(float[] margin) {
		if(margin.length==2){			
			setoffset(margin[1],margin[0],margin[1],margin[0]);
		}
	}
	/**
	 * Wraps each float in MM and replaces the whole offset margin.
	 */
	public void setoffset(float topMargin,float leftMargin,float bottomMargin,float rightMargin) {
		MM top = new MM(topMargin);
		MM left= new MM(leftMargin);
		MM bottom= new MM(bottomMargin);
		MM right = new MM(rightMargin);
		offsetMargin = new Margin(top,left,bottom,right);
	}

	/**
	 * Stores the given margin as is.
	 */
	public void setoffset(Margin margin) {
		offsetMargin = margin;
	}
	
	private void checkPrintPreviewPageSet() {
		synchronized (this) {
            // Rebuilds printPageSet on each call from the current result book and the paper
            // settings adjusted by offsetMargin.
            ResultWorkBook book = getWorkBook2Show();
			printPageSet = book.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(book, offsetMargin));
		}
	}
	
	private void checkPrintPreviewPageSet(String paperSettings) {
		synchronized (this) {
            // Caches print page sets in a session attribute keyed by the paperSettings string. The
            // cached chain is reused only while it is not released and its paper setting list
            // equals the current one; otherwise a new chain is generated and stored under the same
            // key.
            ResultWorkBook book = getWorkBook2Show();
            List psl = ReportUtils.getPaperSettingListFromWorkBook(book, offsetMargin);
            ReportPageSetCacheEntry reportPageEntry = (ReportPageSetCacheEntry) getAttribute(paperSettings);
            PageSetChainProvider reportPageSetChainProvider = null;
            boolean needRegenerate = true;
            if (reportPageEntry != null) {
                reportPageSetChainProvider = reportPageEntry.getPageSetChainProvider();
                List last = reportPageEntry.getSettings();

                if (reportPageSetChainProvider.isReleased() || !ComparatorUtils.equals(last, psl)) {
                    needRegenerate = true;
                } else {
                    needRegenerate = false;
                }
            }
            if (needRegenerate) {
                reportPageSetChainProvider = book.generateReportPageSet(psl);
				setAttribute(paperSettings, new ReportPageSetCacheEntry(reportPageSetChainProvider, psl));
            }
            printPageSet = reportPageSetChainProvider;
		}
    }

	/**
	 * 得到指定页的ReportPage
	 *
	 * @param pageOld
	 *            指定跳转到的页面, 从1开始
	 * @param paperSettings
	 *            缓存纸张相关信息
	 * @return 对应该pageNumber的ReportPage
	 */
	public ReportPageProvider getPrintPreviewReportPage(int pageOld, String paperSettings) {
		// Page numbers start at 1, and anything below 1 returns null. A non-empty paperSettings
		// string selects the cached page-set path.
		synchronized (this) {
			if (pageOld < 1) { // 保护一下
				return null;
			}
			if (StringUtils.isEmpty(paperSettings)) {
                checkPrintPreviewPageSet();
            } else {
				checkPrintPreviewPageSet(paperSettings);
			}
			// If the page is past the end and the size is known, the last page is returned
			// instead. For example, page 12 of a 10-page set gives page 10. When the size is
			// unknown the result stays null.
			ReportPageProvider page = printPageSet.getPage(pageOld - 1);
			if (page == null && printPageSet.isSizePredictable()) {
				page = printPageSet.getPage(printPageSet.size() - 1);
			}
			return page;
		}
	}

	/**
	 * 得到指定页的ReportPage
	 * 
	 * @param pageOld
	 *            指定跳转到的页面, 从1开始
	 * @return 对应该pageNumber的ReportPage
	 */
	public ReportPageProvider getPrintPreviewReportPage(int pageOld) {
		// Like the paperSettings variant, but always rebuilds the print page set without caching.
		synchronized (this) {
			if (pageOld < 1) { // 保护一下
				return null;
			}
            checkPrintPreviewPageSet();
			ReportPageProvider page = printPageSet.getPage(pageOld - 1);
			if (page == null && printPageSet.isSizePredictable()) {
				page = printPageSet.getPage(printPageSet.size() - 1);
			}
			return page;
		}
	}
	
	/**
	 * 得到指定页的ReportPage
	 * 
	 * @param pageOld
	 *            指定跳转到的页面, 从1开始
	 * @return 对应该pageNumber的ReportPage
	 */
	public ReportPageProvider getReportPage(int pageOld) {
		// Same 1-based lookup and clamping to the last page, but on the browsing page chain rather
		// than the print preview set.
		synchronized (this) {
			if (pageOld < 1) { // 保护一下
				return null;
			}
			createPageSetChain();
			ReportPageProvider page = pageSetChain.getPage(pageOld - 1);
			if (page == null && pageSetChain.isSizePredictable()) {
				page = pageSetChain.getPage(pageSetChain.size() - 1);
			}
			return page;
		}
	}
    
    public void release() {
        // Binds the log session first so the cleanup below is logged against this session. It then
        // clears pages, attachments, the print preview and cached image URLs before dropping the
        // template. The thread's log session and saved namespace are released last.
        FRLogManager.setSession(this);
        
    	PerformanceManager.getRecorder().completeRecorder();
    	clearPageSet();
	    clearAttachmentsAndChartMap();
    	this.clearPrintPreviewPageSet();
		ImageDataUrlCacheManager.getInstance().clearImageUrlMapBySessionID(getSessionID());
    	workBookDefine = null;
    	
    	FRLogManager.releaseSession();
        Calculator.putThreadSavedNameSpace(null);
    }
		
    /**
     * 检测报表或者参数面板中某个控件.
     */
    @Override
    public WidgetProvider inspectWidget(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Without a location the widget is looked up by name in the parameter sheet stored under
        // "paramsheet". With a location, a JSON object holding reportIndex, column and row picks a
        // cell, and its widget is returned only when the cell carries widget attributes.
        String location = WebUtils.getHTTPRequestParameter(req, "location");
        if (location == null) {
			String widgetName = WebUtils.getHTTPRequestParameter(req, "widgetname");
			return ((ParameterUI)this.getAttribute("paramsheet")).convert().getWidgetByName(widgetName);
		}
		String ftype = WebUtils.getHTTPRequestParameter(req, "ftype");
		JSONObject obj = new JSONObject(location);
		int sheetIndex = obj.getInt("reportIndex");
		int col = obj.getInt("column");
		int row = obj.getInt("row");
		ECReport report = (ECReport)inspectCurrentReport(ftype, sheetIndex, col, row);
		if(report == null) {
			return null;
		}

		CellElement element = report.getCellElement(col, row);
		if (element == null){
			return null;
		}
		
		if (element instanceof WidgetAttrElem){
			return ( (WidgetAttrElem) element).getWidget();
		}
		return null;
    }
    
    /**
     * 上下文计算器.
     */
	@Override
    public Calculator createSessionCalculator(HttpServletRequest req, HttpServletResponse res) {
    	// A location adds the inspected report under Report.KEY and a cell-value namespace.
    	// Malformed JSON is only logged, and the calculator is still returned with the context
    	// book as its table data source.
    	String location = WebUtils.getHTTPRequestParameter(req, "location");
    	Calculator calc = super.createSessionCalculator(req, res);
    	if (location != null) {
    		String ftype = WebUtils.getHTTPRequestParameter(req, "ftype");
    		try {
                JSONObject obj = new JSONObject(location);
                int sheetIndex = obj.getInt("reportIndex");
                int col = obj.getInt("column");
                int row = obj.getInt("row");
        		calc.setAttribute(Report.KEY, inspectCurrentReport(ftype, sheetIndex, col, row));
        	    calc.pushNameSpace(SimpleCellValueNameSpace.getInstance());
    		} catch(JSONException e) {
    			FRContext.getLogger().error(e.getMessage(), e);
    		}
    	}
		calc.setAttribute(TableDataSource.KEY, getContextBook());
		return calc;
    }
	
	/**
	 * 获取当前报表.
	 */
	private Report inspectCurrentReport(String ftype, int sheetIndex, int col, int row) {
    	// A null ftype reads the computed result report after a bounds check, and "parameter"
    	// reads the parameter sheet attribute; any other ftype gives null.
    	Report report = null;
		if(ftype == null) {
			ResultWorkBook book = getWorkBook2Show();
			if (invalidReport(book, sheetIndex, col, row)){
				return null;
			}
			report = book.getResultReport(sheetIndex);
		} else if ("parameter".equals(ftype)) {
			report = (Report)this.getAttribute("paramsheet");
		}
		return report;
	}
    
    /**
     * 无效报表
     */
    private boolean invalidReport(ResultWorkBook book, int sheetIndex, int col, int row) {
    	// Checks only the lower bounds of column and row. Sheet indexes must fall within the book,
    	// so index 3 in a 3-report book is invalid.
    	return 
    		sheetIndex < 0 || book.getReportCount() <= sheetIndex||
    		col < 0|| row < 0 ;
    }

	/**
	 * 解析公式中的变量: 当前角色、单元格区域以及内置字符串参数
	 */
	protected Object resolveVariable(Object var, CalculatorProvider calculatorProvider) {
		// Checked in order: the current-role constant, cell ranges, named strings and single
		// cells, where a single cell is turned into a one-cell range. Anything else resolves to
		// null.
		if (var == PrivilegeConstants.ROLE.CUR_ROLE) {
			return currentAuthentication;
		}
		if (var instanceof ColumnRowRange) {
			return resolveColumnRowRange(var, calculatorProvider);
		}
		if (var instanceof String) {
			return resolveEmbStringPara(var);
		}
		if (var instanceof ColumnRow) {
			return resolveColumnRowRange(ColumnRowRange.columnRow2Range((ColumnRow) var), calculatorProvider);
		}
		return null;
	}

	private Object resolveEmbStringPara(Object var) {
		// Only the exact name __reportlet__ is resolved; every other string gives null.
		if (ComparatorUtils.equals(var, __REPORTLET__)) {
			return bookPath;
		}
		return null;
	}

	private Object resolveColumnRowRange(Object var, CalculatorProvider calculatorProvider) {
		// Resolves against the calculator's current report, or the first result report when none
		// is set, using only that report's first element case. It returns null when there is no
		// result book or no element case.
		ResultWorkBook book = getWorkBook2Show();
		if (book == null) {
			return null;
		}
		Report report = calculatorProvider == null ? null : (Report) calculatorProvider.getAttribute(Report.KEY);
		if (report == null) {
			report = book.getResultReport(0);
		}
		Iterator it = report.iteratorOfElementCase();
		if (it.hasNext()) {
			ElementCase ec = (ElementCase) it.next();
			return SimpleColumnRowNameSpace.resolveColumnRowRange((ColumnRowRange) var, ec);
		}
		return null;
	}

	/**
	 * 报表目录
	 */
	private TemplateWorkBook workBookDefine;
	/**
	 * 运行后的报表结果集
	 */
	private ResultWorkBook book2Show;
	
	/**
	 * Browsing page chain built by createPageSetChain and released by clearPageSet.
	 */
	private PageSetChainProvider pageSetChain = null;

	/**
	 * Print preview page set, rebuilt by the checkPrintPreviewPageSet methods and released by
	 * clearPrintPreviewPageSet.
	 */
	private PageSetChainProvider printPageSet = null;
	
	/**
	 * Actor that supplies the page chain and takes part in template search and logging of the
	 * computation.
	 */
	private Actor policy;
	
    /**
     * Returned by resolveVariable for the current-role variable.
     */
    private Authentication currentAuthentication;


    //打印预览分页缓存项
	private static class ReportPageSetCacheEntry {
		private PageSetChainProvider pageSetChainProvider;
		private List settings;
		
		/**
		 * 构造函数
		 */
		public ReportPageSetCacheEntry(PageSetChainProvider pageSetChainProvider, List settings) {
			this.pageSetChainProvider = pageSetChainProvider;
			this.settings = settings;
		}
		
		/**
		 * 获取PageSetChainProvider
		 */
		public PageSetChainProvider getPageSetChainProvider() {
			return pageSetChainProvider;
		}
		
		/**
		 * 获取settings
		 */
		public List getSettings() {
			return settings;
		}
	}

	/**
	 * Created empty in the main constructor and handed out by reference.
	 */
	private PrintSessionConfig printConfig;

	public PrintSessionConfig getPrintConfig() {
		return printConfig;
	}
    public JSONArray parseResultBookToJsonArray() throws Exception {
        
        // May trigger computation; an empty JSON array is returned when no book is available.
        ResultWorkBook resultBook = this.getWorkBook2Show();

        return resultBook != null ? resultBook.parseToJSONArray() : JSONArray.create();
    }
    
    public long getBECount() {
    	// Reads only the already computed book and never triggers computation, so it returns 0
    	// before the first run. It sums rows times columns per report; reports of 10x5 and 20x3
    	// give 50 + 60 = 110.
    	if (book2Show == null) {
    		return 0L;
    	}
		int reportNum = book2Show.getReportCount();
		long cellNum = 0;
		try {
			for (int i = 0; i < reportNum; i++) {
				ResultReport rr = book2Show.getResultReport(i);
				cellNum += rr.getRowCount() * rr.getColumnCount();
			}
		} catch (UnsupportedOperationException e) {
			FRLoggerFactory.getLogger().error(e.getMessage(), e);
		}
    	return cellNum;
    }
	
	@Override
	public Object initCellElementValue(HttpServletRequest request, String cellElement) {
		// The sheet index is parsed as a double and truncated, so "1.0" becomes 1; out-of-range
		// values fall back to sheet 0.
		int sheetIndex = (int)Double.parseDouble(WebUtils.getHTTPRequestParameter(request, "sheetIndex"));
		ColumnRow cr = ColumnRow.valueOf(cellElement);
		int col = cr.getColumn();
		int row = cr.getRow();

		if(sheetIndex < 0 || sheetIndex >= getReportCount()){
            sheetIndex = 0;
        }
		// Values come from the template, not the computed result.
		Report report = getWorkBookDefine().getReport(sheetIndex);
		
		CellElement ecValue;
		
		if(report.isElementCaseReport()){
			ecValue = ((ECReport)report).getCellElement(col, row);
			return ecValue == null ? null : ecValue.getValue();
		}
		
		// For non element-case reports, the block whose name equals the ecName request parameter
		// supplies the cell. Null is returned when no block matches or the cell is empty.
		String ecName = WebUtils.getHTTPRequestParameter(request, "ecName");
		Iterator it = report.iteratorOfElementCase();
        
        for(;it.hasNext();){
        	Object obj = it.next();
            
            if(obj instanceof AbstractPolyECBlock){
                AbstractPolyECBlock block = (AbstractPolyECBlock)obj;
                if (ComparatorUtils.equals(block.getBlockName(), ecName)){
                	ecValue = block.getCellElement(col, row);
                	return ecValue == null ? null : ecValue.getValue();
                }
            }
        }
		return null;
	}

    public String getDurationPrefix() {
        // Uses the last segment after '/', so "demo/sales.cpt" gives "sales.cpt" with its
        // extension kept, unlike getWebTitle. Without a path it falls back to getWebTitle.
        if (getBookPath() != null) {
            String str = getBookPath();
            String[] arr = str.split("/");
            str = arr[arr.length - 1];

            return str;
        }
        return getWebTitle();
    }
    
    @Override
    public IOFile getForm(){
    	// Returns the template's parameter UI as an IOFile, which requires a template to be
    	// present.
    	return (IOFile) this.getWorkBookDefine().getReportParameterAttr().getParameterUI();
    }
    
    @Override
    public Map getParameterMap() {
    	// Template parameter declarations are cached on first use, then combined with the current
    	// execute parameters.
    	if (getCachedTemplateParas() == null && workBookDefine != null) {
			this.setCachedTemplateParas(workBookDefine.getParameters());
		}
        return ReportWebUtils.dealWithReportParameters(getCachedTemplateParas(), getParameterMap4Execute());
    }

	@Override
	public IOFileAttrMark getIOFileAttrMark(String attrMarkName) {
		// Reads the attribute mark from the context book; null when neither template nor result is
		// available.
		FineBook book = getContextBook();
        if (book != null) {
            return book.getAttrMark(attrMarkName);
        }

        return null;
	}

}
