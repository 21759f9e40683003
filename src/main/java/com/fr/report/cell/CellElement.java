package com.fr.report.cell;

import com.fr.base.Style;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;

import java.io.Serializable;

/**
 * A cell of a report, of a template or of a result: its place, its value and style, and the
 * attributes that tell how it is shown.
 */
public interface CellElement extends Cell, Cloneable, Serializable {

    void setColumn(int column);

    void setRow(int row);

    void setColumnSpan(int columnSpan);

    void setRowSpan(int rowSpan);

    /**
     * May hold a formula; CellElementValueConverter reads its result in place of it.
     */
    Object getValue();

    void setValue(Object value);

    /**
     * @return the value as it is shown, which a present may have made from the value
     */
    Object getShowValue();

    Style getStyle();

    void setStyle(Style style);

    /**
     * @return true where the cell holds a value
     */
    boolean isExist();

    /**
     * @return how the cell expands, null where it says nothing of it
     */
    CellExpandAttr getCellExpandAttr();

    CellGUIAttr getCellGUIAttr();

    CellPageAttr getCellPageAttr();

    NameJavaScriptGroup getNameHyperlinkGroup();

    /**
     * Redeclared public, since Object.clone is protected, so code holding only a CellElement can
     * copy it.
     */
    Object clone() throws CloneNotSupportedException;
}
