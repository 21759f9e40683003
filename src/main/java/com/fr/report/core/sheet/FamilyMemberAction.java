package com.fr.report.core.sheet;

import java.util.List;

/**
 * What is done with the result cells of each box element that expands under a given cell.
 */
public interface FamilyMemberAction {

    /**
     * Called for each box element, with that element's result cells.
     */
    void runArray(List resultCells);
}
