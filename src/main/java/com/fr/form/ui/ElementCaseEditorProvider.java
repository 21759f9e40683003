/*
 * Exposes, for an element-case editor widget, its widget name, its element case and its report fit
 * attributes.
 */
package com.fr.form.ui;

import com.fr.form.FormElementCaseProvider;
import com.fr.stable.fun.ReportFitAttrProvider;

public interface ElementCaseEditorProvider {
    String getWidgetName();

    FormElementCaseProvider getElementCase();

    ReportFitAttrProvider getReportFitAttr();
}
