package com.fr.stable;

/**
 * A value that stands for cells of a report.
 */
public interface ColumnRowRelated {

    /**
     * @return the cells it stands for
     */
    ColumnRow[] getRelatedColumnRows();
}
