/*
 * A box expander that takes an existing expanded cell from the template's left parent first, then
 * the up parent, and returns null when neither is a cell. It reads result cells from the sheet by
 * column, then row.
 */
package com.fr.report.core.calc;

import com.fr.report.cell.CellHelper;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.worksheet.PageRWorkSheet;

class LeftFirstBoxFinder extends ExpandSheetExecutor.BoxExpander {

    LeftFirstBoxFinder(ExpandSheetExecutor executor, CellHelper template, CellElementCaseHelper realData, SortStrategy orderByStrategy, BoxSelector selector, boolean isRoot) {
        // Inner-class construction: the executor is the enclosing instance of the expander.
        executor.super(template, realData, orderByStrategy, selector, isRoot);
    }

    @Override
    public BoxCellElement createExpandedCell(ExpandBoxElement beTemplate) {
        if (beTemplate.leftPE instanceof BoxCellElement) {
            return (BoxCellElement) beTemplate.leftPE;
        } else if (beTemplate.upPE instanceof BoxCellElement) {
            return (BoxCellElement) beTemplate.upPE;
        }
        return null;
    }

    @Override
    public ResultCellElement createResultCell(PageRWorkSheet rws, int aRow, int aColumn) {
        return (ResultCellElement) rws.getCellElement(aColumn, aRow);
    }

}
