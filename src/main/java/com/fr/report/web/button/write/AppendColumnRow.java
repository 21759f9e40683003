package com.fr.report.web.button.write;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * Adds a row (or column) to the expanding area of the selected cell.
 */
public final class AppendColumnRow extends ToolBarButton {

    public AppendColumnRow() {
        super(TemplateUtils.i18nTpl("FR-Engine_Append_Column_Row"), IconManager.APPENDCOLUMNROW.getName());
    }

    protected JavaScriptImpl clickAction(Repository repo) {
        // Calls appendReportRC on the page's content pane, which acts on the cell selected there.
        return new JavaScriptImpl(WebContentUtils.getContentPanel(repo) + ".appendReportRC()");
    }
}
