package com.fr.report.web.button;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * Exports the report to an Excel file, a sheet of it for each page.
 */
public final class ExcelP extends ToolBarButton {

    public ExcelP() {
        super(TemplateUtils.i18nTpl("FR-Engine_Export_Excel_Page"), IconManager.EXCEL.getName());
    }

    protected JavaScriptImpl clickAction(Repository repo) {
        // "page" asks the Excel export for a sheet for each page, as the class describes.
        return new JavaScriptImpl(WebContentUtils.getExcelExportAction(repo, "page"));
    }
}
