package com.fr.report.web.button;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * Sends the report by email.
 */
public final class Email extends ToolBarButton {

    public Email() {
        // The label is the localised text of the key; the icon is found by its name.
        super(TemplateUtils.i18nTpl("FR-Engine_Email"), IconManager.EMAIL.getName());
    }

    protected JavaScriptImpl clickAction(Repository repo) {
        // The script is made for the repository of the page, so it mails that page's report.
        return new JavaScriptImpl(WebContentUtils.getEmailReportAction(repo));
    }
}
