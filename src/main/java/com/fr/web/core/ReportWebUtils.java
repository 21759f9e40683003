/*
 * Builds the key-value maps that the report page templates are rendered with, and lists template
 * files as a JSON tree. context4CommonPaneTpl fills in the charset, session id, title, first-sheet
 * paper size in pixels and resource links. context4PolicyPaneTpl adds the policy entries from
 * policyMap4Tpl (panel config, loading markup, session info and toolbar config from the Actor) and
 * then renders a script template from the combined map, so the script sees every earlier entry.
 * Toolbar managers come from the Actor and may be extended for workflow tasks or given page
 * buttons for paged write output. getReportletsOfCurrentEnv walks the environment's folders
 * recursively, filtering by file type and sorting directories first.
 */
package com.fr.web.core;

import com.fr.base.ChartPreStyleServerManager;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.base.entity.AMDConstants;
import com.fr.base.platform.PlatformProvider;
import com.fr.file.filetree.FileNode;
import com.fr.file.filetree.FileNodeFilter;
import com.fr.file.filetree.IOFileNodeFilter;
import com.fr.form.ui.ToolBar;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.Report;
import com.fr.report.stable.fun.Actor;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.button.page.First;
import com.fr.report.web.button.page.Last;
import com.fr.report.web.button.page.Next;
import com.fr.report.web.button.page.PageNavi;
import com.fr.report.web.button.page.Previous;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.CommonUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.RTypeService;
import com.fr.web.RepositoryHelper;
import com.fr.web.ResourceHelper;
import com.fr.web.utils.WebUtils;
import com.fr.write.ProcessProvider;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ReportWebUtils {
    /**
     * Accepts nodes matching the .cpt extension; consulted only when the requested file type
     * contains "cpt".
     */
    private final static FileNodeFilter CPT_FILTER = new IOFileNodeFilter(
            new String[]{
                    ".cpt"
            });
    /**
     * Counterpart for form templates, matching either .frm or .form.
     */
    private final static FileNodeFilter FRM_FILTER = new IOFileNodeFilter(
            new String[]{
                    ".frm", ".form"
            });

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private ReportWebUtils() {

    }

    /**
     * Passing a null actor makes context4PolicyPaneTpl fall back to session.getActor(), so page
     * preview uses the session's own Actor.
     */
    public static Map<String, Object> context4PageTpl(HttpServletRequest request, ReportSession session) {
        return context4PolicyPaneTpl(request, session, null);
    }

    /**
     * Edit-mode context: the common entries plus a sheets array of {title} objects, the parameter
     * panel config and the browser background. Each step logs its own failure and carries on, so a
     * broken sheet list still leaves param and browserbg in the map.
     */
    public static Map<String, Object> context4EditTpl(HttpServletRequest request, ReportSessionIDInfor infor) {
        Map tplContext = context4CommonPaneTpl(request, infor);
        ReportRepositoryDeal deal = new ReportRepositoryDeal(request, infor, 96);
        try {
            int reportCount = infor.getReportCount();
            JSONArray sheets = new JSONArray();
            for (int i = 0; i < reportCount; i++) {
                // Titles are added in report index order 0..reportCount-1, so array position i
                // matches report i.
                sheets.put(new JSONObject().put("title", infor.getReportName(i)));
            }
            tplContext.put("sheets", sheets);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        try {
            // Whether the panel is shown comes from isShowParameterPanel, which checks the
            // request's __pi__ first and then the session's.
            tplContext.put("param", RTypeService.config4ParameterPanel(deal, isShowParameterPanel(deal)));
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        // browser background
        tplContext.put("browserbg", BaseHTMLWriterUtils.jsonBackground(ReportUtils.getBrowserBackgroundFromWorkBook(infor.getContextBook()), deal));

        return tplContext;
    }

    /**
     * A null session yields an empty mutable map with no keys. Callers such as
     * context4PolicyPaneTpl and context4EditTpl keep adding to the same map this returns.
     */
    public static Map<String, Object> context4CommonPaneTpl(HttpServletRequest request, ReportSession session) {
        Map<String, Object> commonTplContext = new HashMap<String, Object>();

        if (session == null) {
            return commonTplContext;
        }

        String charset = ConfigManager.getProviderInstance().getServerCharset();
        commonTplContext.put("charset", charset);

        String sessionID = session.getSessionID();
        commonTplContext.put("sessionID", sessionID);

        // The web title goes through the XSS script filter before it reaches the template.
        String reportletTitle = CommonUtils.replaceScript4Xss(session.getWebTitle());
        commonTplContext.put("reportlet_title", reportletTitle);

        // Pixel sizes come from the first report only, and the double is turned into text by
        // concatenation, so a book with no reports gives "0.0".
        String paperWidth = getReportWidthPixI(session) + "";
        commonTplContext.put("reportlet_paperwidth", paperWidth);

        String paperHeight = getReportHeightPixI(session) + "";
        commonTplContext.put("reportlet_paperheight", paperHeight);

        // The namespace is built from this map after the five entries above are in it, so the
        // book's CSS and JS link expressions are evaluated with those names available.
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(commonTplContext));
        commonTplContext.put("csslink",
                WebUtils.getCSSLinks(calculator, session.getContextBook()));
        commonTplContext.put("jslink",
                WebUtils.getJSLinks(calculator, session.getContextBook()));
        commonTplContext.put("jsVersion", ResourceHelper.getJsVersion());
        commonTplContext.put("cssVersion", ResourceHelper.getCssVersion());
        commonTplContext.put("Baidu", ChartPreStyleServerManager.getProviderInstance().findBaiduSource());
        commonTplContext.put("Google", ChartPreStyleServerManager.getProviderInstance().findGoogleSource());
        return commonTplContext;
    }

    /**
     * Height in pixels at 96 DPI of report 0's paper size; other reports are ignored, and an empty
     * book yields 0.
     */
    private static double getReportHeightPixI(ReportSession session) {
        if (session.getContextBook().getReportCount() == 0) {
            return 0;
        }
        return ReportUtils.getReportSettings(session.getContextBook().getReport(0)).getPaperSetting().getPaperSize().getHeight().toPixI(96);
    }

    /**
     * Width counterpart of getReportHeightPixI, with the same first-report and empty-book rules.
     */
    private static double getReportWidthPixI(ReportSession session) {
        if (session.getContextBook().getReportCount() == 0) {
            return 0;
        }
        return ReportUtils.getReportSettings(session.getContextBook().getReport(0)).getPaperSetting().getPaperSize().getWidth().toPixI(96);
    }


    /**
     * Overload with no placeholder entries.
     */
    public static Map<String, Object> context4PolicyPaneTpl(HttpServletRequest request, ReportSession session, Actor actor) {
        return context4PolicyPaneTpl(request, session, actor, null);
    }

    /**
     * Order matters: common entries first, then policy entries (which overwrite same-named keys),
     * then caller placeholders (which overwrite both). Only then is the script template rendered,
     * so it sees the final values. Any IOException inside the try is logged, and the map is
     * returned as built so far, which can lack the script entry.
     */
    public static Map<String, Object> context4PolicyPaneTpl(HttpServletRequest request, ReportSession session, Actor actor, Map<String, Object> placeHolder) {

        Map<String, Object> commonTplContext = context4CommonPaneTpl(request, session);

        Calculator calculator = Calculator.createCalculator();
        // The workbook is stored under Report.KEY so the session-info and toolbar code that
        // receives this calculator can reach it.
        calculator.setAttribute(Report.KEY, session.getContextBook());

        Actor usedActor = null;
        if (actor == null) {
            usedActor = session.getActor();
        } else {
            // An explicitly passed actor takes precedence over the session's own.
            usedActor = actor;
        }

        try {
            // Precondition: the session must also be a SessionIDInfor; otherwise a
            // ClassCastException escapes, since only IOException is caught.
            ReportRepositoryDeal deal = new ReportRepositoryDeal(request, (SessionIDInfor) session, 96);
            Map<String, Object> policyTplContext = policyMap4Tpl(deal, usedActor, calculator, request);
            commonTplContext.putAll(policyTplContext);
            if (placeHolder != null) {
                commonTplContext.putAll(placeHolder);
            }

            // Picks between the two script templates; isNeedToolbar decides when the toolbar
            // variant is used.
            if (isNeedToolbar(deal)) {
                commonTplContext.put("script",
                        TemplateUtils.renderTemplate("/com/fr/web/core/tpl/tpl_script.js", commonTplContext));
            } else {
                commonTplContext.put("script",
                        TemplateUtils.renderTemplate("/com/fr/web/core/tpl/tpl_script_without_toolbar.js", commonTplContext));
            }

        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return commonTplContext;
    }

    /**
     * Resource path of the page HTML, choosing the AMD variant when AMD is supported.
     */
    public static String getPagePath() {
        return AMDConstants.isSupportAMD() ? "/com/fr/web/core/page_amd.html" : "/com/fr/web/core/page.html";
    }

    /**
     * The toolbar is shown unless __showtoolbar__ equals "false" in any letter case. A missing
     * parameter counts as show, and a valid workflow task request keeps the toolbar even when it
     * is turned off.
     */
    private static boolean isNeedToolbar(Repository repository) {
        return !"false".equalsIgnoreCase(repository.getHTTPRequestParameter("__showtoolbar__")) ||
                isReportProcess(repository.getHttpServletRequest());
    }

    /**
     * __cutpage__ is always added as text. With a null actor it is the only entry; otherwise
     * panel_config, __pi__, loading, the actor's session info and toolbar_conf follow. Any
     * non-null __isdebug__ value, even an empty one, makes the JSON pretty-printed with an indent
     * of 4.
     */
    public static Map<String, Object> policyMap4Tpl(Repository repository, Actor actor, Calculator calculator, HttpServletRequest request) {
        Map<String, Object> policyTplContext = new HashMap<String, Object>();

        SessionIDInfor infor = RepositoryHelper.getSessionIDInfor(repository);

        boolean isDebug = infor.getParameterValue("__isdebug__") != null;

        policyTplContext.put("__cutpage__", Utils.objectToString(infor.getParameterValue("__cutpage__")));

        if (actor == null) {
            return policyTplContext;
        }

        // If panelConfig throws, panel_conf stays null and panel_config becomes an empty string
        // below.
        JSONObject panel_conf = null;
        try {
            panel_conf = actor.panelConfig(repository);
            panel_conf.put("type", actor.panelType());
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage());
        }

        String panelConfStr = null;
        try {
            if (isDebug) {
                panelConfStr = panel_conf == null ? "" : panel_conf.toString(4);
            } else {
                panelConfStr = panel_conf == null ? "" : panel_conf.toString();
            }
        } catch (JSONException e) {
            panelConfStr = panel_conf.toString();
        }

        policyTplContext.put("panel_config", panelConfStr);
        // Stored as the text "true" or "false".
        policyTplContext.put("__pi__", String.valueOf(isShowParameterPanel(repository)));

        // Loading markup, session info and toolbar config all go into this same map.
        dealWithLoading(repository, actor, calculator, request, policyTplContext, isDebug);
        return policyTplContext;
    }

    /**
     * The loading markup is written into a string buffer and stored under loading. A failure is
     * logged and keeps whatever was written before it, possibly an empty string. The actor then
     * adds its session info, and the toolbar config comes last.
     */
    private static void dealWithLoading(Repository repository, Actor actor, Calculator calculator, HttpServletRequest request, Map<String, Object> policyMap, boolean isDebug) {
        StringWriter stringWriter = new StringWriter();
        try {
            RTypeService.dealWithLoading(repository, new PrintWriter(stringWriter), actor, isShowParameterPanel(repository));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        StringBuffer strBuf = stringWriter.getBuffer();
        policyMap.put("loading", strBuf.toString());

        actor.dealWithSessionInfo(repository, request, calculator, policyMap, isDebug);

        dealWithToolbar(repository, actor, request, calculator, policyMap, isDebug);
    }

    /**
     * toolbar_conf is added only when isNeedToolbar holds; otherwise the key is absent. Each
     * manager contributes one JSON config in manager order, and a null manager array gives "[]".
     */
    private static void dealWithToolbar(Repository repository, Actor actor, HttpServletRequest request, Calculator calculator, Map<String, Object> policyMap, boolean isDebug) {
        if (isNeedToolbar(repository)) {
            ToolBarManager[] managers = makeToolbarManager(repository, actor, request);

            JSONArray toolArray = new JSONArray();
            for (int i = 0; (managers != null) && (i < managers.length); i++) {
                toolArray.put(managers[i].toJSONConfig(repository, calculator));
            }

            String tbString = null;
            JSONObject t = null;
            try {
                tbString = isDebug ? toolArray.toString(4) : toolArray.toString();
            } catch (JSONException ee) {
                tbString = toolArray.toString();
            }
            policyMap.put("toolbar_conf", tbString);
        }
    }

    /**
     * Starts from the actor's managers and returns a new array that may add workflow toolbars and,
     * for paged write output, page navigation on the first manager. A workflow task with no actor
     * managers returns only the default process toolbar. Any exception, including a non-numeric
     * task id, returns the actor's array unchanged.
     */
    private static ToolBarManager[] makeToolbarManager(Repository repository, Actor actor, HttpServletRequest request) {
        ToolBarManager[] managers = actor.toolbarManagers(repository);

        try {
            List<ToolBarManager> managerList = new ArrayList<ToolBarManager>();

            boolean isWriteByPage = isWriteByPage(request);

            boolean isWebProcess = isReportProcess(request);

            ProcessProvider processProvider = (ProcessProvider) StableFactory.getMarkedInstanceObjectFromClass("processBridge", ProcessProvider.class);

            if (managers != null) {
                Collections.addAll(managerList, managers);
            }
            //报表流程
            if (isWebProcess && processProvider != null) {
                // A missing or non-numeric task id throws here, and the exception is caught at the
                // end of the method.
                long taskId_tmp = Long.parseLong(WebUtils.getHTTPRequestParameter(request, "__processtaskid__"));
                long allProcessId_tmp = Long.parseLong(WebUtils.getHTTPRequestParameter(request, "__allprocesstaskid__"));
                String authority = processProvider.getTaskAuthority(taskId_tmp);
                if (managers == null) {
                    return new ToolBarManager[]{
                            processProvider.createDefaultReportProcessToolbar(authority, taskId_tmp)
                    };
                } else {
                    dealReportProcessToolbar(repository, managers, managerList, processProvider, authority, taskId_tmp);
                }
                // Reached only when the actor supplied managers, because the null case returns
                // above.
                dealProcessStashData(repository, taskId_tmp, processProvider);
            }

            //分条输出
            if (isWriteByPage && !managerList.isEmpty()) {
                //copy
                ToolBarManager manager = (ToolBarManager) managerList.get(0).clone();
                // Page buttons go on the first manager in the list only.
                modifyWriteByPageToolbar(manager);
                //replace
                managerList.set(0, manager);
            }

            return managerList.toArray(new ToolBarManager[managerList.size()]);
        } catch (Exception e) {
            return managers;
        }
    }

    /**
     * True only when __processtaskid__ is present, a process bridge is registered, and the bridge
     * accepts the request's user for that task.
     */
    private static boolean isReportProcess(HttpServletRequest request) {
        ProcessProvider processProvider = (ProcessProvider) StableFactory.getMarkedInstanceObjectFromClass("processBridge", ProcessProvider.class);
        String taskId = WebUtils.getHTTPRequestParameter(request, "__processtaskid__");
        return taskId != null && processProvider != null && processProvider.isValidTaskUser(request, Long.parseLong(taskId));
    }

    /**
     * Paged write output needs __cutpage__ equal to "v" together with either op=write or a
     * platform report-entry request. Without __cutpage__ the result is false.
     */
    private static boolean isWriteByPage(HttpServletRequest request) {
        String isCutPage = WebUtils.getHTTPRequestParameter(request, "__cutpage__");
        if (isCutPage == null) {
            return false;
        }

        String op = WebUtils.getHTTPRequestParameter(request, "op");
        PlatformProvider baseDesignerConfig = (PlatformProvider) StableFactory.getMarkedObject("PlatformProvider", PlatformProvider.class);
        return (ComparatorUtils.equals(op, "write") || (baseDesignerConfig != null && baseDesignerConfig.isReportEntryRequest(request)))
                && (ComparatorUtils.equals(Utils.objectToString(isCutPage), "v"));
    }

    /**
     * Lets the process provider edit the list; if it reports no change, the default process
     * toolbar is appended at the end.
     */
    private static void dealReportProcessToolbar(Repository repository, ToolBarManager[] managers, List<ToolBarManager> managerList, ProcessProvider processProvider, String authority, long taskId) {
        boolean processModify = processProvider.modifyToolbar(managers, managerList, authority, taskId);
        if (!processModify) {
            managerList.add(processProvider.createDefaultReportProcessToolbar(authority, taskId));
        }

    }

    /**
     * Stores the provider's stash data for the task on the session under stash_data, and null
     * stash data leaves the session untouched. The cast requires a ReportSessionIDInfor session.
     */
    private static void dealProcessStashData(Repository repository, long taskId, ProcessProvider processProvider) throws Exception {
        String stashData = processProvider.getStashData(repository, taskId);
        if (stashData == null) {
            return;
        }
        ((ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repository)).setAttribute("stash_data", stashData);
    }

    /**
     * Public entry that looks up the process bridge and task authority itself. It expects a
     * registered bridge, because getTaskAuthority is called on it directly.
     */
    public static void dealReportProcessToolbar(Repository repository, ToolBarManager[] managers, List<ToolBarManager> managerList, long taskId, long allTaskId) {
        ProcessProvider processProvider = (ProcessProvider) StableFactory.getMarkedInstanceObjectFromClass("processBridge", ProcessProvider.class);
        String authority = processProvider.getTaskAuthority(taskId);
        dealReportProcessToolbar(repository, managers, managerList, processProvider, authority, taskId);
    }

    /**
     * The widgets are added from last to first. If each addWidgetAhead inserts at the front, the
     * toolbar starts with First, Previous, PageNavi, Next, Last, ahead of its existing widgets.
     */
    private static void modifyWriteByPageToolbar(ToolBarManager manager) {
        ToolBar toolBar = manager.getToolBar();
        toolBar.addWidgetAhead(new Last());
        toolBar.addWidgetAhead(new Next());
        toolBar.addWidgetAhead(new PageNavi());
        toolBar.addWidgetAhead(new Previous());
        toolBar.addWidgetAhead(new First());
    }

    /**
     * A null workbook counts as having no parameters.
     */
    public static Map dealWithReportParameters(TemplateWorkBook workBook, Map ps) {
        return dealWithReportParameters(workBook == null ? null : workBook.getParameters(), ps);
    }

    /**
     * 返回的是calculatorMap, 用于填充Calculator.这样才能保留parameters的order
     *
     * @param parameters 参数数组
     * @param ps         此前已有的参数列表
     * @return map 最终参数列表
     */
    public static Map dealWithReportParameters(Parameter[] parameters, Map ps) {
        // With no prior map and no parameters, the result is the immutable empty map, so callers
        // must not put into it. Otherwise it is a CalculatorMap seeded from the parameters (or
        // empty), with the prior entries copied over so they override same-named parameter
        // defaults.
        Map map;

        if (ps == null) {
            if (parameters == null || parameters.length == 0) {
                return Collections.EMPTY_MAP;
            }

            map = CalculatorMap.create(parameters);
        } else {
            if (parameters == null || parameters.length == 0) {
                map = new CalculatorMap();
            } else {
                map = CalculatorMap.create(parameters);
            }

            map.putAll(ps);
        }

        return map;
    }

    public static boolean isShowParameterPanel(Repository repository) {
        // 显不显示参数面板要看__pi__这个参数, 请求中没有时再看session
        String state = WebUtils.getHTTPRequestParameter(repository.getHttpServletRequest(), "__pi__");
        if (state == null) {
            //从session中看看
            SessionIDInfor infor = SessionDealWith.getSessionIDInfor(repository.getSessionID());
            if (infor != null) {
                state = GeneralUtils.objectToString(infor.getParameterValue("__pi__"));
            }
        }
        // Only the exact value "false" hides the panel; a value missing from both request and
        // session, or any other value, shows it.
        return !ComparatorUtils.equals(state, "false");
    }

    /**
     * 从前台传过来的文件树里的类型筛选
     */
    public static FileNode[] filterAndSortFile(FileNode[] nodes, String fileType) {
        List<FileNode> filterNodes = new ArrayList<FileNode>();
        // Matching is by substring, so a fileType such as "cpt,frm" loads both kinds; fileType
        // must not be null.
        boolean isLoadCpt = fileType.indexOf("cpt") > -1;
        boolean isLoadFrm = fileType.indexOf("frm") > -1;

        //筛选需要的文件
        for (int i = 0; i < nodes.length; i++) {
            // Directories are kept whatever the type filter is.
            if (needToAddNode(isLoadCpt, isLoadFrm, nodes, i)) {
                filterNodes.add(nodes[i]);
            }
        }
        // 将筛选出的节点转为数组
        FileNode[] resultNodes = new FileNode[filterNodes.size()];
        int ctn = 0;
        for (FileNode filterNode : filterNodes) {
            resultNodes[ctn] = filterNode;
            ctn++;
        }

        // 依名称排序 目录在前, 文件在后, 均按名字(不区分大小写)升序
        Arrays.sort(resultNodes, new Comparator() {

            // Directories sort before files, and within each group names are compared lowercased,
            // so "b.cpt" sorts after "A.cpt".
            public int compare(Object arg0, Object arg1) {
                if (!(arg0 instanceof FileNode) || !(arg0 instanceof FileNode)) {
                    return -1;
                }
                int res = -1;
                FileNode nd0 = (FileNode) arg0;
                FileNode nd1 = (FileNode) arg1;
                if (nd0.isDirectory()) {
                    if (nd1.isDirectory()) {
                        res = nd0.getName().toLowerCase().compareTo(nd1.getName().toLowerCase());
                    } else {
                        res = -1;
                    }
                } else {
                    if (nd1.isDirectory()) {
                        res = 1;
                    } else {
                        res = nd0.getName().toLowerCase().compareTo(nd1.getName().toLowerCase());
                    }
                }
                return res;
            }

        });

        return resultNodes;
    }

    /**
     * 选择是否将文件或文件夹加入到树中
     *
     * @return 是否加入
     */
    private static boolean needToAddNode(boolean isLoadCpt, boolean isLoadFrm, FileNode[] nodes, int i) {
        return nodes[i].isDirectory() ||
                (isLoadCpt && CPT_FILTER.accept(nodes[i])) ||
                (isLoadFrm && FRM_FILTER.accept(nodes[i]));
    }

    /**
     * 获得当前环境下对应包的文件的分层管理信息
     */
    public static JSONArray getAllReportletsOfCurrentEnv(String path, IdGenerator gene,
                                                         String fileType) {
        // Delegates unchanged to getReportletsOfCurrentEnv.
        return getReportletsOfCurrentEnv(path, gene, fileType);
    }


    /**
     * 获得当前环境下对应包的文件的分层管理信息
     */
    public static JSONArray getReportletsOfCurrentEnv(String path, IdGenerator gene,
                                                      String fileType) {
        // A listing failure is logged and, like an empty folder, yields an empty array.
        JSONArray reoprtMapArray = new JSONArray();
        FileNode[] nodes = null;
        try {
            nodes = FRContext.getCurrentEnv().listFile(path);
        } catch (Exception e1) {
            FRContext.getLogger().error(e1.getMessage(), e1);
        }
        if (nodes == null || nodes.length == 0) {
            return reoprtMapArray;
        }
        return getReportletsOfCurrentEnv(nodes, gene, fileType);
    }

    /**
     * Builds one JSON node per filtered and sorted entry. A directory gets hasChildren and a
     * ChildNodes array built by recursing through the path-based overload, which lists that folder
     * again from the environment.
     */
    public static JSONArray getReportletsOfCurrentEnv(FileNode[] nodes, IdGenerator gene,
                                                      String fileType) {
        JSONArray reoprtMapArray = new JSONArray();

        nodes = filterAndSortFile(nodes, fileType);

        for (int i = 0; i < nodes.length; i++) {
            FileNode In = nodes[i];
            String node = In.getEnvPath();
            // 去掉"reportlets/"前缀
            node = node.substring("reportlets".length() + 1);

            JSONObject leaf = new JSONObject();
            // The leaf is added before it is filled, so a JSON error still leaves a partly filled
            // node in the result.
            reoprtMapArray.put(leaf);
            try {
                // One generator is shared by the whole recursive walk, so ids across all levels
                // come from a single sequence.
                leaf.put("id", gene.generateId());
                leaf.put("text", In.getName());
                leaf.put("value", In.getName());
                leaf.put("path", node);
                leaf.put("complete", true);
                leaf.put("isexpand", false);
                leaf.put("page", 1); // 分页预览
                leaf.put("write", 1);       // 填报预览
                leaf.put("design", 1);
                if (In.isDirectory()) {
                    leaf.put("hasChildren", true);
                    leaf.put("ChildNodes", getReportletsOfCurrentEnv(In.getEnvPath(), gene, fileType));
                }
            } catch (JSONException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }

        return reoprtMapArray;
    }

}
