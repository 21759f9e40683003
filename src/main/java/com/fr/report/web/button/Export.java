package com.fr.report.web.button;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * Exports the report: the client offers the kinds of file to export to.
 */
public final class Export extends ToolBarButton {

    public Export() {
        super(TemplateUtils.i18nTpl("FR-Engine_Export"), IconManager.EXPORT.getName());
    }

    protected JavaScriptImpl clickAction(Repository repo) {
        // Calls exportReport on the page's content pane; which kind of file to make is left to the
        // client.
        return new JavaScriptImpl(WebContentUtils.getContentPanel(repo) + ".exportReport()");
    }
}
