package com.fr.report.web.button;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * Prints the report the way the print settings choose, without a preview.
 */
public final class NewPrint extends ToolBarButton {

    public NewPrint() {
        super(TemplateUtils.i18nTpl("FR-Engine_Print"), IconManager.PRINT.getName());
    }

    protected JavaScriptImpl clickAction(Repository repo) {
        // false is what keeps this print from showing a preview first, as the class describes.
        return new JavaScriptImpl(WebContentUtils.getNativePrintAction(repo, false));
    }
}
