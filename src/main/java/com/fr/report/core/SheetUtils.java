package com.fr.report.core;

import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.stable.ColumnRow;

import java.util.Iterator;

/**
 * Works on the sheets of templates before they run.
 */
public class SheetUtils {

    /**
     * These are compared with the direction of CellExpandAttr: 0 for down, 1 for across.
     */
    private static final byte DOWN = 0;
    private static final byte ACROSS = 1;

    private SheetUtils() {
    }

    /**
     * Gives each cell whose parents are left to their defaults its default parents: the left
     * parent is the nearest cell to its left in its row that expands down, the up parent the
     * nearest cell above it in its column that expands across; where there is none it has none.
     */
    public static void calculateDefaultParent(TemplateElementCase elementCase) {
        for (Iterator it = elementCase.cellIterator(); it.hasNext(); ) {
            TemplateCellElement cell = (TemplateCellElement) it.next();
            CellExpandAttr attr = cell.getCellExpandAttr();
            // A cell with no expand attribute counts as having default parents on both sides.
            boolean leftDefault = attr == null || attr.isLeftParentDefault();
            boolean upDefault = attr == null || attr.isUpParentDefault();
            ColumnRow left = leftDefault ? findParent(elementCase, cell, true) : null;
            ColumnRow up = upDefault ? findParent(elementCase, cell, false) : null;
            // An attribute is made only where a parent was found, so cells with no parent keep
            // none.
            if (attr == null && (left != null || up != null)) {
                attr = new CellExpandAttr();
                cell.setCellExpandAttr(attr);
            }
            // A default side is always written, null included, so a parent set earlier is cleared
            // where none is found now.
            if (leftDefault && attr != null) {
                attr.setLeftParentColumnRow(left);
            }
            if (upDefault && attr != null) {
                attr.setUpParentColumnRow(up);
            }
        }
    }

    private static ColumnRow findParent(TemplateElementCase elementCase, TemplateCellElement cell, boolean left) {
        // The scan walks outward from the next column or row, so the nearest match wins; a cell in
        // column or row 0 has none.
        for (int i = (left ? cell.getColumn() : cell.getRow()) - 1; i >= 0; i--) {
            TemplateCellElement other = left ? elementCase.getTemplateCellElement(i, cell.getRow())
                    : elementCase.getTemplateCellElement(cell.getColumn(), i);
            // The check other != cell keeps a cell from being its own parent where the lookup
            // returns it at another place.
            if (other != null && other != cell && other.getCellExpandAttr() != null
                    && other.getCellExpandAttr().getDirection() == (left ? DOWN : ACROSS)) {
                return ColumnRow.valueOf(other.getColumn(), other.getRow());
            }
        }
        return null;
    }
}
