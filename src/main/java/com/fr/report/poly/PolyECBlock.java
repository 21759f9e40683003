package com.fr.report.poly;

/**
 * A template element case block.
 */
public class PolyECBlock extends AbstractPolyECBlock {

    /**
     * Copies into the result block its name and all this block holds but its cells.
     */
    public void cloneWithoutCellCase(ResultECBlock result) throws CloneNotSupportedException {
        super.cloneWithoutCellCase(result);
        // The result block keeps its own name field, which is set here from the template's.
        result.setBlockName(getBlockName());
    }
}
