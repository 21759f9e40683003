package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.js.JavaScript;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

/**
 * A toolbar button a template author adds, which runs the author's script on click.
 */
public class CustomToolBarButton extends ToolBarButton {

    private JavaScript js;

    public CustomToolBarButton() {
        super(null);
    }

    /**
     * @return the script run on click, null for none
     */
    public JavaScript getJSImpl() {
        return js;
    }

    public void setJSImpl(JavaScript js) {
        this.js = js;
    }

    protected JavaScriptImpl clickAction(Repository repo) {
        // A JavaScriptImpl is returned itself, not a copy.
        if (js instanceof JavaScriptImpl) {
            return (JavaScriptImpl) js;
        }
        // Any other script is rendered for the repository into the text of a new JavaScriptImpl.
        // With no script the text is empty.
        return new JavaScriptImpl(js == null ? "" : js.createJS(repo));
    }

    public void readXML(XMLableReader reader) {
        // The base widget reads its own elements first; only "JavaScript" is read here.
        super.readXML(reader);
        if (reader.isChildNode() && "JavaScript".equals(reader.getTagName())) {
            // Replaces any script held before.
            js = (JavaScript) XMLTools.readXMLable(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        XMLTools.writeXMLable(writer, js, "JavaScript");
    }

    public boolean equals(Object obj) {
        return obj instanceof CustomToolBarButton && super.equals(obj) && ComparatorUtils.equals(js, ((CustomToolBarButton) obj).js);
    }

    /**
     * The copy has its own script, so recalculating the copy's formulas leaves this one's alone.
     */
    public Object clone() throws CloneNotSupportedException {
        CustomToolBarButton button = (CustomToolBarButton) super.clone();
        if (js != null) {
            // Without this, the copy would share the script object with this button.
            button.js = (JavaScript) js.clone();
        }
        return button;
    }
}
