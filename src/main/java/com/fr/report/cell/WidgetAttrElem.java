package com.fr.report.cell;

import com.fr.form.ui.Widget;

/**
 * A cell that can hold a widget, through which a reader fills the cell in.
 */
public interface WidgetAttrElem {

    Widget getWidget();
}
