package com.fr.report.core.calc;

import com.fr.report.cell.AbstractPageCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellHelper;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.worksheet.PageRWorkSheet;

import java.util.Iterator;

/**
 * Lays a page sheet out in columns (or rows), as a newspaper does: the lines of the result that
 * come from the template lines the sheet attribute names are cut into bands as long as a page
 * allows, and the bands are put side by side, each taking a copy of the lines across.
 */
class SheetExpandContext {

    /**
     * Repeats the whole width (or height) of the sheet.
     */
    PageRWorkSheet expandSheet(PageRWorkSheet sheet, WorkSheetAttr attr, ExpandSheetExecutor.ExpandedCellCase cellCase,
                               ExpandSheetExecutor.BoxExpander expander) {
        int[] opposite = oppositeSelector(expander).getMapping(cellCase);
        // Taking 0 to the last line across repeats every line across.
        return expand(sheet, attr, cellCase, expander, 0, opposite.length - 1);
    }

    /**
     * Repeats the result lines across that come from the template lines across the attribute names.
     */
    PageRWorkSheet expandSheet(PageRWorkSheet sheet, WorkSheetAttr attr, ExpandSheetExecutor.ExpandedCellCase cellCase,
                               ExpandSheetExecutor.BoxExpander expander, TemplateElementCase elementCase) {
        int[] range = linesOf(oppositeSelector(expander).getMapping(cellCase), attr.getOppoStartIndex(), attr.getOppoEndIndex());
        // No result line across comes from the named template lines, so the sheet is returned as
        // it is.
        return range == null ? sheet : expand(sheet, attr, cellCase, expander, range[0], range[1]);
    }

    private static BoxSelector oppositeSelector(ExpandSheetExecutor.BoxExpander expander) {
        // The lines across run in the direction opposite to the one being cut.
        return expander.getArrayAccess() == BoxSelector.ROW ? BoxSelector.COLUMN : BoxSelector.ROW;
    }

    /**
     * @return the first and last result line mapped into the template lines, null for none
     */
    private static int[] linesOf(int[] mapping, int start, int end) {
        // Every line between the first and the last match is taken, including lines in between
        // that map outside the range.
        int first = -1;
        int last = -1;
        for (int i = 0; i < mapping.length; i++) {
            if (mapping[i] >= start && mapping[i] <= end) {
                first = first < 0 ? i : first;
                last = i;
            }
        }
        return first < 0 ? null : new int[]{first, last};
    }

    private PageRWorkSheet expand(PageRWorkSheet sheet, WorkSheetAttr attr, ExpandSheetExecutor.ExpandedCellCase cellCase,
                                  ExpandSheetExecutor.BoxExpander expander, int oppositeFirst, int oppositeLast) {
        CellElementCaseHelper caseHelper = expander.getCaseHelper();
        int[] mapping = expander.getArrayAccess().getMapping(cellCase);
        int[] data = linesOf(mapping, attr.getStartIndex(), attr.getEndIndex());
        // No result line comes from the named template lines, so there is nothing to lay out.
        if (data == null) {
            return sheet;
        }
        // the lines that fit in a page besides the lines that are not cut
        long free = caseHelper.getPageLength(ReportUtils.getReportSettings(sheet)).toFU();
        for (int i = 0; i < mapping.length; i++) {
            if (i < data[0] || i > data[1]) {
                free -= caseHelper.getLineSize(sheet, i).toFU();
            }
        }
        int perBand = 0;
        // Data lines are taken in order while each one fits; the first that does not fit ends the
        // band, even if a later, smaller line would fit.
        for (int i = data[0]; i <= data[1] && free >= caseHelper.getLineSize(sheet, i).toFU(); i++) {
            free -= caseHelper.getLineSize(sheet, i).toFU();
            perBand++;
        }
        // A band holds at least one line, even a line longer than the free space, so the division
        // below never divides by zero.
        perBand = Math.max(perBand, 1);
        int dataCount = data[1] - data[0] + 1;
        // Division rounded up: 10 data lines at 4 per band give 3 bands.
        int bands = (dataCount + perBand - 1) / perBand;
        // All the data lines fit on one page, so the sheet is returned unchanged.
        if (bands <= 1) {
            return sheet;
        }
        int width = oppositeLast - oppositeFirst + 1;
        PageRWorkSheet result = new PageRWorkSheet();
        try {
            // The result gets the report and the block without their cells; the cells are added
            // below.
            result.copyReportOf(sheet);
            sheet.getBlock().cloneWithoutCellCase(result.getBlock());
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        for (int i = data[1] + 1; i < mapping.length; i++) {
            caseHelper.setLineSize(result, i - dataCount + perBand, caseHelper.getLineSize(sheet, i));
        }
        int oppositeCount = oppositeSelector(expander).getMapping(cellCase).length;
        // Lines across after the repeated ones move past the added copies, (bands - 1) * width
        // further on.
        for (int o = oppositeCount - 1; o > oppositeLast; o--) {
            caseHelper.setOppositeSize(result, o + (bands - 1) * width, caseHelper.getOppositeSize(sheet, o));
        }
        // Band b takes the sizes of the repeated lines, b widths further on.
        for (int b = 1; b < bands; b++) {
            for (int o = oppositeFirst; o <= oppositeLast; o++) {
                caseHelper.setOppositeSize(result, o + b * width, caseHelper.getOppositeSize(sheet, o));
            }
        }
        CellHelper helper = expander.getHelper();
        for (Iterator it = sheet.cellIterator(); it.hasNext(); ) {
            CellElement cell = (CellElement) it.next();
            int line = helper.getIndex(cell);
            int across = helper.getOppositeIndex(cell);
            int band = line >= data[0] && line <= data[1] ? (line - data[0]) / perBand : 0;
            if (band > 0 && (across < oppositeFirst || across > oppositeLast)) {
                // only the first band keeps the cells beside the repeated lines
                continue;
            }
            CellElement moved = lightClone(cell);
            int newLine = line < data[0] ? line : line > data[1] ? line - dataCount + perBand : data[0] + (line - data[0]) % perBand;
            // Cells after the repeated range move past all the copies; cells inside it move by
            // their own band's copies.
            int newAcross = across > oppositeLast ? across + (bands - 1) * width : across < oppositeFirst ? across : across + band * width;
            caseHelper.place(moved, newLine, newAcross);
            result.addCellElement(moved, false);
        }
        return result;
    }

    private static CellElement lightClone(CellElement cell) {
        try {
            // Each cell must be an AbstractPageCellElement, or the cast throws.
            return (CellElement) ((AbstractPageCellElement) cell).lightClone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
