package com.fr.report.core.calc;

import com.fr.report.cell.TemplateCellElement;
import com.fr.stable.ColumnRow;

import java.util.ArrayList;
import java.util.List;

/**
 * A template cell in the family tree of an expansion: its left and up parents and the cells that
 * have it as a parent. The callers name each of these two ways; the two names hold one value.
 */
public class CellLinkInfo {

    final TemplateCellElement element;
    final TemplateCellElement templateElement;
    final CellLinkInfo leftParent;
    final CellLinkInfo leftLink;
    final CellLinkInfo upParent;
    final CellLinkInfo upLink;
    /**
     * The cells that have this one as a parent; a cell that is both parents of a son lists it twice.
     */
    List<CellLinkInfo> children;
    final List<CellLinkInfo> familyMembers;
    final List<CellLinkInfo> linkedBoxes;
    final ColumnRow columnRow;
    final ColumnRow location;

    CellLinkInfo(TemplateCellElement element, CellLinkInfo leftParent, CellLinkInfo upParent) {
        // Each pair of fields is set from one argument, so the two names of a value never differ.
        this.element = this.templateElement = element;
        this.leftParent = this.leftLink = leftParent;
        this.upParent = this.upLink = upParent;
        // One list under three names, so a son added through any of them shows in all three.
        this.children = this.familyMembers = this.linkedBoxes = new ArrayList<CellLinkInfo>();
        // Taken once, from the element's column and row when this is made.
        this.columnRow = this.location = ColumnRow.valueOf(element.getColumn(), element.getRow());
    }

    /**
     * @return the place of the template cell
     */
    CellInfo createCellInfo() {
        // Read from the element at each call, so it gives the element's place and spans as they
        // are then.
        return new CellInfo(element.getColumn(), element.getRow(), element.getColumnSpan(), element.getRowSpan());
    }
}
