package com.fr.report.web.button;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * Prints the report through the Flash print of the browser.
 */
public final class FlashPrint extends ToolBarButton {

    public FlashPrint() {
        super(TemplateUtils.i18nTpl("FR-Engine_Flash_Print"), IconManager.FLASHPRINT.getName());
    }

    protected JavaScriptImpl clickAction(Repository repo) {
        // The script is made for the repository of the page the toolbar is drawn on, so it prints
        // that report.
        return new JavaScriptImpl(WebContentUtils.getFlashPrintAction(repo));
    }
}
