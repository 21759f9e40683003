package com.fr.report.web.button.write;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * Checks the values filled in against the report's verify rules, without submitting.
 */
public final class Verify extends ToolBarButton {

    public Verify() {
        super(TemplateUtils.i18nTpl("FR-Engine_Verify"), IconManager.VERIFY.getName());
    }

    protected JavaScriptImpl clickAction(Repository repo) {
        // Runs the check on the report's content panel in the page. Nothing is submitted, whatever
        // the outcome.
        return new JavaScriptImpl(WebContentUtils.getContentPanel(repo) + ".verifyReport()");
    }
}
