/*
 * Serves a tree-selection widget whose nodes come from one of three sources: a dictionary per
 * layer (treeNodeAttr), one recursive table-data dictionary, or layer configs (isLayerBuild)
 * handed to TreeComboboxData. createJSONData routes each request to one of three loads: a filtered
 * load, an ajax load of one layer at a time, or a full direct load. Parent values reach child
 * dictionaries through a layerMap that is kept in the session or built per call and pushed as a
 * TreeLayerNameSpace. Request dependence values are pushed as a DependenceNameSpace around the
 * lookups. The fields start, limit and count carry paging state between the traversal methods, and
 * cacheDataModel keeps the recursive data model until a non-empty dependence forces a rebuild.
 */
package com.fr.form.ui;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.base.Utils;
import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.JQNode;
import com.fr.data.impl.NameTableData;
import com.fr.data.impl.RecursionDataModel;
import com.fr.data.impl.RecursionTableData;
import com.fr.data.impl.TableDataDictionary;
import com.fr.data.impl.TreeAttr;
import com.fr.data.impl.TreeNodeAttr;
import com.fr.data.impl.TreeNodeWrapper;
import com.fr.form.data.DataBinding;
import com.fr.form.ui.tree.LayerConfig;
import com.fr.form.ui.tree.TreeComboboxData;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.NameObject;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONUtils;
import com.fr.log.FRLoggerFactory;
import com.fr.script.Calculator;
import com.fr.script.TreeLayerNameSpace;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * 树形菜单控件用于只树形菜单的选择.
 */
public class TreeEditor extends DictContainedCustomWriteAbleEditor implements DataControl{
	/**
	 * Event name listed in supportedEvents next to afterinit and click.
	 */
	protected static final String EVENT_NODE_ADD = "nodeadd";

	//属性
	protected TreeAttr treeAttr = new TreeAttr(false);

	//数据字典
	protected TreeNodeAttr[] treeNodeAttr;
	/**
	 * Collects TreeNodeAttr elements while readXML parses; the treeNodeAttr array is rebuilt from
	 * it after each element, so reading XML into the same instance twice appends to the earlier
	 * layers.
	 */
	private List treeNodeList = new ArrayList();	//生成treeNodeAttr数组用的

	/**
	 * Only stored, written to and read from XML, and copied in clone; no tree building in this
	 * class reads it.
	 */
	private boolean isAutoBuild = false;
	/**
	 * Only reached through getTableData and setTableData here.
	 */
	private TableData tableData;  //自动生成的时候用到
	/**
	 * Last value stored by setNodeOrDict or readXML; getNodeOrDict returns it only when no layers,
	 * table dictionary or layer configs are set.
	 */
	private Object nodeOrDict;   //根据节点还是字典树现实页面.

	/**
	 * Created lazily by createValueResult, getDataBindDefaultValue and writeXML when still null.
	 */
	private WidgetValue widgetValue;
	/**
	 * When true, hasChildrenForLayerBuild answers from the layer position alone and never queries
	 * the next layer's dictionary.
	 */
	private boolean isPerformanceFirst = false;

	/**
	 * When true, dependence, createJSONData, createJSONDataByDefaultValue and getModuleValue take
	 * the LayerConfig / TreeComboboxData route, and layerConfigs must then be non-null.
	 */
	private boolean isLayerBuild; // 是否用分层树的方式构造jquery tree
	/**
	 * Layer i of the tree is element i of this list; each request clones the elements through
	 * cloneLayerConfig before building data.
	 */
	private List<LayerConfig> layerConfigs; // 分层树，不要排序，不要用set

	/**
	 * Written by createJSONDataByDefaultValue and read once by createJSONConfig, which sends it as
	 * controlAttr and clears it. A default value therefore only reaches the client if
	 * createValueResult ran before the next createJSONConfig.
	 */
	private JSONObject joData;
	/**
	 * Built on first use by getDataModel and reused across requests until refreshDataModel
	 * replaces it.
	 */
	private RecursionDataModel cacheDataModel;

	/**
	 * Paging offset: the number of qualifying nodes to skip before adding any. It is filled from
	 * the startIndex request parameter.
	 */
	private int start = 0;
	/**
	 * Maximum number of nodes to add; 0 means no limit. It is filled from the limitIndex request
	 * parameter.
	 */
	private int limit = 0;

	/**
	 * Running total of nodes added during a layered traversal, shared by all recursion levels so
	 * that limit bounds the whole tree, not one layer.
	 */
	private int count = 0;

	public boolean isLayerBuild() {
		return isLayerBuild;
	}

	public boolean isPerformanceFirst() {
		return isPerformanceFirst;
	}

	public void setPerformanceFirst(boolean isPerformanceFirst) {
		this.isPerformanceFirst = isPerformanceFirst;
	}

	@Override
	public String getXType() {
		// Client-side widget type string.
		return "tree";
	}

	public void setLayerBuild(boolean isLayerBuild) {
		this.isLayerBuild = isLayerBuild;
	}

	public List<LayerConfig> getLayerConfigs() {
		return layerConfigs;
	}

	public void setLayerConfigs(List<LayerConfig> layerConfigs) {
		this.layerConfigs = layerConfigs;
	}

	/**
	 * 支持哪些事件,比如点击,单击,双击,刷新等等
	 * @return  String[]  事件数组
	 */
	@Override
    public String[] supportedEvents() {
		// The widget fires only these three events; getConvertMap maps older event names onto
		// click.
		return new String[]{"afterinit", "click",EVENT_NODE_ADD};
	}

	@Override
    public boolean isEditor() {
    	return false;
    }

	@Override
    public boolean hasDataOnInit() {
        return true;
    }

	/**
	 * 获得属性
	 * @return TreeAttr
	 */
	public TreeAttr getTreeAttr() {
		return treeAttr;
	}

	public void setTreeAttr(TreeAttr treeAttr) {
		this.treeAttr = treeAttr;
	}

	public TreeNodeAttr[] getTreeNodeAttr() {
		return this.treeNodeAttr;
	}
	
	public void setTreeNodeAttr(TreeNodeAttr[] treeNodeAttr){
		this.treeNodeAttr = treeNodeAttr;
	}

	public boolean isMultipleSelection() {
		return this.treeAttr.isMultipleSelection();
	}

	public void setMultipleSelection(boolean multipleSelection) {
		this.treeAttr.setMultipleSelection(multipleSelection);
	}

	public boolean isSelectLeafOnly() {
		return this.treeAttr.isSelectLeafOnly();
	}

	public boolean isReturnFullPath() {
		return this.treeAttr.isReturnFullPath();
	}

	public void setSelectLeafOnly(boolean selectLeafOnly) {
		this.treeAttr.setSelectLeafOnly(selectLeafOnly);
	}

	public void setReturnFullPath(boolean returnFullPath) {
		this.treeAttr.setReturnFullPath(returnFullPath);
	}

	public boolean isAjax(){
		return treeAttr.isAjax();
	}

	public void setAjax(boolean ajax){
		treeAttr.setAjax(ajax);
	}

	/**
	 * 返回数据字典数据源含依赖的参数.
	 * @return  依赖的参数数组.
	 */
	@Override
    public String[] dependence(CalculatorProvider cal) {
		// Starts empty so that a tree without dictionaries reports no dependencies. The
		// layer-config mode returns before any dictionary is consulted.
		String[] dependences = new String[0];
		if(this.isLayerBuild){
			return layerBuildDependence(cal);
		}
		if (treeNodeAttr != null) {
			int len = treeNodeAttr.length;
			for (int i = 0; i < len; i++) {
				Dictionary dictionary = treeNodeAttr[i].getDictionary();
				if (dictionary != null) {
					String[] nodeDependences = dictionary.dependence(cal);
					// The dependencies of each layer's dictionary are joined to those collected so
					// far; layers without a dictionary contribute nothing.
					dependences = ArrayUtils.addAll(nodeDependences, dependences);
				}
			}
		}

		// The widget-level dictionary's own dependencies are joined last, on top of every layer's.
		if (this.dictionary != null) {
			String[] dictDependences = this.dictionary.dependence(cal);
			return ArrayUtils.addAll(dictDependences, dependences);
		}
		return dependences;
	}

	/**
	 * Gathers parameter names through a HashSet, so a parameter used by several layers is reported
	 * once and the order of the result is not fixed. layerConfigs must be non-null here.
	 */
	private String[] layerBuildDependence(CalculatorProvider cal) {
		Set dependences = new HashSet();
		for(LayerConfig config : layerConfigs){
			dependences.addAll(config.getDataModelParam(cal));
		}
		return (String[])dependences.toArray(new String[dependences.size()]);
	}

	@Override
    public JSONArray createJSONData(SessionIDInfor sessionIDInfor, Calculator calculator, HttpServletRequest req) throws Exception {
		// The layer-config mode locks on this editor instead of on the session.
		if(isLayerBuild()){
			return createJSONDataByLayerBuild(calculator, req);
		}
		// Locks on the session because the loaders below read and write the session's layerMap
		// attribute and other session state.
		synchronized (sessionIDInfor){
			// tree_forceLoadComplete=true makes an ajax tree return its full data in one response.
			boolean isEntireLoad = WebUtils.getHTTPRequestBoolParameter(req,"tree_forceLoadComplete");
			// A non-empty dataFilter takes precedence over both the ajax and the full load.
			if(StringUtils.isNotEmpty(WebUtils.getHTTPRequestParameter(req, "dataFilter"))){//树形菜单过滤 
				return JQNode.QNode.createTreeNode(generatedFilterTreeData(sessionIDInfor, calculator, req));
			}else if(this.getTreeAttr().isAjax() && !isEntireLoad){
				return loadAjaxTreeData(sessionIDInfor, calculator, req);
			} else{
				return loadDirectTreeData(sessionIDInfor, calculator, req);
			}
		}
	}

	private JSONArray createJSONDataByLayerBuild(Calculator cal, HttpServletRequest req) throws TableDataException, JSONException {
		// Every call builds a new TreeComboboxData from cloned configs, so nothing built for one
		// request is kept on the editor.
		synchronized (this) {
			if("true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "reload"))){
				// With reload=true, the client's dependence values are made visible to the layer
				// configs before they are evaluated.
				cal.pushNameSpace(new FieldEditor.DependenceNameSpace(WebUtils.getHTTPRequestParameter(req, "dependence")));
			}

			String filter = getFilter(req);
			// The filter is the raw dataFilter parameter and may be null when absent.
			TreeComboboxData treeComboboxData = new TreeComboboxData(cloneLayerConfig(), filter, treeAttr, isRemoveRepeat());
			treeComboboxData.init(cal);
			return treeComboboxData.toJSONArray();
		}
	}

	/**
	 * Returns the parsed paths unchanged if TreeComboboxData, built without a filter, contains all
	 * of them (under the leaf-only rule when set); otherwise returns null.
	 */
	private Object getModuleValueByLayerBuild(String[][] attrs, Calculator calculator) throws TableDataException {
		TreeComboboxData treeComboboxData = new TreeComboboxData(cloneLayerConfig(), "", treeAttr, isRemoveRepeat());
		treeComboboxData.init(calculator);
		return treeComboboxData.containsAllByViewOrModel(attrs,treeAttr.isSelectLeafOnly())? attrs : null;
	}

	/**
	 * Produces a new list of cloned configs each call, so TreeComboboxData never works on the
	 * editor's own LayerConfig objects.
	 */
	private List<LayerConfig> cloneLayerConfig(){
		List<LayerConfig> configs =  new ArrayList<LayerConfig>();
		for(LayerConfig layerConfig : layerConfigs){
			configs.add((LayerConfig)layerConfig.clone());
		}
		return configs;
	}

	/*
	 * 有dataFilter, 过滤条件
	 */
	private String getFilter(HttpServletRequest req){
		return WebUtils.getHTTPRequestParameter(req, "dataFilter");
	}

    /**
     * Evaluates the widget value from widgetValue and config, then builds joData for it and stores
     * the result under the upper-cased widget name. Any failure while building the data is logged,
     * and jo is left without that key.
     */
    public void createValueResult(DataControl editor, Calculator cal, JSONObject jo, JSONObject config) {
		if(this.widgetValue==null){
	        this.widgetValue = new WidgetValue();
        }
		WidgetValue.WidgetValueInfo info = new WidgetValue.WidgetValueInfo(getWidgetName(), isMultipleSelection(), isRemoveRepeat());
		Object value = widgetValue.createAttrResult(info, cal, config);
		try {
			JSONObject jsonObject = this.createJSONDataByDefaultValue(value, cal);
			if(widgetName!=null){
				jo.put(widgetName.toUpperCase(), jsonObject);
			}
        } catch (Exception e) {
        	FRLoggerFactory.getLogger().error(e.getMessage(),e);
        }
	}

	/**
	 * Evaluates the same widget value with an empty config object and returns its string form, or
	 * null when there is no value.
	 */
	public String getDataBindDefaultValue(Calculator cal){
		if(this.widgetValue==null){
	        this.widgetValue = new WidgetValue();
        }
		WidgetValue.WidgetValueInfo info = new WidgetValue.WidgetValueInfo(getWidgetName(), isMultipleSelection(),isRemoveRepeat());
		Object defaultValue = widgetValue.createAttrResult(info, cal, JSONObject.create());
		return defaultValue!= null ? defaultValue.toString() : null;
	}

	@Override
    public JSONObject createJSONConfig(Repository arg0, Calculator calculator, NodeVisitor nodeVisitor) throws JSONException {

		// Adds the tree-specific client options on top of the settings the superclass produces.
		JSONObject jo = super.createJSONConfig(arg0, calculator, nodeVisitor);
		jo.put("render",true);

		try {
			jo.put("autoMode", true);
        } catch (JSONException e) {
        	FRLoggerFactory.getLogger().error(e.getMessage(),e);
        }
		jo.put("mode","remote");
		// async follows the ajax flag, so the client asks for one layer at a time only in ajax
		// mode.
		jo.put("async",this.treeAttr.isAjax());
		jo.put("mutiSelection", treeAttr.isMultipleSelection());  //动用之前的mutiSelection，不给数据还不影响
		// The delimiter is ";" for multi-selection and "," otherwise; TreeDataBuilder splits a
		// string default value with the same delimiter.
		jo.put("delimiter", getDelimiter());
		jo.put("selectLeafOnly", treeAttr.isSelectLeafOnly());
		jo.put("returnFullPath", treeAttr.isReturnFullPath());

		// The dependence list is sent only when at least one parameter name exists.
		String[] depends = dependence(calculator);
		if(!ArrayUtils.isEmpty(depends)){
			jo.put("dependence",depends);
		}

		if(joData!=null){
			// The prepared default-value data is sent once and then dropped, so a second config
			// call without a new createValueResult omits it.
			jo.put("controlAttr", joData);
			joData = null;
		}
		if(nodeVisitor!=null){
			// Lets the visitor see the finished config under the "needcache" key.
			nodeVisitor.visit("needcache", jo);
		}
		return jo;
	}

	private String getDelimiter() {
		return treeAttr.isMultipleSelection() ? ";" : ",";
	}


	private JSONObject createJSONDataByDefaultValue(Object value, Calculator cal) throws Exception {
		// Replaces any earlier joData. A null value is stored as "" and, like an empty string,
		// returns before any tree data is built.
		joData = JSONObject.create();
		// 'value'这个字段的赋值应该给ExtConfig，统一管理.
		joData.put("value", value == null ? "" : value);
		if(value == null || value.toString().length() == 0 ) {
			return joData;
		}
		if(isLayerBuild){
			// In the layer-config mode the complete data is sent, with no filter.
			TreeComboboxData treeComboboxData = new TreeComboboxData(cloneLayerConfig(), "" , getTreeAttr(), isRemoveRepeat());
			treeComboboxData.init(cal);
			JSONArray array = treeComboboxData.toJSONArray();
			joData.put("data", array);

		}else {
			// Paging is reset so that the whole tree comes back and count starts at zero.
			start = 0;
			limit = 0;
			count = 0;
			// Uses a fresh layerMap instead of the session's. Only in ajax mode is the value
			// passed as the default, so only the branches along the selected paths are expanded
			// and descended; otherwise every node is expanded.
			List treeNodes = generatedDirectTreeData(new HashMap(), cal,  StringUtils.EMPTY, getTreeAttr().isAjax() ? value : null, null);
			joData.put("data", JQNode.QNode.createTreeNode(treeNodes, isAjax()));

			// Every dependency name of the value and of the dictionaries is evaluated as "$name"
			// and sent upper-cased, so the client knows which parameter values this data was built
			// with.
			String[] depends = ArrayUtils.addAll(widgetValue.dependence(cal), dependence(cal));
			if(depends.length > 0){
				JSONObject jo = new JSONObject();
				for(int i = 0; i < depends.length; i++){
					Object dependValue = cal.evalValue("$" + depends[i]);
					jo.put(depends[i].toUpperCase(), dependValue);
				}
				//存放对应的依赖的值
				joData.put("dependence", jo);
			}
		}
		return joData;
	}

	/**
	 * A node id is the dash-joined sequence of sibling positions, so the number of segments is the
	 * depth of the clicked node: id "2-5" gives layer 2, and its children come from layer index 2.
	 * A missing id loads the roots at layer 0.
	 */
	private JSONArray loadAjaxTreeData(SessionIDInfor sessionIDInfor, Calculator calculator, HttpServletRequest req) throws Exception {//ajax的方式重新载入树'
		String id=WebUtils.getHTTPRequestParameter(req,"id");
		String value=WebUtils.getHTTPRequestParameter(req, "value");
		String parentValueArray = WebUtils.getHTTPRequestParameter(req, "parent_values");
		int layer = 0;
		if(id != null){
			layer = id.split("-").length;
		}
		// Layer values are installed before the dependence namespace is pushed. Only the
		// dependence namespace is removed in the finally block.
		createData(value, sessionIDInfor, layer, id, parentValueArray, calculator);
		String dependence = WebUtils.getHTTPRequestParameter(req, "dependence");
		FieldEditor.DependenceNameSpace dependenceNameSpace = new FieldEditor.DependenceNameSpace(dependence);
		calculator.pushNameSpace(dependenceNameSpace);
		try {
			return loadAjaxTreeNode(sessionIDInfor, id,value,layer,calculator, req);
		} finally {
			calculator.removeNameSpace(dependenceNameSpace);
		}
	}

	/**
	 * Records the expanded node's value as LAYER<layer> in the session layerMap. When an id is
	 * given, it also rebuilds LAYER1 to LAYER(layer-1) from parent_values. For id "1-3-2" with
	 * parent_values ["a","b"]: key "1" gets "a" and LAYER1="a", key "1-3" gets "b" and LAYER2="b",
	 * and LAYER3 is the value. Nothing is recorded or pushed when value is null.
	 */
	private void createData(String value, SessionIDInfor sessionIDInfor, int layer, String id, String parentValueArray, Calculator calculator) throws JSONException {
		if (value != null) {
			Map layerMap = (Map) sessionIDInfor.getAttribute("layerMap");
			if(layerMap == null){
				layerMap = new HashMap();
				sessionIDInfor.setAttribute("layerMap", layerMap);
			}
			layerMap.put("LAYER" + Integer.toString(layer), value);
			if(id != null){
				JSONArray parentValues = JSONArray.create();
				// Only a string enclosed in square brackets is parsed. Otherwise, or for positions
				// beyond the array, LAYERi is read from the id-prefix key left in the session by
				// an earlier request, and is null if no such key exists.
				if(parentValueArray != null && parentValueArray.startsWith("[") && parentValueArray.endsWith("]")){
					parentValues = new JSONArray(parentValueArray);
				}
				for (int i = 0; i < layer - 1; i++) {
					String [] indexs = id.split("-");
					String[] parentIds = ArrayUtils.subarray(indexs, 0, i + 1);
					if(i < parentValues.length()){
						String parentId = StableUtils.join(parentIds, "-");
						layerMap.put(parentId, parentValues.get(i));
					}
					// The id prefix of length i+1 names the ancestor at depth i+1, which is why
					// its stored value becomes LAYER(i+1).
					layerMap.put("LAYER" + Integer.toString(i + 1), layerMap.get(StableUtils.join(parentIds, "-")));
				}
			}
			// Exposes the layer values to the dictionaries as LAYERn names.
			calculator .pushNameSpace(new TreeLayerNameSpace(layerMap));
		}
	}

	private JSONArray loadAjaxTreeNode(SessionIDInfor sessionIDInfor, String id,String value,int layer, Calculator calculator, HttpServletRequest req) throws Exception{
		// Paging parameters must be read before either builder runs, because both consult start
		// and limit.
		initStartLimit(req);
		// Per-layer dictionaries win over the table dictionary; with neither configured the result
		// is null.
		if(this.getTreeNodeAttr() != null){
			return loadAjaxTreeNodeByLayerBuild(sessionIDInfor, id, layer, calculator, req);
		}else if(getDictionary() != null){
			return loadAjaxTreeNodeByAutoBuild(id,value,calculator, req);
		}
		return null;
	}

	private JSONArray loadAjaxTreeNodeByLayerBuild(SessionIDInfor sessionIDInfor, String id, int layer,
			Calculator calculator, HttpServletRequest req) throws Exception {
		// A depth at or beyond the last configured layer has no children to load.
		if (layer >= this.getTreeNodeAttr().length) {
			return null;
		}
		TreeNodeAttr tna = this.getTreeNodeAttr()[layer];
		List<JQNode> treeNodes = new ArrayList<JQNode>();
		produceAjaxTreeNode(sessionIDInfor, tna, id, layer, treeNodes, calculator, req);
		return JQNode.toJSONArray(treeNodes);
	}

	/**
	 * Builds the model on first use and returns the cached one afterwards, even if the
	 * calculator's parameters have changed; callers use refreshDataModel to rebuild it.
	 */
	private RecursionDataModel getDataModel(Calculator calculator){
		if(cacheDataModel == null){
			cacheDataModel = createDataModel(calculator);
		}
		return cacheDataModel;
	}

	/**
	 * Without a TableDataDictionary the model is empty, with mark and parent fields 0. A table
	 * that already produces a recursive model is used as is. Otherwise only a NameTableData
	 * wrapping a RecursionTableData yields the mark/parent settings; the cast throws
	 * ClassCastException if it wraps another kind of table, and any other table type gives an
	 * empty model.
	 */
	private RecursionDataModel createDataModel(Calculator calculator) {
		if(getDictionary() == null){
			return new RecursionDataModel(DataModel.EMPTY_DATAMODEL, 0, 0);
		}

		TableData tableData = getDictionary().getTableData();
		DataModel dataModel = tableData.createDataModel(calculator);
        if(dataModel instanceof RecursionDataModel){
        	return (RecursionDataModel)dataModel;
        }

        RecursionTableData recursionTableData = null;
        if(tableData instanceof NameTableData){
        	recursionTableData = (RecursionTableData)((NameTableData)tableData).getTableData();
        	if(recursionTableData == null){
        		recursionTableData = (RecursionTableData)((NameTableData)tableData).createTableData(calculator);
        	}
        }

        return createRecursionDataModel(recursionTableData, dataModel);
	}

	/**
	 * Resolves each key column by name first. Without a name, the stored index string is first
	 * looked up as a column name and, if none is found, parsed as a number. For example, an empty
	 * mark name and index 2 search for a column named "2" and then use column 2; an unparsable
	 * parent string leaves -1.
	 */
	private RecursionDataModel createRecursionDataModel(RecursionTableData recursionTableData,
			DataModel dataModel) {
		if(recursionTableData == null){
			return new RecursionDataModel(DataModel.EMPTY_DATAMODEL, 0, 0);
		}

   		String markFieldName = recursionTableData.getMarkFieldName();
   		String strMarkField = recursionTableData.getMarkFieldIndex() + "";
   		String strParentField = recursionTableData.getParentmarkFields();
   		String parentFieldName = recursionTableData.getParentmarkFieldName();
   		int field = -1, parentField = -1;
   		if(StringUtils.isNotEmpty(markFieldName)){
   			field = getIndexByColumnName(dataModel, markFieldName);
   		} else {
   			field = getIndexByColumnName(dataModel, strMarkField);
   		}
   		if(StringUtils.isNotEmpty(parentFieldName)){
   			parentField = getIndexByColumnName(dataModel, parentFieldName);
   		} else {
   			parentField = getIndexByColumnName(dataModel, strParentField);
   		}
   		if(field == -1){
   			try {
   				field = Integer.parseInt(strMarkField);
   			} catch (Exception e) {
   				field = -1;
   			}
   		}
   		if(parentField == -1){
   			try{
   				parentField = Integer.parseInt(strParentField);
   			}catch (Exception e) {
   				parentField = -1;
   			}
   		}

   		return new RecursionDataModel(dataModel, field, parentField);
	}
	/**
	 * Returns the first column whose name equals columnName, or -1 when none does or when reading
	 * the columns throws.
	 */
	private int getIndexByColumnName(DataModel dataModel, String columnName){
		try {
			for (int i = 0, len = dataModel.getColumnCount(); i < len; i++) {
				if(ComparatorUtils.equals(dataModel.getColumnName(i), columnName)){
					return i;
				}
			}
		} catch (Throwable throwable) {
			
		}
		return -1;
	}
	/**
	 * True only for a JSON object with at least one key; null, "{}" or text that does not parse
	 * all keep the cached model.
	 */
	private boolean shouldRefreshDataModel(String dependence){
		if(dependence == null){
			return false;
		}
		try {
			JSONObject jo = new JSONObject(dependence);
			if(jo.length() > 0){
				return true;
			}
		} catch (JSONException e) {
		}
		return false;
	}

	/**
	 * Rebuilds with the calculator's current namespaces, so values from a just-pushed dependence
	 * namespace take effect.
	 */
	private void refreshDataModel(Calculator calculator){
		cacheDataModel = createDataModel(calculator);
	}

	/**
	 * Loads one level of the auto-built tree. The clicked node's value is mapped to its mark-field
	 * id, and every row whose value path ends at this depth under that id becomes a child.
	 * Children are numbered 1, 2, and so on in row order and appended to the clicked id, so the
	 * children of "4" are "4-1", "4-2", and so on.
	 */
	private JSONArray loadAjaxTreeNodeByAutoBuild(String id, String value, Calculator cal, HttpServletRequest req) throws Exception {

		List<JQNode> treeNodes = new ArrayList<JQNode>();
		int layer = 0;
		if(id!=null){
			layer = id.split("-").length;
		}
		TableDataDictionary tableDataDict = getDictionary();

		String dependence = WebUtils.getHTTPRequestParameter(req, "dependence");
		if(shouldRefreshDataModel(dependence)){
			refreshDataModel(cal);
		}
		RecursionDataModel dataModel = getDataModel(cal);

		Object[][] valuePaths = dataModel.getValuePath();

		// This local counter numbers the children of this request and is separate from the count
		// field.
		int count = 1;
		// With a null value (root request) parentID is null and only layer 0 rows are meant.
		Object parentID = getIDByValue(tableDataDict,value,cal);
		for(int i = 0, len = dataModel.getRowCount(); i < len; i++){
			if(needToAddNode(valuePaths[i],layer,parentID)){
				String currentId = id == null ? (count) + "" : id + "-" + count;
				// Key and value columns are resolved against the current model for each matching
				// row; a null cell in either column makes toString throw.
				int valueFieldIndex = tableDataDict.getValueColumnIndex(dataModel);
				int keyFieldIndex = tableDataDict.getKeyColumnIndex(dataModel);
				String key = dataModel.getValueAt(i, keyFieldIndex).toString();
				String value1 = dataModel.getValueAt(i, valueFieldIndex).toString();
				boolean hasChild = dataModel.hasChildren(i);
				treeNodes.add(new JQNode(currentId, key, value1, hasChild));
				count++;
			}
		}
		// With paging active, a start at or past the number of children yields an empty array;
		// otherwise every child is returned and limit does not cut the list here.
		if(start >= 0 && limit != 0){
			if(start >= treeNodes.size()){
				return JSONArray.create();
			}
		}

		return JQNode.toJSONArray(treeNodes);
	}

	/**
	 * Both values are parsed in order: if startIndex fails, neither field changes; if only
	 * limitIndex fails, start is already updated. Missing parameters leave the values from the
	 * previous request in place.
	 */
	private void initStartLimit(HttpServletRequest req) {
		String startStr = WebUtils.getHTTPRequestParameter(req, "startIndex");
		String limitStr = WebUtils.getHTTPRequestParameter(req, "limitIndex");
		
		try{
			start = Integer.parseInt(startStr);
			limit = Integer.parseInt(limitStr);
		}catch(Exception e){
			//数据格式不相容，静默
		}
        
    }

	/**
	 * A row qualifies when getNotNullLength of its value path equals layer + 1 and, below the
	 * root, its entry at layer - 1 equals the parent id. For layer 2 that means a path of length 3
	 * whose second entry is the clicked node's id.
	 */
	private boolean needToAddNode(Object[] value, int layer, Object parentID) {
		return RecursionDataModel.getNotNullLength(value) == layer + 1 && (layer == 0 || ComparatorUtils.equals(value[layer - 1], parentID));
	}

	/**
	 * Scans rows in order and returns the mark-field value of the first row whose key equals
	 * keyText; a null keyText or no match gives null.
	 */
	private Object getIDByValue(TableDataDictionary tableDataDict, String keyText, Calculator cal) throws Exception {
		if(keyText==null){
			return null;
		}
		RecursionDataModel dataModel = getDataModel(cal);
		for(int i=0,rcnt=dataModel.getRowCount();i<rcnt;i++){
			int keyFieldIndex = tableDataDict.getKeyColumnIndex(dataModel);
			Object key = dataModel.getValueAt(i, keyFieldIndex);
			if(ComparatorUtils.equals(keyText, key)){//相等的话,返回id字段的值
				return dataModel.getValueAt(i, dataModel.getMarkField());
			}
		}
		return null;

	}

	private void produceAjaxTreeNode(SessionIDInfor sessionIDInfor, TreeNodeAttr tna, String id, int layer, List treeNodes, Calculator cal, HttpServletRequest req) throws Exception{
	    ParameterMapNameSpace ns = null;
        FieldEditor.DependenceNameSpace dns = null;
        // Only a reload request installs the session parameters and then the dependence values, so
        // later namespaces can shadow earlier ones.
        if("true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "reload"))){
             ns = ParameterMapNameSpace.create(sessionIDInfor
                             .getParameterMap4Execute());
             // 先把依赖的值挂上
             dns = new FieldEditor.DependenceNameSpace(WebUtils.getHTTPRequestParameter(req, "dependence"));
             cal.pushNameSpace(ns);
             cal.pushNameSpace(dns);
        }
    	// Reset comes before entrys so the dictionary is read again under the namespaces now
    	// active.
    	tna.getDictionary().reset();
    	Iterator mvIt = tna.getDictionary().entrys(cal);
    	Condition condition = tna.getDictionary().getCondition();
    	// The same session map that createData filled, so the condition and child lookups see the
    	// ancestors' values.
    	Map layerMap = (Map)sessionIDInfor.getAttribute("layerMap");
    	if(layerMap == null){
    		layerMap = new HashMap();
    		sessionIDInfor.setAttribute("layerMap", layerMap);
    	}
    	produceAjaxTreeNodeIntoList(treeNodes, mvIt, layerMap, layer, condition, id, cal);
    	cal.removeNameSpace(ns);
    	cal.removeNameSpace(dns);
	}

	/**
	 * Walks the dictionary entries of one layer. Entries with both model and view null are
	 * ignored. LAYER<layer+1> is set to each candidate before its condition is evaluated. Siblings
	 * are numbered by cnt, which also advances for duplicates dropped by remove-repeat. The first
	 * start qualifying nodes are skipped and at most limit are added; with start 10 and limit 5,
	 * nodes 11 to 15 are returned.
	 */
	private void produceAjaxTreeNodeIntoList(List treeNodes, Iterator mvIt, Map layerMap, int layer, Condition condition, String id, Calculator cal) throws Exception {
		int cnt = 1;
		int tempCount = 0;
		Set filterSet = new HashSet();
		int tempLimit = 0;
		while (mvIt.hasNext()) {
			Dictionary.MV now = (Dictionary.MV)mvIt.next();
			Object n = now.getModel();
			Object v = now.getView();

			if(n != null || v != null){
				// The limit is checked before the next entry is processed, so exactly limit nodes
				// at most are added; 0 disables it.
				if(limit != 0){
					if(tempLimit >= limit){
						break;
					}
				}

				// Written into the shared map before the condition runs; the value of the last
				// entry visited stays in the session map afterwards.
				layerMap.put("LAYER" + (layer + 1), n);
				if(condition != null && !condition.eval(n, cal)){
					continue;
				}
				String selfId;
				if (layer == 0) {
					selfId = "" + (cnt);
				} else {
					selfId = id + "-" + (cnt);
				}
				// Duplicates are recognised by equality of the MV entries, and start counts
				// distinct entries only.
				if(isRemoveRepeat()){//去除重复
					if(!filterSet.contains(now)){
						filterSet.add(now);
						if(filterSet.size() > start){
							treeNodes.add(new JQNode(selfId,FieldEditor.toJSONString(n),FieldEditor.toJSONString(v),hasChildrenForLayerBuild(cal, layer, layerMap)));
							tempLimit ++;
						}
					}
				}else{
					tempCount++;
					if(tempCount > start){
						treeNodes.add(new JQNode(selfId,FieldEditor.toJSONString(n),FieldEditor.toJSONString(v),hasChildrenForLayerBuild(cal, layer, layerMap)));
						tempLimit ++;
					}
				}
				cnt++;
			}
		}
	}

	/**
	 * Decides whether a layered node shows an expand handle. The last layer never has children. In
	 * performance-first mode every other layer reports true without a query. Otherwise the next
	 * layer's dictionary is evaluated with the current layerMap, and any entry means children
	 * exist.
	 */
	protected boolean hasChildrenForLayerBuild(Calculator cal, int layer, Map layerMap){
		if(this.isPerformanceFirst()){
			return treeNodeAttr.length != layer + 1;
		}
		
		if (treeNodeAttr.length == layer + 1) {// 没有下级
			return false;
		}
		TreeLayerNameSpace treeNS = new TreeLayerNameSpace(layerMap);
		cal.pushNameSpace(treeNS);
		
		TreeNodeAttr tna=this.getTreeNodeAttr()[layer + 1];
		try {
			tna.getDictionary().reset();
			Iterator it = tna.getDictionary().entrys(cal);
			if (it.hasNext()) {
				return true;
			}
		} catch (Exception e) {
			// A dictionary that fails to evaluate is treated as having children, so the client may
			// still try to expand the node.
			cal.removeNameSpace(treeNS);
			return true;
		}
		return false;
	}

	/**
	 * Returns the whole tree at once. Session parameters and dependence values are pushed, the
	 * cached model is rebuilt when the dependence has keys, and paging is cleared. The namespaces
	 * are removed in reverse order afterwards.
	 */
	public JSONArray loadDirectTreeData(SessionIDInfor sessionIDInfor,
			Calculator cal, HttpServletRequest req) throws Exception {
		String dependence = WebUtils.getHTTPRequestParameter(req, "dependence");
        ParameterMapNameSpace ns = ParameterMapNameSpace.create(sessionIDInfor
                        .getParameterMap4Execute());
        // 先把依赖的值挂上
        FieldEditor.DependenceNameSpace dns = new FieldEditor.DependenceNameSpace(dependence);
        cal.pushNameSpace(ns);
        cal.pushNameSpace(dns);
        
        if(shouldRefreshDataModel(dependence)){
			refreshDataModel(cal);
		}

        Map layerMap = (Map)sessionIDInfor.getAttribute("layerMap");
        if(layerMap == null){
        	// A missing session map is replaced by a new one that is not stored back into the
        	// session.
        	layerMap = new HashMap();
        }
        start = 0;
        limit = 0;
        count = 0;
        List treeNodes = generatedDirectTreeData(layerMap, cal, StringUtils.EMPTY,null,null);
        cal.removeNameSpace(dns);
        cal.removeNameSpace(ns);//去掉依赖的值
        return JQNode.QNode.createTreeNode(treeNodes,false);
	}

	/**
	 * Dispatches to the layered or the auto-built traversal into one flat node list; with neither
	 * configured the list is empty. The layered walk starts at layer 0, where node ids use only
	 * the sibling number, so the root parent id "0" appears only as the roots' parent.
	 */
	private List generatedDirectTreeData(Map layerMap, Calculator cal, String filterValue, Object defaultValue, HttpServletRequest req) throws Exception {
		List treeNodes = new ArrayList();

		if(this.getTreeNodeAttr()!=null){
			traversalTreeDataByLayerBuild(layerMap, cal, "0", 0 ,treeNodes, new HashSet(), filterValue,0, defaultValue, new HashSet());
		}else if(this.getDictionary() != null){
			traversalTreeDataByAutoBuild(cal,treeNodes,filterValue,defaultValue);
		}

		//如果具体到某一点树节点，那么选择性显示，不然全部展开。
		if(StringUtils.isNotEmpty(filterValue) && req != null && WebUtils.getDevice(req).isMobile()){//手机端
			Iterator iterator = treeNodes.iterator();
			while(iterator.hasNext()){
				JQNode.QNode node = (JQNode.QNode) iterator.next();
				if(!node.isExpand()){
					iterator .remove();
				}
			}
		}

		return treeNodes;
	}

	/**
	 * Builds the filtered tree. Paging comes from the request and the node count restarts at zero.
	 * On reload all dictionaries are reset and the dependence values are pushed before the model
	 * refresh, so both see the new parameters.
	 */
	private List generatedFilterTreeData(SessionIDInfor sessionIDInfor, Calculator cal, HttpServletRequest req) throws Exception {
		initStartLimit(req);
		String filterValue = WebUtils.getHTTPRequestParameter(req, "dataFilter");
		count = 0;//查询个数先置空
		if("true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "reload"))){//树形菜单自动重新加载下一层相关节点，会带上该参数
			String dependence = WebUtils.getHTTPRequestParameter(req, "dependence");
			resetAllDictionary();
			cal.pushNameSpace(new FieldEditor.DependenceNameSpace(dependence));//由于树有依赖参数可能是过滤条件，所以加上
			if(shouldRefreshDataModel(dependence)){
				refreshDataModel(cal);
			}
		}
		Map layerMap = initLayerMap(filterValue,sessionIDInfor);
		return generatedDirectTreeData(layerMap, cal, filterValue, null, req);
	}

	/**
	 * 有过滤条件时返回新的layerMap，否则返回会话中的layerMap
	 * @param filterValue         过滤条件
	 * @param sessionIDInfor  SessionIDInfor
	 * @return layerMap
	 */
	protected Map initLayerMap(String filterValue,SessionIDInfor sessionIDInfor) {
		//如果没有过滤条件，则用原来的layerMap，用户用勾选树的时候有可能用到上次layerMap，过滤时则不需要
		if(StringUtils.isNotEmpty(filterValue)){
			// A fresh map keeps the filtered walk from being steered by layer values saved in the
			// session.
			return new HashMap();
		}

		Map layerMap = (Map)sessionIDInfor.getAttribute("layerMap");
        if(layerMap == null){
        	layerMap = new HashMap();
        }
		return layerMap;
	}

	/**
	 * Resets the dictionary of every layer and the widget's table dictionary, so the next entrys
	 * call re-reads the data.
	 */
	private void resetAllDictionary() {
		if(treeNodeAttr != null){
        	int len = treeNodeAttr.length;
        	for (int i = 0; i < len; i++) {
        		treeNodeAttr[i].getDictionary().reset();
        	}
        }
		Dictionary dictionary = getDictionary();
		if(dictionary != null){
			dictionary.reset();
		}
	}

	/**
	 * Depth-first walk of the layered dictionaries. Each entry is deduplicated by model value
	 * within one parent and stored under key "layer+1". It is checked against the layer condition
	 * and the filter, added through TreeDataBuilder, and, when expanded, followed by its children
	 * before the next sibling. The walk stops at the last layer or once count reaches a non-zero
	 * limit.
	 */
	private void traversalTreeDataByLayerBuild(Map layerMap, Calculator cal, String parentId, int layer, List treeNodes, Set filterSet, String filterValue, int tempCount, Object defaultValue, HashSet currentData) throws Exception {
		if(layer == treeNodeAttr.length){
			return;
		}
		int cnt =1;
		Dictionary dictionary = treeNodeAttr[layer].getDictionary();
		dictionary.reset();
		Iterator mvIt = dictionary.entrys(cal);
		Condition condition = dictionary.getCondition();
		// Splits the filter text into the filter paths used by isNotSelf and skipNode.
		ArrayList fliterList = new ArrayList();//因为可能是多过滤值，所以这里转一下。
		TreeComboBoxDataFilter.createFilterArrayList(filterValue, fliterList);
		while (mvIt.hasNext()) {
			Dictionary.MV mv = (Dictionary.MV)mvIt.next();

			// count is shared by all recursion levels, so the limit caps the total number of
			// nodes, not the nodes per layer.
			if(limit != 0 && count >= limit){
				break;
			}

			Object n = mv.getModel();
			// currentData is new for each call, so the same model value can appear under different
			// parents but only once per parent.
			if(currentData.contains(n)){
				continue;
			}
			currentData.add(n);
			// Unlike the ajax path, the key here is the plain layer number with no LAYER prefix.
			layerMap.put(Utils.objectToString(layer + 1), n);
			TreeLayerNameSpace treeNS = new TreeLayerNameSpace(layerMap);
			cal.pushNameSpace(treeNS);
			Object v = mv.getView();

			if(condition != null && !condition.eval(n, cal)){
				cal.removeNameSpace(treeNS);
				continue;
			}

			boolean leaf = layer == treeNodeAttr.length - 1;
			// The value is true when the node is on the last layer or skipNode accepts the next
			// layer, and false only when the next layer exists and skipNode rejects it.
			boolean hasChild = layer < treeNodeAttr.length - 1 && !skipNode(fliterList, layerMap, cal, layer + 1) ? false : true;//判断孩子节点是否包含过滤条件
			// True when neither the node's model text nor its view text matches any filter path at
			// this layer.
			boolean dictFilter = isNotSelf(fliterList, Utils.objectToString(v), Utils.objectToString(n), layer);
			// The node is dropped only when it does not match the filter itself and the
			// child-layer check above came out true.
			if(dictFilter && hasChild){
				cal.removeNameSpace(treeNS);
				continue;
			}


			// The builder gets count and sees its own copy, so the updated total is read back
			// right after the node is added.
			TreeDataBuilder builder = new TreeDataBuilder(count, tempCount, layer, cnt, parentId, defaultValue, isMultipleSelection(), getDelimiter(), v, n);
			builder.traversalTreeNode(treeNodes, isRemoveRepeat(), filterSet, mv, start, leaf);
			count = builder.count;

			cal.removeNameSpace(treeNS);
			// dictFilter true means this node did not match itself, so its children are still
			// filtered; a matching node passes an empty filter so all its descendants show.
			traversalChildLayer(layerMap, cal, layer, treeNodes, filterSet, filterValue, dictFilter, builder);
			cnt ++;
		}
	}

	private void traversalChildLayer(Map layerMap, Calculator cal, int layer,
			List treeNodes, Set filterSet, String filterValue,boolean dictFilter,
			TreeDataBuilder builder) throws Exception {
		if(builder.isExpand){//展开时才遍历下一层
			TreeLayerNameSpace treeNS = new TreeLayerNameSpace(layerMap);
			cal.pushNameSpace(treeNS);
			//上次没过滤的只传上filterValue,上次已过滤传空,否则不光子节点,其它树形都被过滤掉了
			traversalTreeDataByLayerBuild(layerMap, cal, builder.id, layer + 1 ,treeNodes, filterSet, dictFilter ? filterValue : StringUtils.EMPTY, builder.repeatCount, builder.newValue, new HashSet());
			cal.removeNameSpace(treeNS);
		}
	}

	/**
	 * True when no filter path matches the pair at this layer; an empty filter list always yields
	 * true.
	 */
	private boolean isNotSelf(List fliterList, String v, String n, int layer) {
		for (int i = 0; i < fliterList.size(); i++) {
			if(TreeComboBoxDataFilter.fixFilterValueOrText((String[])fliterList.get(i), n, v, layer)){
				return false;
			}
		}
		return true;
	}

	/**
	 * Creates one QNode per row, keyed by the row's id, and lets setNodeExpandForTraversal mark
	 * expansions. When nothing matched, no node is added at all. Otherwise every row is emitted in
	 * row order; rows sharing an id emit the last node built for that id once per row.
	 */
	private void traversalTreeDataByAutoBuild(Calculator cal, List treeNodes, String filterValue, Object defaultValue) throws Exception {
		TableDataDictionary tableDataDict = getDictionary();
		RecursionDataModel dataModel = getDataModel(cal);
		Map map = new HashMap();
		Map idMap = new HashMap();
		for(int i = 0; i < dataModel.getRowCount(); i++){
			String currentId = Integer.toString(i);
			String id = dataModel.getId(i);
			// The key column becomes the node value and the value column its text; a null cell
			// makes toString throw.
			map.put(id, new JQNode.QNode(id, dataModel.getParentId(i), dataModel.getValueAt(i, tableDataDict.getKeyColumnIndex(dataModel)).toString(), dataModel.getValueAt(i, tableDataDict.getValueColumnIndex(dataModel)).toString(), this.treeAttr.isMultipleSelection(), 0, false, dataModel.hasChildren(i)));
			idMap.put(currentId, id);
		}
		//使得filterValue的父子都显示
		boolean match = setNodeExpandForTraversal(map, dataModel, tableDataDict, filterValue, defaultValue);
		//遍历节点.把需要放到treeNodes中节点放入treeNodes中
		if(match){
			for(int i = 0; i < dataModel.getRowCount(); i++){
				JQNode.QNode hmQNode = (JQNode.QNode) map.get(idMap.get(Integer.toString(i)));
				treeNodes.add(hmQNode);
			}
		}
	}

	/**
	 * For each row with an id, unless it lies under an already matched node, the method tests the
	 * key and value against the filter and lets checkItem set flag[0] (expand this node) and
	 * flag[1] (open its ancestors). It returns whether any row matched. An exception ends the scan
	 * early and returns the match state reached so far.
	 */
	private boolean setNodeExpandForTraversal(Map nodeMap, RecursionDataModel dataModel, TableDataDictionary tableDataDict, String filterValue, Object defaultValue){
		// An array so that checkItem can write both flags back; both are cleared before each row.
		final   boolean[] flag = new boolean[]{false, false};
		boolean match = false;
		ArrayList defaultList = new ArrayList();
		ArrayList fliterList = new ArrayList();
		TreeComboBoxDataFilter.createArrayList(defaultValue, defaultList, filterValue, fliterList);
		JQNode.QNode qnode;
		Set matchNodes = new HashSet();
		try{
			for(int i = 0; i < dataModel.getRowCount(); i++){
				String id = dataModel.getId(i);
				if(id != null && !expandFilteredNode(matchNodes, nodeMap, id)){
					String pid = dataModel.getParentId(i);
					String key = dataModel.getValueAt(i, tableDataDict.getKeyColumnIndex(dataModel)).toString();
					String value = dataModel.getValueAt(i, tableDataDict.getValueColumnIndex(dataModel)).toString();

					flag[0] = false;
					flag[1] = false;

					if(TreeComboBoxDataFilter.indexOfIgnoreCase(key, filterValue) || TreeComboBoxDataFilter.indexOfIgnoreCase(value, filterValue)){
						match=true;
					}

					TreeComboBoxDataFilter.checkItem(id, value, key, filterValue, fliterList, defaultValue, defaultList, flag);
					boolean isExpand = flag[0];
					boolean shouldToOpenParentOfSon = flag[1];

					match = isExpand || match;

					qnode = (JQNode.QNode) nodeMap.get(id);
					if(qnode != null && isExpand){
						qnode.setExpand(true);
						if(StringUtils.isNotEmpty(filterValue)){
							// Only filtered matches are remembered, so later descendants of a
							// match are expanded by expandFilteredNode without being tested.
							matchNodes.add(id);
						}
					}

					if(shouldToOpenParentOfSon){
						// Climbs through parent ids, expanding each ancestor, and stops at a
						// missing parent or one already expanded, so shared ancestors are walked
						// once.
						while(isExpand && (qnode = (JQNode.QNode) nodeMap.get(pid)) != null && !qnode.isExpand()){
							qnode.setExpand(true);
							pid = qnode.getParentID();
						}
					}
				}
			}
		}catch(Exception e){
		}

		return match;
	}

	/**
	 * True when id starts with a matched id followed by "-" and a node exists for it; that node is
	 * expanded and the caller skips its own checks. For a match "1-2", the id "1-2-5" qualifies
	 * and "1-20" does not.
	 */
	private boolean expandFilteredNode(Set matchNodes,Map nodeMap,  String id) {
		Iterator it = matchNodes.iterator();
		while(it.hasNext()){
			String next = (String)it.next();
			if(!id.startsWith(next + "-")){
				continue;
			}

			JQNode.QNode qNode = (JQNode.QNode) nodeMap.get(id);
			if(qNode != null){
				qNode.setExpand(true);
				return true;
			}
		}

		return false;
	}

	/**
	 * Walks the entries of the given layer that pass its condition. It returns false at the first
	 * entry that matches no filter path, or at a matching entry whose deeper layer again yields
	 * false. It returns true when all passing entries match and their subtrees also yield true,
	 * including when no entry passes the condition.
	 */
	private boolean skipNode(List fliterList, Map layerMap, Calculator cal, int layer) {
		Dictionary dictionary = treeNodeAttr[layer].getDictionary();
		dictionary.reset();
		Iterator mvIt = dictionary.entrys(cal);
		Condition condition = dictionary.getCondition();
		while (mvIt.hasNext()) {
			Dictionary.MV mv = (Dictionary.MV)mvIt.next();
			Object n = mv.getModel();
			// Each candidate's value overwrites that layer's key so the condition and deeper
			// layers are evaluated against it.
			layerMap.put(Utils.objectToString(layer + 1), n);
			TreeLayerNameSpace treeNS = new TreeLayerNameSpace(layerMap);
			cal.pushNameSpace(treeNS);
			Object v = mv.getView();

			try {
				if(condition != null && !condition.eval(n, cal)){
					continue;
				}
			} finally {
				cal.removeNameSpace(treeNS);
			}
			//不过滤自己，表示即使孩子节点满足过滤条件，孩子节点也要跳过。
			if(isNotSelf(fliterList, Utils.objectToString(v), Utils.objectToString(n), layer)){
				return false;
			}
			//一般的过滤方式。
			TreeLayerNameSpace treeNS1 = new TreeLayerNameSpace(layerMap);
			cal.pushNameSpace(treeNS1);
			if(layer < treeNodeAttr.length - 1 && !skipNode(fliterList, layerMap, cal, layer + 1)){
				return false;
			}
			cal.removeNameSpace(treeNS1);
		}
		return true;
	}

	@Override
	protected Map getConvertMap() {
		// 因为以前的树是自定义控件，总不能不带以前的confign参数吧。所以这里映射。
		Map convertMap = new HashMap();
		// Older event names all map to click, so configs written for them keep firing.
		convertMap.put("beforeedit", "click");
		convertMap.put("afteredit", "click");
		convertMap.put("stopedit", "click");
		return convertMap;
	}

	@Override
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// Handles one child tag per call; unknown tags are ignored after the superclass has seen
		// them.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("TreeAttr")) {
				TreeAttr ta = new TreeAttr();
				ta.readXML(reader);
				this.setTreeAttr(ta);
			} else if ("isLayerBuild".equals(tagName)) {
				this.isLayerBuild = reader.getAttrAsBoolean("isLayerBuild", false);
			} else if (tagName.equals("LayerConfig")){// 分层树
				if(layerConfigs == null){
					layerConfigs = new ArrayList<LayerConfig>();
				}
				LayerConfig config = new LayerConfig();
				reader.readXMLObject(config);
				layerConfigs.add(config);
			} else if (tagName.equals("TreeNodeAttr")) {
				TreeNodeAttr tna = new TreeNodeAttr();
				reader.readXMLObject(tna);
				treeNodeList.add(tna);
				this.setTreeNodeAttr((TreeNodeAttr[]) treeNodeList
						.toArray(new TreeNodeAttr[treeNodeList.size()]));
				this.nodeOrDict = this.getTreeNodeAttr();
			} else if ("isAutoBuild".equals(tagName)) {
				// The attribute names autoBuild and performanceFirst differ from their tag names
				// and must stay as writeXML writes them.
				this.setAutoBuild(reader.getAttrAsBoolean("autoBuild", false));
			}else if (tagName.equals("Dictionary")||"MVList".equals(tagName)) {
				// Both the Dictionary and the MVList tag fill the same dictionary field.
				this.dictionary=DataCoreXmlUtils.readXMLDictionary(reader);
				this.nodeOrDict = this.dictionary ;
			} else if ("widgetValue".equals(tagName)) {
				this.widgetValue = new WidgetValue();
				reader.readXMLObject(this.widgetValue);
			} else if ("text".equals(tagName)) {
                this.widgetValue = new WidgetValue(reader.getElementValue());
            } else if ("databinding".equals(tagName)) {
                this.widgetValue = new WidgetValue(DataBinding.String2DataBinding(reader.getElementValue()));
            } else if ("isPerformanceFirst".equals(tagName)){
            	this.setPerformanceFirst(reader.getAttrAsBoolean("performanceFirst", false));
            }
		}

	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		// Tag order here must match what readXML accepts: attributes, mode flag, layer configs,
		// node layers, flags, dictionary, then the widget value.
		super.writeXML(writer);
		if(this.treeAttr != null){
			this.treeAttr.writeXML(writer);
		}
		writer.startTAG("isLayerBuild").attr("isLayerBuild", isLayerBuild).end();
		if (layerConfigs != null){
			int len = layerConfigs.size();
			for (int i = 0; i < len; i++) {
				writer.startTAG("LayerConfig");
				layerConfigs.get(i).writeXML(writer);
				writer.end();
			}
		}
		if (treeNodeAttr != null) {
			int len = treeNodeAttr.length;
			for (int i = 0; i < len; i++) {
				writer.startTAG("TreeNodeAttr");
				treeNodeAttr[i].writeXML(writer);
				writer.end();
			}
		}
		writer.startTAG("isAutoBuild").attr("autoBuild", isAutoBuild).end();
		writer.startTAG("isPerformanceFirst").attr("performanceFirst", isPerformanceFirst).end();
		if (this.dictionary != null) {
        	GeneralXMLTools.writeXMLable(writer, this.dictionary, "Dictionary");
        }
        // A missing widget value is created and kept on the editor, so a widget value is always
        // written.
        if (this.widgetValue == null) {
            this.widgetValue = new WidgetValue();
        }
        this.widgetValue.writeXML(writer);
	}

	@Override
	public boolean equals(Object obj) {
		// treeAttr and the node-layer arrays are compared through ComparatorUtils, while
		// dependenceMap must be the very same object. layerConfigs, isLayerBuild and widgetValue
		// take no part in this comparison.
		return obj instanceof TreeEditor
				&& super.equals(obj) && ComparatorUtils.equals(this.treeAttr, ((TreeEditor) obj).treeAttr)
               && ComparatorUtils.equals(this.treeNodeAttr, ((TreeEditor) obj).treeNodeAttr)
               && this.dependenceMap==((TreeEditor) obj).dependenceMap;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		TreeEditor te=(TreeEditor) super.clone();
		if (treeAttr!=null) {
			// The clone gets its own copy of treeAttr. It shares the layer configs and the
			// TreeNodeAttr elements with this editor, and the TreeNodeAttr array itself is new.
			te.treeAttr=(TreeAttr)treeAttr.clone();
		}
		if (treeNodeAttr!=null) {
			List list=new ArrayList();
			int len = treeNodeAttr.length;
			for (int i = 0; i < len; i++) {
				list.add(treeNodeAttr[i]);
			}
			te.treeNodeAttr = (TreeNodeAttr[]) list.toArray(new TreeNodeAttr[list.size()]);
		}
		// The mode flags are copied explicitly after the superclass clone.
		te.isAutoBuild=isAutoBuild;
		te.isLayerBuild = isLayerBuild;
		te.layerConfigs = layerConfigs;
		return te;
	}


	public boolean isAutoBuild() {
		return isAutoBuild;
	}

	public void setAutoBuild(boolean isAutoBuild) {
		this.isAutoBuild = isAutoBuild;
	}

	public TableData getTableData() {
		return tableData;
	}

	public void setTableData(TableData tableData) {
		this.tableData = tableData;
	}

	@Override
	public TableDataDictionary getDictionary() {
		// Returns null for any dictionary that is not a TableDataDictionary, so the auto-built
		// paths treat such a widget as having no dictionary. dependence and getModuleValue read
		// the field directly.
		return dictionary instanceof TableDataDictionary ? (TableDataDictionary)this.dictionary : null;
	}

	/**
	 * Priority is node layers first, then a table dictionary, then layer configs wrapped in a
	 * NameObject named "Tree Layer Data", which setNodeOrDict recognises. Otherwise the last
	 * stored object is returned.
	 */
	public Object getNodeOrDict() {
		if (getTreeNodeAttr() != null) {
			return new TreeNodeWrapper(this.isPerformanceFirst,this.getTreeNodeAttr());
		}else if(getDictionary() != null){
			return this.getDictionary();
		}else if(this.isLayerBuild){
			LayerConfig[] configs = new LayerConfig[layerConfigs.size()];
			int i = 0;
			for(LayerConfig layerConfig : layerConfigs){
				configs[i] = layerConfig;
				i++;
			}
			return new NameObject("Tree Layer Data", configs);
		}
		return this.nodeOrDict;
	}

	/**
	 * Each recognised type switches the widget to that mode and clears the fields of the other
	 * modes; the array and the wrapper's array are used directly, not copied. A NameObject with
	 * another name, or any other type, is only stored.
	 */
	public void setNodeOrDict(Object nodeOrDict) {
		this.nodeOrDict = nodeOrDict;
		if (nodeOrDict instanceof TreeNodeAttr[]) {
			this.treeNodeAttr = (TreeNodeAttr[]) nodeOrDict;
			this.dictionary = null;
			this.isLayerBuild = false;
			this.layerConfigs = null;
		}else if(nodeOrDict instanceof TableDataDictionary){
			this.dictionary = (TableDataDictionary)nodeOrDict;
			this.treeNodeAttr = null;
			this.isLayerBuild = false;
			this.layerConfigs = null;
		}else if (nodeOrDict instanceof TreeNodeWrapper){
			this.treeNodeAttr = ((TreeNodeWrapper)nodeOrDict).getTreeNodeAttrs();
			this.isPerformanceFirst =  ((TreeNodeWrapper)nodeOrDict).isPerformanceFirst();
			this.dictionary = null;
			this.isLayerBuild = false;
			this.layerConfigs = null;
		}else if(nodeOrDict instanceof NameObject){
			NameObject obj = (NameObject)nodeOrDict;
			if("Tree Layer Data".equals(obj.getName())){
				this.treeNodeAttr = null;
				this.dictionary = null;
				this.isPerformanceFirst = false;
				this.isLayerBuild = true;
				layerConfigs = new ArrayList<LayerConfig>();
				// The configs are copied into a new list, so later changes to the NameObject's
				// array do not reach the editor.
				layerConfigs.addAll(Arrays.asList((LayerConfig[])(obj.getObject())));
			}
		}
		this.nodeOrDict = nodeOrDict;
	}
	
	public WidgetValue getWidgetValue() {
		return widgetValue;
	}

	public void setWidgetValue(WidgetValue widgetValue) {
		this.widgetValue = widgetValue;
	}

	public int[] getValueType(){
		return new int[] {1, 2, 3};
	}

	@Override
	public Object dealWithPresentableValue(String value) throws Exception {
		// Conversion happens only when full-path or multi-selection is on and the value is
		// enclosed in square brackets; everything else is returned unchanged.
		if((!getTreeAttr().isReturnFullPath() && !getTreeAttr().isMultipleSelection())
				|| value == null || !value.startsWith("[") || !value.endsWith("]") ){
			return value;
		}
		return JSONArray2DToFArray(value);
	}

	//((["1","2"],["3","4"])) to ([1,2],[3,4]).
	private FArray JSONArray2DToFArray(String jsonStr) throws JSONException {
		JSONArray jsonArray = (JSONArray)JSONUtils.jsonDecode(jsonStr);
		if(jsonArray == null){//回传的字符串有问题
			return null;
		}
		List fArray = new ArrayList();
		for(int i = 0; i < jsonArray.length(); i++){
			try {
				Object chidren = jsonArray.get(i);
				if(chidren instanceof JSONArray){
					fArray.add(new FArray(JSONUtils.JSONArrayToList((JSONArray)chidren)));
				}else{
					fArray.add(chidren);
				}
			} catch (JSONException e) {
			}
		}
		return new FArray(fArray);
	}

	@Override
	   public Object getModuleValue(Object presentableValue, Calculator cal, SessionIDInfor sessionIDInfor,
			HttpServletRequest req) {
		// An array-typed value is validated as paths. If that validation throws, the error is
		// logged and the value falls through to the lookups below.
		if(StringUtils.isArrayType(presentableValue.toString())){
			try {
				if(isLayerBuild()){
					return getModuleValueByLayerBuild(StringUtils.stringToArray(presentableValue.toString()), cal);
				}
				return getModuleValueByPath(presentableValue,cal,sessionIDInfor,req);
			} catch (Exception e) {
				FRLoggerFactory.getLogger().error(e.getMessage(),e);
            }
		}
		// The widget-level dictionary takes precedence; otherwise the layers are searched in order
		// and the first non-null model is returned.
		if (this.dictionary != null) {
			return checkTargetModel(presentableValue, cal, sessionIDInfor, req, this.dictionary);
		} else if (treeNodeAttr != null) {
			int len = treeNodeAttr.length;
			for (int i = 0; i < len; i++) {
				Dictionary dictionary = treeNodeAttr[i].getDictionary();
				Object model = checkTargetModel(presentableValue, cal, sessionIDInfor, req, dictionary);
				if(model != null){
					return model;
				}
			}
		}
		return null;
	}

	/**
	 * Must be called with an array-typed value, since attrs is only filled in that case. With a
	 * table dictionary, every string of every path must be among the key-column values. With
	 * layers, segment j must be found in layer j while LAYER1 to LAYERj hold the preceding
	 * segments. The original value is returned unchanged on success and null otherwise.
	 */
	private Object getModuleValueByPath(Object presentableValue, Calculator cal, SessionIDInfor sessionIDInfor, HttpServletRequest req) throws Exception {
		String[][] attrs = null;
		if(presentableValue != null && StringUtils.isArrayType(presentableValue.toString())){
			attrs = StringUtils.stringToArray(presentableValue.toString());
		}

		if(getDictionary() != null){
			RecursionDataModel dataModel = getDataModel(cal);
			int idx = getDictionary().getKeyColumnIndex(dataModel);
			List list = new ArrayList();
			for (int i = 0,len = dataModel.getRowCount(); i < len; i++) {
				list.add(dataModel.getValueAt(i, idx).toString());
			}
			// One missing key rejects the whole value.
			for (int i = 0; i < attrs.length; i++) {
				String[] strings = attrs[i];
				if(!list.containsAll(Arrays.asList(strings))){
					presentableValue = null;
					break;
				}
			}
			return presentableValue;
		}

		if(treeNodeAttr != null){
			Map layerMap = new HashMap();
			// For the path ["A","B"], "A" is checked in layer 0, then LAYER1="A" is set and "B" is
			// checked in layer 1.
			for (int i = 0; i < attrs.length; i++) {
				String[] path = attrs[i];
				for (int j = 0; j < path.length; j++) {
					if(j > 0){
						layerMap.put("LAYER" + j, path[j - 1]);
					}
					TreeLayerNameSpace treelayerNS = new TreeLayerNameSpace(layerMap);
					cal.pushNameSpace(treelayerNS);
					// A path longer than the number of layers is rejected.
					if(treeNodeAttr.length <= j){
						cal.removeNameSpace(treelayerNS);
						return null;
					}
					Dictionary dictionary = treeNodeAttr[j].getDictionary();
					Object targetModel = checkTargetModel(path[j], cal, sessionIDInfor, req, dictionary);
					if(targetModel == null){
						cal.removeNameSpace(treelayerNS);
						return null;
					}else{
						cal.removeNameSpace(treelayerNS);
					}
				}
			}
			return presentableValue;
		}
		return null;
	}

	public String getFormatText() {
		// Always empty, so no display format is applied.
		return StringUtils.EMPTY;
	}

	/**
	 * 按树形结构相关参数归为相对应的属性(主要分叶子节点和层次关系)
	 *
	 */
	private static class TreeDataBuilder {

		/**
		 * Running node total copied in from the caller, incremented for each node added and read
		 * back afterwards.
		 */
		private int count;
		/**
		 * Position counter for start skipping when repeats are kept; it is handed to the child
		 * layer's traversal.
		 */
		private int repeatCount;
		private boolean isMultipleSelction;
		private Object text;
		private Object value;
		private String parentId;

		//通过下面方法生成的
		private String id;
		/**
		 * Controls both whether the client shows the node opened and whether its children are
		 * traversed.
		 */
		private boolean isExpand;
        /**
         * The default value narrowed to this branch and passed as the children's default; null
         * makes every child expand.
         */
        private Object newValue;

		/**
		 * id, isExpand and newValue are computed here, before traversalTreeNode uses them.
		 */
		public TreeDataBuilder(int count, int repeatCount, int layer, int cnt, String parentId, Object defaultValue, boolean isMultipleSelction, String delimiter, Object text, Object value){
			this.repeatCount = repeatCount;
			this.count = count;
			this.isMultipleSelction = isMultipleSelction;
			this.text = text;
			this.value = value;
			this.parentId = parentId;
			buildTreeDataByDefaultValue(defaultValue, layer, cnt, delimiter);
		}

		/**
		 * A root node's id is its sibling number, and a child of "2" with cnt 3 becomes "2-3".
		 * With no default every node expands. A default is turned into Object[]: an array is kept,
		 * an FArray gives its objects, and anything else is split by the widget's delimiter.
		 */
		private void buildTreeDataByDefaultValue(Object defaultValue, int layer, int cnt, String delimiter){
			if(layer == 0){
				this.id =Utils.objectToString(cnt);
			}else{
				this.id = parentId + "-" +(cnt);
			}
    		isExpand = true;
			newValue = null;
			if(defaultValue != null){
				Object[] values = defaultValue instanceof Object[] ? (Object[]) defaultValue : (defaultValue instanceof FArray) ? ((FArray)defaultValue).asObjects() : defaultValue.toString().split(delimiter);
				setNodeExpandForBuild(values, layer);
			}
		}

		/**
		 * In multi-selection each value is one selected path, either a JSONArray or a
		 * comma-separated string. The node expands if some path ends above this layer or has this
		 * node's value or text at this layer, and the matching paths become newValue. For the
		 * value "A,B" at layer 0, a node "A" expands and keeps "A,B" for its children.
		 */
		private void setNodeExpandForBuild(Object[] values, int layer) {
			if(isMultipleSelction){
				List newList = new ArrayList();
				isExpand = false;
				for (int i = 0; i < values.length; i++) {
					JSONArray as = null;
					if(values[i] instanceof JSONArray){
						as = (JSONArray)values[i];
						if(as.length() <= layer){
							isExpand = true;
						}else{
							try {
								if(ComparatorUtils.equals(as.get(layer), value) || ComparatorUtils.equals(as.get(layer), text)){
									newList.add(as);
									isExpand = true;
								}
							} catch (JSONException e) {
								FRLoggerFactory.getLogger().error(e.getMessage(),e);
							}
						}
					}else {
						String[] ass = values[i].toString().split(",");
						if(ass.length <= layer){
							isExpand = true;
						}else {
							if(ComparatorUtils.equals(ass[layer], value) || ComparatorUtils.equals(ass[layer], text)){
								newList.add(StringUtils.join(",", ass));
								isExpand = true;
							}
						}
					}
				}
				newValue = newList.isEmpty() ? null : newList.toArray();
			}else{
				// In single selection the whole array is one path and is handed down unchanged.
				// For "A,B" split by ",", node "A" at layer 0 expands, node "X" does not, and
				// nothing expands at layer 2.
				newValue = values;
				isExpand = needToSetExpand(values,layer);
			}
		}

		/**
		 * True only when the path reaches this layer and its entry equals this node's value or
		 * text.
		 */
		private boolean needToSetExpand(Object[] value, int layer){
			return value.length > layer &&(ComparatorUtils.equals(value[layer], this.value) || ComparatorUtils.equals(value[layer], this.text));
		}

		/**
		 * With remove-repeat, a node is identified by its parent id together with its MV entry. A
		 * duplicate is not added, and its isExpand is cleared so its subtree is not walked again.
		 * Paging skips nodes until the shared set size, or the repeatCount position, passes start;
		 * the node's has-children flag is the inverse of leaf.
		 */
		private void traversalTreeNode(List treeNodes, boolean isRemoveRepeat, Set filterSet, Dictionary.MV mv, int start, boolean leaf) throws Exception {
			if(isRemoveRepeat){
				if(!filterSet.contains(new JQNode.Node(parentId, mv))){
					filterSet.add(new JQNode.Node(parentId, mv));
					if(filterSet.size() > start){
						treeNodes.add(new JQNode.QNode(id, parentId, FieldEditor.toJSONString(value),FieldEditor.toJSONString(text),isMultipleSelction,0, isExpand,!leaf));
						count++;
					}
				}else{//保存父辈节点是否展开
					isExpand = false;
				}
			}else{
				repeatCount++;
				if(repeatCount > start){
					treeNodes.add(new JQNode.QNode(id, parentId, FieldEditor.toJSONString(value),FieldEditor.toJSONString(text),isMultipleSelction,0, isExpand,!leaf));
					count++;
				}
			}
		}
	}
}
