/*
 * Holds the state that all form widgets share: name, label, description, disabled and invisible
 * flags, and a role-based privilege control that is created lazily. The role methods keep that
 * control in line with the widget's own flags. On a visible or enabled widget, roles are recorded
 * as denials (invisible or unusable). On a hidden or disabled widget, they are recorded as grants
 * (visible or usable). createJSONConfig turns the widget into a client JSON config. There, the
 * type may be remapped by a plugin-supplied WidgetSwitcher, and the flags are recomputed from the
 * calculator's roles. readXML and writeXML store the same fields, with the superclass handled
 * first in both.
 */
package com.fr.form.ui;

import com.fr.base.Style;
import com.fr.form.event.Observer;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.observer.PluginEvent;
import com.fr.plugin.observer.PluginEventListener;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.finegrain.WidgetPrivilegeControl;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.fun.WidgetSwitcher;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.Serializable;

/**
 * 表单控件
 *
 */
public abstract class Widget extends Observer implements XMLable,Serializable, WidgetProvider{
    public static int DEFAULT_FONT_SIZE = 12;
    public static final String EVENT_CLICK="click";
    public static final String AFTERINIT="afterinit";
    public static final String BEFOREEDIT="beforeedit";
    public static final String AFTEREDIT="afteredit";
    public static final String CHANGE="change";
    public static final String STOPEDIT="stopedit";
    public static final String EVENT_STATECHANGE="statechange";
    public static final String XML_TAG="Widget";
    
    /**
     * The plugin hook that remaps the xtype in createJSONConfig; while it is null, the xtype is
     * emitted unchanged.
     */
    private static WidgetSwitcher flatWidgetsSwitcher = null;
    
    
    
    static {
    	// Runs once when the class loads. It then runs again each time the running state changes
    	// for a plugin whose context contains "WidgetSwitcher", so the field follows plugin
    	// installs and removals.
    	refreshWidgetSwitcher();
    	
    	GeneralContext.listenPluginRunningChanged(new PluginEventListener() {
			
			@Override
			public void on(PluginEvent event) {
				refreshWidgetSwitcher();
			}
		}, new PluginFilter() {
			
			@Override
			public boolean accept(PluginContext context) {
				return context.contain("WidgetSwitcher");
			}
		});
    	
    }
    
    private static void refreshWidgetSwitcher() {

		ExtraClassManagerProvider extraManager = (ExtraClassManagerProvider)
    	                PluginModule.getAgent(PluginModule.ExtraCore);      

    	// If no extra-class manager is available, the field keeps whatever value it had before.
    	if (extraManager != null) {
    		flatWidgetsSwitcher =  (WidgetSwitcher) extraManager.getSingle("WidgetSwitcher");
    		
    		if (flatWidgetsSwitcher == null) {
    			// When no plugin supplies a switcher, this falls back to the object registered
    			// with StableFactory under the same key.
    			flatWidgetsSwitcher = (WidgetSwitcher) StableFactory.getMarkedObject("WidgetSwitcher", WidgetSwitcher.class);
    		}
    	}        	
    }
  
    /**
     * The flags are stored negated, so the default false means enabled and visible; isEnabled and
     * isVisible invert them back.
     */
    protected boolean disabled;
    protected boolean invisible;


    protected String widgetName;
    //表单控件描述
	private String description = "";
	private String labelName = "";

	//权限控制
	private WidgetPrivilegeControl widgetPrivilegeControl;
	
	/**
	 * This type string becomes the "type" value in the JSON config, after any switcher mapping.
	 */
	public abstract String getXType();
	
    public abstract boolean isEditor();
    
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	

	public String getLabelName() {
		return labelName;
	}
	
	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}


    /**
     * 得到控件名
     * @return 控件名
     */
    public String getWidgetName() {
        // A null name comes back as the empty string, so callers never get null here.
        return this.widgetName == null ? StringUtils.EMPTY : this.widgetName;
    }

    /**
     * 设置控件名
     * @param name 控件名
     */
    public void setWidgetName(String name){
        this.widgetName = name;
    }
    /**
     * 控件是否有效
     * @return 是否有效
     */
    public boolean isEnabled() {
        return !disabled;
    }

    /**
     * 设置控件是否有效
     * @param enabled 是否有效
     */
    public void setEnabled(boolean enabled) {
        this.disabled = !enabled;
    }


    /**
     * 控件是否可见
     * @return 控件是否可见
     */
    public boolean isVisible() {
        return !invisible;
    }

    public boolean hasDataOnInit(){
      return false;
    }

    /**
     * 设置控件可见
     * @param visible 控件是否可见
     */
    public void setVisible(boolean visible){
        this.invisible = !visible;
    }

    /**
     * 对不可见进行处理,如普通文件组件只需用label呈现.<br>
     * CheckboxGroup,MultiSelectorEditor等需做特殊处理
     */
    public void dealInvisible() throws Exception{

    }

    /**
     * Reports whether the roles carry any privilege entry that changes this widget. On a visible,
     * enabled widget, only a denial (invisible or unusable) counts. Otherwise, only a grant
     * (visible or usable) counts. With null roles, a visible, enabled widget gives false and any
     * other widget gives true.
     */
    public boolean isDirtyWidget(String roles){

        if(this.isVisible() && this.isEnabled()){//如果不可见或者不可用，权限中设置为可见/可用可还原
            return isDoneVisibleAuthority(roles) || isDoneUsableAuthority(roles);
        }
        return isVisibleAuthority(roles) || isUsableAuthority(roles);
    }

    public boolean isVisibleAuthority(String roles){
    	// Null roles are treated as granted here, but as not denied in the two "Done" checks
    	// below.
    	if(roles == null){
    		return true;
    	}
        return getWidgetPrivilegeControl().checkVisiable(roles);
    }


    public boolean isUsableAuthority(String roles){
    	if(roles == null){
    		return true;
    	}
        return getWidgetPrivilegeControl().checkUsable(roles);

    }

    public boolean isDoneVisibleAuthority(String roles){
    	if(roles == null){
    		return false;
    	}
        return getWidgetPrivilegeControl().checkInvisible(roles);

    }

    public boolean isDoneUsableAuthority(String roles){
    	if(roles == null){
    		return false;
    	}
        return getWidgetPrivilegeControl().checkUnusable(roles);

    }

    /**
     * Null roles leave the control untouched. Otherwise the change goes to the denial list or the
     * grant list, depending on whether the widget itself is visible.
     */
    public void changeVisibleAuthorityState(String roles, boolean state) {
    	if(roles == null){
    		return;
    	}
    	WidgetPrivilegeControl widgetPC = getWidgetPrivilegeControl();
        if (this.isVisible()) {//控件可见
        	changeVisibiltyWhenWidgetVisible(roles, state, widgetPC);
        } else {//控件不可见
        	changeVisibiltyWhenWidgetInvisible(roles, state, widgetPC);
        }
    }

	/**
	 * The widget is hidden by default here, so state only adds or removes the role from the
	 * visible grant list.
	 */
	private void changeVisibiltyWhenWidgetInvisible(String roles, boolean state, WidgetPrivilegeControl widgetPC) {
		if(state) {//添加可见权限
			widgetPC.addVisiableRole(roles);
		} else {//删除可见权限
			widgetPC.removeVisiableRole(roles);
		}
	}

	private void changeVisibiltyWhenWidgetVisible(String roles, boolean state, WidgetPrivilegeControl widgetPC) {
		if(state) {//添加可见权限时，就删除不可见权限项
			widgetPC.removeInvisibleRole(roles);
		} else {//添加不可见权限时，应该同时添加不可用权限
			widgetPC.addInvisibleRole(roles);
			widgetPC.addUnusableRole(roles);
		}
	}

    /**
     * Unlike changeVisibleAuthorityState, this ignores the widget's own visibility and never
     * touches the unusable list; it only edits the invisible list.
     */
    public void changeOnlyVisibleAuthorityState(String roles, boolean state) {
    	if(roles == null) {
    		return;
    	}
    	if(state) {
    		getWidgetPrivilegeControl().removeInvisibleRole(roles);
    	} else {
			getWidgetPrivilegeControl().addInvisibleRole(roles);
    	}
    }


    /**
     * This mirrors the visibility version. An enabled widget edits the unusable denial list, and a
     * disabled one edits the usable grant list.
     */
    public void changeUsableAuthorityState(String roles, boolean state) {
    	if(roles == null) {
    		return;
    	}
    	WidgetPrivilegeControl widgetPC = getWidgetPrivilegeControl();
    	if(this.isEnabled()){//控件可用
    		changeUsabiltyWhenWidgetEnabled(roles, state, widgetPC);
    	} else {//控件不可用
    		changeUsabiltyWhenWidgetDisabled(roles, state, widgetPC);
    	}
    }

	private void changeUsabiltyWhenWidgetDisabled(String roles, boolean state, WidgetPrivilegeControl widgetPC) {
		if(state) {//添加可用权限
			widgetPC.addUsableRole(roles);
		} else {//删除可用权限
			widgetPC.removeUsableRole(roles);
		}
	}

	private void changeUsabiltyWhenWidgetEnabled(String roles, boolean state, WidgetPrivilegeControl widgetPC) {
		if(state) {
			widgetPC.removeUnusableRole(roles);
		} else {
			widgetPC.addUnusableRole(roles);
		}
	}

    /**
     * Removes the roles from each of the four lists that currently contain them, which clears
     * every privilege entry for those roles.
     */
    public void cleanAuthority(String roles){
    	if(roles == null) {
    		return;
    	}
    	WidgetPrivilegeControl widgetPC = getWidgetPrivilegeControl();

    	if(widgetPC.checkInvisible(roles)) {
    		widgetPC.removeInvisibleRole(roles);
    	}
    	if(widgetPC.checkUnusable(roles)) {
    		widgetPC.removeUnusableRole(roles);
    	}
    	if(widgetPC.checkVisiable(roles)) {
    		widgetPC.removeVisiableRole(roles);
    	}

    	if(widgetPC.checkUsable(roles)){
    		widgetPC.removeUsableRole(roles);
    	}

    }

    private boolean isChartRelated = false;

	public void setChartRelated(boolean isChartBinding) {
		this.isChartRelated = isChartBinding;
	}

	public boolean isChartRelated() {
		return isChartRelated;
	}
  
  /**
   * Judging whether the specific editor is in the specific Type.
   * @param cls  The specific types.
   * @return true if the editor is acceptted.
   */
  public boolean acceptType(Class<?>... cls) {
	  // Returns true on the first class this widget is an instance of; with no classes given, the
	  // loop is skipped and the result is false.
	  for (Class clazz : cls) {
	      if(StableUtils.objectInstanceOf(this, clazz)) {
	    	  return true;
	      } 
	  }

      return false;
  }   
	/**
	 * @for 控件是否支持APP移动端
	 * return boolean
	 */
  public boolean supportMobile(){
	  return true;
  }
  
  public void updateChildBounds(Rectangle bound) {

	}
  
  
  
  public Widget() {     
  }
  
	/**
	 * Created on first access, so this getter never returns null, even after
	 * setWidgetPrivilegeControl(null).
	 */
	public WidgetPrivilegeControl getWidgetPrivilegeControl() {
		if(widgetPrivilegeControl == null) {
    		widgetPrivilegeControl = new WidgetPrivilegeControl();
    	}
		return widgetPrivilegeControl;
	}

	public void setWidgetPrivilegeControl(WidgetPrivilegeControl wp) {
		this.widgetPrivilegeControl = wp;
	}
	
	
	/**
	 * 复制控件，非空的权限控制一并复制
	 * @return 复制出的控件
	 * @throws CloneNotSupportedException 不支持复制时
	 */
	public Object clone() throws CloneNotSupportedException{
    	// super.clone copies fields shallowly, so a non-empty privilege control is cloned
    	// separately to keep the two widgets' role lists independent.
    	Widget widget = (Widget)super.clone();
    	if(widgetPrivilegeControl != null && !widgetPrivilegeControl.isEmpty()) {
    		widget.setWidgetPrivilegeControl((WidgetPrivilegeControl)widgetPrivilegeControl.clone());
    	} else {
    		// An empty or absent control is not shared; the copy gets null and creates a fresh
    		// control lazily when it is next used.
    		widget.setWidgetPrivilegeControl(null);
    	}
    	
        return widget;
    }

    public JSONObject createJSONConfig(Repository repo, Calculator calculator, NodeVisitor nodeVisitor) throws JSONException {
        JSONObject jo = new JSONObject();
        String xtype = this.getXType();
        
        if (Widget.flatWidgetsSwitcher != null) {
            // The switcher may replace the xtype depending on the repository, so the client can
            // receive a different type name from getXType.
            xtype = Widget.flatWidgetsSwitcher.toNewMarkType(xtype, repo);
        }
        
        jo.put("type", xtype);
        
        if(widgetName != null) {
        	// The name is sent in upper case; with a null name, the key is left out.
        	jo.put("widgetName", widgetName.toUpperCase());
        }

        //控件是否有效
        
        createVisablityJson(jo, calculator);
        
        // Data controls are marked for submission, and their current value, if set, writes its own
        // keys into the same object.
        if(this instanceof DataControl){
            jo.put("needSubmit", true);
            WidgetValue wv = ((DataControl)this).getWidgetValue();
            if(wv!=null){
                wv.createJSONConfig(jo, calculator);
            }
        }


        // Only non-mobile devices get a widgetUrl, which is taken from the repository for this
        // widget's name.
        if(!repo.getDevice().isMobile()) {
            //集中查看url
            jo.put("widgetUrl", repo.checkoutObject(this.widgetName, "widget"));
        }


        // Listeners
        JSONArray ja = createJSONListener(repo);
        // The listeners key appears only when at least one listener was produced.
        if(ja.length() > 0) {
            jo.put("listeners", ja);
        }
        
        

        return jo;

    }

	private void createVisablityJson(JSONObject jo, Calculator calculator) throws JSONException {
		// 从计算器中取角色
        String[] roles = PrivilegeManager.getRoleFromCalculator(calculator);
        // Local copies shadow the fields, so the role-based values below change only the JSON
        // output, never the widget's stored state.
        boolean invisible = this.invisible;
        boolean disabled = this.disabled;
        // 有角色时按权限控制计算
        if(ArrayUtils.isNotEmpty(roles)){
            WidgetPrivilegeControl wpc = this.getWidgetPrivilegeControl();
            // With roles present, the privilege control works out the effective flags from the
            // widget's own state plus those roles; with no roles, the stored flags are sent
            // unchanged.
            invisible = wpc.isInvisible(this.isVisible(), roles);
            disabled = wpc.isDisable(this.isEnabled(), roles);
        }
        
        
        jo.put("disabled", disabled);
        jo.put("invisible", invisible);
	}
    
    public void toImage(final Calculator cal,Rectangle bound, Graphics g) {

    }
    /**
     * 输出BufferedImage
     * @param value 控件的值
     * @param width 生成的image的width
     * @param height 生成的image的height
     * @param style 用于情况控件,比如button等呈现方式
     * @return 表达控件的BufferedImage
     */
    public BufferedImage toImage(Object value,int width, int height, Style style){
        return null;
    }

    /**
     * By default, the value passes through unchanged; subclasses can convert it for the client
     * config.
     */
    public Object value2Config(Object value, CalculatorProvider calProvider){
        return value;
    }


    /**
     * 启用控件
     * @return 函数表达式
     */
    public static String getEnableAction(){
        return "this.setEnable(true);";
    }

    /**
     * 停用控件
     * @return 函数表达式
     */
    public static String getDisableAction(){
        return "this.setEnable(false);";
    }

    /**
     * 显示控件 (设置控件可见)
     * @return 函数表达式
     */
    public static String getVisibleAction(){
        return "this.setVisible(true)";
    }

    /**
     * 隐藏控件 (设置控件不可见)
     * @return 函数表达式
     */
    public static String getInvisibleAction(){
        return "this.setVisible(false)";
    }
    
    /**
     * 得到组建原始宽
     * @return 宽
     */
    public int getContentWidth(){
        return 0;
    }
    
    /**
     * 得到组件原始高
     * @return 高
     */
     public int getContentHeight(){
        return 0;
    }

    /**
     * resize the widget
     * @param w 宽
     * @param h 高
     */
    public void resize(double w, double h) {
    	// Resizes at scale 1.0, so subclasses only need to override the three-argument form.
    	resize(w,h,1.0);
    }
    
    /**
     * 重设组件大小
     *
     * @param w 宽
     * @param h 高
     * @param p 缩放比例
     */
    public void resize(double w, double h, double p){
    	
    }


    public Object dealWithPresentableValue(String v) throws Exception {
        return v;
    }


    public String toString(){
    	String name= this.getClass().getName();
    	// Keeps the simple class name; "com.fr.form.ui.Button" gives "Button", and a name with no
    	// dot gives index 0 and the whole name.
    	return name.substring(name.lastIndexOf(".")+1);
    }

	/**
	 * 读取xml
	 * @param reader XML读取
	 */
	@Override
	public void readXML(XMLableReader reader) {
		// The superclass reads its own tags first; the branches below then handle only this
		// class's child elements.
		super.readXML(reader);
        if (reader.isChildNode()) {
        	String tag = reader.getTagName();
        	// A separate Disable element sets the flag from its text content, while WidgetAttr
        	// sets it from an attribute.
        	if(tag.equals("Disable")){
        		this.disabled = Boolean.valueOf(reader.getElementValue());
        	} else if(tag.equals("WidgetName")) {
        		setWidgetName(reader.getAttrAsString("name", null));
        	} else if(tag.equals("LabelName")) {
        		setLabelName(reader.getAttrAsString("name", null));
        	} else if(tag.equals("WidgetAttr")) {
        		// Missing attributes fall back to false, false and "", matching writeXML, which
        		// leaves out false flags.
        		this.disabled = reader.getAttrAsBoolean("disabled", false);
        		this.invisible = reader.getAttrAsBoolean("invisible", false);
        		this.description = reader.getAttrAsString("description", "");
        	} else if(tag.equals("PrivilegeControl")) {
        		WidgetPrivilegeControl widgetPrivilegeControl = new WidgetPrivilegeControl();
        		reader.readXMLObject(widgetPrivilegeControl);
        		setWidgetPrivilegeControl(widgetPrivilegeControl);
        	} else if(tag.equals("PrivilegeInvisible")){
        		// The attribute is split on commas, and each piece is added to the invisible role
        		// list of the lazily created control.
        		String[] invisibles = reader.getAttrAsString("privilegeInvisibleSet", StringUtils.EMPTY).split(",");
        		int i, len = invisibles.length;
        		for(i = 0; i< len; i++) {
        			getWidgetPrivilegeControl().addInvisibleRole(invisibles[i]);
        		}
        	} else if(tag.equals("PrivilegeUnusable")){
        		String[] unusables = reader.getAttrAsString("privilegeUnusableSet", StringUtils.EMPTY).split(",");
        		int i, len = unusables.length;
        		for(i = 0; i< len; i++) {
        			getWidgetPrivilegeControl().addUnusableRole(unusables[i]);
        		}
        		
        	}
            
        }
	}



	/**
	 * 写XML
	 * @param writer 输出流
	 */
	@Override
	public void writeXML(XMLPrintWriter writer) {
		// Writes superclass content first, matching the order in readXML.
		super.writeXML(writer);
        if(StringUtils.isNotEmpty(this.widgetName)){
            writer.startTAG("WidgetName").attr("name", this.widgetName).end();
        }
        
        if(StringUtils.isNotEmpty(labelName)) {
			writer.startTAG("LabelName").attr("name", labelName).end();
        }
        
        // Only true flags are written as attributes, since a reader defaults absent ones to false.
        writer.startTAG("WidgetAttr");
        if(this.disabled) {
        	writer.attr("disabled", this.disabled);
        }
        if(this.invisible) {
        	writer.attr("invisible", this.invisible);
        }
        
		writer.attr("description", this.description);
		WidgetPrivilegeControl widgetPrivilegeControl = null;
		// The getter never returns null, so the privilege control is always written. Because end()
		// comes after it, that output is nested inside the WidgetAttr element.
		if((widgetPrivilegeControl = getWidgetPrivilegeControl()) != null) {
			widgetPrivilegeControl.writeXML(writer);
        }
        
		
		writer.end();
	}

	public int hashCode(){
		int result = super.hashCode();
		// Each field is folded in with multiplier 89. With super hash 0, disabled, visible and a
		// null name, the result is 0*89+1=1, then 1*89+0=89, then 89*89+0=7921.
		result = result * 89 + (this.disabled ? 1 : 0);
		result = result * 89 + (this.invisible ? 1 : 0);
		result = result * 89 + ((widgetName != null? widgetName.hashCode() : 0));
        return result;

	}

    public boolean equals(Object obj){
        // Equality also compares description, which hashCode leaves out. Equal widgets still get
        // equal hashes, because every field in the hash is also compared here.
        return obj instanceof Widget && super.equals(obj)
			       && ComparatorUtils.equals(((Widget)obj).widgetName, this.widgetName)
			       && this.disabled == ((Widget)obj).disabled
			       && this.invisible == ((Widget)obj).invisible
			       && ComparatorUtils.equals(this.description, ((Widget)obj).description)
				   ;
    }

}
