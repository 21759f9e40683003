package com.fr.report.web.button.write;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * Shows the whole value of the selected cell, where the cell cuts it.
 */
public final class ShowCellValue extends ToolBarButton {

    public ShowCellValue() {
        super(TemplateUtils.i18nTpl("FR-Engine_Show_Cell_Value"), IconManager.SHOWCELLVALUE.getName());
    }

    protected JavaScriptImpl clickAction(Repository repo) {
        // Calls showCellValue on the page's content pane, which acts on the cell selected there.
        return new JavaScriptImpl(WebContentUtils.getContentPanel(repo) + ".showCellValue()");
    }
}
