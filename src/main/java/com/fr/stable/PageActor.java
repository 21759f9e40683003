package com.fr.stable;

import com.fr.report.core.calc.ExpandSheetExecutor;
import com.fr.report.web.ToolBarManager;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.stable.web.Repository;

/**
 * Runs a template to be viewed page by page, on the page panel with the page toolbar.
 */
public class PageActor extends AbstractActor {

    /**
     * Each run gets a fresh page sheet; the executor is not read.
     */
    public AbstractResECWorkSheet createResultECWorkSheet(ExpandSheetExecutor executor) {
        return new PageRWorkSheet();
    }

    /**
     * Names the client panel; ViewActor answers "view" instead.
     */
    public String panelType() {
        return "page";
    }

    /**
     * @return the page toolbar: the page buttons, print, export and email
     */
    public ToolBarManager[] toolbarManagers(Repository repository) {
        // A new array each call, so no caller shares it with another.
        return new ToolBarManager[]{ToolBarManager.createDefaultToolBar()};
    }
}
