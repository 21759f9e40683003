package com.fr.report.poly;

import com.fr.report.block.ResultBlock;
import com.fr.report.block.ResultElementCaseBlockImplement;

/**
 * What an element case block became when it ran.
 */
public class ResultECBlock extends ResultElementCaseBlockImplement implements ResultBlock {

    /**
     * Null until set, as PolyECBlock.cloneWithoutCellCase does from the template block.
     */
    private String blockName;

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    /**
     * Lets the grid move cells out of memory past the count.
     */
    public void cacheCellElement(int maxCellCount, int step, boolean expand) {
        // The three values go unchanged to the cell case's toCache.
        getCellCase().toCache(maxCellCount, step, expand);
    }
}
