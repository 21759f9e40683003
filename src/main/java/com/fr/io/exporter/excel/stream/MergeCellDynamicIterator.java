package com.fr.io.exporter.excel.stream;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Goes down the sheet a row at a time and gives, for each row, the merged regions that cover it,
 * so the rows under a merged cell's first row get its style as they are made.
 */
public class MergeCellDynamicIterator {

    /**
     * A region added after some rows were passed is still given for the rows after that.
     */
    private List<MergeCellHelper> mergeCells = new ArrayList<MergeCellHelper>();
    /**
     * The row the last call of next went to; -1 before the first.
     */
    private int currentRow = -1;

    public void addMergeCell(MergeCellHelper helper) {
        mergeCells.add(helper);
    }

    /**
     * @return true where a region reaches below the current row
     */
    public boolean hasNext() {
        // Regions may be added in any order, so each one is checked.
        for (MergeCellHelper helper : mergeCells) {
            if (helper.getLastRow() > currentRow) {
                return true;
            }
        }
        return false;
    }

    /**
     * Goes to the next row and drops the regions that end above it.
     *
     * @return the regions that cover the row
     */
    public List<MergeCellHelper> next() {
        // Rows go one at a time from 0, and none is skipped. Reaching row 5 takes six calls.
        currentRow++;
        List<MergeCellHelper> covering = new ArrayList<MergeCellHelper>();
        Iterator<MergeCellHelper> it = mergeCells.iterator();
        while (it.hasNext()) {
            MergeCellHelper helper = it.next();
            // Regions that end above the row are removed for good. Regions not yet begun stay for
            // a later row.
            if (helper.getLastRow() < currentRow) {
                it.remove();
            } else if (helper.getFirstRow() <= currentRow) {
                covering.add(helper);
            }
        }
        return covering;
    }
}
