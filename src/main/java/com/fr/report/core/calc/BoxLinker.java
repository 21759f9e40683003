package com.fr.report.core.calc;

import java.util.List;
import java.util.Map;

/**
 * Writes the relations of the items an expansion made of one box element: its result cells or its
 * copies.
 */
public abstract class BoxLinker<T> implements RelationWriter {

    private final List<T> items;

    protected BoxLinker(List<T> items) {
        // The list is kept as given, not copied, so later changes to it show through getItems.
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }

    public void writeRelations(ExpandBoxElement parent, int aimSize, ExpandSheetExecutor executor, Map linkers) {
        // This only forwards, so a subclass writes link alone.
        link(parent, aimSize, executor, linkers);
    }

    /**
     * Links the items to the sons and the parents of the box element.
     */
    public abstract void link(ExpandBoxElement parent, int aimSize, ExpandSheetExecutor executor, Map allBemaps);
}
