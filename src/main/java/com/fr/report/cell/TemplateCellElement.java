package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.calculate.cell.CellProvider;
import com.fr.privilege.finegrain.CellPrivilegeControl;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.stable.xml.XMLable;

/**
 * A cell of a template: besides what every cell has, how it expands, its highlights, its present
 * and who may see it. Executing the template makes result cells of it.
 */
public interface TemplateCellElement extends CellElement, CellProvider, XMLable {

    /**
     * Null leaves the cell saying nothing of how it expands, as getCellExpandAttr allows.
     */
    void setCellExpandAttr(CellExpandAttr cellExpandAttr);

    /**
     * This, the present and the insert policy may each be null where the cell has none, as in a
     * new DefaultTemplateCellElement.
     */
    HighlightGroup getHighlightGroup();

    Present getPresent();

    CellInsertPolicyAttr getCellInsertPolicyAttr();

    /**
     * @return the roles that may see the cell or its value; never null
     */
    CellPrivilegeControl getCellPrivilegeControl();
}
