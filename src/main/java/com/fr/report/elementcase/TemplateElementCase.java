package com.fr.report.elementcase;

import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.cell.TemplateCellElement;

import java.util.Set;

/**
 * The element case of a template: its cells are template cells, which running it expands.
 */
public interface TemplateElementCase extends ElementCase {

    /**
     * @return the template cell covering the place, null where there is none
     */
    TemplateCellElement getTemplateCellElement(int column, int row);

    /**
     * @return the names of the data sets the cells' data columns use
     */
    Set<String> getCellTableDataSet();

    /**
     * @return the roles for which the column is hidden
     */
    ColumnRowPrivilegeControl getColumnPrivilegeControl(int column);

    /**
     * @return the roles for which the row is hidden
     */
    ColumnRowPrivilegeControl getRowPrivilegeControl(int row);
}
