/*
 * Holds one web toolbar, made of a ToolBar of widgets plus an optional Location, and turns it into
 * XML and into the JSON sent to the page. Static factories build preset button sets for the page,
 * view, form, write and offline-write screens, and they leave the location null. readXML accepts
 * two forms: the current one, with ToolBar and Location child elements, and an attribute-only one
 * whose boolean flags pick buttons. It also registers, once per class, a plugin listener that
 * calls ConfigManager.reinit when a plugin offering extension buttons starts. toJSONConfig falls
 * back to a top position when no location was read.
 */
package com.fr.report.web;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.form.ui.Button;
import com.fr.form.ui.ToolBar;
import com.fr.form.ui.Widget;
import com.fr.general.GeneralContext;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.observer.PluginEvent;
import com.fr.plugin.observer.PluginEventListener;
import com.fr.plugin.observer.PluginEventType;
import com.fr.report.web.Location.Embed;
import com.fr.report.web.button.Email;
import com.fr.report.web.button.ExcelP;
import com.fr.report.web.button.Export;
import com.fr.report.web.button.FlashPrint;
import com.fr.report.web.button.NewPrint;
import com.fr.report.web.button.PDF;
import com.fr.report.web.button.PDFPrint;
import com.fr.report.web.button.PageSetup;
import com.fr.report.web.button.PrintPreview;
import com.fr.report.web.button.ServerPrint;
import com.fr.report.web.button.page.First;
import com.fr.report.web.button.page.Last;
import com.fr.report.web.button.page.Next;
import com.fr.report.web.button.page.PageNavi;
import com.fr.report.web.button.page.Previous;
import com.fr.report.web.button.write.AppendColumnRow;
import com.fr.report.web.button.write.ShowCellValue;
import com.fr.report.web.button.write.Submit;
import com.fr.report.web.button.write.Verify;
import com.fr.script.Calculator;
import com.fr.stable.AssistUtils;
import com.fr.stable.Mapper;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ToolBarManager implements Serializable, Cloneable, XMLReadable {
	
    /**
     * Element name that WebContent matches when reading the children of a ToolBars element.
     */
    public static final String XML_TAG = "ToolBarManager";
    
    /**
     * May stay null, because the factories never set it. toJSONConfig then treats the toolbar as
     * embedded at the top, and isBottomPos returns false.
     */
    private Location toolBarLocation;
    private ToolBar toolBar;

    /**
     * Static, so initPluginListeners registers its listener at most once for all instances, not
     * once per read.
     */
    private static boolean pluginListenerAdded = false;

    /**
     * The eight widgets, in order, are page navigation (first, previous, page number, next, last)
     * followed by print, export and email. Toolbars created here have no location.
     */
    public static ToolBarManager createDefaultToolBar() {
        ToolBarManager manager = new ToolBarManager();
        manager.setToolBar(new ToolBar(new Widget[]{new First(), new Previous(), new PageNavi(), new Next(), new Last(),
                new NewPrint(), new Export(), new Email()}));
        return manager;
    }

    /**
     * 打印预览导航栏
     */
    public static ToolBarManager createPrintPreviewToolBar() {
        // Same as the default toolbar, minus the email button.
        ToolBarManager manager = new ToolBarManager();
        manager.setToolBar(new ToolBar(
                new Widget[]{new First(), new Previous(), new PageNavi(), new Next(), new Last(), new NewPrint(), new Export()}));
        return manager;
    }

    public static ToolBarManager createDefaultViewToolBar() {
        ToolBarManager manager = new ToolBarManager();
        manager.setToolBar(new ToolBar(
                new Widget[]{new PageSetup(), new PrintPreview(), new NewPrint(), new Export(), new Email()}));
        return manager;
    }

    public static ToolBarManager createDefaultFormToolBar() {
        ToolBarManager manager = new ToolBarManager();
        manager.setToolBar(new ToolBar(
                new Widget[]{new NewPrint(), new Export(), new Email()}));
        return manager;
    }
    
    public static ToolBarManager createDefaultWriteToolBar(){
    	ToolBarManager manager = new ToolBarManager();
    	manager.setToolBar(new ToolBar(
    			new Widget[]{new Submit(), new Verify(), new NewPrint(), new Export(), new Email(), 
    					     new AppendColumnRow(), new ShowCellValue()}));
    	
    	return manager;
    }

    public static ToolBarManager createDefaultWriteOfflineToolbar() {
    	ToolBarManager manager = new ToolBarManager();
    	manager.setToolBar(new ToolBar(
    			new Widget[]{new Submit(true), new Verify()}));
    	
    	return manager;
    }

    public Location getToolBarLocation() {
		return this.toolBarLocation;
	}

	public void setToolBarLocation(Location toolBarLocation) {
		this.toolBarLocation = toolBarLocation;
	}

	public ToolBar getToolBar() {
        return this.toolBar;
    }

    /**
     * 设置工具栏
     *
     * @param tb 工具栏
     */
    public void setToolBar(ToolBar tb) {
        this.toolBar = tb;
    }

    /**
     * Writes a ToolBarManager element holding the Location element (when a location is set) and
     * then the toolbar's own XML (when present). readXML reads both back from child elements.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ToolBarManager");
        Location.writeXML(this.toolBarLocation, writer);
        if (toolBar != null) {
            toolBar.writeXML(writer);
        }
        writer.end();
    }

    /**
     * The reader calls this once for the element's attributes and again for each child node, so
     * the isAttr and isChildNode branches handle different calls. The attribute branch reads the
     * older attribute-only form.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // 兼容早期版本
            String ts = null;
            if (
            	(ts = reader.getAttrAsString("toolbarPosition", null)) != null
            ){
            	// toolbarPosition passes through createEmbedLocation, so "1" gives TOP and any
            	// other number gives BOTTOM. A non-numeric value throws NumberFormatException.
            	this.setToolBarLocation(Location.createEmbedLocation(Integer.parseInt(ts)));
            }
            
            List toolbarList = new ArrayList();  // 带有Pagination属性的Widget得放到最前面
            // In this form the five navigation widgets are added whatever the flags say.
            toolbarList.add(new First());
            toolbarList.add(new Previous());
            toolbarList.add(new PageNavi());
            toolbarList.add(new Next());
            toolbarList.add(new Last());

           boolean isIconVisible = true;
           boolean isTextVisible = true;
           // Boolean.valueOf yields true only for "true" in any letter case, so a value such as
           // "yes" or "1" hides the icons.
           if ((ts = reader.getAttrAsString("isIconVisible", null)) != null) {
               isIconVisible = Boolean.valueOf(ts).booleanValue();
           }
           if ((ts = reader.getAttrAsString("isTextVisible", null)) != null) {
               isTextVisible = Boolean.valueOf(ts).booleanValue();
           }
           // Optional buttons are appended after the navigation widgets in a fixed order: flash
           // print, PDF print, PDF, Excel, server print, export, email. Each is added only when
           // its flag reads true.
           readAndAddWidget(reader, ts, toolbarList);
           // Runs after every button is in the list, so the icon and text settings reach the
           // navigation widgets as well.
           dealWithComponentsOnVisible(toolbarList, isIconVisible, isTextVisible);

            if (!toolbarList.isEmpty()) {
                // Replaces any toolbar set earlier on this instance.
                this.toolBar = new ToolBar(
                        (Widget[]) toolbarList.toArray(new Widget[toolbarList.size()]));
            }
        }

        if (reader.isChildNode()) {
            String tn = reader.getTagName();
            if ("ToolBar".equals(tn)) {
                // A fresh ToolBar is filled from the child element, replacing any toolbar built
                // from attributes.
                this.toolBar = new ToolBar();
                reader.readXMLObject(this.toolBar);
            } else if ("Location".equals(tn)) {
                // Location.readXML may return null, which leaves the location unset as if no
                // element were present.
                this.toolBarLocation = Location.readXML(reader);
            }
        }
        
        // Runs on every call, including each child node, but the static flag makes repeated calls
        // return at once.
        initPluginListeners();
    }

    /**
     * 初始化Plugin监听.
     */
    private void initPluginListeners() {
        if (pluginListenerAdded) {
            return;
        }
        
        //监听plugin改变，reset增加了plugin button
        PluginFilter filter = new PluginFilter() {
            public boolean accept(PluginContext context) {
                return context.contain(PluginModule.ExtraReport, "ExtensionButtonProvider");
            }
        };
        
        PluginEventListener listener = new PluginEventListener() {
            public void on(PluginEvent event) {
                ConfigManager.reinit();
            }
        };
        
        //监听插件启动.
        GeneralContext.listenPlugin(PluginEventType.AfterRun, listener, filter);
        // Set only after registration, so a throw from listenPlugin leaves the flag false and a
        // later read tries again.
        pluginListenerAdded = true;
    }

    private void readAndAddWidget(XMLableReader reader, String ts, List toolbarList) {
        if ((ts = reader.getAttrAsString("isShowFlashPrint", null)) != null) {
            if (Boolean.valueOf(ts).booleanValue()) {
                toolbarList.add(new FlashPrint());
            }
        }
        if ((ts = reader.getAttrAsString("isShowPDFPrint", null)) != null) {
            if (Boolean.valueOf(ts).booleanValue()) {
                toolbarList.add(new PDFPrint());
            }
        }
        if ((ts = reader.getAttrAsString("isShowPDF", null)) != null) {
            if (Boolean.valueOf(ts).booleanValue()) {
                toolbarList.add(new PDF());
            }
        }
        if ((ts = reader.getAttrAsString("isShowExcel", null)) != null) {
            if (Boolean.valueOf(ts).booleanValue()) {
                toolbarList.add(new ExcelP());
            }
        }
        if ((ts = reader.getAttrAsString("isShowPrint", null)) != null) {
            if (Boolean.valueOf(ts).booleanValue()) {
                toolbarList.add(new ServerPrint());
            }
        }
        if ((ts = reader.getAttrAsString("isShowExport", null)) != null) {
            if (Boolean.valueOf(ts).booleanValue()) {
                toolbarList.add(new Export());
            }
        }
        if ((ts = reader.getAttrAsString("isShowEmail", null)) != null) {
            if (Boolean.valueOf(ts).booleanValue()) {
                toolbarList.add(new Email());
            }
        }
    }


    /**
     * Sets icon names or texts to null on each element. Every element is cast to Button, so the
     * list may hold only Button widgets. The mapper returns each element unchanged, so only its
     * side effect on the buttons matters.
     */
    private void dealWithComponentsOnVisible(List toolbarList, boolean isIconVisible, boolean isTextVisible) {
        if (!isIconVisible) {
            StableUtils.map(toolbarList, new Mapper() {
                public Object map(int i, Object element, List array) {
                    ((Button) element).setIconName(null);
                    return element;
                }
            });
        }
        if (!isTextVisible) {
            StableUtils.map(toolbarList, new Mapper() {
                public Object map(int i, Object element, List array) {
                    ((Button) element).setText(null);
                    return element;
                }
            });
        }
    }

    /**
     * Builds an object with "position" set to "north" or "south" and, when a toolbar exists,
     * "toolbarConf" from the toolbar's own config. An Embed at BOTTOM (3) gives "south", and no
     * location gives "north". A JSONException from either put is logged, and the object built so
     * far is returned.
     */
    public JSONObject toJSONConfig(Repository ds, Calculator cal) {
        JSONObject json = new JSONObject();
        
        Location l = this.getToolBarLocation();
        // 有旧版本遗留的ToolBarManager没有设置Location, 默认即为北部嵌入.
        if ( l == null){
        	l = Location.createTopEmbedLocation();
        }
        if ( l instanceof Embed){
        	try {
        		json.put("position", ((Embed)l).getPosition() == Embed.TOP ? "north" : "south");
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
        }
        
        try {
            if (getToolBar() != null) {
                json.put("toolbarConf", getToolBar().createJSONConfig(ds, cal, null));
            }
        } catch (JSONException e) {
        	FRContext.getLogger().error(e.getMessage(), e);
        }
        return json;
    }
    
    /**
     * True only for an Embed at BOTTOM, so a null location counts as top, matching toJSONConfig.
     */
    public boolean isBottomPos(){
    	Location l = this.getToolBarLocation();
    	if ( l instanceof Embed){
    		return ((Embed)l).getPosition() == Embed.BOTTOM;
    	}
    	return false;
    }
    
    /**
     * Compares location and toolbar with AssistUtils.equals. hashCode uses the same values, so
     * equal managers hash alike.
     */
    public final boolean equals(Object obj){
    	return obj instanceof ToolBarManager
    		&& AssistUtils.equals(this.toolBarLocation, ((ToolBarManager)obj).toolBarLocation)
    		&& AssistUtils.equals(this.toolBar, ((ToolBarManager)obj).toolBar)
    		&& AssistUtils.equals(Boolean.valueOf(pluginListenerAdded), Boolean.valueOf(((ToolBarManager)obj).pluginListenerAdded));
    }
    
    public int hashCode() {
    	return AssistUtils.hashCode(this.toolBarLocation, this.toolBar, Boolean.valueOf(pluginListenerAdded));
    }
    
    public Object clone() throws CloneNotSupportedException{
    	// super.clone copies fields shallowly, so the toolbar and location are cloned again to
    	// keep the copy from sharing them with this manager.
    	ToolBarManager tm = (ToolBarManager)super.clone();
    	if ( this.toolBar != null){
    		tm.toolBar = (ToolBar)this.toolBar.clone();
    	}
    	if ( this.toolBarLocation != null){
    		tm.toolBarLocation = (Location)this.toolBarLocation.clone(); 
    	}
    	
    	return tm;
    }
}
