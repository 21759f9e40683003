package com.fr.report.web.button;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * Prints the report on the server's printer.
 */
public final class ServerPrint extends ToolBarButton {

    public ServerPrint() {
        super(TemplateUtils.i18nTpl("FR-Engine_Server_Print"), IconManager.SERVERPRINT.getName());
    }

    protected JavaScriptImpl clickAction(Repository repo) {
        // The script is made for the page's repository, so the server prints the report that page
        // shows.
        return new JavaScriptImpl(WebContentUtils.getServerPrintAction(repo));
    }
}
