package com.fr.form.ui;

import com.fr.form.FormElementCaseProvider;
import com.fr.report.worksheet.FormElementCase;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The widget of a form that holds an element case, a "FormElementCase" element in its XML:
 * <pre>
 * &lt;Widget class="com.fr.form.ui.ElementCaseEditor"&gt;&lt;WidgetName name=".."/&gt;
 *   &lt;FormElementCase&gt;&lt;CellElementList&gt;..&lt;/CellElementList&gt;&lt;/FormElementCase&gt;
 * &lt;/Widget&gt;
 * </pre>
 */
public class ElementCaseEditor extends Widget {

    public static final String CASE_TAG = "FormElementCase";

    /**
     * Never null from the start, so a file without a "FormElementCase" element leaves an empty
     * case.
     */
    private FormElementCase elementCase = new FormElementCase();

    public String getXType() {
        return "elementcase";
    }

    public boolean isEditor() {
        // It holds an element case, not a value the user edits.
        return false;
    }

    public String[] supportedEvents() {
        // The only event listeners may take.
        return new String[]{AFTERINIT};
    }

    public FormElementCaseProvider getElementCase() {
        return elementCase;
    }

    /**
     * The copy holds a copy of the element case.
     */
    public Object clone() throws CloneNotSupportedException {
        ElementCaseEditor cloned = (ElementCaseEditor) super.clone();
        // Without this, the copy and this widget would hold the same element case.
        cloned.elementCase = (FormElementCase) elementCase.clone();
        return cloned;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && CASE_TAG.equals(reader.getTagName())) {
            // Replaces the empty case made with the widget.
            elementCase = (FormElementCase) reader.readXMLObject(new FormElementCase());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Always written, even when the case is empty, under the tag readXML looks for.
        writer.startTAG(CASE_TAG);
        elementCase.writeXML(writer);
        writer.end();
    }
}
