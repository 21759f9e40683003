package com.fr.report.web.button;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * Opens the page setup of the report's print: paper, margins, orientation.
 */
public final class PageSetup extends ToolBarButton {

    public PageSetup() {
        super(TemplateUtils.i18nTpl("FR-Engine_Page_Setup"), IconManager.PAGESETUP.getName());
    }

    protected JavaScriptImpl clickAction(Repository repo) {
        // The script opens the page setup for the repository of the page the toolbar is drawn on.
        return new JavaScriptImpl(WebContentUtils.getPageSetupAction(repo));
    }
}
