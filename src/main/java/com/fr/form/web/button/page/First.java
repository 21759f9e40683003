/*
 * Defines a toolbar button labelled with the first-page text and shown with the first-page icon.
 * Its click action is JavaScript that looks up the widget named by options.ECWidgetName on the
 * content panel and calls gotoFirstPage on it.
 */
package com.fr.form.web.button.page;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

public final class First extends ToolBarButton{

    public First() {
        super(TemplateUtils.i18nTpl("ReportServerP-First"), IconManager.FIRST.getName());
    }

    protected JavaScriptImpl clickAction(Repository repo) {
        StringBuilder sb = new StringBuilder();
        sb.append(WebContentUtils.getContentPanel(repo));
        // Unlike the Excel export buttons, this script does not fall back to options.items.
        sb.append(".getWidgetByName(this.options.ECWidgetName).gotoFirstPage()");
        return new JavaScriptImpl(sb.toString());
    }
}
