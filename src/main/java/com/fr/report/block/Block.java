package com.fr.report.block;

/**
 * A named block of a sheet that holds blocks.
 */
public interface Block {

    /**
     * The name the block has within its sheet.
     */
    String getBlockName();
}
