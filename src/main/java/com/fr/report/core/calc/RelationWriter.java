package com.fr.report.core.calc;

import java.util.Map;

/**
 * Links the copies of a box element that an expansion made to their parents and sons.
 */
public interface RelationWriter {

    /**
     * @param parent   the box element the copies were made of
     * @param aimSize  how many cells the element expanded to
     * @param executor the executor, which checks the memory
     * @param linkers  each box element of the expansion with its writer
     */
    void writeRelations(ExpandBoxElement parent, int aimSize, ExpandSheetExecutor executor, Map linkers);
}
