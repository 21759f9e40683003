/*
 * Defines a toolbar button labelled with the paged Excel export text and shown with the Excel
 * icon. Its click action is JavaScript that looks up a widget on the content panel and calls
 * exportReportToExcel('page') on it.
 */
package com.fr.form.web.button;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

public final class ExcelP extends ToolBarButton{

    public ExcelP() {
        super(TemplateUtils.i18nTpl("FR-Engine_Export_Excel_Page"),
                IconManager.EXCEL.getName());
    }

    protected JavaScriptImpl clickAction(Repository repo) {
        StringBuilder sb = new StringBuilder();
        sb.append(WebContentUtils.getContentPanel(repo));
        // The widget name is options.ECWidgetName when that is set, and otherwise the ECWidgetName
        // of the first entry in options.items.
        sb.append(".getWidgetByName(this.options.ECWidgetName ? this.options.ECWidgetName : this.options.items[0].ECWidgetName).exportReportToExcel('");
        sb.append("page").append("')");
        return new JavaScriptImpl(sb.toString());
    }

	@Override
	public boolean supportMobile() {
		return false;
	}

}
