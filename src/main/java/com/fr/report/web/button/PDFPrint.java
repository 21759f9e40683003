package com.fr.report.web.button;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * Prints the report as a PDF file the browser opens to print.
 */
public final class PDFPrint extends ToolBarButton {

    public PDFPrint() {
        super(TemplateUtils.i18nTpl("FR-Engine_PDF_Print"), IconManager.PDFPRINT.getName());
    }

    protected JavaScriptImpl clickAction(Repository repo) {
        // The script is built for the page's repository, with false as the second argument, as
        // NewPrint passes.
        return new JavaScriptImpl(WebContentUtils.getPDFPrintAction(repo, false));
    }
}
