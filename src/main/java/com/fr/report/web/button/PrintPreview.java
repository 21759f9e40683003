package com.fr.report.web.button;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * Shows the report as it prints.
 */
public final class PrintPreview extends ToolBarButton {

    public PrintPreview() {
        super(TemplateUtils.i18nTpl("FR-Engine_PrintPreview"), IconManager.PRINTPREVIEW.getName());
    }

    protected JavaScriptImpl clickAction(Repository repo) {
        // The script is built from the repository of the page, so the preview shows that page's
        // report.
        return new JavaScriptImpl(WebContentUtils.getPrintPreviewAction(repo));
    }
}
