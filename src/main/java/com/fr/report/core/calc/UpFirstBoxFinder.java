/*
 * A box expander that takes an existing expanded cell from the template's up parent first, then
 * the left parent, and returns null when neither is a cell. It reads result cells from the sheet
 * with the row passed as the first argument.
 */
package com.fr.report.core.calc;

import com.fr.report.cell.CellHelper;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.worksheet.PageRWorkSheet;

class UpFirstBoxFinder extends ExpandSheetExecutor.BoxExpander {
    UpFirstBoxFinder(ExpandSheetExecutor executor, CellHelper template, CellElementCaseHelper realData, SortStrategy orderByStrategy, BoxSelector selector, boolean isRoot) {
        // Inner-class construction: the executor is the enclosing instance of the expander.
        executor.super(template, realData, orderByStrategy, selector, isRoot);
    }

    @Override
    public BoxCellElement createExpandedCell(ExpandBoxElement beTemplate) {
        if (beTemplate.upPE instanceof BoxCellElement) {
            return (BoxCellElement) beTemplate.upPE;
        } else if (beTemplate.leftPE instanceof BoxCellElement) {
            return (BoxCellElement) beTemplate.leftPE;
        }
        return null;
    }

    @Override
    public ResultCellElement createResultCell(PageRWorkSheet rws, int aRow, int aColumn) {
        return (ResultCellElement) rws.getCellElement(aRow, aColumn);
    }
}
