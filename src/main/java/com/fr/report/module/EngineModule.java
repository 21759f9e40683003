/*
 * Starts the report engine module: start registers function-string transfers, sets the build file
 * path on the current environment, starts dependent modules in a fixed order, then installs the
 * privilege filter, formula value converter, XML tokenizer and writer finder, session filter
 * parameters, marked classes and front-end resources. The service, weblet creator, JavaScript and
 * CSS overrides append engine entries after what the base module returns. Extra scripts and styles
 * come from handlers held by ExtraReportClassManager, merged without duplicates in first-seen
 * order. A static environment listener reapplies the build file path whenever the environment
 * changes.
 */
package com.fr.report.module;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.entity.AMDConstants;
import com.fr.base.iofileattr.MobileOnlyTemplateAttrMark;
import com.fr.base.iofileattr.SharableAttrMark;
import com.fr.base.iofileattr.TemplateIdAttrMark;
import com.fr.base.mobile.ChartMobileAttr;
import com.fr.base.print.PrintSettingsAttrMark;
import com.fr.function.CIRCULAR;
import com.fr.function.CROSSLAYERTOTAL;
import com.fr.function.HIERARCHY;
import com.fr.function.LAYERTOTAL;
import com.fr.function.MOM;
import com.fr.function.PROPORTION;
import com.fr.function.SORT;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.general.ModuleContext;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.module.BaseModule;
import com.fr.page.ArrayPageSet;
import com.fr.page.PageXmlOperator;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.core.FormContentWriter;
import com.fr.report.mobile.ElementCaseMobileAttr;
import com.fr.report.mobile.preview.MobilePreviewService;
import com.fr.report.monitor.restriction.RowCheckerAlarm;
import com.fr.report.web.button.form.TreeNodeToggleButton;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.report.web.style.CustomStyleFilePathManager;
import com.fr.report.worksheet.FormElementCase;
import com.fr.stable.ArrayUtils;
import com.fr.stable.BaseSessionFilterParameterManager;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.bridge.container.ResourceRegister;
import com.fr.stable.fun.CssFileHandler;
import com.fr.stable.fun.JavaScriptFileHandler;
import com.fr.stable.fun.Service;
import com.fr.stable.plugin.ExtraReportClassManagerProvider;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.ValueConverter;
import com.fr.stable.web.WebletCreator;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.utils.FunctionStrTransferRegistry;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.background.BackgroundImageTransfer;
import com.fr.web.core.actions.EmailWidgetAction;
import com.fr.web.core.actions.JsLogAction;
import com.fr.web.core.actions.DataAction;
import com.fr.web.core.actions.FrLogService;
import com.fr.web.core.actions.MapAction;
import com.fr.web.core.actions.MessageAction;
import com.fr.web.core.actions.PageAction;
import com.fr.web.core.actions.PrintAction;
import com.fr.web.core.actions.UrlAction;
import com.fr.web.core.actions.WebAction;
import com.fr.web.core.actions.AttachmentAction;
import com.fr.web.core.actions.CacheAction;
import com.fr.web.core.actions.RegisterService;
import com.fr.web.core.actions.OffsetCalculator;
import com.fr.web.core.actions.WidgetService;
import com.fr.web.core.actions.ChartAutoService;
import com.fr.web.core.actions.UploadAction;
import com.fr.web.core.actions.ViewAction;
import com.fr.web.core.reserve.ExportService;
import com.fr.web.reportlet.NormalReportletGenerator;
import com.fr.web.reportlet.ReportletCreator;
import com.fr.web.reportlet.ReportletGenerator;
import com.fr.xml.ReportXMLUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Engine Module
 */
public class EngineModule extends BaseModule {

   /**
    * Build-info file name handed to each Env, both in start and after every environment change.
    */
   private static final String BUILD_FILE_PATH="report_build.txt";
    
	static {		
		// Runs once when the class loads; start alone would set the path only on the environment
		// current at that moment.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			/**
			 * 配置修改
			 */
			public void envChanged() {
                Env currentEnv = FRContext.getCurrentEnv();
				if (currentEnv != null) {
					currentEnv.setBuildFilePath(BUILD_FILE_PATH);
				}
			}
		});		
	}
	/**
	 * Start
	 */
	@Override
	public final void start() {
        // Base module startup runs first, before any engine registration.
        super.start();
        initFunctionStrTransfer();
        Env currentEnv = FRContext.getCurrentEnv();
        if (currentEnv != null) {
            currentEnv.setBuildFilePath(BUILD_FILE_PATH);
        }
		// Modules start in the listed order; registerData4Form runs after PageModule and before
		// ViewModule, so the form classes are already registered when ViewModule and the later
		// modules start.
		ModuleContext.startModule("com.fr.form.module.FormModule");
		ModuleContext.startModule("com.fr.chart.module.ChartModule");
		ModuleContext.startModule("com.fr.page.module.PageModule");
        registerData4Form();
		ModuleContext.startModule("com.fr.view.module.ViewModule");
		ModuleContext.startModule("com.fr.write.module.WriteModule");
		ModuleContext.startModule("com.fr.report.enhancement.engine.write.module.WriteEnhanceModule");
		ModuleContext.startModule("com.fr.remote.module.RemoteModule");
		ModuleContext.startModule("com.fr.performance.module.PerformanceModule");
		// The filter comes from whatever privilege manager provider is active at this point of
		// start.
		PrivilegeFilterRegister.registPrivilegeFilter(PrivilegeManager.getProviderInstance().getPrivilegeFilter());
		//拦截器，计算公式中的值的转换
		CalculatorProviderContext.setValueConverter(valueConverter());

		// start is final, but these factory methods are public, so a subclass changes the
		// installed tokenizer, writer finder or value converter by overriding them.
		GeneralXMLTools.Object_Tokenizer = startXMLReadObjectTokenizer();
		GeneralXMLTools.Object_XML_Writer_Finder = startObjectXMLWriterFinder();
		
		// Adds the names returned by filterParameters4BaseSession, none by default.
		BaseSessionFilterParameterManager.putFilterParameters(filterParameters4BaseSession());
		
		// Class registration, then resource registration, closes start.
		registerMarkedClass();
		startFinish();
	}

	/**
	 * Generators are added to the shared "ReportletGenerator" collection one by one rather than
	 * registered as a single class.
	 */
	private void registerMarkedClass() {
		//注册reportletGenerator
		ReportletGenerator[] generators = reportletGenerator4Register();
		for (ReportletGenerator generator : generators) {
			StableFactory.registerMarkedObjectToCollection("ReportletGenerator", generator);
		}
		StableFactory.registerMarkedClass("com.fr.base.ContentWriter", FormContentWriter.class);

		registerWidgetClass();
		StableFactory.registerMarkedClass("BackgroundImageDisplayModeProcessor", BackgroundImageTransfer.class);
		StableFactory.registerMarkedClass(ExtraReportClassManagerProvider.XML_TAG, ExtraReportClassManager.class);

		//注册经常用到的mark
		StableFactory.registerMarkedObjectToCollection("IOFileAttrMark", new TemplateIdAttrMark(StringUtils.EMPTY));
		StableFactory.registerMarkedObjectToCollection("IOFileAttrMark", new PrintSettingsAttrMark());
		StableFactory.registerMarkedObjectToCollection("IOFileAttrMark", new SharableAttrMark());
		StableFactory.registerMarkedObjectToCollection("IOFileAttrMark", new MobileOnlyTemplateAttrMark());
		StableFactory.registerMarkedObject("MemoryAlarmProcessor", new RowCheckerAlarm());
		StableFactory.registerMarkedClass("PageXmlOperator", PageXmlOperator.class);
		StableFactory.registerMarkedClass("ArrayPageSet", ArrayPageSet.class);
	}

	private void registerWidgetClass(){
		// Row-append, row-delete and tree-node toggle buttons are looked up by these marks.
		StableFactory.registerMarkedClass("AppendRowButton", AppendRowButton.class);
		StableFactory.registerMarkedClass("DeleteRowButton", DeleteRowButton.class);
		StableFactory.registerMarkedClass("TreeNodeButton", TreeNodeToggleButton.class);
	}
    /**
     * 注册所有的常用服务
     * @return 服务数组
     */
	@Override
	public Service[] service4Register() {
		// Base services come first, then twenty engine services, each a new instance on every
		// call.
		return ArrayUtils.addAll(super.service4Register(), new Service[]{
				new AttachmentAction(),
				new ExportService(),
				new PrintAction(),
				new UploadAction(),
				new CacheAction(),
				new MessageAction(),
				new DataAction(),
				new WebAction(),
				new UrlAction(),
				new ChartAutoService(),
				new OffsetCalculator(),
				new FrLogService(),
				new PageAction(),
				new MapAction(),
				new EmailWidgetAction(),
				new ViewAction(),
				new RegisterService(),
				new JsLogAction(),
				new WidgetService(),
				new MobilePreviewService()
        });
	}

	/**
	 * 获取工程的国际化名字
	 *
	 * @return  如果注册了消息，该消息就是中文名称
	 */
	public String getInterNationalName() {
		// Looks up the module's display name by locale key.
		return Inter.getLocText("FR-Module_Engine");
	}
	
	/**
	 * 注册 creator
	 * @return 生成器的数组
	 */
	@Override
	public WebletCreator[] webletCreator4Register() {
		// Appends the reportlet creator singleton after the base creators.
		return ArrayUtils.addAll(super.webletCreator4Register(), new WebletCreator[]{
				ReportletCreator.getInstance()
		});
	}
	
	public ObjectTokenizer startXMLReadObjectTokenizer() {
		return new ReportXMLUtils.ReportObjectTokenizer();
	}
	
	public ObjectXMLWriterFinder startObjectXMLWriterFinder() {
		return new ReportXMLUtils.ReportObjectXMLWriterFinder();
	}
	
	public ValueConverter valueConverter(){
		return new CellElementValueConverter();
	}
	
	private ReportletGenerator[] reportletGenerator4Register(){
		return new ReportletGenerator[]{NormalReportletGenerator.getInstance()};
	}
	
	/**
	 * baseSession中需要过滤的参数属性名
	 * @return 参数数组
	 */
	@SuppressWarnings("SameReturnValue")
	public String[] filterParameters4BaseSession(){
		// Empty by default; a subclass returns names that the base session should filter out.
		return ArrayUtils.EMPTY_STRING_ARRAY;
	}
	
	/**
	 * 读取前端js信息，包括 AMD 兼容和 不兼容 ，AMD 兼容会将之前的文件全部合并为 fr.plugin.js
     */
	@SuppressWarnings("all")
	public void startFinish() {
		// Default bundle name for the extra scripts; with AMD support they go to fr.plugin.js
		// instead, and the eight core panel scripts are registered separately under fr.base.js.
		String basePath = "finereport.js";
		if (AMDConstants.isSupportAMD()) {
			//JS  全部合并
			basePath = "fr.plugin.js";
			StableFactory.registerJavaScriptFiles(this, new ResourceRegister("fr.base.js") {
				@Override
				public String[] filePaths() {
					return new String[] { "/com/fr/web/core/js/panel.progress.js","/com/fr/web/core/js/panel.frozen.js","/com/fr/web/core/js/panel.extend.js","/com/fr/web/core/js/panel.core.js",
										  "/com/fr/web/core/js/panel.message.js", "/com/fr/web/core/js/print.js", "/com/fr/web/core/js/deployJava.js", "/com/fr/web/core/js/panel.bridge.js"};
				}
			});
		}
		// filePaths calls getExtraJavaScriptFiles each time it is asked, so the list reflects the
		// handlers registered at that moment, not at start.
		StableFactory.registerJavaScriptFiles(this, new ResourceRegister(basePath) {
			@Override
			public String[] filePaths() {
				return getExtraJavaScriptFiles();
			}
		});
		StableFactory.registerStyleFiles(this, new ResourceRegister("finereport.css") {
			@Override
			public String[] filePaths() {
				return getExtraCssFiles();
			}
		});
	}
	
	private String[] getExtraJavaScriptFiles() {
		// Each entry is cast to JavaScriptFileHandler; the LinkedHashSet drops repeats while
		// keeping order, so handlers returning [a.js, b.js] and [b.js, c.js] give [a.js, b.js,
		// c.js].
		Set<Object> array = ExtraReportClassManager.getInstance().getArray("JavaScriptFileHandler");
		Set<String> jsSet = new LinkedHashSet<String>();
		for (Iterator<Object> iterator = array.iterator(); iterator.hasNext();) {
			JavaScriptFileHandler javaScriptFileHandler = (JavaScriptFileHandler) iterator.next();
			jsSet.addAll(Arrays.asList(javaScriptFileHandler.pathsForFiles()));
		}
		return jsSet.toArray(new String[jsSet.size()]);
	}

	@Override
	public String[] getFiles4WebClient() {
		// The same eight core scripts as the AMD fr.base.js bundle; the result is base module
		// files, then these, then custom style scripts.
		String[] strings = new String[]{
				"/com/fr/web/core/js/panel.progress.js","/com/fr/web/core/js/panel.frozen.js",
				"/com/fr/web/core/js/panel.extend.js","/com/fr/web/core/js/panel.core.js",
				"/com/fr/web/core/js/panel.message.js",
                "/com/fr/web/core/js/print.js", "/com/fr/web/core/js/deployJava.js", "/com/fr/web/core/js/panel.bridge.js"
		};
		return ArrayUtils.addAll(
				ArrayUtils.addAll(super.getFiles4WebClient(), strings),
				CustomStyleFilePathManager.getInstance().getCustomStyleJSPath());
	}
	
	@Override
	public String[] getCssFiles4WebClient() {
		String[] strings = new String[]{
				"/com/fr/web/core/css/report.core.css", "/com/fr/web/core/css/panel.core.css",
				"/com/fr/web/core/css/print.css"
		};
		String[] customStyleCSSPath = CustomStyleFilePathManager.getInstance().getCustomStyleCSSPath();
		// Order of the result: base module CSS, the three core sheets, handler CSS, then custom
		// style CSS; duplicates across these groups are not removed.
		return ArrayUtils.addAll(ArrayUtils.addAll(super.getCssFiles4WebClient(), strings),
				ArrayUtils.addAll(getExtraCssFiles(), customStyleCSSPath));
	}


	private String[] getExtraCssFiles() {
		// Same merge as getExtraJavaScriptFiles but over CssFileHandler entries, again
		// deduplicated in first-seen order.
		Set<Object> array = ExtraReportClassManager.getInstance().getArray("CssFileHandler");
		Set<String> jsSet = new LinkedHashSet<String>();
		for (Iterator<Object> iterator = array.iterator(); iterator.hasNext();) {
			CssFileHandler cssFileHandler = (CssFileHandler) iterator.next();
			jsSet.addAll(Arrays.asList(cssFileHandler.pathsForFiles()));
		}
		return jsSet.toArray(new String[jsSet.size()]);
	}
	

	public String[] getLocaleFile() {
		// Base name of the engine's locale resource bundle.
		return new String[]{"com/fr/report/locale/report"};
	}
	
	private void registerData4Form(){
		// Form element case, its mobile attribute, web attribute and chart mobile attribute are
		// bound to these marks during start.
		StableFactory.registerMarkedClass("FormElementCase", FormElementCase.class);
		StableFactory.registerMarkedClass("ElementCaseMobileAttrProvider", ElementCaseMobileAttr.class);
	    StableFactory.registerMarkedClass("ReportWebAttr", ReportWebAttr.class);
	    StableFactory.registerMarkedClass("ChartMobileAttrProvider", ChartMobileAttr.class);
	}

    //XML转FunctionStr的字符串注册
	private void initFunctionStrTransfer(){
        // Each register call returns the registry, so all seven function classes are added in one
        // chain.
        FunctionStrTransferRegistry.getInstance().register(HIERARCHY.class).register(CIRCULAR.class)
                .register(CROSSLAYERTOTAL.class).register(LAYERTOTAL.class).register(MOM.class)
                .register(PROPORTION.class).register(SORT.class);
    }
}
