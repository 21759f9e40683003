package com.fr.report.web.button.page;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * Goes to the first page of the report.
 */
public final class First extends ToolBarButton {

    public First() {
        // The label is the localised text of the key; the icon is found by its name.
        super(TemplateUtils.i18nTpl("ReportServerP-First"), IconManager.FIRST.getName());
    }

    protected JavaScriptImpl clickAction(Repository repo) {
        // The script is made for the repository of the page the toolbar belongs to.
        return new JavaScriptImpl(WebContentUtils.getFirstPageAction(repo));
    }
}
