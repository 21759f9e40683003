/*
 * Container widget holding an ordered list of child widgets, a flag for whether it uses the
 * default look, and an optional background. createJSONConfig turns each child into client
 * configuration after cloning it and hiding any child the current roles may not see. writeXML and
 * readXML persist the children as Widget tags; IsDefault and Background are kept only for
 * non-default toolbars. equals, hashCode and clone all work on the same three fields, and clone
 * copies every child and the background.
 */
package com.fr.form.ui;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.background.BackgroundUtils;
import com.fr.general.Background;
import com.fr.js.JavaScript;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.finegrain.WidgetPrivilegeControl;
import com.fr.script.Calculator;
import com.fr.stable.AssistUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ToolBar extends Widget {
	/**
	 * Raw list of Widget objects; the mutators recreate it if it is null, and getWidget casts each
	 * entry back to Widget.
	 */
	protected List widgets = new ArrayList();
	private boolean isDefault = true;
	private Background background = null;


	public ToolBar() {
	}

	public ToolBar(Widget[] widgets) {
		if(widgets != null) {
			// The array's elements are added to the list, so later changes to the array do not
			// affect the toolbar; a null array gives an empty toolbar.
			this.widgets.addAll(Arrays.asList(widgets));
		}
	}
	
	public String getXType() {
		return "toolbar";
	}

	public boolean isEditor() {
		return false;
	}
	
        public String[] supportedEvents(){
            return new String[0];
        }       

	public boolean isDefault() {
		return isDefault;
	}
	
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	
	public Background getBackground() {
		return background;
	}

	public void setBackground(Background background) {
		this.background = background;
	}

	public int getWidgetSize() {
		return widgets == null ? 0 : widgets.size();
	}

	public Widget getWidget(int i) {
		return (Widget) widgets.get(i);
	}

	public void addWidget(Widget widget) {
		if (widgets == null) {
			widgets = new ArrayList();
		}
		widgets.add(widget);
	}
	
	public void addWidgetAhead(Widget widget) {
		if (widgets == null) {
			widgets = new ArrayList();
		}
		// Unlike addWidget, a widget already present (by equals) is not added again, so repeated
		// calls keep a single copy at the front.
		if(widgets.contains(widget)){
			return;
		}
		widgets.add(0, widget);
	}


	public Widget removeWidget(int i) {
		// An index at or past the end returns null instead of throwing; a negative index still
		// reaches List.remove.
		if (widgets != null && widgets.size() > i) {
			return (Widget) widgets.remove(i);
		}
		return null;
	}

	public void removeWidget(Widget widget) {
		if (widgets == null){
			return;
		}
		widgets.remove(widget);
	}

	public void clearWidgets() {
		if (widgets != null) {
			widgets.clear();
		}
	}

	public JSONObject createJSONConfig(Repository repo, Calculator cal, NodeVisitor visitor) throws JSONException {
		JSONObject jo = super.createJSONConfig(repo, cal, visitor);
		// The flag is sent as the string "false" or "true", not as a boolean.
		jo.put("disabled", isEnabled()? "false" : "true");
		jo.put("items", createJSONComponents(repo, cal, visitor));
		
		// a non-default toolbar sends its own background, or "none"
		if(!isDefault) {
		    if(background != null) {
		        jo.put("toolbarbg", BackgroundUtils.jsonBackground(background, repo));
			}else{
				jo.put("toolbarbg", "none");
			}
		}
		return jo;
	}

	private JSONArray createJSONComponents(Repository repo, Calculator cal, NodeVisitor visitor) throws JSONException {
		JSONArray ja = new JSONArray();
		for (int i = 0, size = widgets.size(); i < size; i++) {
			Widget widget = null;
		    try {
		    	// Working on a clone lets visibility change for this request without altering the
		    	// stored widget.
		    	widget = (Widget) ((Widget) widgets.get(i)).clone();
		    	Calculator.createCalculator();
				String[] roles = PrivilegeManager.getRoleFromCalculator(cal);
				// With no roles in the calculator, every widget is kept as it is; otherwise a
				// visible widget is hidden when its privilege control reports it invisible for
				// those roles.
				if(roles.length > 0){
					WidgetPrivilegeControl Widgetcontrol = widget.getWidgetPrivilegeControl();
					if(widget.isVisible()){
						widget.setVisible(!Widgetcontrol.checkInvisible(roles));
					}
					// widgets hidden for the current roles are left out
					if(!widget.isVisible()){
						continue;
					}
				}
            	if (widget instanceof CustomToolBarButton){
            		JavaScript js = ((CustomToolBarButton)widget).getJSImpl();
            		if(js != null) {
            			// Scripts of custom buttons are flagged for recalculation before their
            			// config is built.
            			js.setShouldRecalculate(true);
            		}
            	}
				
            	ja.put(widget.createJSONConfig(repo, cal, visitor));
            } catch (CloneNotSupportedException e) {
                // A widget that cannot be cloned is logged and left out of the items array.
                FRContext.getLogger().error(e.getMessage());
            }
		}
		
		return ja;
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("ToolBar");
		int size = getWidgetSize();
		for (int i = 0; i < size; i++) {
			Widget widget = getWidget(i);
			WidgetXmlUtils.writeXMLWidget(writer, widget);
		}
		
		// IsDefault is written only when false, and the background only for such toolbars, which
		// matches createJSONConfig ignoring the background of default toolbars.
		if (!isDefault()) {
			writer.startTAG("IsDefault").textNode(String.valueOf(isDefault)).end();
			
			if(background != null){
				BaseXMLUtils.writeBackground(writer, background);
			}
		}

		writer.end();
	}


	public void readXML(XMLableReader reader) {
		// The attribute event marks the start of the element, so existing widgets are cleared and
		// rereading does not append duplicates.
		if (reader.isAttr()) {
			clearWidgets();
		}

		if (reader.isChildNode()) {
			String tagName = reader.getTagName();

			if (tagName.equals("Widget")) {
				Widget widget = WidgetXmlUtils.readWidget(reader);
				// Children are appended in document order, which is the order writeXML emitted
				// them in.
				addWidget(widget);
			} else if("Background".equals(tagName)){
				Background tempBackground = BaseXMLUtils.readBackground(reader);
				this.setBackground(tempBackground);
			} else if ("IsDefault".equals(tagName)) {
				String isD = null;

				// A missing value leaves isDefault unchanged; Boolean.valueOf treats anything
				// other than "true" (in any case) as false.
				if ((isD = reader.getElementValue()) != null) {
					this.setDefault(Boolean.valueOf(isD));
				}
			}
		}
	}


	public final boolean equals(Object obj) {
		return obj instanceof ToolBar
				&& AssistUtils.equals(widgets, ((ToolBar)obj).widgets)
				&& AssistUtils.equals(Boolean.valueOf(isDefault), Boolean.valueOf(((ToolBar)obj).isDefault))
				&& AssistUtils.equals(background, ((ToolBar)obj).background);
	}

	public int hashCode() {
		return AssistUtils.hashCode(widgets, isDefault, background);
	}

	public Object clone() throws CloneNotSupportedException {
		// The child list and the background are replaced by clones, so the copy can be changed
		// independently; a child that cannot be cloned throws CloneNotSupportedException out of
		// this method.
		ToolBar tb = (ToolBar)super.clone();
        	
 		if(widgets != null){
 			tb.widgets = new ArrayList(widgets.size());
 			for(int i = 0, size = widgets.size(); i < size; i++){
 				tb.widgets.add(((Widget)widgets.get(i)).clone());
 			}
        	}
	        if(background != null){
	        	tb.background = (Background)background.clone();
	        }

		return tb;
	}

}
