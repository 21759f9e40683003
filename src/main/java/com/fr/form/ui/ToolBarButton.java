/*
 * Base class for toolbar buttons that start enabled, report their simple class name as widgetName,
 * and may carry a Condition read and written as a Condition XML child. Subclasses supply the click
 * script. createListeners wires that script together with an initialization listener and two
 * content-panel load listeners.
 */
package com.fr.form.ui;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.form.event.Listener;
import com.fr.general.data.Condition;
import com.fr.js.JavaScriptImpl;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public abstract class ToolBarButton extends Button {

    protected Condition condition;

    public ToolBarButton(String name) {
        super(name);
        setEnabled(true);
    }

    public ToolBarButton(String name, String text){
        super(name, text);
        setEnabled(true);
    }

    public  String widgetName(){
        // For example, a subclass named MyButton reports "MyButton", and createJSONConfig sends
        // this as widgetName.
        return this.getClass().getSimpleName();
    }
    
    public Condition getCondition() {
        return condition;
    }
    
    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * Disables the button while the content panel loads and enables it again afterwards.
     */
    public Listener[] createListeners(Repository repo){
        // The last two listeners are attached to the content panel obtained from WebContentUtils,
        // not to the button, so the button reacts to the panel's own load events.
        return new Listener[] {
                new Listener("afterinit", initAction(repo)),
                new Listener("click", clickAction(repo)),
                new Listener(WebContentUtils.getContentPanel(repo), "startload", new JavaScriptImpl(getDisableAction())),
                new Listener(WebContentUtils.getContentPanel(repo), "afterload", new JavaScriptImpl(onContentPanelAfterLoad(repo)))
        	};
    }

    protected abstract JavaScriptImpl clickAction(Repository repo);

    protected JavaScriptImpl initAction(Repository repo){
        // By default the button is disabled on the client at initialization and stays so until the
        // panel's afterload listener enables it.
        return new JavaScriptImpl("this.disable();");
    }

    /**
     * Override point for the script run after the panel loads; the default re-enables the button.
     */
    protected String onContentPanelAfterLoad(Repository repo) {
        return getEnableAction();
    }

    public JSONObject createJSONConfig(Repository repo, Calculator cal, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, cal, visitor);
        jo.put("widgetName", widgetName());
        return jo;
    }
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            if ("Condition".equals(reader.getTagName())) {
                this.condition = DataCoreXmlUtils.readCondition(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (this.condition != null) {
            DataCoreXmlUtils.writeXMLCondition(writer, this.condition);
        }
    }

    public boolean equals(Object obj) {
        // Null and non-ToolBarButton objects are rejected before the superclass comparison.
        return obj == null || !(obj instanceof ToolBarButton) ? false : super.equals(obj);
    }
}
