package com.fr.report.web.button.write;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Submits the values filled in, after the report's verify rules pass: those of every sheet, or
 * only those of the sheet shown.
 */
public class Submit extends ToolBarButton {

    private boolean onlySubmitSelect;

    public Submit() {
        this(false);
    }

    /**
     * @param onlySubmitSelect true to submit only the sheet shown
     */
    public Submit(boolean onlySubmitSelect) {
        super(TemplateUtils.i18nTpl("FR-Engine_Submit"), IconManager.SUBMIT.getName());
        this.onlySubmitSelect = onlySubmitSelect;
    }

    protected JavaScriptImpl clickAction(Repository repo) {
        return new JavaScriptImpl(WebContentUtils.getSubmitReportFociblyAction(repo, onlySubmitSelect));
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "SubmitAttr".equals(reader.getTagName())) {
            // The attribute defaults to false when absent, matching writeXML, which writes the
            // element only for true.
            onlySubmitSelect = reader.getAttrAsBoolean("onlySubmitSelect", false);
        }
    }

    /**
     * Writes the "SubmitAttr" element only where just the sheet shown is submitted.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Only true is written. On reading, a missing element leaves the field false, so either
        // value survives a write and read back.
        if (onlySubmitSelect) {
            writer.startTAG("SubmitAttr").attr("onlySubmitSelect", true).end();
        }
    }

    public boolean equals(Object obj) {
        // Two buttons that differ only in what they submit (every sheet or the shown one) are not
        // equal.
        return obj instanceof Submit && super.equals(obj) && onlySubmitSelect == ((Submit) obj).onlySubmitSelect;
    }
}
