package com.fr.report.web.button;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * Exports the report to a PDF file.
 */
public final class PDF extends ToolBarButton {

    public PDF() {
        super(TemplateUtils.i18nTpl("FR-Engine_Export_PDF"), IconManager.PDF.getName());
    }

    protected JavaScriptImpl clickAction(Repository repo) {
        // Calls exportReportToPDF on the page's content pane directly, with no choice of file
        // kind, unlike Export.
        return new JavaScriptImpl(WebContentUtils.getContentPanel(repo) + ".exportReportToPDF()");
    }
}
