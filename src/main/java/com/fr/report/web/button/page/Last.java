package com.fr.report.web.button.page;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * Goes to the last page of the report.
 */
public final class Last extends ToolBarButton {

    public Last() {
        super(TemplateUtils.i18nTpl("ReportServerP-Last"), IconManager.LAST.getName());
    }

    protected JavaScriptImpl clickAction(Repository repo) {
        // The script is built from the repository of the page, so it moves that page's report.
        return new JavaScriptImpl(WebContentUtils.getLastPageAction(repo));
    }
}
