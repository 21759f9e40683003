package com.fr.report.core.calc;

import com.fr.general.ComparatorUtils;

import java.util.Comparator;

/**
 * Orders result cells by their sort values: order 1 ascending, 2 descending; a cell without a value
 * goes last either way.
 */
class CellOrderComparator implements Comparator<CellSortKey> {

    private final int order;

    CellOrderComparator(int order) {
        this.order = order;
    }

    public int compare(CellSortKey a, CellSortKey b) {
        if (a.getValue() == null || b.getValue() == null) {
            // Nulls are handled before the order is applied, so they go last whether the order is
            // ascending or descending.
            return a.getValue() == null ? (b.getValue() == null ? 0 : 1) : -1;
        }
        int c = ComparatorUtils.compare(a.getValue(), b.getValue());
        // Any order other than 2 sorts ascending.
        return order == 2 ? -c : c;
    }
}
