package com.fr.report.web.button.page;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * Goes to the page after the one shown.
 */
public final class Next extends ToolBarButton {

    public Next() {
        super(TemplateUtils.i18nTpl("ReportServerP-Next"), IconManager.NEXT.getName());
    }

    protected JavaScriptImpl clickAction(Repository repo) {
        // The script is built from the page's repository, so it moves that page's report.
        return new JavaScriptImpl(WebContentUtils.getNextPageAction(repo));
    }
}
