package com.fr.report.web.button.page;

import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * Shows the number of the page shown and the number of pages ("3/10"), and goes to the page whose
 * number the user types in it.
 */
public final class PageNavi extends ToolBarButton {

    public PageNavi() {
        super(TemplateUtils.i18nTpl("FR-Engine_Page_Navi"));
    }

    public String getXType() {
        // The client draws this type as a number field, not as a plain button.
        return "pagenavi";
    }

    protected JavaScriptImpl clickAction(Repository repo) {
        // this.getValue() is the number the user typed; the content pane goes to that page.
        return new JavaScriptImpl(WebContentUtils.getContentPanel(repo) + ".gotoPage(this.getValue())");
    }

    /**
     * Shows the page numbers again each time the content pane has loaded a page.
     */
    protected String onContentPanelAfterLoad(Repository repo) {
        // Enables the button, then sets its text to the current and total page numbers, e.g.
        // "3/10" on page 3 of 10.
        return getEnableAction() + "this.setText(" + WebContentUtils.getCurrentPageNumberAction(repo)
                + " + '/' + " + WebContentUtils.getTotalPageNumberAction(repo) + ");";
    }
}
