/*
 * Defines a toolbar button labelled with the previous-page text and shown with the previous-page
 * icon. Its click action is JavaScript that looks up the widget named by options.ECWidgetName on
 * the content panel and calls gotoPreviousPage on it.
 */
package com.fr.form.web.button.page;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

public final class Previous extends ToolBarButton{

    public Previous() {
        super(TemplateUtils.i18nTpl("ReportServerP-Previous"), IconManager.PREVIOUS.getName());
    }

    protected JavaScriptImpl clickAction(Repository repo) {
        StringBuilder sb = new StringBuilder();
        sb.append(WebContentUtils.getContentPanel(repo));
        // Only options.ECWidgetName is read, with no fallback to options.items.
        sb.append(".getWidgetByName(this.options.ECWidgetName).gotoPreviousPage()");
        return new JavaScriptImpl(sb.toString());
    }

}
